/*
 * Home screen of the app. initViews builds a four-entry menu grid, and initData fires four
 * separate requests: index content, hotline, user profile and version check. Their callbacks fill
 * the banner, scrolling notice and hotline text, cache the profile in shared preferences, and may
 * open an unpaid-order or update dialog. The scanner button checks the camera permission and then
 * opens the capture screen with request code 10. The scanned text is cut down to a device id and
 * sent to checkDevice, whose response code or message text decides which dialog appears.
 */
package cn.selbelor.carebed.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.jpush.android.api.JPushInterface;
import cn.selbelor.carebed.ParseProtocol;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.adapter.MainGoodsAdapter;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.dialog.NeedPayOrderDialog;
import cn.selbelor.carebed.dialog.NoticeMsgDialog;
import cn.selbelor.carebed.dialog.PermissonNoticeDialog;
import cn.selbelor.carebed.dialog.Sure2DeleteDialog;
import cn.selbelor.carebed.dialog.TimeLimitNoticeDialog;
import cn.selbelor.carebed.domain.AdBean;
import cn.selbelor.carebed.domain.OrderBean;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.framework.DialogCallback;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.AtyUtils;
import cn.selbelor.carebed.utils.JustGlide;
import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.SpUtils;
import cn.selbelor.carebed.utils.verison.VersionUpdateDialog;
import cn.selbelor.carebed.widget.MyTextView;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreateThisActivity and cleared in onDestroy, so it holds the live home screen and
     * is null once that instance is destroyed.
     */
    public static MainActivity activity;
    private BGABanner sy_banner;
    /**
     * Refilled from the index response; it is cleared first, so a repeated initData replaces the
     * slides instead of appending to them.
     */
    private List<AdBean> adBeans = new ArrayList<>();
    private TextView tv_phone;
    private MyTextView tv_texts;
    /**
     * Only assigned when the index response carries orderDetail; checkPayOrder dereferences it, so
     * it must not run before that parse.
     */
    private OrderBean orderBean;
    private String scanDeviceId;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_main);
        activity = this;
        setTitlePadding();
        setTitleText("首页");
        ((ImageView) findViewById(R.id.iv_back)).setVisibility(View.GONE);
        ImageView ivRight = (ImageView) findViewById(R.id.iv_rightimg);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.main_right_menu);
        ivRight.setOnClickListener(this);
        // The alias uses the user_id already saved in preferences, with "" when none is stored;
        // getUserInfo writes the fresh id only after its own response arrives, and this call is
        // not repeated then.
        JPushInterface.setAlias(MyApplication.mApplication, 0, SpUtils.getString(mActivity, "user_id", ""));
    }

    @Override
    protected void onDestroy() {
        activity = null;
        super.onDestroy();
    }

    @Override
    public void initViews() {
        sy_banner = (BGABanner) findViewById(R.id.sy_banner);
        tv_texts = (MyTextView) findViewById(R.id.tv_texts);
        tv_phone = (TextView) findViewById(R.id.tv_phone);

        RecyclerView rl_main_menu = (RecyclerView) findViewById(R.id.rl_main_menu);
        // Four columns match the four labels below, so the menu fills exactly one row.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 4);
        rl_main_menu.setLayoutManager(layoutManager);
        List<String> strings = new ArrayList<>();
        strings.add("我的");
        strings.add("订单");
        strings.add("客服");
        strings.add("帮助");
        MainGoodsAdapter mainGoodsAdapter = new MainGoodsAdapter(strings);
        rl_main_menu.setAdapter(mainGoodsAdapter);

        findViewById(R.id.iv_scanner).setOnClickListener(this);
    }

    @Override
    public void initData() {
        Request<String> request = NoHttp.createStringRequest(Api.index, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    // Code 100 is the success value checked by every response handler in this
                    // class; any other code shows the server message.
                    if (code == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray sliderList = data.getJSONArray("sliderList");
                        adBeans.clear();
                        for (int i = 0; i < sliderList.length(); i++) {
                            JSONObject j = sliderList.getJSONObject(i);
                            AdBean adBean = new AdBean();
                            adBean.image = j.optString("sliderImg");
                            adBean.jumpType = j.optString("jumpType");
                            adBean.moduleId = j.optString("moduleId");
                            adBeans.add(adBean);
                        }
                        // getJSONObject throws when topDetail is absent, and the catch below then
                        // also skips setBanner and the order check, although adBeans has already
                        // been refilled.
                        String notice = data.getJSONObject("topDetail").optString("content");
                        if (!TextUtils.isEmpty(notice)) {
                            tv_texts.setText(notice);
                            // init is given the window manager before startScroll, keeping the
                            // order the scrolling view is set up in here.
                            tv_texts.init(getWindowManager());
                            tv_texts.startScroll();
                        }
                        // Called only after the loop, so the banner receives the complete slide
                        // list.
                        setBanner();

                        if (data.has("orderDetail")) {
                            JSONObject orderDetail = data.getJSONObject("orderDetail");
                            // noPayorderDetail is required whenever orderDetail exists; if it is
                            // missing, getJSONObject throws and no order dialog is shown.
                            JSONObject nopayOrder = data.getJSONObject("noPayorderDetail");
                            orderBean = ParseProtocol.parseOrderDetail(orderDetail);
                            // Falls back to the unpaid-order block when the first order has no
                            // device id; the fallback's result is used even if it is empty too.
                            if (TextUtils.isEmpty(orderBean.orderDeviceId)) {
                                orderBean = ParseProtocol.parseOrderDetail(nopayOrder);
                            }
                            // An empty title means checkPayOrder shows nothing when there is no
                            // order that needs paying.
                            checkPayOrder("");
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);

        // These three requests are queued right after the index request without waiting for it;
        // each handles its own response independently.
        getTelephone();
        getUserInfo();
        checkUpdate();
    }

    //检查更新
    private void checkUpdate() {
        // Asks the server for the latest Android release, with platform "android" and type "1".
        Request<String> request = NoHttp.createStringRequest(Api.get_version, RequestMethod.POST);
        request.add("verCode", "android");
        request.add("type", "1");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String url = data.getString("verUrl");
                        String newVersionName = data.getString("verNo");
                        String content = data.getString("verContent");
                        String forceUpdate = data.getString("forceUpdate");
                        // Only the exact string "1" makes the update mandatory; any other value,
                        // including "", is optional.
                        boolean isForce = forceUpdate.equals("1");

                        // An empty verNo becomes "0" so that parseFloat below gets a number
                        // instead of throwing.
                        if (TextUtils.isEmpty(newVersionName)) {
                            newVersionName = "0";
                        }
                        // Relative download paths are made absolute by prefixing Api.IP; full http
                        // or https URLs are kept as they are.
                        if (!url.startsWith("http")) {
                            url = Api.IP + url;
                        }
                        // The local version code is compared with verNo parsed as a float, e.g.
                        // local 12 vs "13" gives 12 < 13.0 and shows the dialog, while "12" does
                        // not; a non-numeric verNo throws and is swallowed by the catch below.
                        if (MyUtils.getVersionCode(mActivity) < Float.parseFloat(newVersionName)) {
                            new VersionUpdateDialog(mActivity, content,
                                    url, isForce).showDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Update-check failures are ignored, so the user sees nothing when the check cannot
            // reach the server.
            @Override
            public void onFailed(int what, Response<String> response) {

            }
        }, false);
    }

    private void getUserInfo() {
        Request<String> stringRequest = NoHttp.createStringRequest(Api.userInit, RequestMethod.GET);
        stringRequest.add("handlerName", "initUserHandle");
        stringRequest.add("userType", "USER");
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // Caches the profile under fixed keys, two of which differ from the JSON
                        // names (userId to user_id, defaultLeaseType to default_lease_type);
                        // optString gives "" for a missing field, so an absent field overwrites
                        // the stored value with an empty string.
                        SharedPreferences.Editor edit = SpUtils.getDefaultSharedPreferences(mActivity).edit();
                        edit.putString("avatar", data.optString("avatar"))
                                .putString("cardName", data.optString("cardName"))
                                .putString("cardNo", data.optString("cardNo"))
                                .putString("authStatus", data.optString("authStatus"))
                                .putString("frequency", data.optString("frequency"))
                                .putString("user_id", data.optString("userId"))
                                .putString("mobile", data.optString("mobile"))
                                .putString("nickName", data.optString("nickName"))
                                .putString("amount", data.optString("amount"))
                                .putString("default_lease_type", data.optString("defaultLeaseType"))
                                .apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }
        }, false);
    }

    /**
     * Reads the dictionary entries of type "telphone" and shows the first entry's code field as
     * the hotline number.
     */
    private void getTelephone() {
        Request<String> request = NoHttp.createStringRequest(Api.getdictByType, RequestMethod.POST);
        request.add("dicType", "telphone");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // With an empty array tv_phone keeps its layout text and gets no click
                        // listener.
                        if (data.length() > 0) {
                            JSONObject jsonObj = data.getJSONObject(0);
                            final String telephone = jsonObj.optString("code");

                            tv_phone.setText("客服热线：" + telephone);
                            tv_phone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Asks for confirmation first; only callback type 1 places the
                                    // call, any other type closes without dialing.
                                    new Sure2DeleteDialog(mActivity, "拨打：" + telephone, new DialogCallback() {
                                        @Override
                                        public void onCallBack(int type, Object... parames) {
                                            if (type == 1) {
                                                AtyUtils.callPhone(mActivity, telephone);
                                            }
                                        }
                                    }).setRightText("拨打").showDialog(true);
                                }
                            });
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }


    /**
     * Installs a fresh adapter and data set on each call, so a reload replaces the slides shown
     * before.
     */
    private void setBanner() {
        sy_banner.setAdapter(new BGABanner.Adapter<View, AdBean>() {
            @Override
            public void fillBannerItem(final BGABanner banner, final View itemView, final AdBean model, int position) {
                ImageView iView = itemView.findViewById(R.id.iv_img);

                // The logo image is passed for use while the slide image loads or when it cannot
                // load.
                JustGlide.justGlide(mActivity, model.image, iView, R.mipmap.login_logo);
            }
        });

        sy_banner.setData(R.layout.viewpage_banner, adBeans, Arrays.asList("", "", ""));
        sy_banner.setDelegate(new BGABanner.Delegate<View, AdBean>() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, AdBean model, int position) {
                model.jumpType.equals("0");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_rightimg:
                startActivity(new Intent(mActivity, MessageListActivity.class));
                break;
            case R.id.iv_scanner:
                boolean isAllGranted = true;

                // Every entry in permissionCamera must be granted; one missing entry makes
                // isAllGranted false.
                for (String perm : permissionCamera) {
                    isAllGranted &= ContextCompat.checkSelfPermission(mActivity, perm) == PackageManager.PERMISSION_GRANTED;
                }
                if (!isAllGranted) {
                    // Explains the need first; the system prompt is requested only on callback
                    // type 1, and its answer arrives in onRequestPermissionsResult.
                    new PermissonNoticeDialog(mActivity, "使用扫一扫功能，需要您授权<手机摄像头访问权限>。", new DialogCallback() {
                        @Override
                        public void onCallBack(int type, Object... parames) {
                            if (type == 1) {
                                ActivityCompat.requestPermissions(mActivity, permissionCamera, ACTION_CAMERA_REQUEST_PERMISSIONS);
                            }
                        }
                    }).showDialog();
                    return;
                }
                // Request code 10 is the value onActivityResult checks to recognise a scan result.
                startActivityForResult(new Intent(mActivity, CaptureActivity2.class), 10);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A capture screen closed without a result Intent ends here, before any request code is
        // checked.
        if (data == null) {
            return;
        }
        if (requestCode == 10) {
            // The capture screen must report success with result code 10 rather than RESULT_OK for
            // the scan to be processed.
            if (resultCode == 10) {
                String deviceId = data.getStringExtra("key_data");
                // A scanned plain id is passed on unchanged. Only codes that start with "http" are
                // cut down to their id parameter; one with neither parameter is passed on whole.
                if (deviceId.startsWith("http")) {
                    if (deviceId.contains("deviceSn=")) {
                        deviceId = deviceId.substring(deviceId.indexOf("deviceSn=") + 9);
                    } else if (deviceId.contains("id=")) {
                        deviceId = deviceId.substring(deviceId.indexOf("id=") + 3);
                    }
                }
                checkDevice(deviceId);
            }
        }
    }

    /**
     * Validates the scanned device with the server, always sending hospitalId "1".
     */
    private void checkDevice(String id) {
        Request<String> request = NoHttp.createStringRequest(Api.scanQRcode, RequestMethod.POST);
        request.add("deviceSn", id);
        request.add("hospitalId", "1");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    final String message = jsonObject.optString("message");
                    // Code 100 only logs and 103 shows the time-limit dialog; any other code is
                    // sorted by message text, checked in order, so a message containing both 订单
                    // and 认证 gets the order-conflict dialog.
                    if (jsonObject.getInt("code") == 100) {
                        MyUtils.log("设备可以使用");
                    } else if (jsonObject.getInt("code") == 103) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The dialog shows the server message together with the timeDate value
                        // from data; its callback does nothing.
                        new TimeLimitNoticeDialog(mActivity, jsonObject.optString("message"), data.optString("timeDate"), new DialogCallback() {
                            @Override
                            public void onCallBack(int type, Object... parames) {
                            }
                        }).showDialog();
                    } else if (message.contains("订单")) {
                        // Records the scanned id before showing the order-conflict notice.
                        scanDeviceId = id;
                        showOrderConflictNotice(jsonObject.optString("message"));
                    } else if (message.contains("认证")) {//没有认证
                        // Callback type 1 opens the identity verification screen.
                        new NoticeMsgDialog(mActivity, message, new DialogCallback() {
                            @Override
                            public void onCallBack(int type, Object... parames) {
                                if (type == 1) {
                                    startActivity(new Intent(mActivity, VerifyIdActivity.class));
                                }
                            }
                        }).setRightText("去认证").showDialog();
                    } else { //弹框提示语
                        new NoticeMsgDialog(mActivity, message, new DialogCallback() {
                            @Override
                            public void onCallBack(int type, Object... parames) {
                            }
                        }).setRightText("确定").showDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, true);
    }

    private void showOrderConflictNotice(String content) {
        // Callback type 1 opens the order list so the user can deal with the conflicting order.
        new NoticeMsgDialog(mActivity, content, new DialogCallback() {
            @Override
            public void onCallBack(int type, Object... parames) {
                if (type == 1) {
                    startActivity(new Intent(mActivity, OrderListActivity.class));
                }
            }
        }).setRightText("知道了").showDialog(false);
    }

    /**
     * The pay dialog appears only for an order with a non-empty device id and orderType "2"; e.g.
     * orderType "1" with an id takes the early return, and then title, when non-empty, is shown as
     * a plain notice instead.
     */
    private void checkPayOrder(String title) {
        if (TextUtils.isEmpty(orderBean.orderDeviceId) || !"2".equals(orderBean.orderType)) {//逾期未支付的订单提示
            if (!TextUtils.isEmpty(title)) {
                new NoticeMsgDialog(mActivity, title, new DialogCallback() {
                    @Override
                    public void onCallBack(int type, Object... parames) {

                    }
                }).setRightText("知道了").showDialog(false);
            }
            return;
        }
        new NeedPayOrderDialog(mActivity, orderBean, new DialogCallback() {
            @Override
            public void onCallBack(int type, Object... parames) {
                if (type == 1) {
                    // The payment screen receives the overtime amount, the order's device id and
                    // just_pay set to 1.
                    startActivity(new Intent(mActivity, PayDirectActivity.class).putExtra("amount", orderBean.overtimeAmount).putExtra("id", orderBean.orderDeviceId).putExtra("just_pay", 1));
                }
            }
        }).showDialog();
    }

    /**
     * Identifies the camera request in onRequestPermissionsResult; any other request code is
     * ignored there even when granted.
     */
    public static final int ACTION_CAMERA_REQUEST_PERMISSIONS = 0x97;// 请求授权 拍照

    /**
     * The permissions the scanner needs; the click handler and the system request both use this
     * array.
     */
    public static final String[] permissionCamera = {
            Manifest.permission.CAMERA};

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults leaves isAllGranted true, so for the camera code the capture
        // screen is still opened.
        boolean isAllGranted = true;

        // 判断是否所有的权限都已经授予了
        for (int grant : grantResults) {
            isAllGranted &= grant == PackageManager.PERMISSION_GRANTED;
        }

        if (isAllGranted) {
            // 权限已经全被允许
            switch (requestCode) {
                case ACTION_CAMERA_REQUEST_PERMISSIONS:
                    // Uses the same request code 10 as the button path, so onActivityResult
                    // handles both launches the same way.
                    startActivityForResult(new Intent(mActivity, CaptureActivity2.class), 10);
                    break;
            }


        } else {
            // Any refusal shows this toast whatever the request code, and the capture screen stays
            // closed.
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }
    }


}

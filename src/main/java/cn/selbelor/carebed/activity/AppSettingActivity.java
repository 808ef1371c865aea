/*
 * Runs the settings screen: it binds the menu rows, shows the installed version, fetches the
 * platform service phone number and offers a version check, feedback, invoicing, document pages
 * and logout. Both server calls are NoHttp POST requests queued through CallServer. Their
 * callbacks write to tv_phone and phone, so they rely on the views bound in initViews. The phone
 * row only becomes clickable after a number has loaded. Logout wipes the local preferences and the
 * push alias before returning to login.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.dialog.Sure2DeleteDialog;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.framework.DialogCallback;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.AtyUtils;
import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.SpUtils;
import cn.selbelor.carebed.utils.verison.NewestVersionDialog;
import cn.selbelor.carebed.utils.verison.VersionUpdateDialog;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述： 设置Activity
 */
public class AppSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the service number once getTelephone succeeds.
     */
    private TextView tv_phone;
    /**
     * Stays null until the telephone request succeeds; the phone row's click case returns early
     * while it is null or empty.
     */
    private String phone;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_app_setting);
        setTitlePadding();
        setTitleText("设置");
    }

    @Override
    public void initViews() {
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        findViewById(R.id.ll_2_about_us).setOnClickListener(this);
        findViewById(R.id.ll_check_version).setOnClickListener(this);
        findViewById(R.id.ll_suggestion_feedback).setOnClickListener(this);
        findViewById(R.id.ll_user_protocol).setOnClickListener(this);
        findViewById(R.id.ll_privacy).setOnClickListener(this);
        findViewById(R.id.ll_make_bill).setOnClickListener(this);
        // The phone row is not registered here; getTelephone attaches its listener only after a
        // number arrives.
        findViewById(R.id.tv_logout).setOnClickListener(this);

        TextView tv_version_name = (TextView) findViewById(R.id.tv_version_name);
        // Prefixes V to the installed version name, so 1.2.0 is shown as V1.2.0.
        tv_version_name.setText("V" + AtyUtils.getVersionName(mActivity));
    }

    @Override
    public void initData() {
        getTelephone();
    }

    //平台客服电话
    private void getTelephone() {
        // Posts dicType=telphone to the dictionary endpoint. A code of 100 marks success, and the
        // number is the code field of the first data entry.
        final Request<String> request = NoHttp.createStringRequest(Api.getdictByType, RequestMethod.POST);
        request.add("dicType", "telphone");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject json_res = new JSONObject(response);
                    if (json_res.getInt("code") == 100) {
                        JSONArray data = json_res.getJSONArray("data");
                        // An empty data array leaves phone null and the row unclickable.
                        if (data.length() > 0) {
                            JSONObject item = data.getJSONObject(0);
                            phone = item.optString("code");
                            tv_phone.setText(phone);
                            // Registering here rather than in initViews means taps are ignored
                            // until a number exists.
                            findViewById(R.id.ll_custom_phone).setOnClickListener(AppSettingActivity.this);
                        }
                    } else {
                        // Any code other than 100 shows the server's message as a toast.
                        MyUtils.showToast(mActivity, json_res.optString("message"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the screen keeps its initial text.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Logs the HTTP status and the exception before telling the user the network
                // failed.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_2_about_us:
                // The about-us row opens the shared protocol screen with flag 6 and agree=false,
                // not AboutUsActivity.
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 6).putExtra("agree", false));
                break;
            case R.id.ll_check_version:
                checkUpdate();
                break;
            case R.id.ll_suggestion_feedback:
                startActivity(new Intent(mActivity, FeedbackActivity.class));
                break;
            case R.id.ll_custom_phone:
                // Guards taps that arrive while phone is still null or empty.
                if (TextUtils.isEmpty(phone)) return;
                // Asks for confirmation before dialing; only a callback code of 1 places the call,
                // and any other code does nothing.
                new Sure2DeleteDialog(mActivity, "拨打：" + phone, new DialogCallback() {
                    @Override
                    public void onCallBack(int code, Object... object) {
                        if (code == 1) {
                            AtyUtils.callPhone(mActivity, phone);
                        }
                    }
                }).setRightText("拨打").showDialog(true);
                break;
            case R.id.ll_make_bill:
                startActivity(new Intent(mActivity, MakeTickerActivity.class));
                break;
            case R.id.ll_user_protocol:
                startActivity(new Intent(mActivity, AppSettingPrivacyActivity.class));
                break;
            case R.id.ll_privacy:
                // The privacy row uses the same protocol screen with flag 2.
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 2).putExtra("agree", false));
                break;
            case R.id.tv_logout:
                // Logout order: remove the push alias, clear every default SharedPreferences
                // entry, open login, then finish MainActivity through its static reference and
                // this screen, so neither stays on the back stack.
                JPushInterface.deleteAlias(MyApplication.mApplication, 0);
                SpUtils.getDefaultSharedPreferences(mActivity).edit().clear().apply();
                startActivity(new Intent(mActivity, LoginActivity.class));
                MainActivity.activity.finish();
                finish();

                break;
        }
    }

    private void checkUpdate() {
        final Request<String> request = NoHttp.createStringRequest(Api.get_version, RequestMethod.POST);
        // verCode carries the platform name, and type is fixed at 1.
        request.add("verCode", "android");    //android ios
        request.add("type", "1");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject json_res = new JSONObject(response);
                    if (json_res.getInt("code") == 100) {
                        JSONObject data = json_res.getJSONObject("data");
                        String verUrl = data.optString("verUrl");//版本地址
                        String verNo = data.optString("verNo");//版本号
                        String verContent = data.optString("verContent");//版本内容
                        // Only the exact string 1 forces the update; a missing or other value
                        // gives false.
                        boolean fUpdate = data.optString("forceUpdate").equals("1");

                        // A relative path gets Api.IP prepended; an address that already starts
                        // with http is kept as is.
                        if (!verUrl.startsWith("http")) verUrl = Api.IP + verUrl;
                        // An empty version number becomes 0 so parseFloat does not throw; any
                        // installed code of 0 or more then takes the up-to-date branch.
                        if (TextUtils.isEmpty(verNo)) verNo = "0";
                        //判断是否需要更新
                        if (MyUtils.getVersionCode(mActivity) < Float.parseFloat(verNo)) {
                            // Example: an installed code of 12 and verNo 13 gives 12 < 13.0, so
                            // the update dialog opens and is forced when fUpdate is true; verNo 12
                            // would take the else branch.
                            new VersionUpdateDialog(mActivity, verContent, verUrl, fUpdate).showDialog();
                        } else {// 最新版本
                            // The up-to-date dialog's callback finishes this settings screen,
                            // whatever code it reports.
                            new NewestVersionDialog(mActivity, verNo, verUrl, false, verContent).setCallBack(new DialogCallback() {
                                @Override
                                public void onCallBack(int code, Object... object) {
                                    finish();
                                }
                            }).show();
                        }
                    }
                } catch (Exception e) {
                    // Catches every exception, including a NumberFormatException from a
                    // non-numeric verNo, and only prints it; a response code other than 100 is
                    // ignored silently.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Unlike getTelephone's failure path, this one shows a toast without logging the
                // response.
                MyUtils.showToast(mActivity, "网络请求失败，请检查网络！");
            }
        }, true);
    }
}

/*
 * Lets the user pick one of two lease types and saves the choice on the server. initData fetches
 * the user's profile and caches its fields in the default shared preferences. It then sets the
 * starting selection from the cached default_lease_type. The two option rows change the selection
 * locally, and the confirm button posts it. borrowType is the shared state: it is 0 or 1 on
 * screen, but it is sent and stored as borrowType + 1, so the server and the cache use 1 or 2.
 */
package cn.selbelor.carebed.activity;

import android.view.View;
import android.widget.ImageView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;

public class SetBorrowWayActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Check images for the two option rows; only changeImage changes them, and it must run after
     * every change to borrowType so they match it.
     */
    private ImageView iv_zfb,iv_wx;
    /**
     * Zero-based selection: 0 for the first row, 1 for the second. changeImage is not called until
     * initData's response arrives, so until then the images are whatever the layout sets.
     */
    private int borrowType = 0;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_borrow_way);
        setTitlePadding();
        setTitleText("租借方式");
    }

    @Override
    public void initViews() {
        findViewById(R.id.ll_zfb).setOnClickListener(this);
        findViewById(R.id.ll_wx).setOnClickListener(this);

        findViewById(R.id.tv_confirm).setOnClickListener(this);

        iv_zfb = (ImageView) findViewById(R.id.iv_zfb);
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
    }

    @Override
    public void initData() {
        Request<String> stringRequest = NoHttp.createStringRequest(Api.userInit, RequestMethod.GET);
        stringRequest.add("handlerName", "initUserHandle");
        stringRequest.add("userType", "USER");
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 100 counts as success; any other code leaves borrowType and the
                    // images as they were, and onFailed does nothing either.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // Every field is read with optString, so a missing key is written as an
                        // empty string instead of throwing. apply() updates the in-memory
                        // preferences at once and writes to disk in the background.
                        SpUtils.getDefaultSharedPreferences(mActivity).edit().putString("avatar", data.optString("avatar"))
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
                        String defaultLeaseType = SpUtils.getString(mActivity, "default_lease_type", "1");
                        // A stored "1" selects row 0; any other value, including "2" or an empty
                        // string, selects row 1. Example: defaultLeaseType "2" gives borrowType 1,
                        // which highlights the second row.
                        borrowType = defaultLeaseType.equals("1") ? 0 : 1;
                        changeImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {

            }
        }, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_zfb://支付宝支付
                borrowType = 0;
                changeImage();
                break;
            case R.id.ll_wx://微信支付
                borrowType = 1;
                changeImage();
                break;
            case R.id.tv_confirm:
                Request<String> stringRequest = NoHttp.createStringRequest(Api.setleaseType, RequestMethod.POST);
                // Converts to the server's 1-based type: row 0 sends 1 and row 1 sends 2.
                stringRequest.add("leaseType", borrowType + 1);
                CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 100) {
                                // borrowType+1 is evaluated before the string concatenation, so
                                // borrowType 1 stores "2", not "11". The cache is updated only
                                // after the server accepts.
                                SpUtils.putData(mActivity, "default_lease_type", borrowType+1 + "");
                                MyUtils.showToast(mActivity, "设置成功！");
                                // The screen closes only on success; a non-100 code shows the
                                // server message and leaves the user here to try again.
                                finish();
                            } else {
                                MyUtils.showToast(mActivity, jsonObject.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {

                    }
                }, true);
                break;
        }
    }



    /**
     * borrowType is only ever assigned 0 or 1, so exactly one of the two images shows the selected
     * icon.
     */
    private void changeImage() {
        iv_zfb.setImageResource(borrowType == 0 ? R.mipmap.select_select_blue : R.mipmap.select_noselect);
        iv_wx.setImageResource(borrowType == 1 ? R.mipmap.select_select_blue : R.mipmap.select_noselect);
    }
}

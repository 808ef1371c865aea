/*
 * Shows the signed-in user's profile header and a fixed menu, filled from shared preferences and
 * refreshed from the server on every resume. initViews binds the views and the menu adapter.
 * initData paints the name, avatar and verification label from stored values. onResume triggers
 * getUserInfo, whose success handler saves the server's user fields under the same keys and then
 * calls initData again. Taps on the avatar or the verification label open other screens, and a
 * permission result for the camera request code opens a scanner screen.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.adapter.MyMenuAdapter;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.JustGlide;
import cn.selbelor.carebed.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Arrays;

import org.json.JSONObject;

public class MyInformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Menu labels in display order; the adapter receives them as a fixed-size list backed by this
     * array.
     */
    private String[] menuText = new String[]{"消息", "租借方式", "故障上报", "发票", "设置"};
    private ImageView iv_avater;
    private TextView tv_nickname;
    private TextView tv_verify_status;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_personal_info);
    }

    @Override
    public void initViews() {
        RecyclerView rv_my_menu = ((RecyclerView) findViewById(R.id.rv_my_menu));
        rv_my_menu.setLayoutManager(new LinearLayoutManager(mActivity));
        MyMenuAdapter menuAdapter = new MyMenuAdapter(Arrays.asList(menuText));
        rv_my_menu.setAdapter(menuAdapter);
        // Both the avatar and the verification label send taps to onClick, which tells them apart
        // by view id.
        findViewById(R.id.iv_avater).setOnClickListener(this);
        tv_nickname = findViewById(R.id.tv_nickname);
        iv_avater = findViewById(R.id.iv_avater);
        tv_verify_status = findViewById(R.id.tv_verify_status);
        tv_verify_status.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The stored mobile number shows until a cardName has been saved.
        String cardName = SpUtils.getString(mActivity, "cardName", "");
        tv_nickname.setText(TextUtils.isEmpty(cardName) ? SpUtils.getString(mActivity, "mobile", "") : cardName);
        // The stored avatar string is passed to JustGlide as is, so it is an empty string when
        // none has been saved yet.
        JustGlide.justGlide(mActivity, SpUtils.getString(mActivity, "avatar", ""), iv_avater, R.mipmap.newlogo);

        // Only "1" and "2" get their own labels. "1" shows the verified text in blue and "2" the
        // failed text in orange. Any other value, including "0", an empty string or a missing key,
        // shows the unverified text in orange.
        String authStatus = SpUtils.getString(mActivity, "authStatus", "");
        if ("1".equals(authStatus)) {
            tv_verify_status.setText("已认证");
            tv_verify_status.setTextColor(Color.parseColor("#1E91B7"));
        } else if ("2".equals(authStatus)) {
            tv_verify_status.setText("认证失败");
            tv_verify_status.setTextColor(Color.parseColor("#F19041"));
        } else if ("0".equals(authStatus)) {
            tv_verify_status.setText("未认证");
            tv_verify_status.setTextColor(Color.parseColor("#F19041"));
        } else {
            tv_verify_status.setText("未认证");
            tv_verify_status.setTextColor(Color.parseColor("#F19041"));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the screens opened in onClick, so the
        // header is fetched again each time the activity comes back to the foreground.
        getUserInfo();
    }

    /**
     * Fetches the user record and, when the response code is 100, copies its fields into shared
     * preferences and repaints through initData; other codes, network failures and JSON errors
     * leave the stored values and the screen unchanged.
     */
    private void getUserInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.userInit, RequestMethod.GET);
        request.add("handlerName", "initUserHandle");
        request.add("userType", "USER");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String strResult) {
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // optString yields an empty string for a missing field, so an absent field
                        // overwrites the stored one with empty rather than keeping the old value;
                        // userId and defaultLeaseType are stored under the snake_case keys user_id
                        // and default_lease_type.
                        SpUtils.getDefaultSharedPreferences(mActivity).edit()

                                .putString("avatar", data.optString("avatar"))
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
                        // apply updates the in-memory preferences at once, so initData reads the
                        // new values here even though the disk write may still be pending.
                        initData();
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_avater:
                startActivity(new Intent(mActivity, PersonalInfoActivity.class));
                break;
            case R.id.tv_verify_status:
                // Users already verified (authStatus "1") stay on this screen; every other status,
                // including none stored, opens VerifyIdActivity.
                if (!"1".equals(SpUtils.getString(mActivity, "authStatus", ""))) {
                    startActivity(new Intent(mActivity, VerifyIdActivity.class));
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, from a cancelled request, counts as not granted.
        boolean isAllGranted = grantResults.length > 0;
        // Example: results {GRANTED, DENIED} give true & true, then true & false, so isAllGranted
        // ends false and the toast shows.
        for (int grantResult : grantResults) {
            isAllGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (isAllGranted) {
            // Only MainActivity.ACTION_CAMERA_REQUEST_PERMISSIONS has a granted action; other codes
            // granted do nothing, but any denial shows the toast regardless of code.
            if (requestCode == MainActivity.ACTION_CAMERA_REQUEST_PERMISSIONS) {
                startActivity(new Intent(mActivity, CaptureActivity2.class).putExtra("report", 1));
            }
        } else {
            Toast.makeText(mActivity, "权限已被拒绝，暂无法使用该功能", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isDark() {
        return false;
    }
}

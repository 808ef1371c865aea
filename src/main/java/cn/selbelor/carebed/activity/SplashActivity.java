/*
 * Startup screen that waits for the rules dialog to be accepted, then routes to the main or login
 * screen. initData reads a private "notice_protocol" preference and calls go at once if it holds a
 * value. Otherwise it shows RuleDialog and calls go from its sure callback. go posts
 * gotoMainActivity one second later, which opens MainActivity when an access token is cached and
 * LoginActivity when none is, forwarding any id and type extras. checkPer and
 * onRequestPermissionsResult form a permission flow that also ends in go, but initData does not
 * call checkPer.
 */
package cn.selbelor.carebed.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.dialog.PermissonNoticeDialog;
import cn.selbelor.carebed.dialog.RuleDialog;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.framework.DialogCallback;
import cn.selbelor.carebed.utils.SpUtils;
import cn.selbelor.carebed.utils.TimeCounterUtils;

public class SplashActivity extends BaseActivity {
    /**
     * Request code that ties the request made in checkPer to the check in
     * onRequestPermissionsResult.
     */
    public static final int ACTION_REQUEST_PERMISSIONS = 10;

    /**
     * checkPer skips its notice dialog only when every entry here is granted; this same array is
     * what gets requested.
     */
    private final String[] permissionList = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_COARSE_LOCATION,//位置信息
            Manifest.permission.ACCESS_FINE_LOCATION,//定位信息
            Manifest.permission.ACCESS_NETWORK_STATE,//网络访问信息
            Manifest.permission.CHANGE_WIFI_STATE,//改变WiFi状态
            Manifest.permission.ACCESS_WIFI_STATE,//查看WiFi状态
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//写入外部存储
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,//打开相机

    };

    private static final String TAG = "DDS";
    private AlertDialog mDialog;
    private boolean isGo;
    private TimeCounterUtils time;
    private int mAuthCount;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        SharedPreferences sharedPreferences = MyApplication.mApplication.getSharedPreferences("notice_protocol", Context.MODE_PRIVATE);
        String isShow = sharedPreferences.getString("notice_protocol", "");
        // Any non-empty stored value counts as having seen the rules dialog; the value itself is
        // not compared.
        if (!TextUtils.isEmpty(isShow)){
            go();
        }else {
            RuleDialog ruleDialog = new RuleDialog(this,R.style.rule_dialog);
            ruleDialog.setDialogViewListener(new RuleDialog.DialogViewListener() {
                @Override
                public void onSureClick() {
                    go();
                }
            });
            ruleDialog.show();
        }
    }

    private void checkPer() {
        // Counts granted permissions. Example: if 8 of the 9 are granted, authCount is 8, which is
        // not 9, so the notice dialog appears.
        int authCount = 0;
        for (String s : permissionList) {
            authCount += (ContextCompat.checkSelfPermission(mActivity, s) == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
        }
        if (authCount != permissionList.length) {
            PermissonNoticeDialog dialog = new PermissonNoticeDialog(mActivity,
                    "1、访问手机存储空间：App内需要访问手机存储空间，以对App内数据进行缓存，以获得更流畅的用户体验。\n2、定位权限：App需要访问您的位置，用来选择服务地址。",
                    new DialogCallback() {
                        @Override
                        public void onCallBack(int flag, Object... prames) {
                            // Only flag 1 triggers the system request; for any other flag this
                            // path never reaches go.
                            if (flag == 1) {
                                ActivityCompat.requestPermissions(mActivity, permissionList, ACTION_REQUEST_PERMISSIONS);
                            }
                        }
                    });
            dialog.showDialog();
        }else {
            go();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTION_REQUEST_PERMISSIONS){
            int authCount = 0;
            // If the request is interrupted, grantResults is empty, so 0 equals 0 and no toast is
            // shown.
            for (int i : grantResults) {
                authCount += ((i == PackageManager.PERMISSION_GRANTED) ? 1 : 0);
            }
            if (authCount != grantResults.length){
                Toast.makeText(mActivity, "权限未开启，可能造成部分功能无法使用！", Toast.LENGTH_SHORT).show();
            }
            // go runs whether or not everything was granted; missing permissions only produce the
            // warning toast.
            go();
        }
    }

    private void go() {
        getLocation();

        time = new TimeCounterUtils(mActivity, 1000, 1000, null);
        time.start();
        // The runnable holds this activity until it fires one second later; by then a user who
        // pressed back has left, and gotoMainActivity does nothing.
        MyApplication.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoMainActivity();

            }
        }, 1000);


    }

    /**
     * The isGo guard makes navigation happen once, even if go() runs more than once, and none
     * happens once the user has left this screen.
     */
    private synchronized void gotoMainActivity() {
        if (isGo || isFinishing()) {
            return;
        }
        isGo = true;
        getSharedPreferences("FIRSTOPEN_KEY_SP2", MODE_PRIVATE).getString("something", "");
        Intent intent = getIntent();
        Intent nextIntent = new Intent(mActivity, MainActivity.class);
        // An empty or missing cached token replaces the main screen with login. The extras below
        // go to whichever screen was chosen.
        if (TextUtils.isEmpty(SpUtils.getString(mActivity, "access_TOKEN", ""))) {
            nextIntent = new Intent(mActivity, LoginActivity.class);
        }
        String id = intent.getStringExtra("id");
        // type defaults to 0 when the launching intent lacks it, and it is forwarded only together
        // with a non-empty id.
        int page_type = intent.getIntExtra("type", 0);
        if (!TextUtils.isEmpty(id)) {
            nextIntent.putExtra("id", id);
            nextIntent.putExtra("type", page_type);
        }
        startActivity(nextIntent);
        finish();
    }

    private void getLocation() {
    }

}

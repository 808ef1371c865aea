/*
 * Shows the user's avatar and real-name verification status, and lets the user replace the avatar.
 * Each onResume fetches the profile, caches its fields with SpUtils, then draws the avatar and a
 * colored status label from that data. Tapping the avatar checks the permissions in
 * permissionList3, asks for them if needed, and then opens a square-cropping image picker. The
 * picked file goes to uploadImage; its returned url is kept in a field, and changeAvatar then
 * saves it to the profile and the cache. The verification row reads the cached authStatus, so it
 * reflects the last profile fetch.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.dialog.PermissonNoticeDialog;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.framework.DialogCallback;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.GlideEngine;
import cn.selbelor.carebed.utils.JustGlide;
import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.SpUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 *    desc   : 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The avatar view is both the click target that starts the picker and the target that the
     * fetched or newly uploaded image is loaded into.
     */
    private ImageView iv_avater;
    /**
     * Only the onResume profile callback writes this label.
     */
    private TextView tv_verify_status;

    @Override
    public void onCreateThisActivity() {
        // The layout must be set here, before initViews looks up iv_avater, tv_verify_status and
        // ll_verify_id in it.
        setContentView(R.layout.activity_edit_info);
        setTitlePadding();
        setTitleText("个人信息");
    }

    @Override
    public void initViews() {
        iv_avater = findViewById(R.id.iv_avater);
        tv_verify_status = findViewById(R.id.tv_verify_status);

        iv_avater.setOnClickListener(this);
        findViewById(R.id.ll_verify_id).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_avater:
                boolean allGranted = true;

                // allGranted becomes false if any permission in permissionList3 is missing; the
                // picker opens only when all are granted, otherwise the notice dialog asks first.
                for (String item : permissionList3) {
                    boolean granted = (ContextCompat.checkSelfPermission(mActivity, item) == PackageManager.PERMISSION_GRANTED);
                    allGranted = allGranted & granted;
                }

                if (!allGranted) {      //权限不允许
                    // Only status 1 from the dialog goes on to the system permission request; any
                    // other status leaves the picker closed.
                    PermissonNoticeDialog permissonNoticeDialog = new PermissonNoticeDialog(mActivity, "选取相册图片和拍照，需要您授权<读取手机存储权限>及<手机摄像头访问权限>。", new DialogCallback() {
                        @Override
                        public void onCallBack(int status, Object... obj) {
                            if (status == 1) {
                                // Request code 12 is the value that onRequestPermissionsResult
                                // checks before it calls selectPic.
                                ActivityCompat.requestPermissions(mActivity, permissionList3, 12);
                            }
                        }
                    });
                    permissonNoticeDialog.showDialog();

                } else {                 //权限允许
                    selectPic();
                }
                break;

            case R.id.ll_verify_id: //实名认证
                // The status comes from the cache that onResume fills, and defaults to an empty
                // string when nothing is cached. Only "1" stops with a toast; "2", "0", empty and
                // any other value all open VerifyIdActivity.
                String verifyStatus = SpUtils.getString(mActivity, "authStatus", "");

                if ("1".equals(verifyStatus)) {     //实名认证成功
                    MyUtils.showToast(mActivity, "已认证！");

                } else if ("2".equals(verifyStatus)) {     //认证失败
                    startActivity(new Intent(mActivity, VerifyIdActivity.class));

                } else if ("0".equals(verifyStatus)) {     //未认证
                    startActivity(new Intent(mActivity, VerifyIdActivity.class));
                } else {
                    startActivity(new Intent(mActivity, VerifyIdActivity.class));
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The profile is fetched on every resume, so the avatar and status are refreshed after
        // returning from VerifyIdActivity or the picker.
        Request<String> request = NoHttp.createStringRequest(Api.userInit, RequestMethod.GET);
        request.add("handlerName", "initUserHandle");
        request.add("userType", "USER");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a code of 100 is handled. getInt throws when code is missing, and the
                    // catch below then leaves the screen as it was.
                    if (object.getInt("code") == 100) {
                        JSONObject jsonObject = object.getJSONObject("data");

                        // optString yields an empty string for absent keys, so a missing field
                        // overwrites its cached value with "". The response key userId is stored
                        // under user_id.
                        SpUtils.getDefaultSharedPreferences(mActivity).edit().putString("avatar", jsonObject.optString("avatar"))
                                .putString("cardName", jsonObject.optString("cardName"))
                                .putString("cardNo", jsonObject.optString("cardNo"))
                                .putString("authStatus", jsonObject.optString("authStatus"))
                                .putString("frequency", jsonObject.optString("frequency"))
                                .putString("user_id", jsonObject.optString("userId"))
                                .putString("mobile", jsonObject.optString("mobile"))
                                .putString("nickName", jsonObject.optString("nickName"))
                                .apply();

                        // The avatar is read back from the preferences just edited; the url that
                        // apply() stores is readable at once even though the disk write finishes
                        // later. newlogo is the placeholder here.
                        JustGlide.justGlide(mActivity, SpUtils.getString(mActivity, "avatar", ""), iv_avater, R.mipmap.newlogo);

                        // The label is chosen from the response itself, and any status other than
                        // "1" or "2" is shown as unverified.
                        String verifyStatus = jsonObject.optString("authStatus");
                        if ("1".equals(verifyStatus)) {     //实名认证成功
                            tv_verify_status.setText("已认证");

                            tv_verify_status.setTextColor(Color.parseColor("#66C4CE"));
                        } else if ("2".equals(verifyStatus)) {     //认证失败
                            tv_verify_status.setText("认证失败");

                            tv_verify_status.setTextColor(Color.parseColor("#F19041"));
                        } else if ("0".equals(verifyStatus)) {     //未认证
                            tv_verify_status.setText("未认证");

                            tv_verify_status.setTextColor(Color.parseColor("#F19041"));
                        } else {
                            tv_verify_status.setText("未认证");

                            tv_verify_status.setTextColor(Color.parseColor("#F19041"));
                        }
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;

        // Every result must be granted. An empty grantResults leaves allGranted true, so a
        // request code of 12 would still open the picker.
        for (int grantResult : grantResults) {
            // The loop uses non-short-circuit &. For results {granted, denied}, allGranted goes
            // true, then false, and stays false.
            allGranted = allGranted & (grantResult == PackageManager.PERMISSION_GRANTED);
        }

        if (allGranted) {  //权限申请通过

            if (requestCode == 12) {       //相机和相册权限申请通过
                selectPic();
            }

        } else {
            // This toast shows for any request code when a permission was refused, not only for
            // code 12.
            Toast.makeText(mActivity, "权限已被拒绝，请在应用中心手动开启权限", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * uploadImage's success callback sets this before it calls changeAvatar, which sends it and
     * caches it. changeAvatar therefore depends on a successful upload having run first.
     */
    private String url;

    /**
     * CHOOSE_REQUEST is what selectPic() passes to forResult; REQUEST_CAMERA is never sent from
     * this class. Cancelled picks (resultCode not RESULT_OK) return early, so an empty selection
     * list is not read on that path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here without reading data.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == PictureConfig.CHOOSE_REQUEST) {        //相册
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // With selectionMode(SINGLE) and isSingleDirectReturn(true) there is one item, and
            // isEnableCrop(true) makes getCutPath() the square cropped file rather than the
            // original.
            uploadImage(selectList.get(0).getCutPath());
        }

        if (requestCode == PictureConfig.REQUEST_CAMERA) {
            // This branch handles the result exactly as the gallery branch above does.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            uploadImage(selectList.get(0).getCutPath());
        }
    }

    private void uploadImage(String path) {
        // The cropped file is sent as a multipart POST, with busType marking the upload as an
        // avatar.
        Request<String> request = NoHttp.createStringRequest(Api.upload, RequestMethod.POST);
        request.add("file", new File(path));
        request.add("busType", "avatar");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only when the code is 100 does the upload go on to changeAvatar. Any other
                    // code shows the server's message and leaves the avatar unchanged.
                    if (object.getInt("code") == 100) {
                        JSONObject jsonObject = object.getJSONObject("data");

                        url = jsonObject.optString("url");

                        changeAvatar();
                    } else {
                        // The url field keeps its previous value when the upload is rejected.
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // This logs the HTTP status and the exception, and the user then sees a generic
                // network-error toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    private void changeAvatar() {
        Request<String> request = NoHttp.createStringRequest(Api.updateInfo, RequestMethod.POST);
        // Only the avatar field is sent to the profile update, as the url returned by the upload.
        request.add("avatar", url);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        // The result is discarded, but getJSONObject throws when data is missing.
                        // In that case the cache, the image and the success toast are all skipped.
                        object.getJSONObject("data");

                        // The avatar key is updated so the verification row and later reads match
                        // the server without waiting for the next onResume fetch.
                        SpUtils.putData(mActivity, "avatar", url);

                        // Here the placeholder is logo, while the profile fetch in onResume uses
                        // newlogo.
                        JustGlide.justGlide(mActivity, url, iv_avater, R.mipmap.logo);

                        MyUtils.showToast(mActivity, "头像更新成功！");


                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    //选择图片
    public void selectPic() {
        // The gallery shows images only, with a camera tile. The 1:1 ratio makes the crop square,
        // and the result returns to onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isCamera(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * No data is loaded at setup; onResume fetches the profile instead.
     */
    @Override
    public void initData() {

    }
}

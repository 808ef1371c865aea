/*
 * Robolectric tests of the "my" page, the personal info page, identity verification and the lease
 * mode screen. Each test edits the backend's user record through user() first, then signs in and
 * builds the activity, so the activity's first fetch already sees the edited data. After that, a
 * test waits for the asynchronous answer to reach the views. It then checks the intents the
 * activity started (read one at a time with next()), the latest toast, the backend record and the
 * values written through SpUtils.
 */
package cn.selbelor.carebed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.activity.AppSettingActivity;
import cn.selbelor.carebed.activity.CaptureActivity2;
import cn.selbelor.carebed.activity.MainActivity;
import cn.selbelor.carebed.activity.MakeTickerActivity;
import cn.selbelor.carebed.activity.MessageListActivity;
import cn.selbelor.carebed.activity.MyInformationActivity;
import cn.selbelor.carebed.activity.PersonalInfoActivity;
import cn.selbelor.carebed.activity.ProblemReportActivity;
import cn.selbelor.carebed.activity.SetBorrowWayActivity;
import cn.selbelor.carebed.activity.VerifyIdActivity;
import cn.selbelor.carebed.utils.SpUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.luck.picture.lib.config.PictureConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My page, personal info and avatar, identity verification and lease mode. */
public class MyPageTest extends AppTestBase {

    /**
     * Used in two places: to grant the camera up front, and as the permissions argument when a
     * grant result is delivered by hand.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Test
    public void myPageShowsUserAndOpensItsRows() {
        // The avatar URL lies under the backend base, so the check below shows the page copied
        // this exact value into the "avatar" preference.
        user().avatar = backend.base() + "/files/me.png";
        // With the camera already granted, the scan row at position 2 starts the capture screen at
        // once instead of showing the permission notice, which the next test covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        MyInformationActivity a = open(MyInformationActivity.class);
        waitFor(() -> "张三".equals(text(a, R.id.tv_nickname)));
        assertEquals("已认证", text(a, R.id.tv_verify_status));
        assertEquals(user().avatar, SpUtils.getString(a, "avatar", ""));

        RecyclerView rows = a.findViewById(R.id.rv_my_menu);
        // Listed in adapter order, positions 0 to 4; index 2 is the scan row, whose intent is kept
        // below.
        Class<?>[] opens = {MessageListActivity.class, SetBorrowWayActivity.class, CaptureActivity2.class,
                MakeTickerActivity.class, AppSettingActivity.class};
        Intent report = null;
        for (int p = 0; p < opens.length; p++) {
            // findViewHolderForAdapterPosition only finds rows that are laid out, so all five menu
            // rows must be bound for this loop to work.
            rows.findViewHolderForAdapterPosition(p).itemView.performClick();
            Intent i = next();
            assertEquals(opens[p].getName(), i.getComponent().getClassName());
            // Kept so the report extra can be checked and the same intent replayed into a real
            // capture activity.
            if (p == 2) report = i;
        }
        assertEquals(1, report.getIntExtra("report", 0));
        // Built from the kept intent, so the capture screen runs with report = 1.
        CaptureActivity2 c = Robolectric.buildActivity(CaptureActivity2.class, report).setup().get();
        // In report mode a scanned URL's deviceSn query value becomes the problem report's "id".
        // For example, deviceSn=CB0002 yields id "CB0002", and the capture screen then finishes.
        c.barcodeResult(new BarcodeResult(new Result("http://127.0.0.1/bed?deviceSn=CB0002", null, null, BarcodeFormat.QR_CODE), null));
        Intent i = next();
        assertEquals(ProblemReportActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("CB0002", i.getStringExtra("id"));
        assertTrue(c.isFinishing());

        click(a, R.id.iv_avater);
        assertEquals(PersonalInfoActivity.class.getName(), next().getComponent().getClassName());
        // For a verified user, tapping the status starts nothing.
        click(a, R.id.tv_verify_status);
        assertNull(next());
    }

    @Test
    public void myPageAsksForVerificationAndCameraPermission() {
        // Auth status "2" shows as failed, and then tapping the status opens VerifyIdActivity.
        user().authStatus = "2";
        MyInformationActivity a = open(MyInformationActivity.class);
        waitFor(() -> "认证失败".equals(text(a, R.id.tv_verify_status)));
        click(a, R.id.tv_verify_status);
        assertEquals(VerifyIdActivity.class.getName(), next().getComponent().getClassName());

        ((RecyclerView) a.findViewById(R.id.rv_my_menu)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The camera is not granted in this test, so the scan row first shows the permission
        // notice. Confirming it requests the permission with MainActivity's request code.
        tap(dialog("手机摄像头访问权限"), R.id.tv_sure);
        assertEquals(MainActivity.ACTION_CAMERA_REQUEST_PERMISSIONS, shadowOf(a).getLastRequestedPermission().requestCode);
        // Drops one started intent, so the check after the grant reads only the intent that the
        // grant starts.
        next();
        // Delivers a granted result by hand; the page then opens the scan screen in report mode.
        a.onRequestPermissionsResult(MainActivity.ACTION_CAMERA_REQUEST_PERMISSIONS, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, next().getIntExtra("report", 0));
    }

    @Test
    public void pickedAvatarIsUploadedAndStored() throws Exception {
        // With all three permissions granted, the avatar tap goes straight to the picker without a
        // notice dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonalInfoActivity a = open(PersonalInfoActivity.class);
        waitFor(() -> "已认证".equals(text(a, R.id.tv_verify_status)));
        click(a, R.id.iv_avater);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PictureConfig.CHOOSE_REQUEST, pick.requestCode);
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", pick.intent.getComponent().getClassName());

        // A small file in the cache directory plays the cropped picture returned by the picker.
        File image = new File(a.getCacheDir(), "crop.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(image.toPath(), bytes);
        // picked(image) builds the picker's result data; receiving it makes the page upload the
        // file.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked(image));
        waitFor(() -> "头像更新成功！".equals(ShadowToast.getTextOfLatestToast()));
        String url = user().avatar;
        // Only the prefix and suffix are checked, because the middle of the uploaded file's name
        // varies.
        assertTrue(url, url.startsWith(backend.base() + "/files/avatar_") && url.endsWith(".png"));
        assertEquals(url, SpUtils.getString(a, "avatar", ""));
        // The file stored under the URL's last path segment must hold exactly the bytes written
        // above.
        assertArrayEquals(bytes, backend.files.get(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void personalInfoVerificationRowAndPermissionNotice() {
        PersonalInfoActivity a = open(PersonalInfoActivity.class);
        waitFor(() -> "已认证".equals(text(a, R.id.tv_verify_status)));
        // Already verified: the row shows a toast and starts nothing.
        click(a, R.id.ll_verify_id);
        assertEquals("已认证！", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        click(a, R.id.iv_avater);
        // Without storage permissions, the avatar tap shows the storage notice; confirming it
        // requests with code 12.
        tap(dialog("读取手机存储权限"), R.id.tv_sure);
        assertEquals(12, shadowOf(a).getLastRequestedPermission().requestCode);
        next();
        // Both arrays hold default values: three nulls, and three zeros. Zero equals
        // PERMISSION_GRANTED, so every permission counts as granted and the picker opens.
        a.onRequestPermissionsResult(12, new String[3], new int[3]);
        assertEquals(PictureConfig.CHOOSE_REQUEST, shadowOf(a).getNextStartedActivityForResult().requestCode);

        user().authStatus = "0";
        PersonalInfoActivity b = open(PersonalInfoActivity.class);
        // Waits for the "authStatus" preference too, so the page has stored the fetched status
        // before the row is tapped.
        waitFor(() -> "未认证".equals(text(b, R.id.tv_verify_status)) && "0".equals(SpUtils.getString(b, "authStatus", "")));
        click(b, R.id.ll_verify_id);
        assertEquals(VerifyIdActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void validIdentityIsVerified() {
        // The record is kept so its fields can be read after the submission changes them.
        Backend.User u = user();
        u.authStatus = "0";
        VerifyIdActivity a = open(VerifyIdActivity.class);
        type(a, R.id.et_card_name, "李四");
        // An 18-character number ending in a check letter is accepted; the backend then sets
        // status "1" and stores the name and number.
        type(a, R.id.et_card_no, "11010119800101123X");
        click(a, R.id.tv_commit_verify);
        waitFor(a::isFinishing);
        assertEquals("认证成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1", "李四", "11010119800101123X"), Arrays.asList(u.authStatus, u.cardName, u.cardNo));
    }

    @Test
    public void missingOrInvalidIdentityIsRefused() {
        Backend.User u = user();
        VerifyIdActivity a = open(VerifyIdActivity.class);
        // A name of spaces only is refused like an empty one.
        type(a, R.id.et_card_name, "  ");
        click(a, R.id.tv_commit_verify);
        assertEquals("请输入证件姓名", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_card_name, "李四");
        click(a, R.id.tv_commit_verify);
        assertEquals("请输入证件号码", ShadowToast.getTextOfLatestToast());
        // The record still holds its old name, so neither refused attempt reached the backend.
        assertEquals("张三", u.cardName);

        // A 10-digit number passes the local checks but the backend refuses it, setting status
        // "2"; the screen stays open.
        type(a, R.id.et_card_no, "1101011980");
        click(a, R.id.tv_commit_verify);
        waitFor(() -> "认证失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", u.authStatus);
        assertFalse(a.isFinishing());
    }

    @Test
    public void storedLeaseModeIsShownAndAnotherStored() {
        // Lease type "2" marks iv_wx as selected; after tapping ll_zfb and confirming, type "1" is
        // stored.
        user().defaultLeaseType = "2";
        SetBorrowWayActivity a = open(SetBorrowWayActivity.class);
        waitFor(() -> icon(a, R.id.iv_wx) == R.mipmap.select_select_blue);
        assertEquals(R.mipmap.select_noselect, icon(a, R.id.iv_zfb));
        // Selection is local: the icons swap at once, and nothing is sent until confirm.
        click(a, R.id.ll_zfb);
        assertEquals(R.mipmap.select_select_blue, icon(a, R.id.iv_zfb));
        assertEquals(R.mipmap.select_noselect, icon(a, R.id.iv_wx));
        click(a, R.id.tv_confirm);
        waitFor(a::isFinishing);
        assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", user().defaultLeaseType);
        assertEquals("1", SpUtils.getString(a, "default_lease_type", ""));
    }

    /**
     * Signs in before building, so the fetches made during setup are authenticated.
     */
    private <T extends Activity> T open(Class<T> cls) {
        signIn();
        return Robolectric.buildActivity(cls).setup().get();
    }
}

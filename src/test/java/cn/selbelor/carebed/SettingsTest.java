/*
 * Checks the settings screen: the hotline dialog, the rows that open other screens, the version
 * check against backend.version, and logout. Each test gets the screen from settings, which signs
 * in and waits for the hotline number to load. Started screens are then read one at a time with
 * next.
 */
package cn.selbelor.carebed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.carebed.activity.AppSettingActivity;
import cn.selbelor.carebed.activity.AppSettingPrivacyActivity;
import cn.selbelor.carebed.activity.FeedbackActivity;
import cn.selbelor.carebed.activity.LoginActivity;
import cn.selbelor.carebed.activity.MainActivity;
import cn.selbelor.carebed.activity.MakeTickerActivity;
import cn.selbelor.carebed.activity.RegistProtocolActivity;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings. */
public class SettingsTest extends AppTestBase {

    @Test
    public void settingsHotlinePagesAndNewestVersion() {
        AppSettingActivity a = settings();
        click(a, R.id.ll_custom_phone);
        // The dialog is found by its text, and confirming it hands the number to a dial intent
        // rather than placing the call.
        tap(dialog("拨打：400-800-1234"), R.id.tv_sure);
        Intent i = next();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals(Uri.parse("tel:400-800-1234"), i.getData());

        // The three arrays run in parallel: row r must open opens[r] with flag flags[r]. About us
        // and privacy share one screen and differ only by flag 6 against 2.
        int[] rows = {R.id.ll_2_about_us, R.id.ll_privacy, R.id.ll_user_protocol, R.id.ll_suggestion_feedback, R.id.ll_make_bill};
        Class<?>[] opens = {RegistProtocolActivity.class, RegistProtocolActivity.class, AppSettingPrivacyActivity.class,
                FeedbackActivity.class, MakeTickerActivity.class};
        int[] flags = {6, 2, 0, 0, 0};
        for (int r = 0; r < rows.length; r++) {
            click(a, rows[r]);
            i = next();
            assertEquals(opens[r].getName(), i.getComponent().getClassName());
            // getIntExtra falls back to 0, so an expected 0 also passes when no flag is sent.
            assertEquals(flags[r], i.getIntExtra("flag", 0));
        }

        click(a, R.id.ll_check_version);
        // The version reply arrives later. With the version record left as the backend has it, the
        // app counts itself newest.
        waitFor(() -> dialog("已是最新版本") != null);
        Dialog d = dialog("已是最新版本");
        assertEquals("V1", ((TextView) d.findViewById(R.id.tv_version_no)).getText().toString());
        tap(d, R.id.tv_sure);
        // Confirming the up-to-date dialog also finishes the settings screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void newerForcedVersionOffersOnlyTheUpdate() {
        // Raising the backend version to 1.5 with forceUpdate set to "1" makes the check offer a
        // forced update.
        backend.version.put("verNo", "1.5");
        backend.version.put("forceUpdate", "1");
        AppSettingActivity a = settings();
        click(a, R.id.ll_check_version);
        waitFor(() -> dialog("发现新版本") != null);
        Dialog d = dialog("发现新版本");
        // A forced update hides cancel, so the update button is the only way out of the dialog.
        assertEquals(View.GONE, d.findViewById(R.id.tv_cancel).getVisibility());
        tap(d, R.id.tv_update);
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse(Api.IP + "/files/app.apk"), i.getData());
        // The dialog stays showing after the download intent starts.
        assertTrue(d.isShowing());
    }

    @Test
    public void logoutClearsPrefsAndOpensLogin() {
        signIn();
        // A MainActivity is started first so the test can see logout finish it as well as the
        // settings screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppSettingActivity a = settings();
        click(a, R.id.tv_logout);
        // Logout blanks the stored token.
        assertEquals("", SpUtils.getString(a, "access_TOKEN", ""));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(a.isFinishing() && main.isFinishing());
    }

    private AppSettingActivity settings() {
        signIn();
        AppSettingActivity a = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        // Seeing the hotline shows the settings reply has loaded before any row is tapped.
        waitFor(() -> "400-800-1234".equals(text(a, R.id.tv_phone)));
        return a;
    }
}

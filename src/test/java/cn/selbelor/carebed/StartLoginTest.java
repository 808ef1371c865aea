/*
 * Checks the agreement dialog shown on first start and the SMS code login. The splash tests
 * advance the main looper clock with idle to time the delayed jump to the next screen, and read
 * started screens through nextScreen. The login tests type a phone number and request a code,
 * which the backend records in smsCodes. They then check the token, phone and user id the app
 * stores, read back through SpUtils.
 */
package cn.selbelor.carebed;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cn.selbelor.carebed.activity.AppSettingPrivacyActivity;
import cn.selbelor.carebed.activity.LoginActivity;
import cn.selbelor.carebed.activity.MainActivity;
import cn.selbelor.carebed.activity.SplashActivity;
import cn.selbelor.carebed.dialog.RuleDialog;
import cn.selbelor.carebed.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The agreement on first start, then the SMS login. */
public class StartLoginTest extends AppTestBase {

    private static final String PHONE = "13800000000";

    private static String nextScreen() {
        Intent i = next();
        // Returns null when no screen has been started since the last read.
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void clickLink(TextView v) {
        Spanned text = (Spanned) v.getText();
        // Fires the first link span in the text, as a tap on it would. The text must be a Spanned
        // holding at least one ClickableSpan.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(v);
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks that fall due within ms of simulated time, so delayed posts
        // can be timed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstStartAsksAgreementThenLoginAndLaterStartsGoStraightOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule instanceof RuleDialog && rule.isShowing());
        assertTrue(screen(splash).contains("《法律条款及隐私政策》"));
        // The link inside the agreement text opens the privacy screen without closing the dialog.
        clickLink(rule.findViewById(R.id.tv_content));
        assertEquals(AppSettingPrivacyActivity.class.getName(), nextScreen());
        rule.findViewById(R.id.btn_sure).performClick();
        assertFalse(rule.isShowing());
        // Nothing has started 900 ms after agreeing, but login has by 1100 ms, so the delayed jump
        // falls between the two.
        idle(900);
        assertNull(nextScreen());
        idle(200);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertTrue(splash.isFinishing());

        // Now signed in, the next start must lead to the main screen.
        signIn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The latest dialog is still the one from the first start, so the agreement is not asked
        // again.
        assertSame(rule, ShadowDialog.getLatestDialog());
        idle(1000);
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void smsLoginStoresUserAndOpensMain() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickLink(a.findViewById(R.id.tv_login_protocol));
        assertEquals(AppSettingPrivacyActivity.class.getName(), nextScreen());

        type(a, R.id.et_phone_number, PHONE);
        click(a, R.id.tv_get_code);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        TextView getCode = a.findViewById(R.id.tv_get_code);
        // While counting down, the button shows a number of seconds in brackets and is disabled.
        assertTrue(getCode.getText().toString().matches("\\(\\d+s\\)"));
        assertFalse(getCode.isEnabled());
        // After 60 s of simulated time the countdown has ended and the button offers a resend.
        idle(60000);
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // The code typed is the one the backend recorded as sent to this phone.
        type(a, R.id.et_verify_code, backend.smsCodes.get(PHONE));
        // A single tap on the agreement icon turns agreement on, as it starts off.
        click(a, R.id.iv_agree);
        click(a, R.id.tv_login);
        // Login answers after a backend reply, so the test waits until a screen is started.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        String token = SpUtils.getString(a, "access_TOKEN", "");
        // The stored token is one the backend issued for this phone.
        assertEquals(PHONE, backend.tokens.get(token));
        assertEquals(PHONE, SpUtils.getString(a, "mobile", ""));
        assertEquals(backend.user(PHONE).userId, SpUtils.getString(a, "user_id", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginChecksAndWrongCode() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.tv_get_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A number starting with 2 fails the format check before any request.
        type(a, R.id.et_phone_number, "23800000000");
        click(a, R.id.tv_get_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone_number, PHONE);
        click(a, R.id.tv_login);
        // Login is refused before a code has been requested.
        assertEquals("请先获取手机验证码", ShadowToast.getTextOfLatestToast());

        click(a, R.id.tv_get_code);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        click(a, R.id.tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Fixing the code at 123456 makes the typed 654321 a known wrong code.
        backend.smsCodes.put(PHONE, "123456");
        type(a, R.id.et_verify_code, "654321");
        click(a, R.id.iv_agree);
        // A second tap turns agreement back off.
        click(a, R.id.iv_agree);
        click(a, R.id.tv_login);
        // Agreement is checked once the code is present, before the backend is asked.
        assertEquals("请先阅读并同意《用户服务协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());

        click(a, R.id.iv_agree);
        click(a, R.id.tv_login);
        // The backend rejects the wrong code, so no screen starts and no token is stored.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertEquals("", SpUtils.getString(a, "access_TOKEN", ""));
    }
}

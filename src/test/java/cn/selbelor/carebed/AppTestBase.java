package cn.selbelor.carebed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selbelor.carebed.utils.SpUtils;

import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.function.BooleanSupplier;

import standin.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Runs each test against the backend stand-in (stubs/server) at the address Api.IP reads from carebed.ip,
 * freshly seeded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static Backend backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = Backend.start(URI.create(System.getProperty("carebed.ip")).getPort());
        } else {
            backend.reset();
        }
        // the gallery ignores a tap within 800 ms (real clock) of the one before; a user's taps are further apart
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
    }

    /** Signs in as the seeded demo user, as a stored login does. */
    protected void signIn() {
        SpUtils.putData(RuntimeEnvironment.getApplication(), "access_TOKEN", "demo-token");
    }

    /** Runs the main looper until the condition holds, while requests answer on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the shown views below root, one per line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** What a user sees: the activity's texts and those of the dialog on top, if any. */
    public static String screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String top = dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
        return texts(activity.getWindow().getDecorView()) + top;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }
}

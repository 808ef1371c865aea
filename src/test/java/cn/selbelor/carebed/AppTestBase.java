package cn.selbelor.carebed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.utils.SpUtils;
import cn.selbelor.carebed.wxpay.WXPayHttp;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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

    /**
     * Shared by every test in the JVM: started once, then only reseeded, so the port is bound a
     * single time.
     */
    protected static Backend backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = Backend.start(URI.create(System.getProperty("carebed.ip")).getPort());
        } else {
            backend.reset();
        }
        // The gallery's last-tap time is static and outlives each test, so a tap early in this
        // test could fall within 800 ms of one in the test before.
        allowGalleryTap();
        // Tests that assert a payment hand-off would otherwise see the id left by an earlier test.
        WXPayHttp.APP_ID = null;   // kept by the app between screens; each test checks its own hand-off
    }

    /** The gallery ignores a tap within 800 ms (real clock) of the one before; a user's taps are further apart. */
    private static void allowGalleryTap() {
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
    }

    /** Signs in as the seeded demo user, as a stored login does. */
    protected void signIn() {
        SpUtils.putData(RuntimeEnvironment.getApplication(), "access_TOKEN", "demo-token");
    }

    /** The seeded demo user. */
    protected static Backend.User user() {
        return backend.user("13800000000");
    }

    /** Runs the main looper until the condition holds, while requests answer on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        // A real-clock deadline of 10 s, since responses arrive on real threads and not on the
        // paused looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Run what the request threads posted before checking, so a response already delivered
            // counts.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Gives the request threads time to answer before the looper is run again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the shown views below root, one per line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : views(root, TextView.class)) {
            // Empty texts are left out, so a tree with no text gives "".
            if (t.getText().length() > 0) sb.append(t.getText()).append('\n');
        }
        return sb.toString();
    }

    /** The shown views of that type below root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> l = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, just as on screen.
        if (root.getVisibility() != View.VISIBLE) return l;
        if (type.isInstance(root)) l.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) l.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return l;
    }

    /** What a user sees: the activity's texts and those of the dialog on top, if any. */
    public static String screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it still shows; a dismissed one adds
        // nothing.
        String top = dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
        return texts(activity.getWindow().getDecorView()) + top;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The resource id of the image an ImageView shows, or 0. */
    protected static int icon(Activity a, int id) {
        ImageView v = a.findViewById(id);
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The next screen started, or null. */
    protected static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next screen started, once it has. */
    protected static Intent awaitNext() {
        Intent[] i = new Intent[1];
        // A one-slot array, because the lambda cannot assign a local; next() takes the intent off
        // the queue, so it has to be kept on the call that finds it.
        waitFor(() -> (i[0] = next()) != null);
        return i[0];
    }

    /** The latest shown dialog with that text, or null. */
    protected static Dialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, so a later dialog with the same text wins over an older one.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    protected static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the html the WebView web_agreement of a is given. */
    protected static String loaded(Activity a) {
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.web_agreement));
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    protected static RecyclerView list(Activity a) {
        return a.findViewById(R.id.rl_list);
    }

    protected static int count(Activity a) {
        return list(a).getAdapter().getItemCount();
    }

    /** A finger drag of dy pixels on the refresh layout, then the list screens' 1 s delay. */
    protected static void drag(Activity a, float dy) {
        View v = a.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // From the view's centre, five moves of dy/5 at 10 ms steps; e.g. dy = 300 goes 60, 120,
        // ... 300 px down. A negative dy drags up, to load more.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Scrolls the list to its end, as a user does before pulling up. */
    protected static void toEnd(Activity a) {
        RecyclerView rv = list(a);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
    }

    /** A pull-down refresh the server refuses (the session ended): the rows shown give way to the empty view. */
    protected static void refreshRefused(Activity a) {
        // With no known tokens, the stored demo-token is refused on the next request.
        backend.tokens.clear();
        // Back at the top, so the downward drag starts a refresh and does not just scroll.
        list(a).scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        drag(a, 300);
        // Done once nothing is left but the empty view's "暂无数据" line.
        waitFor(() -> texts(list(a)).replace("暂无数据\n", "").isEmpty());
    }

    /** The gallery's answer: one picked image file (its path, real path and crop). */
    protected static Intent picked(File f) {
        LocalMedia m = new LocalMedia();
        m.setPath(f.getPath());
        m.setRealPath(f.getPath());
        m.setCutPath(f.getPath());
        return PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(m)));
    }

    /** Taps the grid's add cell, picks one image file in the gallery and waits for its upload. */
    protected static void addImage(Activity a) throws Exception {
        GridView gv = a.findViewById(R.id.gv_images);
        int before = gv.getCount();
        // addImage may be called twice in a row, faster than the 800 ms gap the gallery requires.
        allowGalleryTap();
        // The grid's last cell is the add cell.
        gv.getChildAt(gv.getChildCount() - 1).findViewById(R.id.iv_img2).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        File f = File.createTempFile("pic", ".jpg");
        Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked(f));
        // The count must grow, and every cell must be laid out, so the next call finds the new add
        // cell as the last child.
        waitFor(() -> gv.getCount() > before && gv.getChildCount() == gv.getCount());
    }

    /** The address of the i-th file the stand-in stored. */
    protected static String url(int i) {
        // i counts stored files in the order the key set yields them; the feedback tests use it as
        // upload order.
        return backend.base() + "/files/" + backend.files.keySet().toArray()[i];
    }
}

package cn.selbelor.carebed;

import android.app.Activity;

import cn.selbelor.carebed.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The host's part of the start (README): launches SplashActivity against the backend stand-in and prints
 * the screen it shows. Not a test; run it by name.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        // setup() runs the splash screen through resume, and the wait lets its pending work run
        // before printing.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> true);
        // Prints the simple class name as a header line, followed by the screen's text.
        System.out.println("---- " + splash.getClass().getSimpleName() + " ----\n" + screen(splash));
    }
}

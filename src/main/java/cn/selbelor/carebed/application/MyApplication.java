/*
 * Process-wide state: onCreate stores the instance in mApplication and initialises NoHttp before
 * any screen can send a request. handler posts work to the main thread, and list_activities is the
 * shared list of open screens.
 */
package cn.selbelor.carebed.application;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.NoHttp;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    public static MyApplication mApplication;
    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Open activities, maintained by BaseActivity.
     */
    public List<Activity> list_activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        NoHttp.initialize(this);
    }
}

package cn.selbelor.carebed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.carebed.activity.MessageDetailActivity;
import cn.selbelor.carebed.activity.MessageListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestBase {

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.rl_list);
    }

    /** A finger drag of dy pixels on the refresh layout, then the list screens' 1 s delay. */
    static void drag(Activity a, float dy) {
        View v = a.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Scrolls the list to its end, as a user does before pulling up. */
    static void toEnd(Activity a) {
        RecyclerView rv = list(a);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
    }

    static int count(Activity a) {
        return list(a).getAdapter().getItemCount();
    }

    @Test
    public void listPagesRefreshesAndLoadsMore() {
        signIn();
        Activity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        waitFor(() -> count(a) == 10);
        assertTrue(screen(a).contains("超时提醒"));
        Backend.Message m = new Backend.Message();
        m.title = "新消息";
        m.content = "内容";
        m.createTime = "2026-03-20 08:00:00";
        backend.user("13800000000").messages.add(0, m);
        drag(a, 300);
        waitFor(() -> screen(a).contains("新消息"));
        assertEquals(10, count(a));
        toEnd(a);
        drag(a, -300);
        waitFor(() -> count(a) == 14);
        toEnd(a);
        assertTrue(texts(list(a)).contains("系统维护"));
    }

    @Test
    public void emptyListShowsEmptyView() {
        signIn();
        backend.user("13800000000").messages.clear();
        Activity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        waitFor(() -> screen(a).contains("暂无数据"));
    }

    @Test
    public void detailShowsTitleDateAndContent() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                .putExtra("title", "超时提醒").putExtra("time", "2026-03-12 09:00:00").putExtra("content", "<p>请支付</p>");
        Activity a = Robolectric.buildActivity(MessageDetailActivity.class, i).setup().get();
        String s = screen(a);
        assertTrue(s, s.contains("超时提醒") && s.contains("2026-03-12 09:00:00"));
    }

    @Test
    public void openedNotificationOpensTheList() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_TITLE, "超时提醒"));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}

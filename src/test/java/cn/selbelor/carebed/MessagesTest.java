/*
 * Checks the message list, the detail screen and the opening of a push notification. On the list,
 * the first page holds ten rows; a pull-down refresh shows a message added at the top while still
 * holding ten; a pull-up at the end adds four more. An empty message list shows the empty view.
 * The detail screen hands its content to the WebView as HTML, and an opened notification broadcast
 * starts the list screen.
 */
package cn.selbelor.carebed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.carebed.activity.MessageDetailActivity;
import cn.selbelor.carebed.activity.MessageListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestBase {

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
        // Inserted at index 0, so after the refresh it lands on the first page, which keeps its
        // size of ten.
        user().messages.add(0, m);
        drag(a, 300);
        waitFor(() -> screen(a).contains("新消息"));
        assertEquals(10, count(a));
        toEnd(a);
        drag(a, -300);
        // The second page brings four more rows, 10 + 4 = 14.
        waitFor(() -> count(a) == 14);
        toEnd(a);
        // The last message is only laid out once the list is scrolled to its end.
        assertTrue(texts(list(a)).contains("系统维护"));
        refreshRefused(a);
    }

    @Test
    public void emptyListShowsEmptyView() {
        signIn();
        user().messages.clear();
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
        assertEquals("<p>请支付</p>", loaded(a));
    }

    @Test
    public void openedNotificationOpensTheList() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's package and carries its package as category, so
        // the app's own receiver gets it.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_TITLE, "超时提醒"));
        shadowOf(getMainLooper()).idle();
        Intent started = next();
        assertEquals(MessageListActivity.class.getName(), started.getComponent().getClassName());
        // The list is started from a receiver rather than an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}

/*
 * Tests the static pages: RegistProtocolActivity for each agreement flag, the privacy rows that
 * open agreements, the help list and its detail page, the customer service web page, and about us.
 * Pages come from the backend's pages map keyed by title, so a test compares what a web view
 * loaded with that map entry. A test can also remove an entry to see how a missing page is
 * handled.
 */
package cn.selbelor.carebed;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.selbelor.carebed.activity.AboutUsActivity;
import cn.selbelor.carebed.activity.AppSettingPrivacyActivity;
import cn.selbelor.carebed.activity.HelpCenterActivity;
import cn.selbelor.carebed.activity.HelpDetailActivity;
import cn.selbelor.carebed.activity.RegistProtocolActivity;
import cn.selbelor.carebed.activity.SyWebActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Agreement pages, help, the customer service page, about us. */
public class PagesTest extends AppTestBase {

    /**
     * TITLES[flag - 1] is the header for flags 1 to 12; flags 4 and 12 share a title.
     */
    private static final String[] TITLES = {"用户服务协议", "隐私政策", "计费规则", "租赁服务协议", "充值协议", "关于我们",
            "提现规则", "服务及软件使用协议", "个人信息保护及隐私政策", "商户保护用户信息承诺函", "信息服务协议", "租赁服务协议"};

    @Test
    public void agreementFlagsLoadTheirPages() {
        for (int flag = 1; flag <= 12; flag++) {
            Activity a = Robolectric.buildActivity(RegistProtocolActivity.class,
                    new Intent().putExtra("flag", flag)).setup().get();
            // loaded(a) gives the content the page put into its web view.
            String page = loaded(a);
            assertEquals("flag " + flag, TITLES[flag - 1], text(a, R.id.tv_title));
            // Flag 3's header differs from the title its content is fetched under.
            String htmlTitle = flag == 3 ? "收费标准" : TITLES[flag - 1];
            assertEquals("flag " + flag, backend.pages.get(htmlTitle), page);
        }
        // With the page gone, the activity shows a toast and loads nothing into the web view.
        backend.pages.remove("隐私政策");
        Activity a = Robolectric.buildActivity(RegistProtocolActivity.class, new Intent().putExtra("flag", 2)).setup().get();
        waitFor(() -> "页面不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf((WebView) a.findViewById(R.id.web_agreement)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void privacyRowsOpenTheirAgreements() {
        Activity a = Robolectric.buildActivity(AppSettingPrivacyActivity.class).setup().get();
        int[] rows = {R.id.ll_2_fwjrjsyxy, R.id.ll_2_grxxbhjysxy, R.id.ll_2_shbhyhxxcnh, R.id.ll_2_xxfwxy, R.id.ll_2_zlfwxy};
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            Intent next = next();
            assertEquals(RegistProtocolActivity.class.getName(), next.getComponent().getClassName());
            // The rows open flags 8 to 12 in the order listed, and each row shows its agreement's
            // title.
            assertEquals(8 + i, next.getIntExtra("flag", 0));
            assertTrue(TITLES[7 + i], texts(a.getWindow().getDecorView()).contains(TITLES[7 + i]));
        }
    }

    @Test
    public void helpCenterListsTopicsOpensTheTutorialAndRefreshes() {
        Activity a = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        // The help list shows three seeded topics once loaded.
        waitFor(() -> list(a).getChildCount() == 3);
        String shown = texts(list(a));
        assertTrue(shown, shown.contains("如何租借陪护床？") && shown.contains("如何申请退款？"));
        list(a).getChildAt(0).performClick();
        Intent next = next();
        assertEquals(HelpDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity help = Robolectric.buildActivity(HelpDetailActivity.class, next).setup().get();
        // contains rather than equals, since the loaded page may wrap the fetched content.
        assertTrue(loaded(help).contains(backend.pages.get("使用教程")));
        assertEquals("使用教程", text(help, R.id.tv_title));

        backend.help = null;        // an answer without its list: the rows shown give way to the empty view
        // A drag on the list starts a pull-to-refresh.
        drag(a, 300);
        waitFor(() -> texts(list(a)).equals("暂无数据\n"));
    }

    @Test
    public void customerServicePageLoadsInAgentWeb() {
        ActivityController<SyWebActivity2> c = Robolectric.buildActivity(SyWebActivity2.class).setup();
        Activity a = c.get();
        WebView web = views(a.getWindow().getDecorView(), WebView.class).get(0);
        // The first web view in the window loads a fixed chat URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://tccc.qcloud.com/web/im/index.html#/H5chat"));
        assertEquals("客服", text(a, R.id.tv_title));
        click(a, R.id.iv_cancel);
        assertTrue(a.isFinishing());
        // Drives the lifecycle to destroy after the finish check.
        c.pause().stop().destroy();
    }

    @Test
    public void aboutUsOpens() {
        Activity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The whole window shows just the title and the app name.
        assertEquals("关于我们\n陪护床\n", texts(a.getWindow().getDecorView()));
    }
}

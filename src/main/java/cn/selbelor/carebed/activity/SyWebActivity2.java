/*
 * Shows a fixed customer-service chat web page in an AgentWeb view below a custom title bar. All
 * setup happens in initData: it sets the layout, inflates the title row with a close button, and
 * calls loadUrl. loadUrl adds that row to ll_content, then lets AgentWeb fill the same container
 * with its WebView. mAgentWeb, created in loadUrl, is the state that onDestroy needs to tear the
 * WebView down.
 */
package cn.selbelor.carebed.activity;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseActivity;

import com.just.agentweb.AgentWeb;

public class SyWebActivity2 extends BaseActivity {

    private AgentWeb mAgentWeb;
    LinearLayout ll_content;
    private View titleView;

    @Override
    public void onCreateThisActivity() {

    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // The layout is set here because onCreateThisActivity is empty; the findViewById calls
        // below work only because this line runs first.
        setContentView(R.layout.activity_sy_web2);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        titleView = View.inflate(mActivity, R.layout.rl_title2, null);
        ((TextView) titleView.findViewById(R.id.tv_title)).setText("客服");
        ImageView iv_cancel = (ImageView) titleView.findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadUrl("https://tccc.qcloud.com/web/im/index.html#/H5chat?webAppId=YOUR_WEB_APP_ID&title=%E9%A3%9E%E9%BB%98%E5%88%A9%E5%87%AF%E5%85%B1%E4%BA%AB%E9%99%AA%E6%8A%A4%E5%BA%8A");
    }

    @Override
    public boolean isFull() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // mAgentWeb is assigned only in loadUrl. If the activity is destroyed before initData
        // runs, this throws a NullPointerException.
        mAgentWeb.getWebLifeCycle().onDestroy(); // WebView 销毁
        super.onDestroy();
    }


    /**
     * Call this once, after ll_content and titleView are set. A second call would add titleView
     * again, and Android throws when a view that already has a parent is added.
     */
    public void loadUrl(String url) {

        // The title is added before AgentWeb attaches its view, so it comes first in the
        // container, above the page.
        ll_content.addView(titleView);
        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(ll_content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator()// 使用默认进度条
                .createAgentWeb()//
                .ready()
                .go(url);
        WebSettings webSettings = mAgentWeb.getWebCreator().getWebView().getSettings();
        // TEXT_AUTOSIZING exists only from API 19 (KitKat); older releases fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

    }

    /**
     * Closes the screen, just as the title bar's close button does.
     */
    @Override
    public void back(View view) {
        finish();
    }
}

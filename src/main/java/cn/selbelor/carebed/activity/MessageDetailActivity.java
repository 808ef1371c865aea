/*
 * Shows one message from Intent extras: "title" and "time" fill two text views, and "content" is
 * rendered in a WebView through WebUtils.loadData; nothing is fetched over the network.
 */
package cn.selbelor.carebed.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.utils.WebUtils;

public class MessageDetailActivity extends BaseActivity {

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_agreement);
        setTitleText("详情");
        setTitlePadding();
    }

    @Override
    public void initViews() {
        // Hides the ll_msgdetail part of the shared activity_agreement layout.
        findViewById(R.id.ll_msgdetail).setVisibility(View.GONE);
        TextView tv_msg_title = findViewById(R.id.tv_msg_title);
        TextView tv_msg_date = findViewById(R.id.tv_msg_date);
        WebView mWebView = findViewById(R.id.web_agreement);
        String title = getIntent().getStringExtra("title");
        String msgdate = getIntent().getStringExtra("time");
        String content = getIntent().getStringExtra("content");
        tv_msg_title.setText(title);
        tv_msg_date.setText(msgdate);
        WebUtils.loadData(mWebView, content);
    }

    /**
     * Left empty because everything shown comes from the Intent in initViews.
     */
    @Override
    public void initData() {

    }
}

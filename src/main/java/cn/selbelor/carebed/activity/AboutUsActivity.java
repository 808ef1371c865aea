/*
 * Shows a fixed about-us screen: it sets the layout, applies title padding and the title, and has
 * no views to bind or data to load.
 */
package cn.selbelor.carebed.activity;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseActivity;

/**
 * 文件描述： 关于我们 Activity
 */

public class AboutUsActivity extends BaseActivity {

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_about_us);
        setTitlePadding();
        setTitleText("关于我们");
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }
}

/*
 * Subclasses supply the three hooks and may override isFull and isDark. The title and refresh
 * helpers look up fixed view ids, so they work only after a layout holding those ids is set in
 * onCreateThisActivity. pageIndex starts at 1 and is shared between a subclass's paging code and
 * pageBroughtNothing.
 */
package cn.selbelor.carebed.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.utils.MyUtils;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * Base screen: registers itself in MyApplication.list_activities, sets up the status bar, then runs
 * onCreateThisActivity, initViews and initData in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;
    protected int pageIndex = 1;
    protected String[] permissionList3 = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A load-more page that brought no rows (failed, refused, unreadable or empty) is asked for
     * again on the next load-more, unless a later refresh or load-more has moved pageIndex on.
     */
    protected void pageBroughtNothing(int page) {
        // Example: pageIndex is 3 and page 3 fails, so it drops to 2; if a refresh had already
        // reset it to 1, 3 no longer matches and nothing changes. Page 1 is never stepped back, so
        // pageIndex stays at least 1.
        if (page > 1 && page == pageIndex) pageIndex--;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        MyApplication.mApplication.list_activities.add(this);
        // With both defaults true the flags are layout-fullscreen, layout-stable and
        // light-status-bar; when both are false, 0 clears any earlier flags.
        int flags = 0;
        if (isFull()) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (isDark()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
        onCreateThisActivity();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Removing before super.onDestroy keeps finished screens out of the shared list.
        MyApplication.mApplication.list_activities.remove(this);
        super.onDestroy();
    }

    public abstract void onCreateThisActivity();

    public abstract void initViews();

    public abstract void initData();

    /** Dark status-bar icons. */
    public boolean isDark() {
        return true;
    }

    /** Content drawn under a transparent status bar (see setTitlePadding). */
    public boolean isFull() {
        return true;
    }

    public void back(View view) {
        finish();
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    public void setTitlePadding() {
        View title = findViewById(R.id.rl_title);
        // Reads the platform status bar height and sets it as the title's top padding, replacing
        // the old top padding, so a title drawn under the transparent status bar clears it.
        int h = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        title.setPadding(title.getPaddingLeft(), h, title.getPaddingRight(), title.getPaddingBottom());
    }

    public TwinklingRefreshLayout setRefresh(RefreshListenerAdapter listener) {
        return setRefresh(listener, false);
    }

    public TwinklingRefreshLayout setRefresh(RefreshListenerAdapter listener, boolean enableLoadMore) {
        // Needs R.id.refreshLayout in the current content view; load-more stays off unless
        // enableLoadMore is true.
        TwinklingRefreshLayout layout = findViewById(R.id.refreshLayout);
        layout.setOnRefreshListener(listener);
        layout.setEnableLoadmore(enableLoadMore);
        return layout;
    }

    public void startNewActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showMessage(String msg) {
        MyUtils.showToast(this, msg);
    }
}

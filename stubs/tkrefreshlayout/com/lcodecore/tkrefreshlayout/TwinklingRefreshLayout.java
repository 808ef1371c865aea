package com.lcodecore.tkrefreshlayout;

// Stand-in for the TwinklingRefreshLayout library: a FrameLayout around one scrolling child. A drag
// down past the touch slop while the child is at its top calls onRefresh; a drag up while it is at
// its end calls onLoadMore when load more is enabled (off by default). No header or footer views.

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore;
    private boolean refreshing, loading, pulled;
    private float downY;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout attributes only reach FrameLayout here. The library also reads its own attributes
        // from attrs, such as whether load more is enabled.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void startRefresh() {
        if (refreshing) return;
        refreshing = true;
        if (listener != null) listener.onRefresh(this);
    }

    public void finishRefreshing() {
        refreshing = false;
    }

    public void finishLoadmore() {
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pull(ev);
        return true;
    }

    /** Tracks one gesture; true once it became a pull (which fires at most once per gesture). */
    private boolean pull(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulled = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulled) {
            float dy = ev.getY() - downY;
            View child = getChildAt(0);
            if (dy > touchSlop && !refreshing && !child.canScrollVertically(-1)) {
                pulled = true;
                startRefresh();
            } else if (dy < -touchSlop && enableLoadmore && !loading && !child.canScrollVertically(1)) {
                pulled = true;
                loading = true;
                if (listener != null) listener.onLoadMore(this);
            }
        }
        return pulled;
    }
}

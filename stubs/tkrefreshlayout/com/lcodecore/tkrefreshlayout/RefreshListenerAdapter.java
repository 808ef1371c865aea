package com.lcodecore.tkrefreshlayout;

// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter: callers override what they need.
public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}

package cn.selbelor.carebed.framework;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.selbelor.carebed.R;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * Base fragment: onCreateView builds the root with onCreateThisFragment, then runs initViews(root)
 * and initData().
 */
public abstract class BaseFragment extends Fragment {

    protected Activity context;
    public int index;
    protected int pageIndex = 1;
    protected View root;

    /**
     * A load-more page that brought no rows (failed, refused, unreadable or empty) is asked for
     * again on the next load-more, unless a later refresh or load-more has moved pageIndex on.
     */
    protected void pageBroughtNothing(int page) {
        // Same rule as BaseActivity: pageIndex 3 and an empty page 3 give 2; page 1 is never
        // lowered.
        if (page > 1 && page == pageIndex) pageIndex--;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is the host activity as of onCreateView.
        context = getActivity();
        // root is assigned before initViews, so setRefresh can be called from initViews or later;
        // it searches only inside root.
        root = onCreateThisFragment(inflater, container);
        initViews(root);
        initData();
        return root;
    }

    public abstract View onCreateThisFragment(LayoutInflater inflater, ViewGroup container);

    public abstract void initViews(View view);

    public abstract void initData();

    public TwinklingRefreshLayout setRefresh(RefreshListenerAdapter listener) {
        return setRefresh(listener, false);
    }

    public TwinklingRefreshLayout setRefresh(RefreshListenerAdapter listener, boolean enableLoadMore) {
        TwinklingRefreshLayout layout = root.findViewById(R.id.refreshLayout);
        layout.setOnRefreshListener(listener);
        layout.setEnableLoadmore(enableLoadMore);
        return layout;
    }
}

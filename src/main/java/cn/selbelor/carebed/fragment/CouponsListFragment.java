/*
 * Shows one tab of the user's coupons in a pull-to-refresh list, fetched by POST and filled from
 * the JSON "data" array. The inherited tab index picks the status sent to the server. On tab 0
 * with isSelect set, tapping a coupon hands it back to the calling activity as its result. Every
 * successful reply replaces the whole list rather than appending to it.
 */
package cn.selbelor.carebed.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.ParseProtocol;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.adapter.CouponsListAdapter;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.domain.CouponBean;
import cn.selbelor.carebed.framework.BaseFragment;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsListFragment extends BaseFragment {
    /**
     * Handed to the adapter when the views are built; it is only cleared and refilled in place,
     * never reassigned, so the adapter and the click handler read the same instance.
     */
    private List<CouponBean> couponsList = new ArrayList<>();
    private CouponsListAdapter couponsListAdapter;
    /**
     * Read only once, in initViews, so it must be set before the view is created; combined with
     * tab 0 it turns on pick-and-return.
     */
    public boolean isSelect;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_recycler, null);
    }

    @Override
    public void initViews(View view) {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Both gestures wait one second on the shared handler, start the fetch and close
                // the gesture at once, so the spinner stops when the request is queued, not when
                // its reply arrives.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getCouponsList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        getCouponsList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);

        RecyclerView rlList = (RecyclerView) view.findViewById(R.id.rl_list);
        rlList.setLayoutManager(new LinearLayoutManager(context));
        couponsListAdapter = new CouponsListAdapter(couponsList);
        rlList.setAdapter(couponsListAdapter);
        couponsListAdapter.setEmptyView(View.inflate(context, R.layout.layout_empty, null));
        // Other tabs, or tab 0 without isSelect, register no item click listener here.
        if (index == 0 && isSelect) {
            couponsListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // Returns result code 11 with the tapped CouponBean under the extra "data";
                    // position indexes couponsList directly because the adapter shows that same
                    // list.
                    context.setResult(11, new Intent().putExtra("data", couponsList.get(position)));
                    context.finish();
                }
            });
        }
    }

    private void getCouponsList() {
        Request<String> request = NoHttp.createStringRequest(Api.couponList, RequestMethod.POST);
        // Tab 2 sends -1; any other tab sends its own index, so tab 0 sends 0 and tab 1 sends 1.
        request.add("couponStatus", index == 2 ? -1 : index);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Clearing happens before parsing, so a non-100 code or a parse error leaves the
                // list empty, and the adapter is told at once.
                couponsList.clear();
                couponsListAdapter.notifyDataSetChanged();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 100 counts as success; otherwise the server's message is toasted,
                    // or an empty string when it has none.
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // The coupons arrive directly as the data array, with no records wrapper
                        // as the order list has.
                        couponsList.addAll(ParseProtocol.parseCoupons(data));
                        couponsListAdapter.notifyDataSetChanged();
                    } else {
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // The list keeps whatever it held before, since nothing here clears it.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response
                        .getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void initData() {
        // Fetches at once, without the one-second delay the refresh gestures add.
        pageIndex = 1;
        getCouponsList();
    }
}

/*
 * Shows one tab of the user's orders as a paged pull-to-refresh list. Each fetch POSTs the tab's
 * payStatus and a page number; page 1 replaces the list, later pages append the rows parsed from
 * data.records. A one-second throttle in getOrderList drops calls that come too close together. A
 * dropped call, a failed request and a reply that adds no rows are each reported through
 * pageBroughtNothing with the page involved.
 */
package cn.selbelor.carebed.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.ParseProtocol;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.adapter.OrderListAdapter;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.domain.OrderBean;
import cn.selbelor.carebed.framework.BaseFragment;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.MyUtils;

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

public class OrderListFragment extends BaseFragment {
    private List<OrderBean> orderList = new ArrayList<>();
    private OrderListAdapter orderListAdapter;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_recycler, null);
    }

    @Override
    public void initViews(View view) {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Same one-second delay as load-more; the spinner closes once the request is
                // queued.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getOrderList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the throttle drops this fetch, or its page brings no rows, pageIndex
                        // is rolled back, so the next load asks for that page again.
                        pageIndex++;
                        getOrderList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);

        RecyclerView rlList = (RecyclerView) view.findViewById(R.id.rl_list);
        // Adds 5 dp of top padding, converted to pixels for the screen's density.
        rlList.setPadding(0, MyUtils.dip2px(context, 5), 0, 0);
        rlList.setLayoutManager(new LinearLayoutManager(context));
        orderListAdapter = new OrderListAdapter(orderList);
        rlList.setAdapter(orderListAdapter);
        orderListAdapter.setEmptyView(View.inflate(context, R.layout.layout_empty, null));
    }

    /**
     * Time in milliseconds of the last fetch actually sent; it starts at 0, so the first call
     * always passes the throttle.
     */
    private long cacheTime;

    private void getOrderList() {
        // ignore requests fired within one second of the previous one
        if (System.currentTimeMillis() - cacheTime < 1000) {
            pageBroughtNothing(pageIndex);
            return;
        }
        // Stamped before the request is built, so the window counts from the send, not from the
        // reply.
        cacheTime = System.currentTimeMillis();
        Request<String> request = NoHttp.createStringRequest(Api.orderList, RequestMethod.POST);
        // Tab 0 sends an empty string, 1 the integer 1, 2 "0", 3 "2" and 4 "4"; any other index
        // sends no payStatus at all.
        switch (index) {
            case 0:
                request.add("payStatus", "");
                break;
            case 1:
                request.add("payStatus", 1);
                break;
            case 2:
                request.add("payStatus", "0");
                break;
            case 3:
                request.add("payStatus", "2");
                break;
            case 4:
                request.add("payStatus", "4");
                break;
        }
        // Captured so the callbacks act on the page this request asked for, even if pageIndex
        // changes before the reply arrives.
        final int page = pageIndex;
        request.add("page", page);
        request.add("handlerName", "orderdeviceListHandler");
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // The adapter is told straight away, so a page-1 reply that then fails to parse
                // leaves an empty list on screen.
                if (page == 1) {
                    orderList.clear();
                    orderListAdapter.notifyDataSetChanged();
                }
                // If the size is unchanged after parsing, nothing was added, whether from a
                // non-100 code, a JSON error or an empty records array.
                final int before = orderList.size();
                try {
                    MyUtils.log("订单列表==" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        // A missing data object or records key throws JSONException, which ends up
                        // counted as a page with no rows.
                        JSONArray data = jsonObject.getJSONObject("data").getJSONArray
                                ("records");
                        orderList.addAll(ParseProtocol.parseOrderList(data));
                        orderListAdapter.notifyDataSetChanged();
                    } else {
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits after the try block, so it also runs when parsing threw.
                if (orderList.size() == before) pageBroughtNothing(page);
            }

            @Override
            public void onFailed(int what, Response response) {
                // A network failure reports the captured page, just as an empty reply does.
                pageBroughtNothing(page);
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response
                        .getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void initData() {
        // Starting at page 1 makes the first reply replace the list.
        pageIndex = 1;
        getOrderList();
    }
}

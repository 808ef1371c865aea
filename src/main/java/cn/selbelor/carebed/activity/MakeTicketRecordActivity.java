/*
 * Shows a paged list of invoice records in the same layout as MakeTickerActivity, with its bottom
 * bar hidden and no selection. getTicketList posts only the page number to Api.orderListInvoice.
 * Its callback replaces the list on page 1, appends on later pages, and calls pageBroughtNothing
 * when no rows are added or the request fails. Pull-to-refresh resets to page 1, load-more
 * advances pageIndex, and initData starts from page 1.
 */
package cn.selbelor.carebed.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.ParseProtocol;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.adapter.MakeTicketRecordListAdapter;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.domain.OrderBean;
import cn.selbelor.carebed.framework.BaseActivity;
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

public class MakeTicketRecordActivity extends BaseActivity {

    private List<OrderBean> orderList = new ArrayList<>();
    private MakeTicketRecordListAdapter makeTicketListAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_make_ticket);
        setTitlePadding();
        setTitleText("开票记录");
    }

    @Override
    public void initViews() {
        // Hides the ll_bottom part of the shared layout; this screen wires no click handlers for
        // the controls in it.
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting to 1 makes the callback clear the list rather than append; the
                        // spinner is finished when getTicketList returns, without waiting for the
                        // response.
                        pageIndex = 1;
                        getTicketList();
                        refreshLayout.finishRefreshing();
                    }
                },1000L);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex grows on every load-more; a page that brings no rows is rolled
                        // back, so the next load-more asks for it again.
                        pageIndex++;
                        getTicketList();
                        refreshLayout.finishLoadmore();
                    }
                },1000L);
            }
        },true);

        RecyclerView rl_list = findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter holds orderList itself, so the callback's clear and addAll show up once
        // notifyDataSetChanged is called.
        rl_list.setAdapter(makeTicketListAdapter = new MakeTicketRecordListAdapter(orderList));
        makeTicketListAdapter.setEmptyView(View.inflate(mActivity, R.layout.layout_empty, null));
    }

    @Override
    public void initData() {
        // Set explicitly so the first request is page 1 and its callback clears the list.
        pageIndex = 1;
        getTicketList();
    }

    public void getTicketList(){
        Request<String> request = NoHttp.createStringRequest(Api.orderListInvoice, RequestMethod.POST);
        // Captured so the callback compares against the requested page, not a pageIndex that a
        // later refresh or load-more may have changed.
        final int page = pageIndex;
        request.add("page",page);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                // Clearing happens before the response is checked, so an error on page 1 empties
                // the list, and the adapter is told at once.
                if (page==1) {
                    orderList.clear();
                    makeTicketListAdapter.notifyDataSetChanged();
                }
                // Counted after any clear, so a non-100 code, a JSON error or empty records all
                // leave the size unchanged and trigger pageBroughtNothing for this page.
                final int before = orderList.size();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("records");
                        orderList.addAll(ParseProtocol.parseOrderList(jsonArray));
                        makeTicketListAdapter.notifyDataSetChanged();
                    } else MyUtils.showToast(mActivity, jsonObject.optString("message"));
                } catch (JSONException e) { e.printStackTrace(); }
                if (orderList.size() == before) pageBroughtNothing(page);
            }
            @Override
            public void onFailed(int what, Response response) {
                pageBroughtNothing(page);
                MyUtils.log("失败 返回的:"+response.responseCode()+"\n数据：："+response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

}

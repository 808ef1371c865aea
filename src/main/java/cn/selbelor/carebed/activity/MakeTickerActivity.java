/*
 * Shows a paged list of orders fetched with fixed payStatus, isInvoice and orderType filters, lets
 * the user tick rows one by one or through two select-all toggles, and passes the ticked orders'
 * ids and summed amount to FillTicketInfoActivity. Pull-to-refresh, load-more, initData and an
 * EventBus event of type 11 all lead into getTicketList. Its callback replaces the list on page 1,
 * appends on later pages, and reapplies whichever toggle is on to the new rows. The adapter's
 * dialogCallback feeds single-row changes back into the toggle flags, and changeImage keeps both
 * icons matched to those flags.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.ParseProtocol;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.adapter.MakeTicketListAdapter;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.domain.MessageEvent;
import cn.selbelor.carebed.domain.OrderBean;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.framework.DialogCallback;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeTickerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to the adapter's constructor, so every change here must be followed by
     * notifyDataSetChanged; each row's ticked state lives on its own OrderBean.isSelect.
     */
    private List<OrderBean> orderList = new ArrayList<>();
    private MakeTicketListAdapter makeTicketListAdapter;
    /**
     * isPageAll and isDataAll are kept mutually exclusive by onClick; each one drives one of the
     * two check icons.
     */
    private boolean isPageAll;
    private boolean isDataAll;
    private ImageView iv_page_all;
    private ImageView iv_data_all;

    @Override
    public void onCreateThisActivity() {
        // MakeTicketRecordActivity uses the same layout and hides its bottom bar.
        setContentView(R.layout.activity_make_ticket);
        setTitlePadding();
        setTitleText("发票");
    }

    @Override
    public void initViews() {
        // The title bar's right-hand text opens the record screen through onClick.
        TextView tv_righttext = findViewById(R.id.tv_righttext);
        tv_righttext.setText("开票记录");
        tv_righttext.setVisibility(View.VISIBLE);
        tv_righttext.setOnClickListener(this);

        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // pageIndex is reset to 1 so the callback clears the list rather than appending;
                // the spinner is finished as soon as getTicketList returns, not when its listener
                // fires.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
                        // pageIndex is advanced before the request; a page that brings no rows is
                        // rolled back, so the next load-more asks for it again.
                        pageIndex++;
                        getTicketList();
                        refreshLayout.finishLoadmore();
                    }
                },1000L);
            }
        },true);

        RecyclerView rl_list = findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter gets orderList itself, so clearing or adding here is what the RecyclerView
        // shows once notified.
        rl_list.setAdapter(makeTicketListAdapter = new MakeTicketListAdapter(orderList));
        makeTicketListAdapter.setEmptyView(View.inflate(mActivity, R.layout.layout_empty, null));

        // Type 1 recomputes isPageAll as the AND of every row's isSelect: three ticked rows give
        // true, one unticked gives false, and an empty list leaves it true; isDataAll is not
        // touched. Any other type clears both flags.
        makeTicketListAdapter.dialogCallback = new DialogCallback() {
            @Override
            public void onCallBack(int type, Object... strings) {
                if (type==1) {
                    isPageAll = true;
                    for (int i = 0; i < orderList.size(); i++){
                        isPageAll &= orderList.get(i).isSelect;
                    }
                }else {
                    isPageAll = false;
                    isDataAll = false;
                }
                changeImage();
            }
        };

        iv_page_all = findViewById(R.id.iv_page_all);
        iv_data_all = findViewById(R.id.iv_data_all);
        iv_page_all.setOnClickListener(this);
        findViewById(R.id.tv_page_all).setOnClickListener(this);
        iv_data_all.setOnClickListener(this);
        findViewById(R.id.tv_data_all).setOnClickListener(this);
        findViewById(R.id.tv_next_ticket).setOnClickListener(this);

        // Registered here and unregistered in onDestroy; an event of type 11 reloads the list
        // from page 1.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshing(MessageEvent messageEvent){
        // The list restarts at page 1, so it is replaced rather than appended to.
        if (messageEvent.type==11) {
            pageIndex = 1;
            getTicketList();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void getTicketList(){
        Request<String> request = NoHttp.createStringRequest(Api.orderList, RequestMethod.POST);
        request.add("payStatus", "2");
        request.add("isInvoice", "0");
        request.add("orderType", "");
        // The page is captured at request time, so the callback judges against the page that was
        // asked for even if a later refresh or load-more has changed pageIndex.
        final int page = pageIndex;
        request.add("page",page);
        request.add("handlerName", "orderdeviceListHandler");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                // Page 1 is cleared before parsing, so a malformed or non-100 response leaves the
                // list empty, and the adapter is told of it at once.
                if (page==1) {
                    orderList.clear();
                    makeTicketListAdapter.notifyDataSetChanged();
                }
                // Taken after any clear: if no rows get added (non-100 code, JSON error or empty
                // records), the size is unchanged; for example, page 3 with 20 rows already shown
                // and no records stays at 20, so pageBroughtNothing(3) runs.
                final int before = orderList.size();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("records");
                        orderList.addAll(ParseProtocol.parseOrderList(jsonArray));
                        // An active toggle is reapplied so freshly appended rows take the same
                        // ticked state as the others; selectAll notifies the adapter itself, so
                        // the plain notify runs only when neither flag is set.
                        if (isPageAll) selectAll(isPageAll);
                        else if (isDataAll) selectAll(isDataAll);
                        else makeTicketListAdapter.notifyDataSetChanged();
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

    @Override
    public void initData() {
        getTicketList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_righttext:
                startActivity(new Intent(mActivity, MakeTicketRecordActivity.class));
                break;
            case R.id.iv_page_all:
            case R.id.tv_page_all:
                // Turning one toggle on clears the other, and turning it off passes false, which
                // unticks every row, not just the current page's.
                isPageAll = !isPageAll;
                isDataAll = false;
                selectAll(isPageAll);
                break;
            case R.id.iv_data_all:
            case R.id.tv_data_all:
                isDataAll = !isDataAll;
                isPageAll = false;
                selectAll(isDataAll);
                break;
            case R.id.tv_next_ticket:
                // An empty id string means no row is ticked; otherwise the ids and the formatted
                // total go to FillTicketInfoActivity as the "ids" and "money" extras.
                if (TextUtils.isEmpty(getSelectIds()))MyUtils.showToast(mActivity,"请选择要开票的订单");
                else startActivity(new Intent(mActivity, FillTicketInfoActivity.class).putExtra("ids",getSelectIds()).putExtra("money", getTotalMoney()));
                break;
        }
    }

    /**
     * Joins the orderDeviceId of each ticked row in list order with commas, adding a comma only
     * after the first id, e.g. ticked ids 7 and 9 give "7,9"; no ticks give an empty string.
     */
    private String getSelectIds(){
        StringBuilder sb = new StringBuilder();
        for (int position = 0; position < orderList.size(); position++){
            if (orderList.get(position).isSelect){
                if (sb.length() > 0) sb.append(",");
                sb.append(orderList.get(position).orderDeviceId);
            }
        }
        return sb.toString();
    }

    /**
     * Adds up orderAmount, parsed as a double, over ticked rows only: amounts "12.5" and "3" give
     * 15.5, which MyUtils.get2Point then formats.
     */
    private String getTotalMoney(){
        double total = 0;
        for (int position = 0; position < orderList.size(); position++)
            if (orderList.get(position).isSelect)
                total+= Double.parseDouble(orderList.get(position).orderAmount);
        return MyUtils.get2Point(total);
    }

    //全选
    private void selectAll(boolean isSelect){
        // Callers set isPageAll and isDataAll before calling, because changeImage reads those
        // flags, not the rows.
        for (int i = 0; i < orderList.size(); i++) orderList.get(i).isSelect = isSelect;
        makeTicketListAdapter.notifyDataSetChanged();
        changeImage();
    }

    private void changeImage(){
        // The icons reflect only the two flags; ticking rows one by one changes them only through
        // dialogCallback.
        iv_page_all.setImageResource(isPageAll ? R.mipmap.select_select : R.mipmap.select_noselect);
        iv_data_all.setImageResource(isDataAll ? R.mipmap.select_select : R.mipmap.select_noselect);
    }
}

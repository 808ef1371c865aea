/*
 * Lists the user's recharge records page by page in a RecyclerView with pull-to-refresh and
 * load-more. initData and a refresh both reset pageIndex to 1, load-more advances it, and every
 * path calls getRecordList, which posts the page number and appends the parsed records to the
 * shared list. A first-page reply clears the list before appending, and a page that adds no rows
 * is reported through pageBroughtNothing.
 */
package cn.selbelor.carebed.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.ParseProtocol;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.adapter.WithdrawRecordAdapter;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.domain.RecordBean;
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

public class RechargeRecordActivity extends BaseActivity {
    /**
     * Also held by the adapter; getRecordList changes it in place with clear and addAll instead of
     * replacing it, so no new list has to be handed to the adapter.
     */
    private List<RecordBean> recordBeanList = new ArrayList<>();
    private WithdrawRecordAdapter withdrawRecordAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        //设置顶部高度
        setTitlePadding();
        setTitleText("充值记录");
    }

    @Override
    public void initViews() {

        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Both gestures wait 1000 ms on the application handler before requesting;
                // finishRefreshing runs right after the request is queued, not when its reply
                // arrives.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getRecordList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex is advanced before the request; a page that brings no rows is
                        // rolled back, so the next load-more asks for it again.
                        pageIndex++;
                        getRecordList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);
        RecyclerView rl_list = (RecyclerView) findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        // The withdraw-record adapter is reused for recharge rows, with false as its second
        // argument.
        withdrawRecordAdapter = new WithdrawRecordAdapter(recordBeanList, false);
        rl_list.setAdapter(withdrawRecordAdapter);
        // Inflated with no parent view and given to the adapter as its empty view.
        View emptyView = View.inflate(mActivity, R.layout.layout_empty, null);
        withdrawRecordAdapter.setEmptyView(emptyView);
    }

    private void getRecordList() {
        Request<String> request = NoHttp.createStringRequest(Api.reachageInfo, RequestMethod.POST);
        request.add("type", 1);
        // The page is captured so the reply is judged against the page it asked for, even if
        // pageIndex changes before the reply arrives.
        final int page = pageIndex;
        request.add("page", page);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                // The list is cleared on any response for page 1, including error codes, so the
                // old rows disappear even when the new request fails; the adapter is told at once.
                if (page == 1) {
                    recordBeanList.clear();
                    withdrawRecordAdapter.notifyDataSetChanged();
                }
                // Row count before appending; if it has not grown afterwards, whether from an
                // error code, bad JSON or an empty records array, the page counts as empty.
                // Example: page 3 with zero records leaves the size equal to before.
                final int before = recordBeanList.size();
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.getInt("code");
                    if (code == 100) {
                        JSONArray records = object.getJSONObject("data").getJSONArray("records");
                        recordBeanList.addAll(ParseProtocol.parseRechargeList(records));
                        withdrawRecordAdapter.notifyDataSetChanged();
                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (recordBeanList.size() == before) pageBroughtNothing(page);
            }

            @Override
            public void onFailed(int what, Response response) {
                // A network failure also counts as an empty page, so load-more rolls back the same
                // way as for an empty reply.
                pageBroughtNothing(page);
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void initData() {
        // The first load always asks for page 1, which also clears any existing rows when the
        // reply arrives.
        pageIndex = 1;
        getRecordList();
    }

}

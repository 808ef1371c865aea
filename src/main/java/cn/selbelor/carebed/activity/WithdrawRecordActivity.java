/*
 * Shows the paged withdrawal history in a pull-to-refresh list, requesting page 1 on start and on
 * refresh and the next page on load-more. All pages are appended into one list that backs the
 * adapter. The page number shared through pageIndex is copied into each request so its callback
 * knows which page it answered. A page-1 response clears the list before adding rows. Any response
 * that adds no rows, including server errors, parse errors and network failures, is handed to
 * pageBroughtNothing.
 */
package cn.selbelor.carebed.activity;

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

public class WithdrawRecordActivity extends BaseActivity {


    /**
     * Kept so the response callbacks can notify it. It wraps recordBeanList, which is only mutated
     * in place, never reassigned, so adapter and activity keep sharing one list.
     */
    private WithdrawRecordAdapter withdrawRecordAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("提现记录");
    }

    private List<RecordBean> recordBeanList = new ArrayList<>();

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Both handlers wait 1000 ms on the application handler before requesting. The
                // refresh indicator is then finished as soon as the request is queued, not when
                // its response arrives.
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
                        // The page advances before the request; a page that brings no rows is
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
        rl_list.setAdapter(withdrawRecordAdapter = new WithdrawRecordAdapter(recordBeanList, true));
    }

    private void getRecordList() {
        Request<String> req = NoHttp.createStringRequest(Api.reachageInfo, RequestMethod.POST);
        req.add("type", -1);
        // The page is captured at call time because pageIndex can move again before this response
        // arrives. For example, two quick load-mores from page 1 send pages 2 and 3, and each
        // callback still judges its own page.
        final int page = pageIndex;
        req.add("page", page);
        CallServer.getRequestInstance().add(mActivity, req, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // The list is cleared only when a page-1 response arrives, so on refresh the old
                // rows stay visible until that response, even if it is an error.
                if (page == 1) {
                    recordBeanList.clear();
                    withdrawRecordAdapter.notifyDataSetChanged();
                }
                // Taken after any clearing, so for page 1 it is 0 and an empty or failed first
                // page is reported too.
                final int before = recordBeanList.size();
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        final JSONObject jo = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jo.getJSONArray("records");
                        // Rows are appended, keeping earlier pages; e.g. page 1 with 10 rows and
                        // then page 2 with 10 rows leaves 20 in the list.
                        recordBeanList.addAll(ParseProtocol.parseRechargeList(jsonArray));
                        withdrawRecordAdapter.notifyDataSetChanged();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (recordBeanList.size() == before) pageBroughtNothing(page);
            }

            @Override
            public void onFailed(int what, Response response) {
                // Reported before the log and toast, so the page bookkeeping runs on every
                // failure.
                pageBroughtNothing(page);
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void initData() {
        // Starting at page 1 makes the first successful response clear the list before filling it.
        pageIndex = 1;
        getRecordList();
    }
}

/*
 * Shows a paged message list. Pull-to-refresh resets pageIndex to 1, load-more advances it, and
 * initData requests whatever pageIndex holds. getMessageList posts the page number to
 * Api.messageList. Its callback replaces the list on page 1, appends on later pages, and calls
 * pageBroughtNothing with the requested page when no rows are added or the request fails. Going
 * back also opens MainActivity when MainActivity.activity is null.
 */
package cn.selbelor.carebed.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.ParseProtocol;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.adapter.MessageListAdapter;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.domain.MessageBean;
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

public class MessageListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to the adapter's constructor, so changes here become visible only after
     * notifyDataSetChanged.
     */
    private List<MessageBean> messageList = new ArrayList<>();
    private MessageListAdapter messageListAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("消息");
    }

    @Override
    public void initViews() {

        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 makes the callback clear the list first; finishRefreshing runs
                        // once getMessageList returns, not when the response arrives.
                        pageIndex = 1;
                        getMessageList();
                        refreshLayout.finishRefreshing();
                    }
                },1000L);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex is incremented with no upper bound; a page that brings no rows
                        // is rolled back, so the next load-more asks for it again.
                        pageIndex++;
                        getMessageList();
                        refreshLayout.finishLoadmore();
                    }
                },1000L);
            }
        },true);

        RecyclerView rl_list = findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter shows the empty layout when messageList has no rows.
        rl_list.setAdapter(messageListAdapter = new MessageListAdapter(messageList));
        messageListAdapter.setEmptyView(View.inflate(mActivity, R.layout.layout_empty, null));
    }

    public void getMessageList(){
        Request<String> request = NoHttp.createStringRequest(Api.messageList, RequestMethod.POST);
        // The page is captured at request time, so the callback compares against the requested
        // page even if pageIndex has moved on since.
        final int page = pageIndex;
        request.add("page",page);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                // The clear runs before the response is validated, so a failed page-1 parse leaves
                // an empty list, and the adapter is told at once.
                if (page==1) {
                    messageList.clear();
                    messageListAdapter.notifyDataSetChanged();
                }
                // Counted after any clear: a non-100 code, a JSON error or an empty records array
                // adds nothing, so the size stays equal and pageBroughtNothing runs for this page.
                final int before = messageList.size();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("records");
                        messageList.addAll(ParseProtocol.parseMessageList(jsonArray));
                        messageListAdapter.notifyDataSetChanged();
                    } else MyUtils.showToast(mActivity, jsonObject.optString("message"));
                } catch (JSONException e) { e.printStackTrace(); }
                if (messageList.size() == before) pageBroughtNothing(page);
            }
            @Override
            public void onFailed(int what, Response response) {
                // Called before the log and toast, with the captured page, the same as when a
                // successful response brings no rows.
                pageBroughtNothing(page);
                MyUtils.log("失败 返回的:"+response.responseCode()+"\n数据：："+response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void initData() {
        // No reset here, unlike MakeTicketRecordActivity; the first request uses whatever
        // pageIndex holds at this point.
        getMessageList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, MainActivity is started when MainActivity.activity is
        // null, so going back opens the main screen.
        super.onBackPressed();
        if (MainActivity.activity==null)startNewActivity(MainActivity.class);
    }
}

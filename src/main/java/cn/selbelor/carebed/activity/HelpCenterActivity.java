/*
 * Shows the help-center list. initData posts Api.getHelpList with htmlTitle "帮助中心", and on code
 * 100 refills helpBeanList from ParseProtocol.parseHelpCenter applied to the "data" array. The
 * adapter is built over that same list object, so every update changes helpBeanList in place and
 * then calls notifyDataSetChanged. Pull-to-refresh runs initData again after a one-second delay.
 */
package cn.selbelor.carebed.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.carebed.ParseProtocol;
import cn.selbelor.carebed.R;
import cn.selbelor.carebed.adapter.HelpListAdapter;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.domain.HelpBean;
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

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseActivity {

    private HelpListAdapter adapter;
    /**
     * The adapter holds this same list by reference. It must be cleared and refilled rather than
     * replaced, or the adapter would keep showing the old list.
     */
    private List<HelpBean> helpBeanList = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitleText("帮助中心");
        setTitlePadding();
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Runs initData after 1000 ms on the app-wide handler, then ends the refresh
                // animation at once. The animation does not wait for the network reply, which
                // arrives later through the listener.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);

            }
        });

        RecyclerView rl_list = (RecyclerView) findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new HelpListAdapter(helpBeanList);
        rl_list.setAdapter(adapter);
        // Empty-state layout handed to the adapter, inflated with no parent.
        adapter.setEmptyView(View.inflate(mActivity, R.layout.layout_empty, null));

    }

    @Override
    public void initData() {
        Request<String> request = NoHttp.createStringRequest(Api.getHelpList, RequestMethod.POST);
        request.add("htmlTitle", "帮助中心");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                // Cleared before parsing, so an error code or bad JSON leaves an empty list, which
                // the adapter is told of at once.
                helpBeanList.clear();
                adapter.notifyDataSetChanged();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Any code other than 100 toasts the server message and leaves the list as
                    // cleared above.
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        helpBeanList.addAll(ParseProtocol.parseHelpCenter(jsonArray));
                        adapter.notifyDataSetChanged();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, true);
    }
}

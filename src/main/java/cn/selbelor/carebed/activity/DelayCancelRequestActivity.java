/*
 * Lets the user ask for one order to be cancelled. The order id arrives as the "orderId" intent
 * extra and is shown in an edit field. The submit button posts that id and a typed reason to
 * Api.cancelOverTimeOrder. The reason must be non-blank after trimming. The reply counts as
 * accepted only when its JSON "code" is 100; otherwise the server's "message" is toasted.
 */
package cn.selbelor.carebed.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DelayCancelRequestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in initViews. It is null when the extra is missing, and it goes out
     * unchanged in the "orderDeviceId" field.
     */
    private String orderId;
    private EditText et_quest_resc;
    private EditText et_orderId;
    private TextView tv_commit;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_delay_cancel_request);
        setTitlePadding();
        setTitleText("取消订单");
    }

    @Override
    public void initViews() {
        orderId = getIntent().getStringExtra("orderId");
        et_quest_resc = (EditText) findViewById(R.id.et_quest_resc);
        et_orderId = (EditText) findViewById(R.id.et_orderId);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
    }

    @Override
    public void initData() {
        // Depends on initViews having already bound et_orderId and read orderId.
        et_orderId.setText(orderId);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // Because the text is trimmed first, a reason made only of spaces, such as "   ",
                // is refused with a toast and no request is sent.
                if (et_quest_resc.getText().toString().trim().equals("")) {
                    MyUtils.showToast(mActivity, "取消原因不能为空");
                } else {
                    final Request<String> request = NoHttp.createStringRequest(Api.cancelOverTimeOrder, RequestMethod.POST);
                    // The id read from the intent is sent under the key "orderDeviceId". The text
                    // in et_orderId is never read back, so editing that field does not change the
                    // request.
                    request.add("orderDeviceId", orderId);
                    request.add("reason", et_quest_resc.getText().toString().trim());
                    CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
                        @Override
                        public void onSucceed(int what, String json) {
                            try {
                                MyUtils.log("申请罚金撤销：" + json);
                                JSONObject jsonObject = new JSONObject(json);
                                // 100 is the success code, and any other code shows the server's
                                // own "message". A malformed reply, or one without "message"
                                // (getString throws), lands in the catch, which toasts the
                                // exception text.
                                if (jsonObject.getInt("code") == 100) {
                                      MyUtils.showToast(mActivity, "你的申请取消提交已成功，请等待后台处理");
                                } else {
                                    MyUtils.showToast(mActivity, jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                MyUtils.showToast(mActivity, e.toString());
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailed(int what, Response<String> response) {
                            // On a transport failure this logs the HTTP status and exception, then
                            // shows a fixed network-error toast. The screen stays open, so the
                            // user can tap submit again.
                            MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                            MyUtils.showToast(mActivity, "罚金取消申请网络访问失败，请检查网络/NETWORK ERROR. ");
                        }
                    }, true);
                }
                break;
        }
    }
}

/*
 * Collects a refund request for an order and posts it to the server. The user enters a description
 * and picks images in the base class's image grid, which is set up here with TOTAL_COUNT 3 and
 * busType "refundorder". commitRefund reads the "url" of each entry in the inherited imageArr and
 * sends it with the order id and device serial from the launching intent. On success it posts
 * MessageEvent(7) on the default EventBus, then closes.
 */
package cn.selbelor.carebed.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.MessageEvent;
import cn.selbelor.carebed.framework.BaseImageSelectActivity;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiBackOrderActivity extends BaseImageSelectActivity {

    /**
     * Order id from the "id" extra, sent as orderId.
     */
    private String id;
    /**
     * Device serial from the "deviceId" extra; it is shown in et_mach_num and sent as deviceSn.
     */
    private String deviceId;
    private EditText et_problem_desc;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_tuikuan);
        setTitlePadding();
        setTitleText("申请退款");
    }

    @Override
    public void initViews() {

        // These base-class settings are assigned before initSelectGridView is called.
        TOTAL_COUNT = 3;
        busType="refundorder";
        initSelectGridView();
        id = getIntent().getStringExtra("id");
        deviceId = getIntent().getStringExtra("deviceId");
        ((EditText)findViewById(R.id.et_mach_num)).setText(deviceId);

        et_problem_desc = (EditText) findViewById(R.id.et_problem_desc);

        findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitRefund();
            }
        });
    }

    private void commitRefund() {

        String s_problem_desc = et_problem_desc.getText().toString().trim();
        // Only the trimmed description is required, so text made only of spaces is rejected. No
        // images are needed; with none, faltImg is sent as an empty string.
        if(TextUtils.isEmpty(s_problem_desc)){
            MyUtils.showToast(mActivity,"请输入退款描述");
            return;
        }

        Request<String> stringRequest = NoHttp.createStringRequest(Api.addOrderRefund, RequestMethod.POST);
        stringRequest.add("faltMsg", s_problem_desc);

        // Joins the url of each image with commas and no trailing comma. Example: urls "a" and "b"
        // give "a,b".
        StringBuilder all_img = new StringBuilder();
        for (int i = 0; i < imageArr.length(); i++) {
            if (all_img.length() > 0) {
                all_img.append(",");
            }
            try {
                all_img.append(imageArr.getJSONObject(i).optString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        stringRequest.add("faltImg",all_img.toString());
        stringRequest.add("orderId", id);
        stringRequest.add("deviceSn", deviceId);
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 100 shows success, posts the event and closes. Other codes show
                    // the server message and keep the form so the user can edit it and send again.
                    if (jsonObject.getInt("code") == 100) {
                        MyUtils.showToast(mActivity, "提交成功，我们会尽快为您处理。");
                        EventBus.getDefault().post(new MessageEvent(7));
                        finish();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response response) {
                // Logs the response code and exception, then shows a generic network message; the
                // form stays filled so the user can resend.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void initData() {

    }

}

/*
 * Lets the user send a written suggestion with optional images picked through the grid that the
 * inherited BaseImageSelectActivity sets up. One POST to Api.addProposal carries the trimmed text
 * and the selected image URLs joined by commas. Blank text is refused before any request is made.
 * A reply with code 100 closes the screen; any other code toasts the server message and leaves the
 * form open.
 */
package cn.selbelor.carebed.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseImageSelectActivity;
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

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseImageSelectActivity implements View.OnClickListener {


    private EditText et_fill_suggestion;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_feedback);
        setTitlePadding();
        setTitleText("意见反馈");
    }

    @Override
    public void initViews() {
        // Both inherited settings are assigned before initSelectGridView, so that call already
        // sees TOTAL_COUNT 3 and busType "feedback".
        TOTAL_COUNT = 3;
        busType = "feedback";
        initSelectGridView();
        et_fill_suggestion = (EditText) findViewById(R.id.et_fill_suggestion);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feedback:
                String s = et_fill_suggestion.getText().toString().trim();
                // TextUtils.isEmpty on the trimmed text rejects both empty input and input made
                // only of whitespace.
                if (TextUtils.isEmpty(s)) {
                    MyUtils.showToast(mActivity, "请输入您要反馈的建议");
                } else {
                    Request<String> request = NoHttp.createStringRequest(Api.addProposal, RequestMethod.POST);
                    request.add("content", s);
                    // Builds the "proposalImage" value from each entry's "url" in the inherited
                    // imageArr. Entries a and b give "a,b", and no entries give "". The comma is
                    // written before the lookup, so an entry that throws leaves an empty slot, as
                    // in "a,,b".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < imageArr.length(); i++) {
                        if (sb.length() > 0) sb.append(",");
                        try {
                            sb.append(imageArr.getJSONObject(i).optString("url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    request.add("proposalImage", sb.toString());
                    CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
                        @Override
                        public void onSucceed(int what, String json) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // Only code 100 finishes the activity. A reply that fails to parse
                                // is just printed, with no toast to the user.
                                if (jsonObject.getInt("code") == 100) {
                                    MyUtils.showToast(mActivity, "提交成功，感谢您的宝贵意见！");
                                    finish();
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
                break;
        }
    }
}

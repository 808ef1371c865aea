/*
 * Shows one of several agreement or information pages, chosen by the integer "flag" extra, which
 * defaults to 1. onCreateThisActivity maps the flag to a screen title, and getAgreement maps it
 * again to the htmlTitle the server uses to look up the page; the returned htmlContent is loaded
 * into the WebView. Tapping agree posts the flag on the EventBus and closes the screen.
 */
package cn.selbelor.carebed.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.MessageEvent;
import cn.selbelor.carebed.framework.BaseActivity;
import cn.selbelor.carebed.net.Api;
import cn.selbelor.carebed.nohttp.CallServer;
import cn.selbelor.carebed.nohttp.HttpListener;
import cn.selbelor.carebed.utils.MyUtils;
import cn.selbelor.carebed.utils.WebUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistProtocolActivity extends BaseActivity implements View.OnClickListener {

    private WebView web_agreement;
    private TextView tv_agree;
    /**
     * Read once in onCreateThisActivity and used by both mappings; a value outside 1 to 12 sets no
     * title and sends the request with no htmlTitle.
     */
    private int flag;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_agreement);
        //设置顶部高度
        setTitlePadding();
        flag = getIntent().getIntExtra("flag", 1);
        //  1  用户协议    2 隐私政策
        if (flag == 2) {
            setTitleText("隐私政策");
        } else if (flag == 1) {
            setTitleText("用户服务协议");
        } else if (flag == 3) {
            setTitleText("计费规则");
        }
        else if (flag == 4) {
            setTitleText("租赁服务协议");
        } else if (flag == 5) {
            setTitleText("充值协议");
        } else if (flag == 6) {
            setTitleText("关于我们");
        } else if (flag == 7) {
            setTitleText("提现规则");
        }else if (flag == 8) {
            setTitleText("服务及软件使用协议");
        }else if (flag == 9) {
            setTitleText("个人信息保护及隐私政策");
        }else if (flag == 10) {
            setTitleText("商户保护用户信息承诺函");
        } else if (flag == 11) {
            setTitleText("信息服务协议");
        } else if (flag == 12) {
            setTitleText("租赁服务协议");
        }
        setTitlePadding();
    }

    @Override
    public void initViews() {
        web_agreement = (WebView) findViewById(R.id.web_agreement);
    }

    @Override
    public void initData() {
        getAgreement();
    }

    public void getAgreement() {

        // The requested name mostly matches the title, but flag 3 asks for 收费标准 while the screen
        // is titled 计费规则, and flags 4 and 12 request the same page.
        Request<String> request = NoHttp.createStringRequest(Api.getHtml, RequestMethod.POST);

        if (flag == 1) {
            request.add("htmlTitle", "用户服务协议");
        } else if (flag == 2) {
            request.add("htmlTitle", "隐私政策");
        }else if (flag == 4) {
            request.add("htmlTitle", "租赁服务协议");
        }else if (flag == 6) {
            request.add("htmlTitle", "关于我们");
        } else if (flag == 5) {
            request.add("htmlTitle", "充值协议");
        } else if (flag == 3) {
            request.add("htmlTitle", "收费标准");
        } else if (flag == 7) {
            request.add("htmlTitle", "提现规则");
        } else if (flag == 8) {
            request.add("htmlTitle", "服务及软件使用协议");
        } else if (flag == 9) {
            request.add("htmlTitle", "个人信息保护及隐私政策");
        } else if (flag == 10) {
            request.add("htmlTitle", "商户保护用户信息承诺函");
        } else if (flag == 11) {
            request.add("htmlTitle", "信息服务协议");
        }else if (flag == 12) {
            request.add("htmlTitle", "租赁服务协议");
        }

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Only data.htmlContent is used; if it is missing, optString gives an
                        // empty string to load.
                        WebUtils.loadData(web_agreement, data.optString("htmlContent"));
                    } else {
                        // Here getString is used, so a reply without a message field throws into
                        // the catch and is only printed, with no toast.
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agree:
                // 同意协议
                EventBus.getDefault().post(new MessageEvent(flag));
                finish();
                break;
        }
    }
}

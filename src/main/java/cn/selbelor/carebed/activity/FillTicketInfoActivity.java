/*
 * Collects invoice details for the orders passed in as the "ids" and "money" extras, which are
 * forwarded unchanged. When the screen starts, it fetches a saved invoice title and fills in the
 * type, title and tax number. The user chooses the company or personal type, toggles the default
 * flag, fills in the contact fields and submits to Api.orderInvoice. On code 100 it posts
 * MessageEvent(11) on EventBus and closes. ticketType decides both the selection icons and whether
 * the tax-number row is visible, through setSelectImage.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.MessageEvent;
import cn.selbelor.carebed.framework.BaseActivity;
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

public class FillTicketInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_input_email;
    /**
     * Row that holds the tax-number input. setSelectImage shows it for company (0) and hides it
     * for personal (1).
     */
    private View ll_invoice_number;
    private ImageView iv_type_company;
    private ImageView iv_type_person;
    //0：企业，1：个人
    private int ticketType = 0;
    private EditText et_ticket_title;
    private EditText et_u_no;
    private EditText et_link_name;
    private EditText et_link_mobile;
    private ImageView iv_default;
    private String ids;
    private String money;
    private View ll_set_default;
    /**
     * Starts as true and flips on each tap of ll_set_default. It is sent as isinvoicetitle 1 or 0.
     */
    private boolean isDefault = true;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_fill_ticket_info);
        setTitlePadding();
        setTitleText("发票");
    }

    @Override
    public void initViews() {

        et_input_email = (EditText) findViewById(R.id.et_input_email);
        findViewById(R.id.tv_commit_apply).setOnClickListener(this);

        ll_invoice_number = findViewById(R.id.ll_invoice_number);

        iv_type_company = (ImageView) findViewById(R.id.iv_type_company);
        findViewById(R.id.tv_type_company).setOnClickListener(this);
        iv_type_company.setOnClickListener(this);

        iv_type_person = (ImageView) findViewById(R.id.iv_type_person);
        findViewById(R.id.tv_type_person).setOnClickListener(this);
        iv_type_person.setOnClickListener(this);

        et_ticket_title = (EditText) findViewById(R.id.et_ticket_title);
        et_u_no = (EditText) findViewById(R.id.et_u_no);
        et_link_name = (EditText) findViewById(R.id.et_link_name);
        et_link_mobile = (EditText) findViewById(R.id.et_link_mobile);

        ll_set_default = findViewById(R.id.ll_set_default);
        ll_set_default.setOnClickListener(this);
        iv_default = (ImageView) findViewById(R.id.iv_default);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Either extra is null if the caller leaves it out. Both are only passed through to the
        // submit request as orderIds and amount.
        ids = intent.getStringExtra("ids");
        money = intent.getStringExtra("money");

        // This prefill request adds no parameters of its own.
        Request<String> request = NoHttp.createStringRequest(Api.getInvoiceTitle, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        String type = data.optString("type");
                        String title = data.optString("title");
                        String tfn = data.optString("tfn");

                        // Server type "1" (company) maps to 0. Anything else maps to 1 (personal),
                        // including a missing field, which optString reads as "". setSelectImage
                        // has to follow so the icons and the tax row match the new value.
                        ticketType = type.equals("1") ? 0 : 1;
                        setSelectImage();

                        et_ticket_title.setText(title);
                        et_u_no.setText(tfn);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icon and its label share one case, so tapping either one selects that type.
            case R.id.iv_type_company://企业
            case R.id.tv_type_company:
                ticketType = 0;
                setSelectImage();
                break;
            case R.id.iv_type_person://个人
            case R.id.tv_type_person:
                ticketType = 1;
                setSelectImage();
                break;

            case R.id.ll_set_default:
                isDefault = !isDefault;
                // The icon always follows the flag just toggled: the selected image for true, the
                // unselected image for false.
                iv_default.setImageResource(isDefault ? R.mipmap.select_select : R.mipmap.select_noselect);
                break;

            case R.id.tv_commit_apply:
                // The checks below run in form order and return at the first failure, so each tap
                // shows at most one toast.
                String ticketTitle = et_ticket_title.getText().toString().trim();
                String ticketNumber = et_u_no.getText().toString().trim();
                String linkName = et_link_name.getText().toString().trim();
                String linkMobile = et_link_mobile.getText().toString().trim();
                String email = et_input_email.getText().toString().trim();

                if (TextUtils.isEmpty(ticketTitle)) {
                    MyUtils.showToast(mActivity, "请输入发票抬头");
                    return;
                }

                // The tax number is required only for company invoices. For personal invoices it
                // is still sent, possibly empty.
                if (TextUtils.isEmpty(ticketNumber) && ticketType == 0) {
                    MyUtils.showToast(mActivity, "请输入税号");
                    return;
                }

                if (TextUtils.isEmpty(linkName)) {
                    MyUtils.showToast(mActivity, "请输入联系人姓名");
                    return;
                }

                if (TextUtils.isEmpty(linkMobile)) {
                    MyUtils.showToast(mActivity, "请输入手机号");
                    return;
                }

                if (TextUtils.isEmpty(email)) {
                    MyUtils.showToast(mActivity, "请输入邮箱");
                    return;
                }

                // Runs only once the email is known to be non-empty, so isEmail never sees a blank
                // string here.
                if (!isEmail(email)) {
                    MyUtils.showToast(mActivity, "请输入正确的邮箱地址");
                    return;
                }

                Request<String> request = NoHttp.createStringRequest(Api.orderInvoice, RequestMethod.POST);
                // Turns the screen's code back into the server's: 0 becomes 1 (company) and 1
                // becomes 2 (personal).
                request.add("type", ticketType == 0 ? 1 : 2);//'1:企业，2：个人
                request.add("title", ticketTitle);
                request.add("tfn", ticketNumber);
                request.add("linkman", linkName);
                request.add("mobile", linkMobile);
                request.add("email", email);
                request.add("orderIds", ids);
                request.add("amount", money);
                request.add("isinvoicetitle", isDefault ? 1 : 0);
                CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
                    @Override
                    public void onSucceed(int what, String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.getInt("code") == 100) {
                                // Reached only on code 100. It posts MessageEvent code 11 on the
                                // default EventBus before closing the form. On other codes the
                                // form stays filled in for correction.
                                EventBus.getDefault().post(new MessageEvent(11));
                                MyUtils.showToast(mActivity, "提交成功！");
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
                break;
        }
    }

    /**
     * The only place that turns ticketType into UI. The chosen type gets the selected icon and the
     * other type the unselected one, and the tax row is visible only for company (0).
     */
    private void setSelectImage() {
        iv_type_company.setImageResource(ticketType == 0 ? R.mipmap.select_select : R.mipmap.select_noselect);
        iv_type_person.setImageResource(ticketType == 1 ? R.mipmap.select_select : R.mipmap.select_noselect);
        ll_invoice_number.setVisibility(ticketType == 0 ? View.VISIBLE : View.GONE);
    }

    public static boolean isEmail(String email) {
        String str = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (TextUtils.isEmpty(str)) return false;
        return email.matches(str);
    }
}

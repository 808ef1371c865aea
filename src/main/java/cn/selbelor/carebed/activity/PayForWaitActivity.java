/*
 * Forwards straight to PayDirectActivity: initViews starts it with no extras and closes this
 * screen, so the "id" extra that PayDirectActivity reads is null.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.view.View;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseActivity;

/**
 * 租赁直接支付
 */
public class PayForWaitActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_pay_for_wait);
        setTitlePadding();
        setTitleText("信用租赁");
    }


    @Override
    public void initViews() {


        findViewById(R.id.tv_commit).setOnClickListener(this);


        startActivity(new Intent(mActivity, PayDirectActivity.class));
        finish();

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_commit:

                break;
        }
    }
}

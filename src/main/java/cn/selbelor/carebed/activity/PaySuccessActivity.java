/*
 * Shows a payment-success screen whose button finishes every tracked activity that is not a
 * MainActivity, this screen included.
 */
package cn.selbelor.carebed.activity;

import android.app.Activity;
import android.view.View;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.application.MyApplication;
import cn.selbelor.carebed.framework.BaseActivity;

import java.util.List;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_pay_success);
        setTitlePadding();
        setTitleText("支付成功");
    }


    @Override
    public void initViews() {
        findViewById(R.id.tv_back_2_main).setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    /**
     * The view id is not checked; only tv_back_2_main has this listener.
     */
    @Override
    public void onClick(View v) {

        // Iterates the application's activity list and finishes each entry that is not a
        // MainActivity; MainActivity instances stay open.
        List<Activity> activityList = MyApplication.mApplication.list_activities;
        for (int i = 0; i < activityList.size(); i++) {
            if (!(activityList.get(i) instanceof MainActivity)) {
                activityList.get(i).finish();
            }
        }

    }
}

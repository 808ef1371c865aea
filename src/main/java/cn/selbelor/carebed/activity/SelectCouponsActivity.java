/*
 * Hosts the coupon list fragment in selection mode and offers a no-coupon choice that returns a
 * result to the caller and closes.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.view.View;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.fragment.CouponsListFragment;
import cn.selbelor.carebed.framework.BaseActivity;

public class SelectCouponsActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_frame);
        setTitlePadding();
        setTitleText("选择折扣券");
    }

    @Override
    public void initViews() {
        CouponsListFragment couponsListFragment = new CouponsListFragment();
        // Set on the fragment before the transaction is committed.
        couponsListFragment.isSelect = true;
        // commitAllowingStateLoss lets the replace go through even after state has been saved,
        // accepting that it may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_content, couponsListFragment).commitAllowingStateLoss();
        findViewById(R.id.tv_no_coupons).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no_coupons:
                // Returns result code 11 with the extra "no" set to 1 and no coupon data, then
                // closes.
                setResult(11, new Intent().putExtra("no", 1));
                finish();
                break;
        }
    }

}

/*
 * Lists the legal documents reachable from settings. Each of the five rows opens
 * RegistProtocolActivity with its own flag, from 8 to 12, and agree set to false. No data is
 * loaded, so initData stays empty.
 */
package cn.selbelor.carebed.activity;

import android.content.Intent;
import android.view.View;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseActivity;

public class AppSettingPrivacyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_setting_privacy);
        setTitlePadding();
        setTitleText("设置");
    }

    @Override
    public void initViews() {
        findViewById(R.id.ll_2_fwjrjsyxy).setOnClickListener(this);
        findViewById(R.id.ll_2_grxxbhjysxy).setOnClickListener(this);
        findViewById(R.id.ll_2_shbhyhxxcnh).setOnClickListener(this);
        findViewById(R.id.ll_2_xxfwxy).setOnClickListener(this);
        findViewById(R.id.ll_2_zlfwxy).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * Flags map one to one to rows. Adding a document needs a row in the layout, a listener in
     * initViews and a case here with a flag not already used, including 2 and 6 from the settings
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_2_fwjrjsyxy:
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 8).putExtra("agree", false));
                break;
            case R.id.ll_2_grxxbhjysxy:
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 9).putExtra("agree", false));
                break;

            case R.id.ll_2_shbhyhxxcnh:
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 10).putExtra("agree", false));
                break;
            case R.id.ll_2_xxfwxy:
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 11).putExtra("agree", false));
                break;

            case R.id.ll_2_zlfwxy:
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 12).putExtra("agree", false));
                break;
        }
    }
}

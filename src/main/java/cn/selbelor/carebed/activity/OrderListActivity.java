/*
 * Lists the user's orders in a ViewPager with five OrderListFragment pages (all, in progress,
 * awaiting payment, completed, refunded), each fragment given its page position. Three tab views,
 * for pages 0, 3 and 4, are bound, and perform restyles them and moves the pager. A page reloads
 * through its fragment's initData when selected, at once on a MessageEvent of type 7, or after
 * event.timeSec seconds on type 8 through clockHandler. initData opens the page given by the
 * intent's "index" extra.
 */
package cn.selbelor.carebed.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.MessageEvent;
import cn.selbelor.carebed.fragment.OrderListFragment;
import cn.selbelor.carebed.framework.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The order of these titles sets each page's position, and their number sets the page count.
     */
    private List<String> listTitle;
    public ViewPager vp_content;

    // Reloads the current page's fragment when a delayed refresh fires
    private Handler clockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clearing the queue makes overlapping delays collapse: type 8 events with timeSec 3
            // and 10 give one reload after 3 seconds, and the 10-second one is dropped.
            clockHandler.removeMessages(0);
            // Set in onDestroy so a delayed message does not reload a fragment of a destroyed
            // activity.
            if (isDes) {
                return;
            }
            fragmentList.get(vp_content.getCurrentItem()).initData();
        }
    };

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_order_list);
        setTitlePadding();
        setTitleText("我的订单");
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStatusChanged(MessageEvent event) {
        // Type 7 reloads only the page now showing; the other fragments reload when selected.
        if (event.type == 7) {
            fragmentList.get(vp_content.getCurrentItem()).initData();
        } else if (event.type == 8) {
            // Event type 8 schedules a delayed reload; Handler delays are in milliseconds, so
            // timeSec is turned into a millisecond count.
            clockHandler.sendEmptyMessageDelayed(0, event.timeSec * 1000);
        }
    }

    /**
     * Position i holds page i; filled in initViews and read by the pager adapter.
     */
    public List<OrderListFragment> fragmentList = new ArrayList<>();

    @Override
    public void initViews() {
        // The tab lists must be filled before initData calls perform.
        initTab();
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        // Keeps up to two pages on each side of the current one alive, so all five fragments can
        // stay loaded at once.
        vp_content.setOffscreenPageLimit(2);
        listTitle = new ArrayList<>();
        listTitle.add("全部订单");
        listTitle.add("进行中");
        listTitle.add("待支付");
        listTitle.add("已完成");
        listTitle.add("已退款");
        for (int i = 0; i < listTitle.size(); i++) {
            OrderListFragment orderListFragment = new OrderListFragment();
            orderListFragment.index = i;
            fragmentList.add(orderListFragment);
        }
        FragmentManager fm = getSupportFragmentManager();
        vp_content.setAdapter(new OrderListPagerAdapter(fm));
        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int index) {
                // Each newly selected page fetches its list again.
                fragmentList.get(index).initData();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tabs 1, 4 and 5 map to pages 0, 3 and 4.
        switch (v.getId()) {
            case R.id.rl_tab_1:
                perform(0);
                break;
            case R.id.rl_tab_4:
                perform(3);
                break;
            case R.id.rl_tab_5:
                perform(4);
                break;
        }
    }

    /**
     * Restyles the tab labels so that only the tab of the given page is bold, 15sp and dark with its
     * underline shown, then moves the pager to that page.
     */
    private void perform(int page) {
        // Pages 1 and 2 have no tab, so indexOf returns -1 and every tab is drawn unselected.
        // Example: perform(3) gives index 1 and highlights tv_text_4, while perform(1) highlights
        // none.
        int index = Arrays.asList(0, 3, 4).indexOf(page); // tabs 1, 4 and 5 show pages 0, 3 and 4
        for (int i = 0; i < textViewList.size(); i++) {
            TextView textView = textViewList.get(i);
            lineList.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
            textView.setTypeface(Typeface.defaultFromStyle(i == index ? Typeface.BOLD : Typeface.NORMAL));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == index ? 15.0f : 14.0f);
            textView.setTextColor(Color.parseColor(i == index ? "#271D1A" : "#666666"));
        }
        vp_content.setCurrentItem(page);
    }

    @Override
    public void initData() {
        // Opens the page named by the intent's "index" extra, page 0 when it is missing.
        perform(getIntent().getIntExtra("index", 0));
        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int index) {
                // Keeps the tab highlight in step when the user swipes rather than taps.
                perform(index);
                fragmentList.get(index).initData();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Pages come from fragmentList while getCount comes from listTitle, so both lists must keep
     * the same length.
     */
    class OrderListPagerAdapter extends FragmentPagerAdapter {
        public OrderListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return listTitle.size();
        }
    }


    /**
     * Parallel lists: position i in each is the same tab, in the order tab 1, tab 4, tab 5, which
     * matches the list used in perform.
     */
    private List<TextView> textViewList = new ArrayList<>();
    private List<View> lineList = new ArrayList<>();

    private void initTab() {
        findViewById(R.id.rl_tab_1).setOnClickListener(this);
        findViewById(R.id.rl_tab_4).setOnClickListener(this);
        findViewById(R.id.rl_tab_5).setOnClickListener(this);

        TextView tv_text_1 = (TextView) findViewById(R.id.tv_text_1);
        TextView tv_text_4 = (TextView) findViewById(R.id.tv_text_4);
        TextView tv_text_5 = (TextView) findViewById(R.id.tv_text_5);
        textViewList.add(tv_text_1);
        textViewList.add(tv_text_4);
        textViewList.add(tv_text_5);

        View v_line_1 = findViewById(R.id.v_line_1);
        View v_line_4 = findViewById(R.id.v_line_4);
        View v_line_5 = findViewById(R.id.v_line_5);
        lineList.add(v_line_1);
        lineList.add(v_line_4);
        lineList.add(v_line_5);
    }

    private boolean isDes;

    @Override
    protected void onDestroy() {
        // Set before unregistering, so a clockHandler message handled after this point skips the
        // reload.
        isDes = true;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

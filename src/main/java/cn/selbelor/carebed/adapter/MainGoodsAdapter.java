/*
 * Binds the main-menu grid. Each label gets an icon picked by its row position and a tap handler
 * chosen by matching the label text. The labels "订单", "客服", "帮助" and "我的" open OrderListActivity,
 * SyWebActivity2, HelpDetailActivity and MyInformationActivity respectively, and any other label
 * does nothing when tapped.
 */
package cn.selbelor.carebed.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.activity.HelpDetailActivity;
import cn.selbelor.carebed.activity.MyInformationActivity;
import cn.selbelor.carebed.activity.OrderListActivity;
import cn.selbelor.carebed.activity.SyWebActivity2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MainGoodsAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    /**
     * Icons pair with rows by position, so the data list may hold at most four entries. A fifth
     * row would index past this array.
     */
    private int [] resList=new int[]{R.mipmap.main_m_1_new,R.mipmap.main_m_2_new,R.mipmap.main_m_3_new,R.mipmap.main_m_4_new};

    public MainGoodsAdapter(List<String> data) {
        super(R.layout.griditem_main_menu,data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final String menuText) {
        final ImageView view = baseViewHolder.getView(R.id.iv_menu_img);
        view.setImageResource(resList[baseViewHolder.getLayoutPosition()]);
        final TextView textView = baseViewHolder.getView(R.id.tv_menu_text);
        textView.setText(menuText);
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch depends on the exact label string, so changing a label's text in the
                // data also changes what its row opens, or makes it open nothing.
                switch (menuText) {
                    case "订单":
                        getContext().startActivity(new Intent(getContext(), OrderListActivity.class));
                        break;
                    case "客服":
                        getContext().startActivity(new Intent(getContext(), SyWebActivity2.class));
                        break;
                    case "帮助":
                        // Opened without the "title" and "content" extras that HelpListAdapter
                        // passes.
                        getContext().startActivity(new Intent(getContext(), HelpDetailActivity.class));
                        break;
                    case "我的":
                        getContext().startActivity(new Intent(getContext(), MyInformationActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });
    }
}

/*
 * Binds orders for multi-select, showing time, order number, amount and hospital beside a selected
 * or unselected icon. Selection lives in each OrderBean's isSelect flag, so the data list itself
 * carries the selection state that other code can read back.
 */
package cn.selbelor.carebed.adapter;

import android.view.View;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.OrderBean;
import cn.selbelor.carebed.framework.DialogCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MakeTicketListAdapter extends BaseQuickAdapter<OrderBean, BaseViewHolder> {

    public DialogCallback dialogCallback;

    public MakeTicketListAdapter(List<OrderBean> data) {
        super(R.layout.listitem_ticket_list, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final OrderBean item) {
        if (item.isSelect){
            baseViewHolder.setImageResource(R.id.iv_is_select,R.mipmap.select_select_blue);
        }else {
            baseViewHolder.setImageResource(R.id.iv_is_select,R.mipmap.select_noselect);
        }
        baseViewHolder.setText(R.id.tv_time,item.startTime);
        baseViewHolder.setText(R.id.tv_order_no,item.orderSn);
        baseViewHolder.setText(R.id.tv_amount,item.payAmount);
        baseViewHolder.setText(R.id.tv_hospital_name,item.hospitalName);
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the item, redraws every row so its icon updates, then reports
                // 1 if the item is now selected or 0 if cleared. The callback is optional.
                item.isSelect=!item.isSelect;
                notifyDataSetChanged();
                if (dialogCallback!=null){
                    dialogCallback.onCallBack(item.isSelect?1:0);
                }
            }
        });
    }


}

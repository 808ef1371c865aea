/*
 * Binds each invoice order to one row of the invoice-record list. Each row shows the payment time,
 * order number, hospital, amount, and a label for the invoice status.
 */
package cn.selbelor.carebed.adapter;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.OrderBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MakeTicketRecordListAdapter extends BaseQuickAdapter<OrderBean, BaseViewHolder> {

    public MakeTicketRecordListAdapter(List<OrderBean> data) {
        super(R.layout.listitem_ticket_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderBean item) {
        helper.setText(R.id.tv_order_time, item.payTime);
        helper.setText(R.id.tv_order_number, item.orderSn);
        helper.setText(R.id.tv_hospital_location, item.hospitalName);
        // The amount is shown as given with the yuan suffix appended, so "12.5" displays as 12.5元.
        helper.setText(R.id.tv_money, item.payAmount+"元");
        // Only status "2" (issued) and "1" (applied) set a label; any other status leaves the
        // status view as it was.
        if ("2".equals(item.status)) {
            helper.setText(R.id.tv_order_status, "已开具");
        } else if ("1".equals(item.status)) {
            helper.setText(R.id.tv_order_status, "已申请");
        }

    }
}

/*
 * Binds withdrawal or recharge records to one shared row layout. The constructor flag picks the
 * mode. In withdrawal mode the status reads as under review. In recharge mode the captions are
 * relabelled and the payment channel is shown.
 */
package cn.selbelor.carebed.adapter;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.RecordBean;
import cn.selbelor.carebed.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class WithdrawRecordAdapter extends BaseQuickAdapter<RecordBean, BaseViewHolder> {

    /**
     * Set once in the constructor and used on every bind.
     */
    private boolean isWithdraw;

    public WithdrawRecordAdapter(List<RecordBean> data, boolean isWithdraw) {
        super(R.layout.listitem_withdraw_record, data);
        this.isWithdraw = isWithdraw;
    }


    @Override
    protected void convert(BaseViewHolder helper, RecordBean item) {

        if (isWithdraw) {

            // Amounts are shown through MyUtils.get2Point in both modes.
            helper.setText(R.id.tv_amount, MyUtils.get2Point(item.amount));
            // Every withdrawal row shows the fixed "审核中" status, whatever the record holds.
            helper.setText(R.id.tv_status_type, "审核中");
            helper.setText(R.id.tv_create_time, item.createTime);
        } else {

            // The left captions are replaced with recharge wording, since the layout is shared
            // with withdrawals.
            helper.setText(R.id.tv_left_text_1, "充值金额");
            helper.setText(R.id.tv_left_text_2, "充值方式");
            helper.setText(R.id.tv_left_text_3, "充值时间");

            helper.setText(R.id.tv_amount, MyUtils.get2Point(item.amount));
            // payType: 1 支付宝；2、3、6 微信
            if ("1".equals(item.payType)) {
                helper.setText(R.id.tv_status_type, "支付宝");
            } else if ("2".equals(item.payType)) {
                helper.setText(R.id.tv_status_type, "微信");
            } else if ("3".equals(item.payType) || "6".equals(item.payType)) {
                helper.setText(R.id.tv_status_type, "微信");
            } else {
                // An unknown payType clears the field, so a reused row cannot show an earlier
                // channel.
                helper.setText(R.id.tv_status_type, "");
            }
            helper.setText(R.id.tv_create_time, item.createTime);
        }
    }


}

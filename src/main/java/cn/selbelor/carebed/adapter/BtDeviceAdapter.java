/*
 * Binds a list of Bluetooth devices, showing name, address and record, the latter with a "0x"
 * prefix, and marks target devices in red. Only target rows get a click listener. A tap passes the
 * row's layout position to the public callback, which must be set before such a row can be tapped.
 */
package cn.selbelor.carebed.adapter;

import android.graphics.Color;
import android.view.View;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.BtDevice;
import cn.selbelor.carebed.framework.DialogCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class BtDeviceAdapter extends BaseQuickAdapter<BtDevice,BaseViewHolder> {

    public DialogCallback callback;

    public BtDeviceAdapter(List<BtDevice> data) {
        super(R.layout.recycleritem_bt_list,data);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, BtDevice item) {
        baseViewHolder.setText(R.id.tv_device_name,item.name)
                .setText(R.id.tv_device_address,item.address)
                .setText(R.id.tv_device_record,"0x"+item.record);
        // Both branches set every colour and the click listener, because a recycled holder would
        // otherwise keep a previous row's red text or listener.
        if (item.isTarget){
            baseViewHolder.setTextColor(R.id.tv_device_name,Color.RED)
                    .setTextColor(R.id.tv_device_address,Color.RED)
                    .setTextColor(R.id.tv_device_record,Color.RED);
            baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not bind time, so it reflects where the
                    // row sits now.
                    callback.onCallBack(baseViewHolder.getLayoutPosition());
                }
            });
        }else {
            baseViewHolder.setTextColor(R.id.tv_device_name,Color.BLACK)
                    .setTextColor(R.id.tv_device_address,Color.BLACK)
                    .setTextColor(R.id.tv_device_record,Color.BLACK);
            baseViewHolder.itemView.setOnClickListener(null);
        }
    }
}

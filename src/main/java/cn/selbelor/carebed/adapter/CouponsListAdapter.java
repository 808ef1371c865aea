/*
 * Binds coupon entries, showing discount, expiry date and city, with a background picked by
 * status: "0" usable, "1" used, "-1" overdue; other statuses set no background.
 */
package cn.selbelor.carebed.adapter;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.CouponBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CouponsListAdapter extends BaseQuickAdapter<CouponBean,BaseViewHolder> {


    public CouponsListAdapter(List<CouponBean> data) {
        super(R.layout.listitem_coupons_list,data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CouponBean item) {
        // The discount fraction becomes a percentage, and whole tenths shorten to one digit: "0.8"
        // gives 80 and then "8折", while "0.75" gives 75 and "75折".
        final int percent = (int) (Float.parseFloat(item.discount) * 100);
        baseViewHolder.setText(R.id.tv_discount_text,(percent%10==0?percent/10:percent)+"折");
        // endTime must hold at least ten characters, and only the first ten are shown.
        baseViewHolder.setText(R.id.tv_limit_date,"有效期至:"+item.endTime.substring(0,10));
        baseViewHolder.setText(R.id.tv_use_city,"使用城市:"+item.areaName);
        if ("0".equals(item.status)){
            baseViewHolder.setBackgroundResource(R.id.ll_coupons_bg,R.mipmap.coupon_bg_useful);
        }else if ("1".equals(item.status)){
            baseViewHolder.setBackgroundResource(R.id.ll_coupons_bg,R.mipmap.coupon_bg_used);
        }else if ("-1".equals(item.status)){
            baseViewHolder.setBackgroundResource(R.id.ll_coupons_bg,R.mipmap.coupon_bg_overdue);
        }
    }
}

/*
 * Shows recharge amounts in a grid and keeps a single selection among them. The base adapter
 * creates a holder, fills its views in initItemView, and binds each position in initItemData.
 * Clicking a cell clears the selected flag on every item, sets it on the clicked one, and redraws
 * so that the highlight follows the data.
 */
package cn.selbelor.carebed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.RechargeValue;
import cn.selbelor.carebed.framework.BaseViewHolder;
import cn.selbelor.carebed.framework.DialogCallback;
import cn.selbelor.carebed.framework.MyBaseAdapter;

import java.util.List;

public class RechargeValueAdapter extends MyBaseAdapter<RechargeValue> {

	private DialogCallback callback;
	
	public RechargeValueAdapter(Context context, List<RechargeValue> datas) {
		super(context, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new RechargeHolder();
	}

	/**
	 * The views are looked up once in initItemView and reused on every bind.
	 */
	private class RechargeHolder extends BaseViewHolder {
		View ll_value_bg;
		TextView tv_money_value;
		TextView tv_mark;
	}

	public void setCallBack(DialogCallback linstener) {
		this.callback = linstener;
	}

	@Override
	public void initItemView(BaseViewHolder holder, View convertView) {
		RechargeHolder mHolder = (RechargeHolder) holder;
		mHolder.tv_money_value = (TextView) convertView.findViewById(R.id.tv_money_value);
		mHolder.tv_mark = (TextView) convertView.findViewById(R.id.tv_mark);
		mHolder.ll_value_bg = convertView.findViewById(R.id.ll_value_bg);
	}

	@Override
	public void initItemData(BaseViewHolder holder, int position) {
		RechargeHolder mHolder = (RechargeHolder) holder;
		// datas and ctx are fields inherited from the base adapter.
		final RechargeValue data = datas.get(position);
		mHolder.tv_money_value.setText(data.amount);
		// The selected item gets the blue border and text; the others get the grey border and dark
		// text.
		if (data.isSelect) {
			mHolder.ll_value_bg.setBackgroundResource(R.drawable.c1e91b7_7dp);
			mHolder.tv_mark.setTextColor(Color.parseColor("#1E91B7"));
			mHolder.tv_money_value.setTextColor(Color.parseColor("#1E91B7"));
		} else {
			mHolder.ll_value_bg.setBackgroundResource(R.drawable.e3_7dp);
			mHolder.tv_mark.setTextColor(Color.parseColor("#333333"));
			mHolder.tv_money_value.setTextColor(Color.parseColor("#333333"));
		}
		
		//被点击的条目
		mHolder.convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing every flag first makes sure exactly one item stays selected after the
				// click.
				for (int i = 0; i < datas.size(); i++) {
					datas.get(i).isSelect = false;
				}
				data.isSelect = true;
				// The full redraw is needed because the previously selected cell must also change
				// its style.
				notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.griditem_recharge_value, null);
	}
}

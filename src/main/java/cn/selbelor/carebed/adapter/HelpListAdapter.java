/*
 * Lists help entries by title; tapping a row opens HelpDetailActivity with the entry's htmlTitle
 * and htmlContent as the "title" and "content" extras. The listener is replaced on every bind, so
 * it always refers to the item currently shown in that row.
 */
package cn.selbelor.carebed.adapter;

import android.content.Intent;
import android.view.View;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.activity.HelpDetailActivity;
import cn.selbelor.carebed.domain.HelpBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class HelpListAdapter extends BaseQuickAdapter<HelpBean, BaseViewHolder> {

    public HelpListAdapter(List<HelpBean> data) {
        super(R.layout.listitem_help, data);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final HelpBean item) {
        baseViewHolder.setText(R.id.tv_help_title,item.htmlTitle);
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpListAdapter.this.getContext().startActivity(new Intent(HelpListAdapter.this.getContext(), HelpDetailActivity.class)
                        .putExtra("title",item.htmlTitle).putExtra("content",item.htmlContent));
            }
        });
    }
}

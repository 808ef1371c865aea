/*
 * Binds each message to a list row by copying its title, time and content into three text views.
 */
package cn.selbelor.carebed.adapter;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.domain.MessageBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MessageListAdapter extends BaseQuickAdapter<MessageBean, BaseViewHolder> {

    public MessageListAdapter(List<MessageBean> data) {
        super(R.layout.listitem_message, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageBean item) {
        helper.setText(R.id.tv_msg_title, item.title);
        helper.setText(R.id.tv_msg_date, item.time);
        helper.setText(R.id.tv_msg_content, item.content);
    }
}

/*
 * Adapts a list of items to list-style widgets: getCount and getItem read the shared datas list,
 * and getView recycles row views, asking subclasses to build a holder and a row view once per new
 * row and to bind item data on every call.
 */
package cn.selbelor.carebed.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {

    /**
     * May be null; getCount then reports 0 rows.
     */
    public List<T> datas;

    public List<T> getData() {
        return datas;
    }

    /**
     * Only swaps the reference; nothing redraws here, so call notifyDataSetChanged afterwards.
     */
    public void setData(List<T> datas) {
        this.datas = datas;
    }

    public Context ctx;


    public MyBaseAdapter(Context ctx, List<T> datas) {
        this.datas = datas;
        this.ctx = ctx;
    }



    @Override
    public int getCount() {
        if (datas == null)
            return 0;
        else
            return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so an item's id shifts when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder h = null;
        if (convertView == null) {
            h = createViewHolder();
            convertView = getItemView();
            initItemView(h, convertView);
            // Storing the holder as the tag lets a recycled row skip createViewHolder and
            // initItemView and reuse the views it already looked up.
            convertView.setTag(h);
        } else {
            h = (BaseViewHolder) convertView.getTag();
        }
        h.convertView = convertView;
        initItemData(h, position);
        return convertView;
    }

    /**
     * 创建 ViewHolder
     * <pre>
     * 因为是泛型, 所以不能直接使用
     * return new BaseViewHolder();
     * 子类为了性能更加灵活,可以直接继承viewholder, 在BaseViewHolder增加常用的 view
     * </pre>
     */
    public abstract BaseViewHolder createViewHolder();

    /**
     * 获取ItemView
     */
    public abstract View getItemView();

    public abstract void initItemView(BaseViewHolder h, View convertView);

    public abstract void initItemData(BaseViewHolder h, int position);

}

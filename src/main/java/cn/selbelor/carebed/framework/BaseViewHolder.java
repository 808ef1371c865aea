package cn.selbelor.carebed.framework;

import android.view.View;

/**
 * Holder base for MyBaseAdapter rows; convertView is the row view the holder belongs to.
 */
public class BaseViewHolder {
    public View convertView;
}

/*
 * Feeds a grid of picked images or videos, capped at maxCount cells and followed by an add cell
 * while there is room. getCount and initItemData share one rule: the position equal to the list
 * size is the add cell. Tapping it reports that position through the callback. Tapping a delete
 * icon removes the entry, reports -1 with its position, and redraws the grid. Entries starting
 * with "http" load through JustGlide, and all others load as local file paths.
 */
package cn.selbelor.carebed.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.carebed.R;
import cn.selbelor.carebed.framework.BaseViewHolder;
import cn.selbelor.carebed.framework.DialogCallback;
import cn.selbelor.carebed.framework.MyBaseAdapter;
import cn.selbelor.carebed.utils.JustGlide;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ImageSelectAdapter extends MyBaseAdapter<String> {

    /**
     * Defaults to 9. setMaxCount changes the cap but does not redraw the grid by itself.
     */
    private int maxCount=9;
    private DialogCallback callback;
    /**
     * Only toggles the video badge on filled cells; loading is the same for images and videos.
     */
    public boolean isVideo;

    public ImageSelectAdapter(Context ctx, List<String> datas,boolean isVideo) {
        super(ctx, datas);
        this.isVideo=isVideo;
    }
    @Override
    public BaseViewHolder createViewHolder() {
        return new ImageViewHolder();
    }

    public void setCallBack(DialogCallback callback){
        this.callback=callback;
    }

    private class ImageViewHolder extends BaseViewHolder {
        private ImageView iv_img2,iv_delete_m2,iv_video_icon;
    }

    @Override
    public void initItemView(BaseViewHolder holder, View v) {
        ImageViewHolder vh = (ImageViewHolder) holder;
        vh.iv_img2 = ((ImageView) v.findViewById(R.id.iv_img2));
        vh.iv_delete_m2 = ((ImageView) v.findViewById(R.id.iv_delete_m2));
        vh.iv_video_icon = ((ImageView) v.findViewById(R.id.iv_video_icon));
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // With maxCount 9, three entries give 4 cells, three images plus the add cell. Nine or
        // more entries give exactly 9 cells, so position 9, the add cell, is never reached.
        if (super.getCount()>=maxCount){
            return maxCount;
        }
        return super.getCount()+1;
    }

    @Override
    public void initItemData(BaseViewHolder holder, final int position) {
        final ImageViewHolder vh = (ImageViewHolder) holder;
        // When the list is full, the cap makes this position unreachable, so the add cell
        // disappears without a separate check.
        if (position==datas.size()){
            //添加
            Glide.with(ctx).load(R.mipmap.add_pic_capture).into(vh.iv_img2);
            vh.iv_delete_m2.setVisibility(View.GONE);
            vh.iv_video_icon.setVisibility(View.GONE);
            vh.iv_img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback!=null){
                        callback.onCallBack(position);
                    }
                }
            });
        }else {
            //正常显示
            vh.iv_delete_m2.setVisibility(View.VISIBLE);
            if (isVideo){
                vh.iv_video_icon.setVisibility(View.VISIBLE);
            }else {
                vh.iv_video_icon.setVisibility(View.GONE);
            }
            vh.iv_delete_m2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is removed before the callback runs, so the callback sees the
                    // shortened list, and the grid is redrawn last.
                    datas.remove(position);
                    if (callback!=null){
                        callback.onCallBack(-1,position);
                    }
                    notifyDataSetChanged();
                }
            });
            if (datas.get(position).startsWith("http")) {
                // URLs go through JustGlide; anything else is taken as a local path and wrapped in
                // a file Uri for Glide.
                JustGlide.justGlide(ctx, datas.get(position), vh.iv_img2);
            } else {
                Glide.with(ctx).load(Uri.fromFile(new File(datas.get(position)))).into(vh.iv_img2);
            }
            // Clearing the listener stops a recycled former add cell from still firing the add
            // callback.
            vh.iv_img2.setOnClickListener(null);
        }
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.griditem_image,null);
    }

}

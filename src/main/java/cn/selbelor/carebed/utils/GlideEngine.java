/*
 * Adapts PictureSelector's ImageEngine to Glide: each method loads a url into the given view, with
 * center-crop for folder covers and grid cells, and folder covers decoded as bitmaps.
 */
package cn.selbelor.carebed.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image loading done with Glide.
 */
public class GlideEngine implements ImageEngine {
    /**
     * Returns a new engine on each call; it holds no state.
     */
    public static GlideEngine createGlideEngine() {
        return new GlideEngine();
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // A long-image view that is visible gets the url as an ImageSource; otherwise, including
        // when it is null or hidden, Glide fills the normal ImageView.
        if (longImageView != null && longImageView.getVisibility() == View.VISIBLE) {
            longImageView.setImage(ImageSource.uri(url));
        } else {
            Glide.with(context).load(url).into(imageView);
        }
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        Glide.with(context).asBitmap().load(url).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
}

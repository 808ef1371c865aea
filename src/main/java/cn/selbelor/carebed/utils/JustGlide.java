/*
 * Loads a url into an ImageView with Glide, optionally showing the given drawable resource as a
 * placeholder while it loads.
 */
package cn.selbelor.carebed.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class JustGlide {

    public static void justGlide(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    public static void justGlide(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}

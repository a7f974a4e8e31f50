/*
 * Two thin wrappers that start a Glide load of a URL into an ImageView, bound to the given
 * context; the first shows a placeholder drawable, the second decodes as GIF.
 */
package com.elralor.baseutils.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading through Glide.
 */
public class GlideUtils {
    public static void loadIntoImageView(Context context, String url, int placeholder, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    public static void loadGifIntoImageView(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).asGif().into(imageView);
    }
}

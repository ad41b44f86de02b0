/*
 * Loads images into ImageViews through Picasso, falling back to a fixed downloading icon or to
 * caller-supplied drawables when the URL is empty or loading fails.
 */
package com.evtavan.toutiao.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evtavan.toutiao.R;
import com.squareup.picasso.Picasso;

public class PicassoUtils {

    public static void showNetImage(Context mContext, String imageUrl, ImageView imageView) {
        // An empty or null URL skips the network and shows the downloading icon right away.
        if (TextUtils.isEmpty(imageUrl)) {
            showErrorImage(mContext, imageView);
        } else {
            Picasso.with(mContext).load(imageUrl)
                    .placeholder(R.drawable.icon_image_downloading)
                    .error(R.drawable.icon_image_downloading)
                    .into(imageView);
        }

    }

    public static void showNetImage(Context mContext, String imageUrl, ImageView imageView, int loadingDrawable, int errorDrawable) {
        if (TextUtils.isEmpty(imageUrl)) {
            // With no URL the loading drawable itself becomes the image, and the error drawable
            // appears only if that resource fails to load.
            Picasso.with(mContext).load(loadingDrawable)
                    .error(errorDrawable)
                    .into(imageView);
        } else {
            Picasso.with(mContext).load(imageUrl)
                    .placeholder(loadingDrawable)
                    .error(errorDrawable)
                    .into(imageView);
        }

    }

    public static void showErrorImage(Context mContext, ImageView imageView) {
        Picasso.with(mContext).load(R.drawable.icon_image_downloading)
                .error(R.drawable.icon_image_downloading)
                .into(imageView);
    }

    public static void showLocalImage(Context context, int resourceId, ImageView imageView) {
        // The same resource is its own error fallback.
        Picasso.with(context).load(resourceId)
                .error(resourceId)
                .into(imageView);
    }
}

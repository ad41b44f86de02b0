/*
 * Stand-in for Umeng social share UMImage (not served); keeps the image URL it was made from
 * (getImageUrl) and loads nothing.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String mImageUrl;

    public UMImage(Context context, String url) {
        mImageUrl = url;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}

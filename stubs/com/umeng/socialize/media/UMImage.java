/*
 * Stand-in for the Umeng share SDK's image (not served by any registry): an image resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}

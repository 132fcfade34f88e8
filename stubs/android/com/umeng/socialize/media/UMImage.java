/*
 * Plain stand-in for UMeng's share image. Sharing to social apps is a service that is not rebuilt
 * here: the image (a resource or a URL) is only held.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final Object source;

    public UMImage(Context context, int resId) {
        source = resId;
    }

    public UMImage(Context context, String url) {
        source = url;
    }
}

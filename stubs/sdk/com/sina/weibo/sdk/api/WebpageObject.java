/*
 * Stand-in for the Weibo share SDK's WebpageObject (no registry here serves it): called members only. Share calls are
 * accepted and do nothing visible.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

    public String identify;

    public String title;

    public String description;

    public String actionUrl;

    public String defaultText;

    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}

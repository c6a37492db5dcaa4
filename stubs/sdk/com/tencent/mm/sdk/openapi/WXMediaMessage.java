/*
 * Stand-in for the old WeChat SDK's WXMediaMessage (no registry here serves it): called members only. Share calls are
 * accepted and do nothing visible.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public String title;

    public String description;

    public WXWebpageObject mediaObject;

    public Bitmap thumb;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap bitmap) {
        thumb = bitmap;
    }
}

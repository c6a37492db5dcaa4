/*
 * Stand-in for the QQ SDK's Tencent (no registry here serves it): called members only. Share calls are
 * accepted and do nothing visible.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** accepted; no QQ client answers here, so the listener is not called */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }
}

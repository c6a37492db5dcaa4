// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: share requests are
// accepted and do nothing visible.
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

    /**
     * Accepted; no QQ app answers here, so the listener hears nothing.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }
}

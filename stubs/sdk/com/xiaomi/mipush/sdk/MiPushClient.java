// Stand-in for the Xiaomi push SDK's MiPushClient: unregistering is accepted and does nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private MiPushClient() {
    }

    public static void unregisterPush(Context context) {
    }
}

// Stand-in for the Heytap (OPPO) push SDK's HeytapPushManager: init is accepted and does nothing.
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {

    private HeytapPushManager() {
    }

    public static void init(Context context, boolean debugMode) {
    }
}

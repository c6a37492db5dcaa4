// Stand-in for the vivo push SDK's PushClient: there is no vivo push service, so turning push on is
// accepted and no registration id is ever issued.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

public class PushClient {

    private static PushClient instance;

    private boolean initialized;
    private boolean pushOn;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() throws VivoPushException {
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        pushOn = initialized;
        if (listener != null) {
            listener.onStateChanged(pushOn ? 0 : 1);
        }
    }

    public String getRegId() {
        return null;
    }
}

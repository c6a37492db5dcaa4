// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.LocalStore;

/** Vendor push is a device service: it is switched on and off, and nothing is pushed here. */
public class MixPushService {
    public InvocationFuture<Void> enable(boolean enable) {
        return LocalStore.done(null);
    }
}

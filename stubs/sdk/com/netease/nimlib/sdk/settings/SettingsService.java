// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk.settings;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.LocalStore;

public class SettingsService {
    /** Whether notices are pushed to this device while the account is also online elsewhere. */
    public InvocationFuture<Void> updateMultiportPushConfig(boolean enable) {
        return LocalStore.done(null);
    }
}

// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.LocalStore;

public class FriendService {
    /** Whether messages from this account raise notices; no notice is raised here. */
    public InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
        return LocalStore.done(null);
    }
}

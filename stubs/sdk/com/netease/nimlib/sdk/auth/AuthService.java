// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.LocalStore;

public class AuthService {
    /** Logs in on this machine's store: an account and token are needed, and the account keeps its first token. */
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        return LocalStore.get().login(info);
    }

    public void logout() {
        LocalStore.get().logout();
    }
}

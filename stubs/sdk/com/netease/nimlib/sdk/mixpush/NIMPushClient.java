// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk.mixpush;

/** Vendor push: the app hands in the handler of a tapped push notice; nothing is pushed here. */
public class NIMPushClient {
    public static void registerMixPushMessageHandler(Object handler) {
    }
}

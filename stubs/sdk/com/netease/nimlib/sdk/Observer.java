// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}

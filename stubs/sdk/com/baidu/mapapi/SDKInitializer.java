// Stand-in for the Baidu map SDK's start-up; the stand-in needs none.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}

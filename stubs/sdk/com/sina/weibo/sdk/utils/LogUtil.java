// Stand-in for the Weibo SDK's log helper (com.sina.weibo.sdk.utils.LogUtil), which no registry serves:
// it writes to the platform log.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

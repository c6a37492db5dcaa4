// Stand-in for the Bugly crash-report SDK. The served library sends reports to its vendor's host, which this
// machine must not reach, so this one takes the app's call and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}

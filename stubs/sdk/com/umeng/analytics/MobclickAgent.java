// Stand-in for the Umeng analytics SDK's MobclickAgent (no analytics service here): the calls the app makes
// are accepted and report nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static boolean activityDurationTrack = true;

    private MobclickAgent() {
    }

    public static void openActivityDurationTrack(boolean enabled) {
        activityDurationTrack = enabled;
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void reportError(Context context, Throwable error) {
    }
}

/*
 * Wraps Android system services for connectivity, device and SIM numbers, placing or answering
 * calls, alert sound and vibration, and waking the screen. Most methods take the application
 * context from MainApplication, so that singleton must exist first. canRing and ringAndVibrator
 * share lastRingTime: canRing rejects a new alert within three seconds of the last ringAndVibrator
 * call. Both read the isSound and isVibrate preferences. In the number, ring and wake methods,
 * service failures are logged rather than thrown.
 */
package com.elvania.crm.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.elvania.crm.storage.MainApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * 电话与设备：网络、设备号、本机号码、拨号、接听、响铃与振动、亮屏
 */
public class PhoneUtils {

    private static final Logger logger = LoggerFactory.getLogger(PhoneUtils.class);

    /** 两次提醒铃声的最小间隔 */
    private static final long RING_INTERVAL = 3000;

    /**
     * Milliseconds of the last ringAndVibrator call. It is zero until the first alert, so the
     * first canRing check always clears the interval.
     */
    private static long lastRingTime;

    /**
     * Uses the application context rather than an activity, so the services fetched here are not
     * tied to one screen.
     */
    private static Context context() {
        return MainApplication.getInstance().getApplicationContext();
    }

    public static boolean isNetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a connected active network counts; no active network gives false.
        return info != null && info.isConnected();
    }

    public static TelephonyManager getPhoneInfo() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** 设备标识：ANDROID_ID */
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns an empty string instead of null when the setting is missing.
        return id == null ? "" : id;
    }

    /** 两张卡的本机号码，取不到的为空串 */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String[] getDevicePhoneNumber() {
        // Indexes 0 and 1 stand for the two SIM slots. A slot not filled stays an empty string,
        // and this array is returned even without permission.
        String[] numbers = {"", ""};
        Context ctx = context();
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return numbers;
        }
        try {
            SubscriptionManager sm = (SubscriptionManager) ctx.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> infos = sm == null ? null : sm.getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    int slot = info.getSimSlotIndex();
                    // Slots outside 0..1 are ignored so the two-element array cannot overflow.
                    // Country prefixes such as +86 are stripped before storing.
                    if (slot >= 0 && slot < 2 && info.getNumber() != null) {
                        numbers[slot] = StringUtils.removePrefixOfNumber(info.getNumber());
                    }
                }
            } else {
                // Without subscription info, falls back to the single line-1 number and stores it
                // as slot 0.
                TelephonyManager tm = getPhoneInfo();
                if (tm != null && tm.getLine1Number() != null) {
                    numbers[0] = StringUtils.removePrefixOfNumber(tm.getLine1Number());
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and numbers already filled in are kept.
            logger.error(Utils.getStackTrace(e));
        }
        return numbers;
    }

    /** 直接拨出；没有拨号权限时打开拨号盘 */
    public static void call(Activity activity, String number) {
        if (!StringUtils.hasLength(number)) {
            return;
        }
        // Strips spaces, dashes and brackets but keeps a leading +, so "(010) 1234-5678" dials
        // 01012345678.
        Uri uri = Uri.parse("tel:" + StringUtils.getCleanNumber(number));
        boolean canCall = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        // With CALL_PHONE granted, ACTION_CALL dials at once. Otherwise ACTION_DIAL only fills in
        // the dialer.
        activity.startActivity(new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, uri));
    }

    /** 用手机拨号盘拨打（号码填好，由用户按拨出） */
    public static void callHbyPhone(Activity activity, String number) {
        if (!StringUtils.hasLength(number)) {
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + StringUtils.getCleanNumber(number))));
    }

    /** 接听正在响铃的来电 */
    @SuppressLint("MissingPermission")
    public static void answerRingingCall(Activity activity) {
        // acceptRingingCall and ANSWER_PHONE_CALLS need API 26. On older systems or without the
        // permission this returns silently.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        TelecomManager tm = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
        if (tm != null) {
            tm.acceptRingingCall();
        }
    }

    /** 按设置（isSound、isVibrate）提醒，且距上次提醒已过3秒 */
    public static boolean canRing() {
        // Rejects alerts within RING_INTERVAL of the last ringAndVibrator call. For example, 1000
        // ms after it, 1000 < 3000 returns false.
        if (System.currentTimeMillis() - lastRingTime < RING_INTERVAL) {
            return false;
        }
        String sound = MainApplication.getInstance().getPreferces().get("isSound");
        String vibrate = MainApplication.getInstance().getPreferces().get("isVibrate");
        // True if either setting is on. Values such as "true", "1", "Y" or "yes" count as on.
        return StringUtils.booleanValue(sound) || StringUtils.booleanValue(vibrate);
    }

    /** 响一声通知铃声并振动（各按设置） */
    public static void ringAndVibrator() {
        // The timestamp is taken before any work, so canRing throttles even when sound or
        // vibration then fails.
        lastRingTime = System.currentTimeMillis();
        Context ctx = context();
        try {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            // Sound plays only in normal ringer mode, so silent and vibrate modes skip it. A
            // missing AudioManager counts as normal.
            boolean normal = am == null || am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
            if (normal && StringUtils.booleanValue(MainApplication.getInstance().getPreferces().get("isSound"))) {
                Ringtone ringtone = RingtoneManager.getRingtone(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (ringtone != null) {
                    ringtone.play();
                }
            }
            // Vibration ignores ringer mode and depends only on the isVibrate setting. It lasts
            // 300 ms.
            if (StringUtils.booleanValue(MainApplication.getInstance().getPreferces().get("isVibrate"))) {
                Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(300);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 点亮屏幕
     *
     * @param wake true点亮几秒，false不做
     */
    @SuppressWarnings("deprecation")
    public static void wakeAndUnlock(Context context, boolean wake) {
        if (!wake) {
            return;
        }
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Acts only when the screen is off.
            if (pm != null && !pm.isInteractive()) {
                PowerManager.WakeLock wl = pm.newWakeLock(
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "icrm:wake");
                // The timeout releases the wake lock by itself after 3000 ms, so no explicit
                // release is needed.
                wl.acquire(3000);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }
}

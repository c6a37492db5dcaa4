/*
 * Installs a process-wide handler for uncaught exceptions. It logs and reports the crash, shows a
 * toast, closes all activities and kills the process, optionally scheduling StartActivity to
 * relaunch the app. initialize is the only way to install it, and it stores the Context the
 * handler later uses for reporting, resources and the alarm. checkNeedRestart keeps a
 * comma-separated list of crash times in preferences and decides whether a burst of crashes is too
 * fast to restart. The work runs on a new thread that prepares a Looper, with a second thread that
 * waits two seconds before ending the process.
 */
package com.elvania.crm.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.StartActivity;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {
    private AppCrashHandler() {
    }

    private static Context context;
    private final Logger logger = LoggerFactory.getLogger(AppCrashHandler.class);

    /**
     * Replaces the default handler for every thread. The Context is kept in a static field, so the
     * latest call wins.
     */
    public static void initialize(Context context) {
        AppCrashHandler.context = context;
        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler());
    }

    private AlarmManager alarmManager;

    private PendingIntent pending;

    /**
     * Counts crashes in APP_CRASH_TIME_SEQ, and the first three calls append their time and return
     * true. On the fourth call the first and third stored times are compared: for 1000,5000,11000
     * the gap is 10000 ms, under 15000, so it returns false and the app exits instead of
     * restarting. The fourth crash's own time is not stored; the key is written null instead. A
     * non-numeric entry makes Long.valueOf throw, and the outer catch in run turns that into an
     * immediate kill with no toast.
     */
    private boolean checkNeedRestart() {
        String nowTime = String.valueOf(System.currentTimeMillis());
        PrefercesService prefercesService = MainApplication.getInstance().getPreferces();
        String crashTimeSeq = prefercesService.get("APP_CRASH_TIME_SEQ");
        logger.debug("crashTimeSeq: " + crashTimeSeq);
        boolean needRestart = true;
        if (crashTimeSeq != null) {
            String[] crashTimeList = crashTimeSeq.split(",");
            if (crashTimeList.length >= 3) {
                needRestart =
                        (Long.valueOf(crashTimeList[2]) - Long.valueOf(crashTimeList[0])) >= 15000;
                prefercesService.put("APP_CRASH_TIME_SEQ", null);
            } else {
                prefercesService.put("APP_CRASH_TIME_SEQ", crashTimeSeq.concat(",").concat(nowTime));
            }
        } else {
            prefercesService.put("APP_CRASH_TIME_SEQ", nowTime);
        }
        logger.debug("needRestart: " + needRestart);
        return needRestart;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        new Thread() {

            @Override
            public void run() {
                // Looper.prepare lets code that needs a Looper on this thread, such as the toast,
                // run here. Looper.loop below keeps the thread serving it until the kill.
                Looper.prepare();
                try {
                    logger.error(thread + ", " + Utils.getStackTrace(exception));
                    MobclickAgent.reportError(context, exception);
                    final boolean needRestart = checkNeedRestart();
                    final int messageRes = needRestart ? R.string.app_error_restart : R.string.app_error_exit;
                    try {
                        Utils.showToast(messageRes);
                    } catch (Exception e) {
                        logger.error("May be android.view.InflateException? ignore it: " + Utils.getStackTrace(e));
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                MainApplication.getInstance().removeAllActivities();
                                if (needRestart) {
                                    // The alarm is set only once per handler instance. It fires one
                                    // second after the toast delay below, so StartActivity is
                                    // launched after this process dies.
                                    if (null == alarmManager) {
                                        Intent i = new Intent(context, StartActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        pending =
                                                PendingIntent.getActivity(context, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);
                                        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 3000L, pending);
                                    }
                                } else {
                                    if (alarmManager != null) {
                                        alarmManager.cancel(pending);
                                        alarmManager = null;
                                    }
                                }
                                // Gives the toast two seconds on screen. The finally block then
                                // ends the process whether or not the steps above threw.
                                Thread.sleep(2000L);
                            } catch (Exception e) {
                                logger.error(thread + ", exception: " + Utils.getStackTrace(e));
                            } finally {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        }
                    }.start();
                } catch (Exception e) {
                    logger.error(thread + ", exception: " + Utils.getStackTrace(e));
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
                Looper.loop();
            }
        }.start();
    }
}

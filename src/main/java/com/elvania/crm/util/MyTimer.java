/*
 * Sends what to the Handler from a daemon Timer thread, and the Handler runs it on its own looper.
 * Start, stop and release all lock this object.
 */
package com.elvania.crm.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时向Handler发消息：startTimer后先等delay毫秒，然后每period毫秒发一次what；重复start不会重复计时
 */
public class MyTimer {

    private final long delay;

    private final long period;

    private final int what;

    private Handler handler;

    private Timer timer;

    public MyTimer(long delay, long period, int what, Handler handler) {
        this.delay = delay;
        this.period = period;
        this.what = what;
        this.handler = handler;
    }

    public synchronized void startTimer() {
        if (timer != null || handler == null) {
            return;
        }
        // A cancelled Timer cannot be rescheduled, so each start after stopTimer makes a new one.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reads handler once, so a release between the check and the send cannot cause a
                // null call.
                Handler h = handler;
                if (h != null) {
                    h.sendEmptyMessage(what);
                }
            }
        }, delay, period);
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void release() {
        stopTimer();
        handler = null;
    }
}

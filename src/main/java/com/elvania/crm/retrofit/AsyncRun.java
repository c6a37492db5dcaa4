package com.elvania.crm.retrofit;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread.
 */
public final class AsyncRun {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private AsyncRun() {
    }

    public static void run(Runnable runnable) {
        HANDLER.post(runnable);
    }
}

/*
 * Bound service that owns a single RecordPlayer: it is created in onCreate, released in onDestroy,
 * and reached by clients through LocalBinder, which returns this service instance.
 */
package com.elvania.crm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.elvania.crm.util.RecordPlayer;

public class RecordPlayService extends Service {

    private final IBinder binder = new LocalBinder();

    /**
     * Null until onCreate runs; after onDestroy it is released and must not be used.
     */
    RecordPlayer recordPlayer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recordPlayer = new RecordPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player's resources when the system destroys the service.
        if (recordPlayer != null) {
            recordPlayer.release();
        }
    }

    public class LocalBinder extends Binder {
        public RecordPlayService getService() {
            // Return this instance so clients can call public methods
            return RecordPlayService.this;
        }
    }

    /**
     * Returns the service's shared player, so all bound clients use the same instance.
     */
    public RecordPlayer getRecordPlayer() {
        return recordPlayer;
    }
}

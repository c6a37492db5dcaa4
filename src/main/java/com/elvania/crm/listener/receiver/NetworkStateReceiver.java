/*
 * Passes connectivity broadcasts on to a static, process-wide list of listeners, which components
 * add and remove through the static methods. Each broadcast checks whether the Wi-Fi or mobile
 * network is CONNECTED. If so it calls connected() on every listener; otherwise it shows a toast
 * and calls disconnected(). The list is created on the first registration, so broadcasts that
 * arrive before any listener is added are ignored entirely, with no toast.
 */
package com.elvania.crm.listener.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;

public class NetworkStateReceiver extends BroadcastReceiver {
    public interface NetworkStateChangeListener {
        void disconnected();

        void connected();
    }

    private static ArrayList<NetworkStateChangeListener> listeners;

    public static void addNetstateChangeListener(NetworkStateChangeListener listener) {
        if (listeners == null)
            listeners = new ArrayList<NetworkStateChangeListener>();
        // Null and already-registered listeners are ignored, so each listener is notified once per
        // broadcast.
        if (listener == null || listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    public static void removeNetstateChangeListener(NetworkStateChangeListener listener) {
        if (listeners != null && listeners.contains(listener))
            listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listeners == null)
            return;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            Utils.showToast(R.string.network_disable);
        } else {
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A missing NetworkInfo gives a null state, which never equals CONNECTED.
            NetworkInfo.State s1 = (wifi != null ? wifi.getState() : null), s2 = (mobile != null ? mobile.getState() : null);
            // Either network is enough: Wi-Fi DISCONNECTED with mobile CONNECTED still calls
            // connected().
            if (NetworkInfo.State.CONNECTED == (s1) || NetworkInfo.State.CONNECTED == s2) {
                for (NetworkStateChangeListener listener : listeners)
                    listener.connected();
            } else {
                Utils.showToast(R.string.network_disconnected);
                for (NetworkStateChangeListener listener : listeners)
                    listener.disconnected();
            }
        }
    }
}

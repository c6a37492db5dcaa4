// Stand-in for the MarsDaemon library's DaemonConfigurations: only its listener interface is used.
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {

    public interface DaemonListener {
        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);

        void onWatchDaemonDaed();
    }
}

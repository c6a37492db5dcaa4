// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): a recogniser needs the device and the vendor's
// service, so here it hands back the text of the setting "iflytek.text" (a system property) as its result.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}

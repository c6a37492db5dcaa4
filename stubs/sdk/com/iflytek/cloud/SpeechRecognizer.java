// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): a recogniser needs the device and the vendor's
// service, so here it hands back the text of the setting "iflytek.text" (a system property) as its result.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens from startListening to stopListening, or until the end-of-speech silence (vad_eos) has passed; then it hands
 * back the setting's text, or "no speech" when it is empty.
 */
public class SpeechRecognizer {
    private final Map<String, String> parameters = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public boolean isListening() {
        return listener != null;
    }

    public int startListening(final RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        // as the engine does, the speech ends by itself after the silence the setting "vad_eos" gives (ms)
        String eos = parameters.get("vad_eos");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SpeechRecognizer.this.listener == listener) {
                    stopListening();
                }
            }
        }, eos == null ? 1000 : Long.parseLong(eos));
        return 0;
    }

    public void stopListening() {
        final RecognizerListener done = listener;
        listener = null;
        if (done == null) {
            return;
        }
        done.onEndOfSpeech();
        final String text = Recognition.text();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (text.isEmpty()) {
                    done.onError(Recognition.noSpeech());
                } else {
                    done.onResult(Recognition.result(text), true);
                }
            }
        });
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}

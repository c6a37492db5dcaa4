package com.elvania.crm.data.model.speech;

import java.io.Serializable;

/**
 * What the server made of a spoken command (act_shortcut_speech_query): the intent names the screen to
 * open, e.g. "Callrecord".
 */
public class SpeechIntent implements Serializable {
    private String intent;

    public String getIntent() {
        return intent;
    }
}

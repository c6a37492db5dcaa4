// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): a recogniser needs the device and the vendor's
// service, so here it hands back the text of the setting "iflytek.text" (a system property) as its result.
package com.iflytek.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The recognised text of this machine: the setting "iflytek.text", in the SDK's result format. */
public class Recognition {
    public static final String SETTING = "iflytek.text";

    public static String text() {
        return System.getProperty(SETTING, "");
    }

    public static RecognizerResult result(String text) {
        JsonObject word = new JsonObject();
        word.addProperty("w", text);
        JsonArray cw = new JsonArray();
        cw.add(word);
        JsonObject entry = new JsonObject();
        entry.add("cw", cw);
        JsonArray ws = new JsonArray();
        ws.add(entry);
        JsonObject json = new JsonObject();
        json.add("ws", ws);
        return new RecognizerResult(json.toString());
    }

    public static SpeechError noSpeech() {
        return new SpeechError(SpeechError.NO_SPEECH, "您好像没有说话哦");
    }
}

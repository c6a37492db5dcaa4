// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): a recogniser needs the device and the vendor's
// service, so here it hands back the text of the setting "iflytek.text" (a system property) as its result.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    /** The dictation result as JSON: {"ws":[{"cw":[{"w":"..."}]}]}. */
    public String getResultString() {
        return json;
    }
}

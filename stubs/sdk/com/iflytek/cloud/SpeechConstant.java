// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): a recogniser needs the device and the vendor's
// service, so here it hands back the text of the setting "iflytek.text" (a system property) as its result.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String ASR_PTT = "asr_ptt";
    public static final String VAD_EOS = "vad_eos";
}

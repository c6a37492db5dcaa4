// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): a recogniser needs the device and the vendor's
// service, so here it hands back the text of the setting "iflytek.text" (a system property) as its result.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (a billing service that is not rebuilt here).
// It takes no payment: every order comes back unpaid (resultStatus 6001, cancelled by the user),
// and no Alipay account is found on the device.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        return "resultStatus={6001};memo={};result={}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }
}

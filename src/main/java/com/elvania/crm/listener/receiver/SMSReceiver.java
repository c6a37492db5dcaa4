/*
 * Reads incoming SMS PDUs from the broadcast. For each message whose sender address ends with one
 * of the operator numbers in a string-array resource, it pulls a verification code from the body
 * and passes it to the listener. The listener can be given in the constructor or set later;
 * without one, codes are parsed and dropped. Each PDU is handled on its own, so several matching
 * parts can each report a code, and a failure on one part is logged while the rest still run.
 */
package com.elvania.crm.listener.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMSReceiver extends BroadcastReceiver {
    private OnReceiverIdentifyCodeListener listener;

    private final Logger logger = LoggerFactory.getLogger(SMSReceiver.class);

    public SMSReceiver() {
    }

    public SMSReceiver(OnReceiverIdentifyCodeListener listener) {
        this.listener = listener;
    }

    public void setOnReceiverIdentifyCodeListener(OnReceiverIdentifyCodeListener listener) {
        this.listener = listener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The operator numbers are reloaded from resources on every broadcast.
        String[] operators = context.getResources().getStringArray(R.array.operator_identify_code_sms_number);
        SmsMessage msg = null;
        if (null != intent
                && null != intent.getExtras().get("pdus")) {
            Object[] objArray = (Object[]) intent.getExtras().get("pdus");
            for (Object obj : objArray) {
                try {
                    msg = SmsMessage.createFromPdu((byte[]) obj);
                    String number = msg.getMessageBody();
                    String sender = msg.getOriginatingAddress();
                    logger.debug("sender" + " -> " + sender);
                    if(StringUtils.hasLength(number) && StringUtils.hasLength(sender)) {
                        // Matching is by suffix, so a sender that carries a country prefix still
                        // matches an entry written without it.
                        for(String sn : operators) {
                            // Example: the body "Code:4821 valid" yields "4821". A body with no
                            // space after the first ':' yields the rest of the body.
                            if(sender.endsWith(sn)) {
                                // The code sits between the first ':' and the first space after it
                                int start = number.indexOf(":") + 1;
                                // Without a ':', indexOf returns -1, so start is 0 and the code
                                // runs from the start of the body. For example, "4821 is your
                                // code" gives "4821".
                                int end = number.indexOf(" ", start);
                                String identify_code = number.substring(start, end < 0 ? number.length() : end);
                                if(listener != null){
                                    listener.onReceiveCode(identify_code);
                                }
                                // Stops after the first matching operator, so one PDU yields at
                                // most one code.
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("Failed to read SMS part", e);
                }
            }
        }
    }

    public interface OnReceiverIdentifyCodeListener{
        void onReceiveCode(String code);
    }
}

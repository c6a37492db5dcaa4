/*
 * Turns a broadcast into a launch of ChatMainActivity that carries all of the broadcast's extras.
 * NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TOP removes
 * activities above an existing ChatMainActivity in the task. A broadcast without extras is only
 * logged.
 */
package com.elvania.crm.listener.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvania.crm.activity.im.ChatMainActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlyOneChatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent2Chat = new Intent(context, ChatMainActivity.class);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            intent2Chat.putExtras(bundle);
            intent2Chat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent2Chat);
        } else {
            final Logger logger = LoggerFactory.getLogger(OnlyOneChatReceiver.class);
            logger.error("extras is empty!");
        }
    }
}

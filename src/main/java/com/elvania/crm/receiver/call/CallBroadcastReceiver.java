package com.elvania.crm.receiver.call;

import android.content.BroadcastReceiver;

/**
 * Base of the receivers of call-state broadcasts ("intent.action.call", extra "call_status_key"), which
 * the dialing screen sends locally when a call is placed or ends.
 */
public abstract class CallBroadcastReceiver extends BroadcastReceiver {
}

/*
 * Stand-in for the Qiniu Android upload SDK, in the patched form the app calls (put is synchronous,
 * progress also gets the byte counts). The file goes by HTTP to the CRM server on this machine
 * (Config's access URL + "/qiniu_upload"), not to an outside host.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** Told when an upload ends: the key, the outcome and the server's JSON answer. */
public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}

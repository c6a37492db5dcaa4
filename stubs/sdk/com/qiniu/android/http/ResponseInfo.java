/*
 * Stand-in for the Qiniu Android upload SDK, in the patched form the app calls (put is synchronous,
 * progress also gets the byte counts). The file goes by HTTP to the CRM server on this machine
 * (Config's access URL + "/qiniu_upload"), not to an outside host.
 */
package com.qiniu.android.http;

/** The outcome of an upload: the HTTP status and an error message, if any. */
public final class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{statusCode: " + statusCode + ", error: " + error + "}";
    }
}

/*
 * Stand-in for the Qiniu Android upload SDK, in the patched form the app calls (put is synchronous,
 * progress also gets the byte counts). The file goes by HTTP to the CRM server on this machine
 * (Config's access URL + "/qiniu_upload"), not to an outside host.
 */
package com.qiniu.android.storage;

/** Told of an upload's progress. */
public interface UpProgressHandler {

    void progress(String key, double percent, int uploadedBytes, int fileBytes);
}

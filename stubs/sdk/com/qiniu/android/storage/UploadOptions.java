/*
 * Stand-in for the Qiniu Android upload SDK, in the patched form the app calls (put is synchronous,
 * progress also gets the byte counts). The file goes by HTTP to the CRM server on this machine
 * (Config's access URL + "/qiniu_upload"), not to an outside host.
 */
package com.qiniu.android.storage;

import java.util.Map;

/** Extra parameters, the mime type and the progress handler of an upload. */
public final class UploadOptions {

    final Map<String, String> params;
    final String mimeType;
    final UpProgressHandler progressHandler;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc, UpProgressHandler progressHandler,
            Object cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
        this.progressHandler = progressHandler;
    }
}

package com.elvania.crm.retrofit;

/**
 * Progress of an upload or a download, in bytes.
 */
public interface ProgressListener {

    void transferred(long transferred, long total);
}

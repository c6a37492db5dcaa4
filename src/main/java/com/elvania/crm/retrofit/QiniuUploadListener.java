package com.elvania.crm.retrofit;

import com.netease.notification.FileUploaded;

import java.util.List;

/**
 * Outcome of a batch upload to the file store.
 */
public interface QiniuUploadListener {

    void onSucess(List<FileUploaded> fileUploadeds);

    void onError();
}

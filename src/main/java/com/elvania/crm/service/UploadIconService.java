/*
 * Uploads a local image file on the IntentService worker thread and then announces the outcome
 * with an in-app broadcast. The upload call blocks and returns its result directly. The broadcast
 * is sent for every non-null intent, whether the file was missing, the upload failed or an
 * exception was thrown.
 */
package com.elvania.crm.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.mime.TypedFile;

/**
 * Uploads the user's new icon ("iconPath") with the server action "actionId", then broadcasts
 * "com.elvania.crm.UPLOAD_CONTACTS_ICON" in the app with the new "photoUrl" (empty on failure)
 * and the "actionId".
 */
public class UploadIconService extends IntentService {

    private final Logger logger = LoggerFactory.getLogger(UploadIconService.class);

    public UploadIconService() {
        super("UploadIconService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String iconPath = intent.getStringExtra("iconPath");
        // When the extra is missing, -1 is used as the action id and is still passed to upload and
        // echoed in the broadcast.
        int actionId = intent.getIntExtra("actionId", -1);
        // Stays null unless the upload returns data, so listeners get a null photoUrl on a missing
        // file or a failure.
        String photoUrl = null;
        try {
            File file = iconPath == null ? null : new File(iconPath);
            if (file != null && file.exists()) {
                Map<String, TypedFile> parts = new HashMap<String, TypedFile>();
                // The file is sent as the multipart part "uploadFile" with a generic binary type.
                parts.put("uploadFile", new TypedFile("application/octet-stream", file));
                RequestResult<String> result = HttpRequestProxy.getInstance().upload(String.class, actionId, parts,
                        "Upload user icon", null, null, false);
                if (result != null) {
                    photoUrl = result.getResultData();
                }
            }
        } catch (Exception e) {
            // The exception is only logged so that control still reaches the broadcast below.
            logger.error(Utils.getStackTrace(e));
        }
        Intent broadcast = new Intent("com.elvania.crm.UPLOAD_CONTACTS_ICON");
        broadcast.putExtra("photoUrl", photoUrl);
        broadcast.putExtra("actionId", actionId);
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }
}

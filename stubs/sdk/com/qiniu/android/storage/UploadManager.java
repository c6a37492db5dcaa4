/*
 * Stand-in for the Qiniu Android upload SDK, in the patched form the app calls (put is synchronous,
 * progress also gets the byte counts). The file goes by HTTP to the CRM server on this machine
 * (Config's access URL + "/qiniu_upload"), not to an outside host.
 */
package com.qiniu.android.storage;

import com.elvania.crm.data.constant.Config;
import com.qiniu.android.http.ResponseInfo;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okio.BufferedSink;

import org.json.JSONObject;

/** Uploads a file (multipart: key, token, file) and calls the handler before it returns. */
public final class UploadManager {

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Unlike Qiniu, which returns at once and later calls the handler on the main thread, this
     * blocks and calls it on the caller's thread.
     */
    public void put(final File file, final String key, String token, UpCompletionHandler completionHandler,
            final UploadOptions options) {
        String mimeType = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
        final MediaType mediaType = MediaType.parse(mimeType);
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buffer = new byte[4096];
                long total = file.length();
                long written = 0;
                InputStream in = new FileInputStream(file);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        sink.write(buffer, 0, read);
                        written += read;
                        if (options != null && options.progressHandler != null) {
                            options.progressHandler.progress(key, total > 0 ? (double) written / total : 1.0,
                                    (int) written, (int) total);
                        }
                    }
                } finally {
                    in.close();
                }
            }
        };
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (key != null) {
            builder.addFormDataPart("key", key);
        }
        // A null token or an empty file is still posted, whereas Qiniu reports an error to the
        // handler without uploading.
        if (token != null) {
            builder.addFormDataPart("token", token);
        }
        if (options != null && options.params != null) {
            for (Map.Entry<String, String> entry : options.params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        builder.addFormDataPart("file", file.getName(), fileBody);
        Request request = new Request.Builder().url(Config.getAccessUrl() + "/qiniu_upload").post(builder.build()).build();
        ResponseInfo info;
        JSONObject json = null;
        try {
            Response response = client.newCall(request).execute();
            String body = response.body().string();
            String error = null;
            try {
                json = new JSONObject(body);
                if (json.has("error")) {
                    error = json.getString("error");
                }
            } catch (Exception e) {
                error = "bad answer: " + body;
            }
            info = new ResponseInfo(response.code(), response.isSuccessful() ? error : response.message());
        } catch (IOException e) {
            info = new ResponseInfo(-1, e.toString());
        }
        if (completionHandler != null) {
            completionHandler.complete(key, info, json);
        }
    }
}

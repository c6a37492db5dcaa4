/*
 * Downloads the body of downloadUrl with an HTTP GET and writes it to fileName inside a directory
 * on external storage named by the app_name_en string. All of the work happens in doInBackground,
 * which returns null on every path, so the caller is never told whether the download succeeded.
 * URL and IO errors only print a stack trace.
 */
package com.elvania.crm.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.sytalin.saas.icrm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadZipTask extends AsyncTask {

    private Context       context;
    private String        downloadUrl;
    private String        fileName;

    public DownloadZipTask(Context context, String downloadUrl, String fileName){
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        InputStream inputStream;
        OutputStream outputStream;
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(60 * 1000);
            urlConnection.setRequestMethod("GET");
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                // A non-200 response or unmounted storage writes nothing and falls through to
                // return null.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    inputStream = urlConnection.getInputStream();
                    File fileDir = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(
                            R.string.app_name_en));
                    if(!fileDir.exists()){
                        // mkdir creates only the last directory level, and its result is ignored;
                        // if creation fails, the FileOutputStream below throws an IOException that
                        // is caught at the end.
                        fileDir.mkdir();
                    }
                    File file = new File(fileDir, fileName);
                    // fileName must resolve strictly inside fileDir: a name like "../x"
                    // canonicalizes outside it, and the download is dropped. The appended
                    // separator stops a sibling directory whose name merely starts with the same
                    // text from passing a plain prefix match.
                    if(!file.getCanonicalPath().startsWith(fileDir.getCanonicalPath() + File.separator)){
                        inputStream.close();
                        return null;
                    }
                    outputStream = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[1024];

                        int rc = 0;
                        while ((rc = inputStream.read(buffer, 0, 1024)) != -1) {
                            outputStream.write(buffer, 0, rc);
                        }
                    } finally {
                        // The finally blocks are nested so the connection is disconnected even if
                        // closing a stream throws.
                        try {
                            inputStream.close();
                            outputStream.close();
                        } finally {
                            urlConnection.disconnect();
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}

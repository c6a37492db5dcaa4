/*
 * Downloads an APK from a URL on a worker thread, shows its progress in a status-bar notification
 * and then hands the file to the system package installer. onPreExecute builds the notification
 * and stores it with the NotificationManager in fields. doInBackground picks a storage root with
 * enough free space and streams the HTTP body into a file, publishing percentages.
 * onProgressUpdate redraws the notification. onPostExecute either cancels it and starts the
 * install screen, or leaves it showing a failure text. The notification id is always the progress
 * layout's resource id, so every notify and the cancel act on the same entry.
 */
package com.elvania.crm.task;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.RemoteViews;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.NotificationUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes unused String params, publishes whole percentages and returns the saved file, or null on
 * any failure.
 */
public class DownAndInstallApkTask extends AsyncTask<String, Integer, File> {

    private Logger logger = LoggerFactory.getLogger(DownAndInstallApkTask.class);

    private Context context;

    /**
     * Both this and notif are created in onPreExecute, which AsyncTask runs before any other
     * callback, so the later callbacks rely on them being set.
     */
    private NotificationManager manager;

    private Notification notif;

    private String downloadUrl;

    private String fileName;

    /**
     * Starts true, turns false when the worker thread starts and true again in onPostExecute;
     * onPostExecute is not called after a cancel, so a cancelled task keeps reporting false.
     */
    private boolean isDownLoadTaskFinish = true;

    public boolean isDownLoadTaskFinish() {
        return isDownLoadTaskFinish;
    }

    /**
     * Leaves fileName null, so the saved file gets the default name built from the app name and
     * the file-ending array.
     */
    public DownAndInstallApkTask(String downloadUrl) {
        this.context = MainApplication.getInstance().getContext();
        this.downloadUrl = downloadUrl;
    }

    public DownAndInstallApkTask(String downloadUrl, String fileName) {
        this.context = MainApplication.getInstance().getContext();
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onPreExecute() {

        // Tapping the notification opens MainPagerIndicatorActivity.
        Intent in = new Intent(context, MainPagerIndicatorActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, in, 0);

        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification must belong to a channel, so the channel is registered
        // before the builder refers to it by the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0 兼容
            NotificationChannel channel = new NotificationChannel("123", "版本升级", 5);
            manager.createNotificationChannel(channel);
            notif = new Notification.Builder(context, "123")
                    .setContentTitle("版本升级")
                    .setCustomContentView(new RemoteViews(context.getPackageName(), R.layout.notification_whith_progress))
                    .setSmallIcon(NotificationUtils.getSmallIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_app))
                    .setContentText(fileName + context.getResources().getString(R.string.downloading))
                    .setAutoCancel(true)
                    .setPriority(5 - 3)
                    .setContentIntent(pIntent)
                    .build();
            // Using the layout id as the notification id lets the progress updates replace this
            // entry instead of adding new ones.
            manager.notify(R.layout.notification_whith_progress, notif);
        } else {
            notif = new Notification();
            System.out.println("fileName:" + fileName);
            notif.tickerText = context.getResources().getString(R.string.setting_version_download);
            // With a file name, the ticker shows it before the downloading text; otherwise the
            // generic version-download text stays.
            if (StringUtils.hasLength(fileName)) {
                notif.tickerText = fileName + context.getResources().getString(R.string.downloading);
            }
            notif.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_whith_progress);
            notif.contentIntent = pIntent;
            notif.icon = NotificationUtils.getSmallIcon();
            manager.notify(R.layout.notification_whith_progress, notif);
        }
    }

    @SuppressWarnings("resource")
    @Override
    protected File doInBackground(String... params) {
        // Marked unfinished before any network work, so isDownLoadTaskFinish() reports a running
        // download at once.
        isDownLoadTaskFinish = false;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            // Gives the worker thread a Looper, since the failure paths below call Utils.showToast
            // from this thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(60000);
            conn.setRequestMethod("GET");
            // Any status other than 200 returns null, which makes onPostExecute show the failure
            // text.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            // getContentLength reports -1 when the server sends no length; the value feeds both
            // the free-space check and the percentage below.
            int size = conn.getContentLength();
            File dir = null;
            // If storage is not mounted, dir stays null and the sdcard-full toast follows. If the
            // primary root has too little room, the first other storage root with more free bytes
            // than the download is used. Example: a 20 MB file with 10 MB free on the primary and
            // 50 MB on a second root saves to the second root.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = Environment.getExternalStorageDirectory();
                long availableSize = FileUtils.getDirAvailableSize(dir);
                if (availableSize <= size) {
                    File[] dirs = FileUtils.getStorageDirectory();
                    if (dirs != null && dirs.length > 0) {
                        String absPath = dir.getAbsolutePath();
                        dir = null;
                        for (File file : dirs) {
                            if (!absPath.equals(file.getAbsolutePath())) {
                                if (FileUtils.getDirAvailableSize(file) > size) {
                                    dir = file;
                                    break;
                                }
                            }
                        }
                    } else {
                        dir = null;
                    }
                }
            }
            if (dir == null) {
                Utils.showToast(R.string.setting_sdcard_full);
                return null;
            }
            String saveDir = context.getString(R.string.app_name_en);
            File file_dir = new File(dir, saveDir);
            // A plain file with the folder's name is deleted so the folder can be created in its
            // place.
            if (!file_dir.exists()) {
                file_dir.mkdirs();
            } else if (!file_dir.isDirectory()) {
                file_dir.delete();
                file_dir.mkdirs();
            }
            logger.debug("file_dir: " + file_dir);

            String[] endings = context.getResources().getStringArray(R.array.fileEndingPackage);

            File file = null;
            if (StringUtils.hasLength(fileName)) {
                file = new File(file_dir, fileName);
            } else {
                // Without a file name, the app's English name plus the fifth entry of the ending
                // array names the file.
                file = new File(file_dir, saveDir + endings[4]);
            }
            // An older copy is removed so the new download starts from an empty file.
            if (file.exists()) {
                file.delete();
            }
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int temp = 0;
            long count = 0;
            int iCount = 0;
            while ((temp = is.read(buff)) != -1) {
                fos.write(buff, 0, temp);
                count += temp;
                // publish in steps of 2 percent
                int progress = (int) ((count * 100) / size);
                // The published value rises by at most 2 per read, whatever the real jump.
                // Example: size 1000, after reads totalling 30 bytes progress is 3, 3 - 2 > 0, so
                // 2 is published. A single read taking progress from 0 to 50 still only publishes
                // 2. A zero size makes the division throw, which ends in the catch block.
                if (progress - 2 > iCount || progress == 100) {
                    iCount += 2;
                    this.publishProgress(iCount);
                }
            }
            fos.flush();
            return file;
        } catch (Exception e) {
            // Any exception, including a failed connection or a write error, logs the trace, shows
            // the download-failed toast and falls through to return null.
            this.logger.error("Exception:" + Utils.getStackTrace(e));
            Utils.showToast(R.string.download_fail);
        } finally {
            // Each resource is closed in its own try so a failure closing one does not skip the
            // others.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                this.logger.error("IOException:" + Utils.getStackTrace(e));
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                this.logger.error("IOException:" + Utils.getStackTrace(e));
            }
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                this.logger.error("Exception:" + Utils.getStackTrace(e));
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the percentage from doInBackground; the file name, when given, replaces the
        // default progress message.
        String message = context.getString(R.string.setting_version_download_progress);
        if (StringUtils.hasLength(fileName)) {
            message = fileName;
        }
        notif.contentView.setTextViewText(R.id.notification_message, message);
        notif.contentView.setTextViewText(R.id.progress_value, values[0] + "%");
        notif.contentView.setProgressBar(R.id.notification_progress, 100, values[0], false);
        manager.notify(R.layout.notification_whith_progress, notif);
    }

    @Override
    protected void onPostExecute(File file) {
        // Runs on the main thread after doInBackground returns, success or not.
        isDownLoadTaskFinish = true;
        if (file != null) {
            cancelNotification();
            // From Android 7.0 the file goes through Utils.getFileUri with a read grant for the
            // installer; older versions get a raw file Uri with the APK MIME type.
            // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a context that is
            // not an Activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = Utils.getFileUri(file);
                Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                installIntent.setData(contentUri);
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installIntent);
            } else {
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // On failure the notification stays, with its message changed to the failure text.
            notif.contentView.setTextViewText(R.id.notification_message, context.getString(R.string.download_fail));
            manager.notify(R.layout.notification_whith_progress, notif);
        }
    }

    /**
     * Removes the progress notification by the same id used for every notify call.
     */
    public void cancelNotification() {
        manager.cancel(R.layout.notification_whith_progress);
    }
}

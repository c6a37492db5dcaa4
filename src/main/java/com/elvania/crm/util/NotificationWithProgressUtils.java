/*
 * Shows one progress notification, built once with a custom RemoteViews layout and reused for
 * every id. The setters only change the shared views and return this for chaining. Nothing appears
 * until showNotification posts the current state, so call the setters first, e.g.
 * setMessage(...).setProgressBar(40).showNotification(id).
 */
package com.elvania.crm.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 带进度条的状态栏通知（发送邮件、动态附件上传等）：一个共用的通知，改消息、进度后再显示
 */
public final class NotificationWithProgressUtils {

    private final Logger logger = LoggerFactory.getLogger(NotificationWithProgressUtils.class);

    private static NotificationWithProgressUtils instance;

    private NotificationManager notificationManager;

    private Notification notification;

    private RemoteViews contentView;

    /**
     * Built from the application context once, so the title stays the app name for the life of the
     * process.
     */
    private NotificationWithProgressUtils() {
        Context context = MainApplication.getInstance().getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new NotificationCompat.Builder(context).build();
        notification.icon = NotificationUtils.getSmallIcon();
        contentView = new RemoteViews(context.getPackageName(), R.layout.notification_whith_progress);
        contentView.setTextViewText(R.id.notification_title, context.getText(R.string.app_name));
        notification.contentView = contentView;
    }

    public static synchronized NotificationWithProgressUtils getInstance() {
        if (instance == null) {
            instance = new NotificationWithProgressUtils();
        }
        return instance;
    }

    public NotificationWithProgressUtils setMessage(CharSequence message) {
        contentView.setTextViewText(R.id.notification_message, message);
        // tickerText is also set, so the status bar announces this message when the notification
        // is shown.
        notification.tickerText = message;
        notification.contentView = contentView;
        return this;
    }

    /** 进度（0~100） */
    public NotificationWithProgressUtils setProgressBar(int progress) {
        // Max is fixed at 100, so progress is a percentage; 40 shows the bar at 40 and the text
        // 40%.
        contentView.setProgressBar(R.id.notification_progress, 100, progress, false);
        contentView.setTextViewText(R.id.progress_value, progress + "%");
        notification.contentView = contentView;
        return this;
    }

    /** 进度条与百分比的可见性（View.VISIBLE/GONE） */
    public NotificationWithProgressUtils setProgressBarVisible(int visibility) {
        contentView.setViewVisibility(R.id.notification_progress, visibility);
        contentView.setViewVisibility(R.id.progress_value, visibility);
        notification.contentView = contentView;
        return this;
    }

    public NotificationManager showNotification(int id) {
        // Posting again under the same id replaces the shown notification. All ids share this one
        // object, so every id shows the latest message and progress.
        notificationManager.notify(id, notification);
        return notificationManager;
    }

    /** 设消息后显示 */
    public NotificationManager showCommonNotification(int id, CharSequence message) {
        setMessage(message);
        return showNotification(id);
    }

    public NotificationManager cancleNotification(int id) {
        notificationManager.cancel(id);
        return notificationManager;
    }

    /** 在调用线程上等millis毫秒后取消 */
    public NotificationManager cancleNotification(int id, long millis) {
        try {
            // Blocks the calling thread. If the thread is interrupted, the notification is not
            // cancelled.
            Thread.sleep(millis);
            notificationManager.cancel(id);
        } catch (InterruptedException e) {
            logger.error("cancleNotification: " + Utils.getStackTrace(e));
        }
        return notificationManager;
    }
}

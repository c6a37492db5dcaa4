/*
 * A lazily created singleton that holds one NotificationManager, one Notification built from an
 * empty builder, and one RemoteViews inflated from notification_common with the launcher icon and
 * app name. The setters change that shared Notification in place and return the instance for
 * chaining. showNotification posts it under the caller's id, and each typed show method sets the
 * icon from NotificationType and the message before posting. Because every call changes the same
 * object, an icon or message stays set until another call overwrites it. It can also build
 * separate Notification objects and cancel by id, with or without a blocking delay.
 */
package com.elvania.crm.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 描述：状态栏消息提示类
 * <p>
 */
public final class NotificationUtils {

    private final Logger logger = LoggerFactory.getLogger(NotificationUtils.class);

    /** 消息 */
    private NotificationManager notificationManager;

    /** 消息builder */
    private NotificationCompat.Builder builder;

    private Notification notification;

    private RemoteViews contentView;

    /** 单例 */
    private static NotificationUtils instance;

    /**
     * The constructor is private, so the instance comes from getInstance. init reads the
     * MainApplication context, so that context must already exist.
     */
    private NotificationUtils() {
        init();
    }

    private void init() {
        Context context = MainApplication.getInstance().getContext();
        // 初始化消息policy
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        builder = new NotificationCompat.Builder(context);
        // Built once from an empty builder. Later changes write the Notification's public fields
        // directly instead of going through builder.
        notification = builder.build();

        contentView = new RemoteViews(context.getPackageName(), R.layout.notification_common);
        contentView.setImageViewResource(R.id.notification_icon,
                R.mipmap.ic_launcher);
        contentView.setTextViewText(R.id.notification_title,
                context.getText(R.string.app_name));

        // setMessage and setContentIntent assign contentView again, so the shared Notification
        // keeps pointing at this same RemoteViews.
        notification.contentView = contentView;
    }

    /**
     * Maps each type to the resource used as the status icon. error and important share
     * icon_status_error.
     */
    enum NotificationType {

        /**
         * logo
         */
        logo(R.mipmap.ic_launcher), /**
         * 消息
         */
        info(R.mipmap.icon_notification_info), /**
         * 错误
         */
        error(R.mipmap.icon_status_error), /**
         * 重要
         */
        important(R.mipmap.icon_status_error), /**
         * loading
         */
        loading(R.drawable.s_icon_notification_loading), /**
         * sending
         */
        sending(R.drawable.s_icon_notification_sending);

        private int value;

        NotificationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     *
     * @return 返回NotificationManager
     */
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     *
     * @return 返回NotificationCompat.Builder
     */
    public NotificationCompat.Builder getBuilder() {
        return builder;
    }

    /**
     *
     * @return 返回Notification
     */
    public Notification getNotification() {
        return notification;
    }

    /**
     * 单例返回
     *
     * @return
     */
    public final static synchronized NotificationUtils getInstance() {
        // Because the method is synchronized, concurrent first calls create only one instance, and
        // only that first creation runs init.
        if (null == instance) {
            instance = new NotificationUtils();
        }
        return instance;
    }

    /**
     * 设置消息
     *
     * @param message
     * @return
     */
    public NotificationUtils setMessage(final CharSequence message) {
        // The text goes into the layout's notification_message view and also becomes the ticker
        // text. Nothing is shown until showNotification is called.
        contentView.setTextViewText(R.id.notification_message, message);

        notification.tickerText = message;
        notification.contentView = contentView;
        // Returns the static instance, which is this object once getInstance has created it.
        return instance;
    }

    /**
     * 设置status ico
     *
     * @param statusicon
     * @return
     */
    public NotificationUtils setStatusIcon(final int statusicon) {
        // Writes the Notification's public icon field, which takes effect on the next post.
        notification.icon = statusicon;

        return instance;
    }

    /**
     * 设置触发事件
     *
     * @param contentIntent
     * @return
     */
    public NotificationUtils setContentIntent(final PendingIntent contentIntent) {
        notification.contentIntent = contentIntent;
        notification.contentView = contentView;

        return instance;
    }

    /**
     * 显示消息
     *
     * @param id
     */
    public NotificationManager showNotification(final int id) {
        // Posts the shared Notification. Calling again with the same id updates it in place.
        notificationManager.notify(id, notification);

        return notificationManager;
    }

    /**
     * 显示消息
     *
     * @param id
     * @param notify
     */
    public NotificationManager showNotification(final int id, final Notification notify) {
        notificationManager.notify(id, notify);

        return notificationManager;
    }

    /**
     * 根据类型显示可能操作
     *
     * @param notificationType
     * @param id
     * @param message
     */
    private NotificationManager showNotificationByType(final NotificationType notificationType,
            final int id, final CharSequence message) {
        // The icon and message are set before posting, so the posted notification carries both.
        setStatusIcon(notificationType.getValue());
        setMessage(message);
        showNotification(id);

        return notificationManager;
    }

    /**
     * 显示一般消息
     *
     * @param id
     * @param message
     */
    public NotificationManager showCommonNotification(final int id, final CharSequence message) {
        showNotificationByType(NotificationType.logo, id, message);

        return notificationManager;
    }

    /**
     * 显示提示消息
     *
     * @param id
     * @param message
     */
    public NotificationManager showInfoNotification(final int id, final CharSequence message) {
        showNotificationByType(NotificationType.info, id, message);

        return notificationManager;
    }

    /**
     * 显示错误消息
     *
     * @param id
     * @param message
     */
    public NotificationManager showErrorNotification(final int id, final CharSequence message) {
        showNotificationByType(NotificationType.error, id, message);

        return notificationManager;
    }

    /**
     * 显示重要消息
     *
     * @param id
     * @param message
     */
    public NotificationManager showImportantNotification(final int id, final CharSequence message) {
        showNotificationByType(NotificationType.important, id, message);

        return notificationManager;
    }

    /**
     * 显示加载消息
     *
     * @param id
     * @param message
     */
    public NotificationManager showLoadingNotification(final int id, final CharSequence message) {
        showNotificationByType(NotificationType.loading, id, message);

        return notificationManager;
    }

    /**
     * 显示发送消息
     *
     * @param id
     * @param message
     */
    public NotificationManager showSendingNotification(final int id, final CharSequence message) {
        showNotificationByType(NotificationType.sending, id, message);

        return notificationManager;
    }

    /**
     * 取消消息显示
     *
     * @param id
     */
    public NotificationManager cancleNotification(final int id) {
        notificationManager.cancel(id);

        return notificationManager;
    }

    /**
     * 延时后取消消息显示
     *
     * @param id
     * @param millis
     */
    public NotificationManager cancleNotification(final int id, final long millis) {
        try {
            // Sleeps on the calling thread for millis before cancelling. If the thread is
            // interrupted, the cancel is skipped and only a log line is written.
            Thread.sleep(millis);
            notificationManager.cancel(id);
        } catch (InterruptedException e) {
            logger.error("cancleNotification: " + Utils.getStackTrace(e));
        }

        return notificationManager;
    }

    /**
     * 创建普通的状态栏通知
     *
     * @param context
     * @param title
     * @return
     */
    public Notification createNormalNotification(final Context context, final CharSequence title) {
        // Separate from the shared Notification and meant to be posted with showNotification(id,
        // notify). It auto-cancels and blinks opaque blue LEDs, 250 ms on and 250 ms off.
        final Notification notification = new Notification(getSmallIcon(), title, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = 0xff0000ff;
        notification.ledOnMS = 250;
        notification.ledOffMS = 250;
        notification.contentView = null;

        return notification;
    }

    /**
     * 创建不带提醒效果的状态栏通知
     *
     * @param context
     * @param title
     * @return
     */
    public Notification createSilentNotification(final Context context, final CharSequence title) {
        // Like createNormalNotification, but it sets only auto-cancel: no LED settings are
        // applied.
        final Notification notification = new Notification(getSmallIcon(), title, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }

    /**
     * Lollipop要求状态栏图标必须是透明色背景
     * @return 资源ID
     */
    public static int getSmallIcon() {
        // Chooses between the same two icons as NotificationUtil.getSmallIcon, split at API 21.
        boolean isL = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return isL ? R.mipmap.ic_notification_lopp : R.mipmap.ic_notification;
    }
}

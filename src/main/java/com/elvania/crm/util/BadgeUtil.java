/*
 * Posts a single notification built from the last stored unread message name and content, and
 * tries to set the launcher badge count to unread.
 */
package com.elvania.crm.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.storage.MainApplication;

import java.lang.reflect.Method;

import com.sytalin.saas.icrm.R;

public class BadgeUtil {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void setUnreadMessage(Context context, int unread) {
        String message;
        String title;

        message = MainApplication.getInstance().getPreferces().get("lastUnreadMessageContent");
        title = MainApplication.getInstance().getPreferces().get("lastUnreadMessageName");

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification of this app is cancelled first, so only the one posted below with id
        // 0 remains afterwards.
        nm.cancelAll();

        Notification.Builder builder =
                new Notification.Builder(context).setContentTitle(title).setContentText(message).setSmallIcon(R.mipmap.ic_launcher);

        Intent intent = new Intent(context, MainPagerIndicatorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK));

        Notification notification = builder.build();

        // 点击后自动清除通知
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // 利用反射设置角标的个数
        try {
            // This works only where Notification has a field named extraNotification with a
            // setMessageCount(int) method. Elsewhere the lookup throws, the trace is printed, and
            // the notification is still posted without a count.
            Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, unread);
        } catch (Exception e) {
            e.printStackTrace();
        }

        nm.notify(0, notification);
    }

}

/*
 * Builds and posts a status-bar notification that opens MainPagerIndicatorActivity when tapped.
 * Boolean flags decide lock-screen visibility, priority, auto-cancel and whether a fixed id is
 * reused. Of the ID_FOR_* and action constants declared here, only ID_FOR_NORMAL is read in this
 * file.
 */
package com.elvania.crm.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.MainPagerIndicatorActivity;

public class NotificationUtil {
	/**
	 * Notification ids. Posting again with an id already shown replaces that notification.
	 */
	public static final int ID_FOR_NORMAL = 1;

	public static final int ID_FOR_BIG_TEXT = 2;

	public static final int ID_FOR_INBOX = 3;

	public static final int ID_FOR_BIG_PICTURE = 4;

	public static final int ID_FOR_MESSAGING = 5;

	public static final int ID_FOR_MEDIA = 6;

	public static final int ID_FOR_CUSTOM_VIEW = 7;

	public static final int ID_FOR_NORMAL_ACTION = 8;

	public static final int ID_FOR_GROUP = 9;

	public static final String PAUSE = "pause";
	public static final String NEXT = "next";
	public static final String BACK = "back";
	public static final String DELETE = "delete";
	public static final String MAKE_AS_READ = "make_as_read";
	public static final String REPLY = "reply";
	public static final String REPLY_MESSAGING = "reply_messaging";

	public static final String KEY_TEXT_REPLY = "key_text_reply";

	public static void normal(String title, String contentText, Context context, boolean publicV,
			boolean heapUp, boolean autoCancel, boolean isSingle) {
		// A launcher-style MAIN intent. NEW_TASK is required when starting an activity from a
		// context that is not an activity.
		Intent newIntent = new Intent(Intent.ACTION_MAIN);
		newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		newIntent.setClass(context, MainPagerIndicatorActivity.class);
		newIntent.setFlags(((Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
				| (Intent.FLAG_ACTIVITY_NEW_TASK)));
		// The request code comes from uptimeMillis cast to int, so it varies between calls.
		// FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating the new
		// one.
		PendingIntent pi = PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(),
				newIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// The custom notification_whith_progress layout is set as the content view, and title and
		// text are also set on the builder.
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				com.sytalin.saas.icrm.R.layout.notification_whith_progress);
		builder.setContent(rv).setTicker(context.getString(R.string.app_name))
				.setWhen(System.currentTimeMillis()).setContentTitle(title)
				.setSmallIcon(getSmallIcon()).setContentText(contentText)
				.setAutoCancel(autoCancel).setContentIntent(pi);
		builder.setDefaults(NotificationCompat.DEFAULT_ALL);// 设置震动灯光提醒
		if (publicV) {
			builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		}
		// heapUp true gives PRIORITY_MAX. Otherwise the priority is PRIORITY_DEFAULT.
		builder.setPriority(heapUp ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_DEFAULT);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With isSingle, the fixed id 1 is reused, so each post replaces the last one. Otherwise
		// the current time cast to int gives a per-call id, so notifications pile up.
		int id = isSingle ? ID_FOR_NORMAL : (int) System.currentTimeMillis();
		nm.notify(id, builder.build());
	}
	
	/**
	 * API 21 (Lollipop) and later get ic_notification_lopp, and older versions get
	 * ic_notification. NotificationUtils.getSmallIcon makes the same choice.
	 */
	private static int getSmallIcon() {
		boolean isL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		return isL ? com.sytalin.saas.icrm.R.mipmap.ic_notification_lopp
				: com.sytalin.saas.icrm.R.mipmap.ic_notification;
	}
}

/*
 * Turns a broadcast that carries a ScheduleTask under "task" into a reminder. It posts a
 * notification that opens MainPagerIndicatorActivity with the task notify type and the task. It
 * also starts TaskNotifyActivity directly, then turns the screen on and disables the keyguard. The
 * task id serves as both the PendingIntent request code and the notification id. A repeat
 * broadcast for the same task therefore replaces its notification and refreshes the intent extras
 * through FLAG_UPDATE_CURRENT, while different tasks get separate notifications.
 */
package com.elvania.crm.activity.task;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.task.ScheduleTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskReceiver extends BroadcastReceiver{

	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
		
		ScheduleTask task = (ScheduleTask)intent.getSerializableExtra("task");
		
		// Without a task extra nothing is shown and no activity is started.
		if(task == null){
			logger.error("Receive ScheduleTask is null, cancle this Notification, return");
			return;
		}
		
		Intent notifyIntent = new Intent(context,MainPagerIndicatorActivity.class);
		notifyIntent.putExtra("notifyType",Common.NotifyType.task.getValue());
		
		notifyIntent.putExtra("task",task);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, task.getId().intValue(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		String title = context.getString(R.string.task_notify_title);
		Notification.Builder  builder = new Notification.Builder(context);
		builder.setAutoCancel(false);
		builder.setContentTitle(title);
		builder.setContentText(task.getTitle());
		builder.setSmallIcon(R.mipmap.icon_app);
		builder.setContentIntent(pendingIntent);
		builder.setOngoing(false);
		nm.notify(task.getId().intValue(),builder.build());
		
	    Intent taskIntent = new Intent(context, TaskNotifyActivity.class);
	    
	    taskIntent.putExtra("task",task);
	    // NEW_TASK is required because the activity is started from a receiver context, not from
	    // an activity.
	    taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    context.startActivity(taskIntent);
	    // The screen is woken only after the reminder activity has been launched, so the activity
	    // is what appears once the device lights up.
	    wakeUpAndUnlock(context);
	}

	//解锁
	public void wakeUpAndUnlock(Context context) {
		    //解锁
		KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
		kl.disableKeyguard();
		
		//获取电源管理器对象
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is
		// released immediately afterwards, so the screen then follows its normal timeout.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,"bright");
		
		//点亮屏幕
		wl.acquire();
		
		//释放
		wl.release();
	}
}

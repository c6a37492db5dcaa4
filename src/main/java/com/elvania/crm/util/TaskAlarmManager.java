/*
 * Schedules and cancels one wake-up alarm per ScheduleTask, each a broadcast to TaskReceiver with
 * a fixed action and the task id as request code. setTaskAlarm always cancels the task's existing
 * alarm before deciding whether to set a new one. cancelTaskAlarm finds the same PendingIntent by
 * that request code, so both sides must keep the action, receiver and id mapping identical.
 * resetTaskAlarm reloads the current user's tasks on a background thread and reschedules them.
 */
package com.elvania.crm.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;
import com.elvania.crm.activity.task.TaskReceiver;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl;

import java.sql.SQLException;
import java.util.List;

public class TaskAlarmManager {
	private static Logger logger = LoggerFactory.getLogger(TaskAlarmManager.class);

	public static void setTaskAlarm(List<ScheduleTask> tasks) {
		if (tasks != null && tasks.size() > 0) {
			for (ScheduleTask task : tasks) {
				setTaskAlarm(task);
			}
		}
	}

	public static void setTaskAlarm(ScheduleTask task) {
		if (task == null) {
			return;
		}
		cancelTaskAlarm(task.getId());
		String isAlert = task.getIsAlert();
		// The alert fires at endTime minus the stored alert offset; endTime 10,000,000 with
		// alertTime 600,000 gives 9,400,000. When the two are equal, the difference 0 is replaced
		// by endTime.
		Long alertTime = task.getEndTime() == null || task.getAlertTime() == null ? null
				: task.getEndTime() - task.getAlertTime();
		if (alertTime != null && alertTime == 0) {
			alertTime = task.getEndTime();
		}
		// Tasks with progress 2, tasks not flagged "Y" and alert times already past are not
		// scheduled.
		long now = System.currentTimeMillis();
		// 当前时间小于提示时间才会进行设置
		if (task.getProgress() != 2 && "Y".equals(isAlert) && alertTime != null && alertTime > now) {
			Context context = MainApplication.getInstance().getContext();
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, TaskReceiver.class);
			intent.setAction("com.elvania.crm.TaskAlert");
			intent.putExtra("task", task);
			Long id = task.getId();
			// The id is narrowed to int with intValue, and a null id becomes 0.
			int rc = id == null ? 0 : id.intValue();
			// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
			// the receiver gets the latest copy of the task.
			PendingIntent pending = PendingIntent.getBroadcast(context, rc, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.set(AlarmManager.RTC_WAKEUP, alertTime, pending);
		}
	}

	public static void resetTaskAlarm() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Exceptions are swallowed, so a failed reload leaves the existing alarms as they
				// are.
				try {
					Long userId = DataUtils.getUserId();
					if (userId != null) {
						ScheduleTaskDaoImpl dao = (ScheduleTaskDaoImpl) DBHelper.getInstance().getDao(ScheduleTask.class);
						List<ScheduleTask> list = dao.getDataByUserId(userId);
						TaskAlarmManager.setTaskAlarm(list);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	public static void cancelTaskAlarm() {
		ScheduleTaskDaoImpl dao = null;
		try {
			dao = (ScheduleTaskDaoImpl) DBHelper.getInstance().getDao(ScheduleTask.class);
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
		}
		if (dao == null) {
			return;
		}
		// Cancels alarms for every stored task, not only the current user's.
		List<ScheduleTask> tasks = dao.getAllData();
		for (ScheduleTask task : tasks) {
			cancelTaskAlarm(task.getId());
		}
	}

	public static void cancelTaskAlarm(Long id) {
		Context context = MainApplication.getInstance().getContext();
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, TaskReceiver.class);
		intent.setAction("com.elvania.crm.TaskAlert");
		int rc = id == null ? 0 : id.intValue();
		// FLAG_NO_CREATE returns the existing PendingIntent or null, so tasks without a scheduled
		// alarm are skipped; extras take no part in matching, so this intent needs no task extra.
		PendingIntent pending = PendingIntent.getBroadcast(context, rc, intent,
				PendingIntent.FLAG_NO_CREATE);
		if (pending != null) {
			alarm.cancel(pending);
		}
	}

}

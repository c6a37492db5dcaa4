/*
 * Groups the task actions that several screens share: confirming and sending a delete, sending a
 * progress change, saving a progress change to the local database, picking a status from a
 * three-item list, and opening task sub-screens through intents. Server calls go through
 * HttpRequestProxy. A progress dialog is shown before each request and dismissed in every
 * callback, and the outcome reaches the caller through OperationListener. When the server's error
 * message contains a marker phrase, the matching local ScheduleTaskDaoImpl row is deleted as well.
 * Progress codes 0, 1 and 2 mean not started, executing and finished in both getStatus and
 * selectStatus.
 */
package com.elvania.crm.util.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.dynamic.DynamicDetailActivity;
import com.elvania.crm.activity.task.TaskAttachmentActivity;
import com.elvania.crm.activity.task.TaskChildrenActivity;
import com.elvania.crm.activity.task.TaskCommentActivity;
import com.elvania.crm.activity.task.TaskDetailActivity;
import com.elvania.crm.activity.task.TaskDetailModifyActivity;
import com.elvania.crm.activity.task.TaskLogActivity;
import com.elvania.crm.activity.task.TaskRemarkActivity;
import com.elvania.crm.activity.task.TaskSelectParentActivity;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.data.model.task.TaskResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Holds no state; every member is static.
 */
public class TaskUtils {

	// 删除任务
	public static void deleteTask(final FragmentActivity activity, final ScheduleTask task, final Long employeeId,
			final OperationListener listener, final String moudle) {
		// Nothing is sent until the user confirms in this dialog; the cancel button only dismisses
		// it.
		final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
		confirmDialog.setMessageText(activity.getString(R.string.task_delete_confirm2));
		confirmDialog.setmCancelText(activity.getString(R.string.call_dialing_cancle));
		confirmDialog.setShowConfirm(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();

				// This check runs after the dialog closes, so the dialog closes either way; a null
				// employee or task is reported as a missing permission and no request is made.
				if (employeeId == null || task == null) {
					Utils.showToast(R.string.task_no_permission);
					return;
				}

				Map<String, String> params = new HashMap<>();
				params.put("id", task.getId() + "");
				// Only the calendar module adds requestFrom=calendar; any other module string,
				// including null, sends just the id.
				if (Common.Module.CALENDAR.getName().equals(moudle)) {
					params.put("requestFrom", "calendar");
				}
				Utils.showDialog(activity);
				HttpRequestProxy.getInstance().request(Long.class, R.string.action_task_delete,
						params, new SubRequestCallback<Long>() {
							@Override
							public void success(Long result) {
								Utils.dismissDialog();

								// The local row is keyed by employee and task id. An SQLException
								// is only printed, so the listener still receives onSuccess.
								try {
									((ScheduleTaskDaoImpl) DBHelper.getInstance()
											.getDao(ScheduleTask.class)).deleteDataById(employeeId, task.getId());
								} catch (SQLException e) {
									e.printStackTrace();
								}

                                // RESULT_OK lets whatever started the hosting activity for a
                                // result see that a task was deleted.
                                activity.setResult(Activity.RESULT_OK);
                                if (listener != null) {
									listener.onSuccess();
								}
                            }

							@Override
							public void responseError(int errorCode, String message) {

                                Utils.dismissDialog();
                                // The listener hears of the error first; the local row is removed
                                // afterwards, and only when the message contains the marker text.
                                if (listener != null) {
									listener.onError();
								}
                                // 如果服务器返回该数据不存在，删除本地数据
                                if (message != null && message.contains("数据已被删除")) {
									try {
										((ScheduleTaskDaoImpl) DBHelper.getInstance()
												.getDao(ScheduleTask.class)).deleteDataById(employeeId, task.getId());
									} catch (SQLException e) {
										e.printStackTrace();
                                    }
                                }
                            }

							@Override
							public void serverFailure(RetrofitError error) {
								// A network-level failure leaves local data untouched and only
								// reports onError.
								Utils.dismissDialog();

								if (listener != null) {
									listener.onError();
								}
							}
						}, false);
			}
		});
		confirmDialog.setmCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	// 改变进度
	public static void changeServerTaskStatus(final FragmentActivity activity, final Long taskId, final int progress,
			final OperationListener listener, String moudle) {
		// The dialog is shown before the request is built, and each of the three callbacks below
		// dismisses it.
		Utils.showDialog(activity);
		Map<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(taskId));
		params.put("progress", String.valueOf(progress));
		// This uses the same calendar tag rule as deleteTask.
		if (Common.Module.CALENDAR.getName().equals(moudle)) {
			params.put("requestFrom", "calendar");
		}
		HttpRequestProxy.getInstance().request(TaskResult.class, R.string.action_task_change_status, params,
				new SubRequestCallback<TaskResult>() {

					@Override
					public void success(TaskResult taskResult) {
						// Success only notifies the listener and does not update the local row's
						// progress; changeLocalTaskStatus does that separately.
						Utils.dismissDialog();
						if (listener != null) {
							listener.onSuccess();
						}
					}

					@Override
					public void responseError(int errorCode, String message) {
						Utils.dismissDialog();
						if (listener != null) {
							listener.onError();
						}
						// 如果服务器返回该数据不存在，删除本地数据
						if (message != null && message.contains("任务不存在或已被删除")) {
							try {
								((ScheduleTaskDaoImpl) DBHelper.getInstance().getDao(ScheduleTask.class))
										.deleteDataById(DataUtils.getUserId(), taskId);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void serverFailure(RetrofitError error) {
						Utils.dismissDialog();
						if (listener != null) {
							listener.onError();
						}
					}
				}, true);
	}

	/**
	 * Progress 1 maps to executing and 2 to finished; any other value, such as 0 or -1, maps to
	 * not started.
	 */
	public static int getStatus(ScheduleTask task) {
		switch (task.getProgress()) {
		case 1:
			return R.string.task_executing;
		case 2:
			return R.string.task_finish;
		default:
			return R.string.task_unstart;
		}
	}

	/**
	 * Items are added in progress order, so a list position equals the progress code that
	 * getStatus reads.
	 */
	public static void selectStatus(final FragmentActivity act, final OnSelectStatusListener listener) {
		final List<DialogItemWithColorAdapter.ItemWithColor> list = new ArrayList<>();
		list.add(new DialogItemWithColorAdapter.ItemWithColor(act.getString(R.string.task_unstart), R.color.dialog_bg_normal));
		list.add(new DialogItemWithColorAdapter.ItemWithColor(act.getString(R.string.task_executing), R.color.dialog_bg_normal));
		list.add(new DialogItemWithColorAdapter.ItemWithColor(act.getString(R.string.task_finish), R.color.dialog_bg_normal));
		final ListDialog mDialog = new ListDialog(act);
		mDialog.setAdapter(new DialogItemWithColorAdapter(act, list));
		mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Position 1 keeps this default. For example, tapping the third item gives
				// position 2, so the listener gets onComplete(2, R.string.task_finish).
				int id = R.string.task_executing;
				switch (position) {
				case 0:
					id = R.string.task_unstart;
					break;
				case 2:
					id = R.string.task_finish;
					break;
				}
				if (listener != null) {
					listener.onComplete(position, id);
				}
			}
		});
		mDialog.show();
	}

	/**
	 * The database write runs on a new thread, and both callbacks are posted back to the main
	 * looper so listeners can touch views.
	 */
	public static void changeLocalTaskStatus(final ScheduleTask task, final int status,
			final OperationListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null task returns without calling either listener method.
					if (task == null) {
						return;
					}
					ScheduleTaskDaoImpl taskDaoImpl = (ScheduleTaskDaoImpl) DBHelper.getInstance()
							.getDao(ScheduleTask.class);
					// This mutates the caller's own task object, so the new progress stays on it
					// even if the save below throws.
					task.setProgress(status);
					taskDaoImpl.saveOrUpdate(task);

					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onSuccess();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a failed DAO lookup or save, ends in onError on the
					// main thread.
					if (listener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onError();
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Jump to activity of task dynamic
	 * 
	 * @param fragment
	 * @param activity
	 * @param dynamicId
	 */
	public static void toTaskDynamicActivity(Fragment fragment, Activity activity, String dynamicId) {
		// The activity only serves as the Intent context; the launch goes through the fragment and
		// expects no result.
		Intent intent = new Intent(activity, DynamicDetailActivity.class);
		intent.putExtra("dynamicId", dynamicId);
		fragment.startActivity(intent);
	}

	/**
	 * jump to activity of task remark activity
	 * 
	 * @param fragment
	 * @param activity
	 * @param remark
	 * @param reqCode
	 */
	public static void toTaskRemarkActivity(Fragment fragment, Activity activity, String remark, int reqCode) {
		Intent intent = new Intent(activity, TaskRemarkActivity.class);
		intent.putExtra("remark", remark);
		// Because the fragment starts it, the result returns to the fragment's onActivityResult
		// with reqCode.
		fragment.startActivityForResult(intent, reqCode);
	}

	/**
	 * jump to activity of task attachment activity
	 * 
	 * @param fragment
	 * @param activity
	 * @param taskAttachmentes
	 * @param reqCode
	 */
	public static void toTaskAttachmentActivity(Fragment fragment, Activity activity,
			ArrayList<TaskAttachment> taskAttachmentes, int reqCode) {
		Intent intent = new Intent(activity, TaskAttachmentActivity.class);
		// An ArrayList is passed through the Serializable overload of putExtra, so the attachments
		// must serialize when the intent is sent.
		intent.putExtra("attachments", taskAttachmentes);
		fragment.startActivityForResult(intent, reqCode);
	}

	/**
	 * jump to activity of change log
	 * 
	 * @param fragment
	 * @param activity
	 * @param id
	 */
	public static void toTaskLogActivity(Fragment fragment, Activity activity, Long id) {
		Intent intent = new Intent(activity, TaskLogActivity.class);
		// The Long is stored under "id", the same key the parent-select and children screens use.
		intent.putExtra("id", id);
		fragment.startActivity(intent);
	}

	/**
	 * jump to activity of task selecting parent task
	 * 
	 * @param fragment
	 * @param activity
	 * @param id
	 * @param reqTaskSubs
	 */
	public static void toTaskSelectParentActivity(Fragment fragment, Activity activity, Long id, int reqTaskSubs) {
		Intent intent = new Intent(activity, TaskSelectParentActivity.class);
		intent.putExtra("id", id);
		// reqTaskSubs is the request code the fragment receives with the chosen result.
		fragment.startActivityForResult(intent, reqTaskSubs);
	}

	/**
	 * jump to activity of display child tasks
	 * 
	 * @param fragment
	 * @param activity
	 * @param id
	 */
	public static void toTaskChildrenActivity(Fragment fragment, Activity activity, Long id) {
		Intent intent = new Intent(activity, TaskChildrenActivity.class);
		intent.putExtra("id", id);
		fragment.startActivity(intent);
	}

	public static void toTaskCommentActivity(Activity activity, Long id) {
		Intent intent = new Intent(activity, TaskCommentActivity.class);
		intent.putExtra("id", id);
		// Unlike the other launchers, this one starts from an activity and tags the scheduled
		// module under the "moudle" key.
		intent.putExtra("moudle", Common.Module.SCHEDULED.getName());
		activity.startActivity(intent);
	}

	/**
	 * jump to activity of modifying task of specified type
	 * 
	 * @param fragment
	 * @param type
	 * @param checkedPosition
	 * @param oldText
	 */
	public static void toTaskModifyActivity(Fragment fragment, int type, int checkedPosition, String oldText) {
		// The modify type also serves as the request code, so onActivityResult can tell which
		// field was edited from requestCode alone.
		Intent intent = new Intent(fragment.getActivity(), TaskDetailModifyActivity.class);
		intent.putExtra("modifyType", type);
		// A null oldText or a checkedPosition of -1 leaves the extra out, so the receiver sees it
		// as absent rather than as a sentinel.
		if (oldText != null) {
			intent.putExtra("oldText", oldText);
		}
		if (checkedPosition != -1) {
			intent.putExtra("checkedPosition", checkedPosition);
		}
		fragment.startActivityForResult(intent, type);
	}

	public static void toTaskDetail(Activity activity, Long id) {
		Intent intent = new Intent(activity, TaskDetailActivity.class);
		intent.putExtra("id", id);
		// CLEAR_TOP reuses an existing TaskDetailActivity in the back stack and closes the
		// activities above it, so detail screens don't pile up.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static String[] getUriArray(List<TaskAttachment> attachments) {
		if (attachments != null) {
			List<String> list = new ArrayList<>();
			String filePath;
			String id;
			String url;
			// Each attachment contributes at most one string, chosen in this order: local file
			// path, then URL, then the stored file id. For example, one with no path but both a
			// URL and an id yields the URL.
			for (TaskAttachment attachment : attachments) {
				filePath = attachment.getFilePath();
				id = attachment.getMongodbFileId();
				url = attachment.getFileUrl();
				if (StringUtils.hasLength(filePath)) {
					list.add(filePath);
				} else if (StringUtils.hasLength(url)) {
					list.add(url);
				} else if (StringUtils.hasLength(id)) {
					// The id is substituted into the image-URL template that Config returns for
					// request_image_url.
					list.add(String.format(Config.getAction(R.string.request_image_url), id));
				}
			}
			// Attachments with none of the three values are skipped, so the array can be shorter
			// than the list; an empty list gives an empty array and null input gives null.
			return list.toArray(new String[] {});
		} else {
			return null;
		}
	}

	/**
	 * Receives the tapped position (0 to 2) and the matching status string resource from
	 * selectStatus.
	 */
	public static interface OnSelectStatusListener {
		void onComplete(int position, int id);
	}

	/**
	 * Result callback for the operations here; changeLocalTaskStatus always invokes it on the main
	 * thread.
	 */
	public static interface OperationListener {
		void onSuccess();

		void onError();
	}
}

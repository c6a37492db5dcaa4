/*
 * Lists task reminders that come in through notifications and lets the user dismiss or complete
 * each one. The launch intent supplies the first task, and later intents add more through
 * onNewIntent, skipping ids already listed. The activity's tasks list is the single list that
 * MyAdapter displays, so removing an entry and calling setData updates the rows. Once the list
 * becomes empty, setData closes the activity. Completing a task first changes its status on the
 * server, then locally, and only afterwards removes it from the list.
 */
package com.elvania.crm.activity.task;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.NotificationUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.task.TaskUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskNotifyActivity extends FragmentActivity
{
    MyAdapter mAdapter;
    
    ListView list;
    
    /**
     * Tasks currently shown. The adapter holds this same list reference, so changes made here
     * reach it directly.
     */
    List<ScheduleTask> tasks = new ArrayList<ScheduleTask>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_notify);
        list = (ListView)findViewById(R.id.task_notify_list);
        ScheduleTask curTask = (ScheduleTask) this.getIntent().getSerializableExtra("task");
        tasks.add(curTask);
        setData();
        
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted under id 0.
        manager.cancel(0);
    }
    
    /**
     * Adds the task from a new intent unless a listed task has the same id value. Ids are compared
     * by longValue, not by Long identity, so two Long objects both holding 42 count as duplicates.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        ScheduleTask curTask = (ScheduleTask) intent.getSerializableExtra("task");
        for (ScheduleTask existingTask : tasks)
        {
            if (existingTask.getId().longValue() == curTask.getId().longValue())
            {
                return;
            }
        }
        
        tasks.add(curTask);
        setData();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Finishes the activity when no tasks remain. Otherwise it creates the adapter on first use,
     * or points the existing one at the list and redraws it.
     */
    private void setData()
    {
        if (tasks == null || tasks.size() == 0)
        {
            this.finish();
            return;
        }
        
        if (mAdapter == null)
        {
            mAdapter = new MyAdapter(this, tasks);
            list.setAdapter(mAdapter);
        }
        else
        {
            mAdapter.setTask(tasks);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Builds one row per task with a title, the end time, an OK button and a complete button.
     */
    class MyAdapter extends BaseAdapter
    {
        List<ScheduleTask> tasks;
        
        Context context;
        
        public MyAdapter(Context context, List<ScheduleTask> tasks)
        {
            this.context = context;
            this.tasks = tasks;
        }
        
        public void setTask(List<ScheduleTask> tasks)
        {
            this.tasks = tasks;
        }
        
        @Override
        public int getCount()
        {
            return tasks == null ? 0 : tasks.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses the holder stored in the tag of a recycled row, so the child views are looked
            // up only once per inflated row.
            ConvertView holder = null;
            if (convertView == null)
            {
                convertView = View.inflate(context, R.layout.task_notify_item, null);
                holder = new ConvertView();
                holder.title = (TextView)convertView.findViewById(R.id.task_title);
                holder.time = (TextView)convertView.findViewById(R.id.task_time);
                holder.btnOk = convertView.findViewById(R.id.btn_task_ok);
                holder.btnCompleted = convertView.findViewById(R.id.btn_task_complete);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ConvertView)convertView.getTag();
            }
            
            ScheduleTask task = tasks.get(position);
            Long curUserId = DataUtils.getUserId();
            String isLocked = task.getIsLocked();
            // Only the exact value "N" shows the button unconditionally. Any other value, null
            // included, goes on to the ownership checks.
            if ("N".equals(isLocked))
            {
                holder.btnCompleted.setVisibility(View.VISIBLE);
            }
            else if (curUserId != null
                && task.getManagerId() != null
                && task.getCreatedBy() != null)
            {
                // only the manager or the creator may complete a locked task
                if (curUserId.longValue() != task.getManagerId().longValue()
                    && curUserId.longValue() != task.getCreatedBy().longValue())
                {
                    holder.btnCompleted.setVisibility(View.GONE);
                }
                else
                {
                    holder.btnCompleted.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // When the current user id, the manager id or the creator id is null, the complete
                // button is hidden.
                holder.btnCompleted.setVisibility(View.GONE);
            }
            // Formats the end time as year/month/day, the short weekday name, then 24-hour hours
            // and minutes, using the default locale.
            String endTime = new SimpleDateFormat("yyyy/MM/dd E HH:mm").format(task.getEndTime());
            
            holder.title.setText(task.getTitle());
            holder.time.setText(endTime);
            // New listeners are bound on every call, because a recycled row may now show a
            // different task.
            holder.btnOk.setOnClickListener(new MyOnClickListener(task));
            holder.btnCompleted.setOnClickListener(new MyOnClickListener(task));
            
            return convertView;
        }
    }
    
    class ConvertView
    {
        TextView title;
        
        TextView time;
        
        View btnOk;
        
        View btnCompleted;
    }
    
    /**
     * Handles the two buttons of the row for one task. It removes the task by object equality from
     * the shared list, then rebuilds the rows through setData.
     */
    class MyOnClickListener implements View.OnClickListener
    {
        
        ScheduleTask task;
        
        public MyOnClickListener(ScheduleTask task)
        {
            this.task = task;
        }
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_task_ok: {
                    // Cancels the notification whose id is the task id narrowed to int. The row is
                    // then dropped without any status change.
                    NotificationUtils.getInstance().cancleNotification(task.getId().intValue());
                    tasks.remove(task);
                    setData();
                    break;
                }
                case R.id.btn_task_complete: {
                    // The notification is cancelled before the server call. If the call fails,
                    // only a toast is shown and the row stays in the list.
                    NotificationUtils.getInstance().cancleNotification(task.getId().intValue());
                    // Asks the server to set the task's status to 2, passing an empty string as
                    // the final argument.
                    TaskUtils.changeServerTaskStatus(TaskNotifyActivity.this, task.getId(), 2, new TaskUtils.OperationListener()
                    {
                        
                        @Override
                        public void onSuccess()
                        {
                            // The task may already have left the list, for example through its OK
                            // button while the request was running. In that case nothing further
                            // happens.
                            if (tasks.contains(task))
                            {
                                tasks.remove(task);
                                // The local status is updated only after the server accepts the
                                // change. The list is refreshed whether or not the local update
                                // succeeds.
                                TaskUtils.changeLocalTaskStatus(task, 2,
                                    new TaskUtils.OperationListener()
                                    {
                                        
                                        @Override
                                        public void onSuccess()
                                        {
                                            setData();
                                        }
                                        
                                        @Override
                                        public void onError()
                                        {
                                            Utils.showToast("更新本地任务状态失败");
                                            setData();
                                        }
                                    });
                            }
                        }
                        
                        @Override
                        public void onError()
                        {
                            Utils.showToast(R.string.common_operate_fail);
                        }
                    }, "");
                    break;
                }
                default:
                    break;
            }
        }
        
    }
    
}

/*
 * Drives a swipeable task list. Each row shows a task's title, due date and progress, and sliding
 * it reveals edit, comment and delete actions. refreshData loads tasks, schedules their alarms and
 * clears the selection; setContentView and setActionView bind each row and its action strip from
 * the task at that position. setIsEdit switches edit mode, which shows selection marks from
 * selectedIds and removes the status listener. canEdit, fixed at construction, decides whether
 * status changes and the action strip exist at all. Status changes and deletes go to the server
 * through TaskUtils with the module name, and the row or the list is updated on success.
 */
package com.elvania.crm.adapter.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.fragment.TaskFragment2;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.TaskAlarmManager;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.task.TaskUtils;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskListAdapter extends SwipeLayoutAdapter {
    private List<ScheduleTask>         taskList;
    private ItemClickListener          itemCliclListener;
    /**
     * Ids of tasks marked in edit mode; rows whose task id is in here are drawn highlighted with
     * the selected mark. refreshData clears it.
     */
    private List<Long>                 selectedIds      = new ArrayList<Long>();
    private FragmentActivity           mContext;
    private TaskFragment2              taskFragment2;
    private boolean                    canEdit          = true;                 //是否可以编辑
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat           dateFormat       = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * When true, rows show the select mark and the status label has no click listener.
     */
    private boolean                    isEdit;
    private boolean                    isRequesting;
    /**
     * Module name forwarded to TaskUtils for status changes and deletes.
     */
    private String                     module;

    public TaskListAdapter(Context ctx, ItemClickListener itemClickListener, TaskFragment2 taskFragment2, String module) {
        // Passes the row layout, the action strip layout and the window width to
        // SwipeLayoutAdapter.
        super(ctx, R.layout.task_list_item, R.layout.task_list_action, DisplayUtil.getWindowWidth());
        this.mContext = (FragmentActivity) ctx;
        this.taskList = new ArrayList<ScheduleTask>();
        this.itemCliclListener = itemClickListener;
        this.taskFragment2 = taskFragment2;
        this.module = module;
    }

    //列表是否可编辑
    public TaskListAdapter(Context ctx, ItemClickListener itemClickListener, boolean canEdit, TaskFragment2 taskFragment2) {
        // Without editing rights, the action layout is replaced by frame_layout, and setActionView
        // leaves it unbound.
        super(ctx, R.layout.task_list_item, canEdit ? R.layout.task_list_action : R.layout.frame_layout,
                DisplayUtil.getWindowWidth());
        // This constructor takes no module, so module stays null for later TaskUtils calls.
        this.canEdit = canEdit;
        this.mContext = (FragmentActivity) ctx;
        this.taskList = new ArrayList<ScheduleTask>();
        this.itemCliclListener = itemClickListener;
        this.taskFragment2 = taskFragment2;
    }

    @Override
    public int getCount() {
        return taskList == null ? 0 : taskList.size();
    }

    @Override
    public ScheduleTask getItem(int position) {
        return taskList == null ? null : taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the task id, or 0 when there is no task; the comment action sends this value.
        ScheduleTask task = getItem(position);
        return task != null ? task.getId() : 0;
    }

    /**
     * Sets the status label from the task's progress and colours the title. Progress 0, 1 and 2
     * map to not started, executing and finished; any other value keeps the executing text. A task
     * that is not finished and whose end time in milliseconds is before now gets a red title. For
     * example, progress 1 with an end time of yesterday shows executing with a red name, while
     * progress 2 stays dark gray even when overdue.
     */
    private void setStatus(TextView tvStatus, TextView tvName, ScheduleTask task) {
        int noHandledColor = mContext.getResources().getColor(R.color.dark_gray);
        int statusColor = Color.parseColor("#0092da");
        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.more_down_blue);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        int nameColor = noHandledColor;
        int status = task.getProgress();
        int strId = R.string.task_executing;
        switch (status) {
            case 0:
                strId = R.string.task_unstart;
                break;
            case 1:
                strId = R.string.task_executing;
                break;
            case 2:
                strId = R.string.task_finish;
                break;
            default:
                break;
        }
        if (status != 2 && task.getEndTime() < new Date().getTime()) {
            nameColor = Color.RED;
        }
        tvStatus.setText(strId);
        tvStatus.setTextColor(statusColor);
        tvStatus.setCompoundDrawables(null, null, drawable, null);
        tvName.setTextColor(nameColor);
    }

    /**
     * Copies the given tasks, passes the same list to TaskAlarmManager to schedule alarms,
     * redraws, then empties the selection. A null list leaves the adapter empty.
     */
    public void refreshData(List<ScheduleTask> taskList) {
        this.taskList.clear();
        if (taskList != null) {
            this.taskList.addAll(taskList);
        }
        TaskAlarmManager.setTaskAlarm(taskList);
        notifyDataSetChanged();
        selectedIds.clear();
    }

    public List<ScheduleTask> getTaskList() {
        // Returns a copy, so callers cannot change the adapter's list through it.
        List<ScheduleTask> list = new ArrayList<>();
        list.addAll(taskList);
        return list;
    }

    public void setSelectedId(long id) {
        // Duplicates are not filtered; the selection is only ever checked with contains.
        selectedIds.add(id);
    }

    public List<Long> getSelectedIds() {
        // Returns the live list, not a copy, so a caller's changes affect which rows are
        // highlighted.
        return selectedIds;
    }

    public void resetAllSelectedIds() {
        selectedIds.clear();
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public boolean getIsRequesting() {
        return isRequesting;
    }

    class ViewHolder {
        ImageView ivSelect;
        TextView  tvName;
        TextView  tvTime;
        TextView  tvStatus;

        public ViewHolder(View contentView) {
            ivSelect = (ImageView) contentView.findViewById(R.id.iv_select);
            tvName = (TextView) contentView.findViewById(R.id.tv_name);
            tvTime = (TextView) contentView.findViewById(R.id.tv_time);
            tvStatus = (TextView) contentView.findViewById(R.id.tv_status);
        }
    }

    class OnStatusClickListener implements View.OnClickListener {
        private ScheduleTask task;

        public OnStatusClickListener(ScheduleTask task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            // The clicked view is the status label itself. The user picks a status in the
            // TaskUtils picker, and it is sent to the server. Only on success are this label, the
            // in-memory task status and its updated date changed.
            final TextView tvStatus = (TextView) v;
            TaskUtils.selectStatus(mContext, new TaskUtils.OnSelectStatusListener() {
                @Override
                public void onComplete(final int status, final int strId) {
                    TaskUtils.changeServerTaskStatus(mContext, task.getId(), status, new TaskUtils.OperationListener() {
                        @Override
                        public void onSuccess() {
                            int statusColor = Color.parseColor("#0092da");
                            tvStatus.setText(strId);
                            tvStatus.setTextColor(statusColor);
                            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.more_down_blue);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvStatus.setCompoundDrawables(null, null, drawable, null);
                            TaskUtils.changeLocalTaskStatus(task, status, null);
                            Utils.showToast("修改任务状态成功");
                            task.setUpdatedDate(DateUtils.getDateString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                            // When the fragment sorts with orderBy UP, the whole list is reloaded
                            // through loadData(true).
                            if (taskFragment2.orderBy.equals("UP")) {
                                taskFragment2.loadData(true);
                            }
                        }

                        @Override
                        public void onError() {
                            Utils.showToast("修改任务状态失败");
                        }
                    }, module);
                }
            });
        }
    }

    @Override
    public void setContentView(final View contentView, final int position, final HorizontalScrollView hsv) {
        // A ViewHolder is built on each bind, looking up the child views again rather than caching
        // them on the view.
        ViewHolder viewHolder = new ViewHolder(contentView);
        final ScheduleTask task = getItem(position);
        if (task != null) {
            if (isEdit) {   //编辑状态
                viewHolder.ivSelect.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setOnClickListener(null);
            } else {        //非编辑状态
                viewHolder.ivSelect.setVisibility(View.GONE);
                // Status changes are offered only when the list is editable.
                if (canEdit) {
                    viewHolder.tvStatus.setOnClickListener(new OnStatusClickListener(task));
                }
            }
            viewHolder.tvName.setText(task.getTitle());
            // getEndTime is used as epoch milliseconds and shown as yyyy-MM-dd.
            viewHolder.tvTime.setText(dateFormat.format(new Date(task.getEndTime())));
            setStatus(viewHolder.tvStatus, viewHolder.tvName, task);
            //判断是否选中
            if (selectedIds.contains(task.getId())) {
                contentView.setBackgroundResource(R.color.common_list_selected);
                viewHolder.ivSelect.setImageResource(R.mipmap.selected);
            } else {
                contentView.setBackgroundResource(R.drawable.bg_list_active);
                viewHolder.ivSelect.setImageResource(R.mipmap.unselect);
            }
        }
        // A tap forwards the row to the item listener and then scrolls the row's
        // HorizontalScrollView back to the start.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCliclListener != null) {
                    itemCliclListener.onItemClick(contentView, task, position);
                    hsv.smoothScrollTo(0, 0);
                }
            }
        });
        // Returning false leaves the long press unconsumed.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    @Override
    public void setActionView(final View actionView, final int position, final HorizontalScrollView hsv) {
        if (!canEdit) { //非编辑模式下，没有此操作项
            return;
        }
        TextView action0View = (TextView) actionView.findViewById(R.id.action_0);
        TextView action1View = (TextView) actionView.findViewById(R.id.action_1);
        TextView action2View = (TextView) actionView.findViewById(R.id.action_2);
        //快捷操作栏设置
        //编辑按钮
        action0View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCliclListener != null) {
                    // The edit action reuses the item listener but passes actionView instead of
                    // contentView as the clicked view.
                    itemCliclListener.onItemClick(actionView, getItem(position), position);
                    hsv.smoothScrollTo(0, 0);
                }
            }
        });
        //评论按钮
        action1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hsv.smoothScrollTo(0, 0);
                // Opens comments for getItemId(position), which is the task id, or 0 when there is
                // no task.
                TaskUtils.toTaskCommentActivity(mContext, getItemId(position));
            }
        });
        //删除按钮
        action2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success, the deleted task is removed locally without a reload. Any error is
                // reported as lacking permission.
                final ScheduleTask deleteTask = getItem(position);
                TaskUtils.deleteTask(mContext, deleteTask, DataUtils.getUserId(), new TaskUtils.OperationListener() {
                    @Override
                    public void onSuccess() {
                        hsv.smoothScrollTo(0, 0);
                        // Removes the task object captured at tap time rather than by position, so
                        // the right task is removed even if the list has shifted.
                        taskList.remove(deleteTask);
                        notifyDataSetChanged();
                        Utils.showToast(R.string.common_delete_success);
                    }

                    @Override
                    public void onError() {
                        Utils.showToast(R.string.task_delete_no_permission);
                    }
                }, module);
            }
        });
    }
}

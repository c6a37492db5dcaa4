/*
 * Lists candidate parent tasks, each row showing a task's title in the platform's one-line layout.
 * setTaskList swaps the list without notifying, so the caller calls notifyDataSetChanged
 * afterwards. A null list counts as empty.
 */
package com.elvania.crm.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.crm.data.model.task.ScheduleTask;

import java.util.List;

/**
 * Rows of the tasks a task may be moved under: one title each.
 */
public class TaskSelectParentAdapter extends BaseAdapter {

    private final Context context;

    private List<ScheduleTask> taskList;

    public TaskSelectParentAdapter(Context context, List<ScheduleTask> taskList) {
        this.context = context;
        this.taskList = taskList;
    }

    public void setTaskList(List<ScheduleTask> taskList) {
        this.taskList = taskList;
    }

    @Override
    public int getCount() {
        return taskList == null ? 0 : taskList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ScheduleTask typed as Object, so callers cast it.
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list view has none to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(taskList.get(position).getTitle());
        return convertView;
    }
}

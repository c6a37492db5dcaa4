/*
 * Lists a task's activity log. Each row shows who acted, a sentence built from the stream action
 * with an inline task icon and the coloured action value, and the date. getView builds that
 * sentence with getStreamActionName and marks its spans through SpanUtil.
 */
package com.elvania.crm.adapter.task;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.task.TaskDynamic;
import com.elvania.crm.data.model.task.TaskStream;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.SpanUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskLogAdapter extends BaseAdapter {

    /**
     * Filled by copying; setItems replaces it without notifying, so callers must call
     * notifyDataSetChanged.
     */
    private List<TaskDynamic> items = new ArrayList<>();

    private Context           context;

    public TaskLogAdapter(Context context, List<TaskDynamic> dynamics) {
        super();
        this.context = context;
        this.items.clear();
        if (dynamics != null) {
            this.items.addAll(dynamics);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TaskDynamic getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<TaskDynamic> dynamics) {
        this.items.clear();
        if (dynamics != null) {
            this.items.addAll(dynamics);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not log ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated and its children cached in a ViewHolder only when no recycled
        // convertView is offered.
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater()
                .inflate(R.layout.task_dynamic_item, null);
            holder = new ViewHolder();
            holder.taskDynamicName = (TextView) convertView.findViewById(R.id.task_dynamic_name);
            holder.taskDynamictitle = (TextView) convertView.findViewById(R.id.task_dynamic_title);
            holder.taskDynamicDate = (TextView) convertView.findViewById(R.id.task_dynamic_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TaskDynamic dynamic = items.get(position);
        if (dynamic != null) {
            String createName = DataUtils.getEmployeeName(dynamic.getCreateBy());
            holder.taskDynamicName.setText(createName);
            StringBuilder builder = new StringBuilder();
            TaskStream stream = dynamic.getStream();
            if (stream != null) {
                // The action name is computed twice, once to test and once to append; an empty
                // name means an unrecognised action, and then no name is added.
                if (!TextUtils.isEmpty(getStreamActionName(stream.getAction(),
                    dynamic.getItemTypeText()))) {
                    builder.append(getStreamActionName(stream.getAction(), dynamic.getItemTypeText()));
                    builder.append("  ");
                }
                // end marks where the placeholder starts. Example: action add with typeText 任务
                // gives 新增任务 plus two spaces, so end is 6, the * sits at index 6 and the icon span
                // covers 6 to 7. The name colour span then covers the last actionValue.length()
                // characters.
                int end = builder.length();
                // "*" 占位，随后被替换为任务图标
                builder.append("*").append("  ").append(stream.getActionValue());
                SpannableString spanableInfo = new SpannableString(builder.toString());
                SpanUtil.getUserNameColor(spanableInfo,
                    spanableInfo.length() - stream.getActionValue().length(),
                    spanableInfo.length());
                // With no action name, end is 0, so no icon span is applied and the * stays as
                // plain text.
                if (end != 0) {
                    SpanUtil.setImageSpan(context, spanableInfo, R.mipmap.dynamic_type_task, end,
                        end + 1);
                }
                holder.taskDynamictitle.setText(spanableInfo);
            } else {
                // Without a stream, the title is set to the still-empty builder.
                holder.taskDynamictitle.setText(builder.toString());
            }
            holder.taskDynamicDate.setText(dynamic.getCreateDate());
        }

        return convertView;
    }

    class ViewHolder {

        TextView taskDynamicName;

        TextView taskDynamictitle;

        TextView taskDynamicDate;

    }

    /**
     * Maps a stream action to a Chinese phrase joined with the item type text, comparing
     * case-insensitively except in the first progress check; a null or unknown action gives an
     * empty string. An exact lowercase progress gives 更新 + type + 进度, while other casings such as
     * PROGRESS reach the next branch and give 更新了 alone.
     */
    private String getStreamActionName(String action, String typeText) {
        String defaultAction = "";
        if ("add".equalsIgnoreCase(action)) {
            defaultAction = "新增" + typeText;
        } else if ("delete".equalsIgnoreCase(action)) {
            defaultAction = "删除" + typeText;
        } else if ("finished".equalsIgnoreCase(action)) {
            defaultAction = "完成" + typeText;
        } else if ("reopen".equalsIgnoreCase(action)) {
            defaultAction = "重新打开" + typeText;
        } else if ("progress".equals(action)) {
            defaultAction = "更新" + typeText + "进度";
        } else if ("progress".equalsIgnoreCase(action)) {
            defaultAction = "更新了";
        } else if ("update".equalsIgnoreCase(action)) {
            defaultAction = "更新了" + typeText;
        }
        return defaultAction;
    }

}

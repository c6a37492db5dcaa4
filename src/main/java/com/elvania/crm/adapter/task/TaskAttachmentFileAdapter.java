/*
 * Lists task attachments as file rows, each with an icon chosen from the name, the name itself,
 * the size and a remove button. It holds the caller's list by reference, so appends and removals
 * change that list directly. A remove click drops the row and keeps the attachment's
 * mongodbFileId, if any, in the list returned by getDeleteIds. Once at construction and after
 * every notifyDataSetChanged, an optional count label is hidden when empty or shown with the
 * current row count.
 */
package com.elvania.crm.adapter.task;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 此Adapter用于显示附件信息，附件显示为文件
 */
public class TaskAttachmentFileAdapter extends BaseAdapter {

    /**
     * Shared with the caller, not copied; it may be null, which getCount treats as zero rows and
     * the add methods replace with a new list.
     */
    private List<TaskAttachment> items;

    //删除附件id的集合
    private List<String> deleteIds = new ArrayList<String>();

    protected LayoutInflater mInflater;

    /**
     * Defaults to true, so remove buttons show unless turned off.
     */
    private boolean isCanDeleteFile = true;

    //文件数量
    private TextView tvFileCount;

    /**
     * 构造器
     */
    public TaskAttachmentFileAdapter(Context context, List<TaskAttachment> items, TextView tvFileCount) {
        super();
        this.items = items;
        this.mInflater = LayoutInflater.from(context);
        this.tvFileCount = tvFileCount;
        // Sets the count label for the starting list, since nothing notifies during construction.
        showFileCount();
    }

    public List<String> getDeleteIds() {
        return deleteIds;
    }

    public List<TaskAttachment> getItems() {
        return items;
    }

    /**
     * Replaces the list reference without notifying or refreshing the count label; call
     * notifyDataSetChanged afterwards.
     */
    public void setItems(List<TaskAttachment> items) {
        this.items = items;
    }

    public void setIsCanDeleteFile(boolean isCanDeleteFile) {
        this.isCanDeleteFile = isCanDeleteFile;
    }

    /**
     * Notifies only when the item was actually added, so a duplicate leaves the view and count
     * label as they were.
     */
    public void addFile(TaskAttachment item) {
        if (item == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<TaskAttachment>();
        }
        if (!items.contains(item)) {
            items.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Each incoming item is checked only against rows already held, so equal items within srcItems
     * are all appended; notification runs even when nothing was added.
     */
    public void addFiles(List<TaskAttachment> srcItems) {
        if (srcItems == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<TaskAttachment>();
        }
        List<TaskAttachment> localItems = new ArrayList<TaskAttachment>();
        for (TaskAttachment item : srcItems) {
            if (!items.contains(item)) {
                localItems.add(item);
            }
        }
        items.addAll(localItems);
        notifyDataSetChanged();
    }

    private void showFileCount() {
        if (tvFileCount != null) {
            // For example, three rows show the label with 3 inside its fixed text, while zero rows
            // hide it entirely.
            if (getCount() == 0) {
                tvFileCount.setVisibility(View.GONE);
            } else {
                tvFileCount.setVisibility(View.VISIBLE);
                tvFileCount.setText("\u5171" + getCount() + "\u4e2a\u6587\u4ef6");
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Super runs first and the label after, so the shown count matches getCount after any
        // change.
        super.notifyDataSetChanged();
        showFileCount();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public TaskAttachment getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.task_attachment_file, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any failure while binding, such as a null item at this position, is logged and the row
        // is returned with whatever it showed before.
        try {
            TaskAttachment item = getItem(position);

            String fileName = item.getFileName();
            String fileExt = item.getFileExt();
            Long fileSize = item.getFileSize();

            if (fileName == null) {
                fileName = "";
            }
            if (StringUtils.hasLength(fileExt)) {
                fileName.concat(".").concat(fileExt);
            }
            // The icon is looked up from the name alone.
            int iconRes = FileUtils.getIconResId(fileName);

            holder.fileIcon.setImageResource(iconRes);
            holder.fileName.setText(fileName);
            holder.fileLength.setText(NumberUtils.displayFileSize(fileSize, 2));
            // GONE frees the button's space; the listener below is attached either way.
            if (isCanDeleteFile) {
                holder.ivRemove.setVisibility(View.VISIBLE);
            } else {
                holder.ivRemove.setVisibility(View.GONE);
            }
            holder.ivRemove.setOnClickListener(new OnRemoveClickListener(item));
        } catch (Exception e) {
            Log.e("TaskAttachFileAdapter", Utils.getStackTrace(e));
        }

        return convertView;
    }

    class ViewHolder {

        private ImageView fileIcon;

        private TextView fileName;

        private TextView fileLength;

        private ImageView ivRemove;

        public ViewHolder(View view) {
            fileIcon = (ImageView) view.findViewById(R.id.iv_file_icon);
            fileName = (TextView) view.findViewById(R.id.tv_file_name);
            fileLength = (TextView) view.findViewById(R.id.tv_file_length);
            ivRemove = (ImageView) view.findViewById(R.id.iv_remove);
        }
    }

    class OnRemoveClickListener implements View.OnClickListener {

        private TaskAttachment item;

        public OnRemoveClickListener(TaskAttachment item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Removes by equals from the shared list, then records the id only when one exists
            // before refreshing the view and count.
            items.remove(item);

            String mongodbFileId = item.getMongodbFileId();
            if (mongodbFileId != null) {
                deleteIds.add(mongodbFileId);
            }

            notifyDataSetChanged();
        }
    }
}

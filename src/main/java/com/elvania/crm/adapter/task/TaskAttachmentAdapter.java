/*
 * Backs a list of task attachments where picture files show a thumbnail and other files show a
 * type icon, and each row has a name, size, date and delete control. The adapter keeps its own
 * list, filled by copying from the caller, and new attachments are appended only if not already
 * present. A delete click drops the row and, when the attachment has a mongodbFileId, records that
 * id in a list the owner reads back through getDeleteIds. Every notifyDataSetChanged also shows or
 * hides an optional separator view by whether any rows remain.
 */
package com.elvania.crm.adapter.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务附件adapter
 */
public class TaskAttachmentAdapter extends BaseAdapter {

    /**
     * Owned list: setItems copies into it rather than keeping the caller's list, so later changes
     * to the caller's list do not reach the adapter.
     */
    private ArrayList<TaskAttachment> items = new ArrayList<TaskAttachment>();

    //删除的文件id
    private ArrayList<String> deleteIds = new ArrayList<String>();
    //附件上边的线控制显示与否
    private View topLine;
    // 是否隐藏删除按钮
    private boolean hideDeleteBtn;

    private Context context;

    //图片查看地址
    private String requestImageUrl;

    /**
     * The separator is only updated inside notifyDataSetChanged, which the constructor does not
     * call, so its visibility stays as the layout set it until the first add or delete.
     */
    public void setTopLine(View topLine) {
        this.topLine = topLine;
    }

    /**
     * The image-view template is read once here and formatted per row with an attachment's
     * mongodbFileId.
     */
    public TaskAttachmentAdapter(Context context, ArrayList<TaskAttachment> items) {
        setItems(items);
        this.context = context;
        requestImageUrl = Config.getAction(R.string.request_image_url);
    }

    public void setHideDeleteBtn(boolean hideDeleteBtn) {
        this.hideDeleteBtn = hideDeleteBtn;
    }

    public ArrayList<TaskAttachment> getItems() {
        return items;
    }

    /**
     * A null or empty argument leaves the current rows untouched, so this cannot clear the list,
     * and it does not notify.
     */
    public void setItems(ArrayList<TaskAttachment> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public ArrayList<String> getDeleteIds() {
        return deleteIds;
    }

    /**
     * Duplicates are judged by contains, and so by TaskAttachment's equals; notification runs even
     * when the item was already present.
     */
    public void addFile(TaskAttachment item) {
        if (item == null)
            return;

        if (items == null) {
            items = new ArrayList<TaskAttachment>();
        }
        if (!items.contains(item)) {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * New items are checked only against rows already held, so two equal items inside srcItems are
     * both appended.
     */
    public void addPictrues(List<TaskAttachment> srcItems) {
        if (srcItems == null)
            return;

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
        // Rows are recycled through the holder kept in the tag, so each view field below is
        // overwritten on bind or a recycled row keeps its old values.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.task_attachment_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaskAttachment item = getItem(position);
        if (item != null) {
            if (FileUtils.isPictrue(item.getFileExt())) {
                String focusImgUrl = item.getFileUrl();
                // A file URL containing the fixed host string is used as it is; otherwise a
                // mongodbFileId wins, then the file path, then the file URL as a last resort.
                if (StringUtils.hasLength(focusImgUrl)
                        && (focusImgUrl.contains("assets.vendor.example"))) {
                    // 资源服务器上的图片直接使用原地址
                } else {
                    String mongodbFileId = item.getMongodbFileId();
                    focusImgUrl = item.getFilePath();
                    // For example, with a mongodbFileId of abc the template's format specifier
                    // becomes abc, and filePath is ignored even when set.
                    if (mongodbFileId != null) {
                        // 有mongodbFileId时使用图片查看地址
                        focusImgUrl = String.format(this.requestImageUrl, mongodbFileId);
                    } else if (focusImgUrl == null) {
                        focusImgUrl = item.getFileUrl();
                    }
                }
                //展示图片
                ImageUtil.loadImage(focusImgUrl, holder.ivPictrue, 0, R.drawable.s_icon_loading_mini, R.mipmap.photo_album_child_null, R.mipmap.photo_album_child_null, null);
            } else {
                int iconResId = FileUtils.getIconResId(item.getFileName());
                holder.ivPictrue.setImageResource(iconResId);
            }
            String date = item.getCreatedDate();
            // Keeps only the first ten characters, so a 19-character value is cut to its first 10;
            // null and values of ten characters or fewer are shown unchanged.
            if (date != null && date.length() > 10) {
                date = date.substring(0, 10);
            }
            Long fileSize = item.getFileSize();
            holder.tvName.setText(item.getFileName());
            holder.tvSize.setText(NumberUtils.displayFileSize(fileSize, 2));
            holder.tvDate.setText(date);
            // INVISIBLE keeps the control's space so rows stay aligned, and clearing the listener
            // stops a recycled row from deleting.
            if (hideDeleteBtn) {
                holder.tvDelete.setVisibility(View.INVISIBLE);
                holder.tvDelete.setOnClickListener(null);
            } else {
                holder.tvDelete.setVisibility(View.VISIBLE);
                holder.tvDelete.setOnClickListener(new OnDeleteClickListener(item));
            }
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The separator follows the row count: visible for one or more rows, gone for zero.
        if (items != null && items.size() > 0) {
            if (items != null) {
                if (topLine != null) {
                    topLine.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (topLine != null) {
                topLine.setVisibility(View.GONE);
            }
        }

        super.notifyDataSetChanged();
    }

    class ViewHolder {

        private ImageView ivPictrue;

        private TextView tvName;

        private TextView tvSize;

        private TextView tvDate;

        private TextView tvDelete;

        public ViewHolder(View view) {
            ivPictrue = (ImageView) view.findViewById(R.id.iv_pictrue);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvSize = (TextView) view.findViewById(R.id.tv_size);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvDelete = (TextView) view.findViewById(R.id.tv_delete);
        }
    }

    class OnDeleteClickListener implements View.OnClickListener {

        private TaskAttachment item;

        public OnDeleteClickListener(TaskAttachment item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Removal goes by equals; an id is recorded only when the attachment has one, so rows
            // without a mongodbFileId leave nothing in deleteIds.
            items.remove(item);

            String mongodbFileId = item.getMongodbFileId();
            if (mongodbFileId != null) {
                deleteIds.add(mongodbFileId);
            }

            notifyDataSetChanged();
        }
    }
}

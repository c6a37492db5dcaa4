/*
 * Lists task attachments, showing for each a thumbnail or a file-type icon, the name, the size and
 * a date. addFile and addPictrues append attachments that items does not already contain, judged
 * by equals. A row's delete button removes its attachment from items and records its stored file
 * id, if it has one, in deleteIds. Callers read getItems() for what remains and getDeleteIds() for
 * the stored files that were removed. setItems does not refresh the list.
 */
package com.elvania.crm.adapter.document;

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

public class DocumentUploadAdapter extends BaseAdapter {

    private ArrayList<TaskAttachment> items;
    /**
     * Grows with each deleted attachment that had a stored file id; this class never clears it.
     */
    private ArrayList<String> deleteIds = new ArrayList<>();

    private Context context;
    private String requestImageUrl;

    public DocumentUploadAdapter(Context context, ArrayList<TaskAttachment> items) {
        this.items = items;
        this.context = context;
        // Template read once at construction; a picture's stored file id is put into it through
        // String.format.
        this.requestImageUrl = Config.getAction(R.string.request_image_url);
    }

    public ArrayList<TaskAttachment> getItems() {
        return items;
    }

    public void setItems(ArrayList<TaskAttachment> items) {
        this.items = items;
    }

    public ArrayList<String> getDeleteIds() {
        return deleteIds;
    }

    /**
     * A null list is created on demand, and an attachment equal to one already present is skipped,
     * though the view still refreshes.
     */
    public void addFile(TaskAttachment attachment) {
        if (items == null) {
            items = new ArrayList<TaskAttachment>();
        }
        if (!items.contains(attachment)) {
            items.add(attachment);
        }
        notifyDataSetChanged();
    }

    /**
     * Checks only against the current items, not within the new batch: with items [A] and input
     * [A, B, B], B is added twice.
     */
    public void addPictrues(List<TaskAttachment> attachments) {
        if (attachments == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<TaskAttachment>();
        }
        List<TaskAttachment> addData = new ArrayList<TaskAttachment>();
        for (TaskAttachment attachment : attachments) {
            if (!items.contains(attachment)) {
                addData.add(attachment);
            }
        }
        items.addAll(addData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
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
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        if (contentView == null) {
            contentView = View.inflate(context, R.layout.task_attachment_item, null);
            holder = new ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        TaskAttachment taskAttachment = getItem(position);
        if (taskAttachment != null) {
            String filePath = null;
            // Picture source order: a fileUrl containing the fixed resource host is used as it is;
            // otherwise a stored file id builds the URL from the template, then the local
            // filePath, and fileUrl only when both are absent.
            if (FileUtils.isPictrue(taskAttachment.getFileExt())) {
                String fileUrl = taskAttachment.getFileUrl();
                if (!StringUtils.hasLength(fileUrl) || !fileUrl.contains("iresources.isales.tech")) {
                    String fileId = taskAttachment.getMongodbFileId();
                    filePath = taskAttachment.getFilePath();
                    if (fileId != null) {
                        filePath = String.format(requestImageUrl, fileId);
                    } else if (filePath == null) {
                        filePath = fileUrl;
                    }
                } else {
                    filePath = fileUrl;
                }
                ImageUtil.loadImage(filePath, holder.ivPictrue, 0, R.drawable.s_icon_loading_mini,
                        R.mipmap.photo_album_child_null, R.mipmap.photo_album_child_null, null);
            } else {
                int imageId = FileUtils.getIconResId(taskAttachment.getFileName());
                holder.ivPictrue.setImageResource(imageId);
            }
            String date = taskAttachment.getCreatedDate();
            // Keeps the first 10 characters, so a 19-character timestamp becomes its leading 10;
            // null or shorter values pass through unchanged.
            if (date != null && date.length() > 10) {
                date = date.substring(0, 10);
            }
            Long fileSize = taskAttachment.getFileSize();
            holder.tvName.setText(taskAttachment.getFileName());
            holder.tvSize.setText(NumberUtils.displayFileSize(fileSize, 2));
            holder.tvDate.setText(date);
            // A new listener on each bind ties the delete button to the attachment shown now, so a
            // recycled row removes the right item.
            holder.tvDelete.setOnClickListener(new OnDeleteClickListener(taskAttachment));
        }
        return contentView;
    }

    class ViewHolder {

        private ImageView ivPictrue;

        private TextView tvName;

        private TextView tvSize;

        private TextView tvDate;

        private TextView tvDelete;

        public ViewHolder(View contentView) {
            this.ivPictrue = (ImageView) contentView.findViewById(R.id.iv_pictrue);
            this.tvName = (TextView) contentView.findViewById(R.id.tv_name);
            this.tvSize = (TextView) contentView.findViewById(R.id.tv_size);
            this.tvDate = (TextView) contentView.findViewById(R.id.tv_date);
            this.tvDelete = (TextView) contentView.findViewById(R.id.tv_delete);
        }
    }

    /**
     * Holds the attachment object rather than a position, so removal by equals still works after
     * earlier rows were deleted.
     */
    class OnDeleteClickListener implements View.OnClickListener {

        private TaskAttachment item;

        public OnDeleteClickListener(TaskAttachment item) {
            super();
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            items.remove(item);
            // An attachment without a stored file id is only dropped from the list, and nothing is
            // recorded for it.
            String fileId = item.getMongodbFileId();
            if (fileId != null) {
                deleteIds.add(fileId);
            }
            notifyDataSetChanged();
        }

    }
}

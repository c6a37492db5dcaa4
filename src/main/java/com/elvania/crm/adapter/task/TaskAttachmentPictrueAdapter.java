/*
 * Shows task attachments as picture thumbnails, each with a remove button, and works out per row
 * which address the image loads from. It holds the caller's list by reference and appends only
 * attachments not already present. Removing a picture drops it from that list and keeps its
 * mongodbFileId, when present, for the owner to fetch through getDeleteIds. An optional label
 * shows the picture count and is refreshed at construction and after each notifyDataSetChanged.
 */
package com.elvania.crm.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 此Adapter用于显示附件信息，附件显示为图片
 */
public class TaskAttachmentPictrueAdapter extends BaseAdapter {

    /**
     * Shared with the caller; null counts as zero rows and is replaced by a new list on the first
     * add.
     */
    private List<TaskAttachment> items;

    //删除附件id的集合
    private List<String> deleteIds = new ArrayList<String>();
    private LayoutInflater mInflater;
    private boolean isCanDeleteFile = true;
    //图片查看地址
    private String requestImageUrl;
    //图片数量
    private TextView tvPictrueCount;

    /**
     * 构造器
     */
    public TaskAttachmentPictrueAdapter(Context context, List<TaskAttachment> items,
                                        TextView tvPictrueCount) {
        this.items = items;
        // A null context leaves mInflater unset, which getView checks before inflating.
        if (context != null) {
            this.mInflater = LayoutInflater.from(context);
        }
        // The image-view template is read once and formatted per row with the attachment's
        // mongodbFileId.
        this.requestImageUrl = Config.getAction(R.string.request_image_url);
        this.tvPictrueCount = tvPictrueCount;
        showPictrueCount();
    }

    public List<TaskAttachment> getItems() {
        return items;
    }

    /**
     * Swaps the list reference without notifying or updating the count label.
     */
    public void setItems(List<TaskAttachment> items) {
        this.items = items;
    }

    public List<String> getDeleteIds() {
        return deleteIds;
    }

    public void setIsCanDeleteFile(boolean isCanDeleteFile) {
        this.isCanDeleteFile = isCanDeleteFile;
    }

    private void showPictrueCount() {
        if (tvPictrueCount != null) {
            // For example, four pictures show the label with 4 inside its fixed text, while none
            // hide it.
            if (getCount() == 0) {
                tvPictrueCount.setVisibility(View.GONE);
            } else {
                tvPictrueCount.setVisibility(View.VISIBLE);
                tvPictrueCount.setText("\u5171" + getCount() + "\u5f20\u56fe\u7247");
            }
        }
    }

    /**
     * Notifies even when the item was already present, so the label is refreshed either way.
     */
    public void addPictrue(TaskAttachment item) {
        if (item == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<TaskAttachment>();
        }
        if (!items.contains(item)) {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public void addPictrues(List<TaskAttachment> srcItems) {
        if (srcItems == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<TaskAttachment>();
        }
        List<TaskAttachment> localItems = new ArrayList<TaskAttachment>();
        // Incoming items are checked only against rows already held, so equal items within
        // srcItems are all appended.
        for (TaskAttachment item : srcItems) {
            if (!items.contains(item)) {
                localItems.add(item);
            }
        }
        items.addAll(localItems);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        showPictrueCount();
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
            // Without an inflater no new row can be built, so null is returned; recycled rows are
            // still bound normally.
            if (mInflater == null)
                return null;
            convertView = mInflater.inflate(R.layout.task_attachment_pictrue, null);
            holder = new ViewHolder();
            holder.ivPictrue = (ImageView) convertView.findViewById(R.id.iv_pictrue);
            holder.ivRemove = (ImageView) convertView.findViewById(R.id.iv_remove);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaskAttachment item = getItem(position);

        String focusImgUrl = item.getFileUrl();
        // A file URL containing the fixed host string is kept; otherwise a mongodbFileId is
        // preferred, then the file path, then the file URL.
        if (StringUtils.hasLength(focusImgUrl)
                && (focusImgUrl.contains("assets.vendor.example"))) {
            // 资源服务器上的图片直接使用原地址
        } else {
            String mongodbFileId = item.getMongodbFileId();
            focusImgUrl = item.getFilePath();
            // For example, a mongodbFileId of abc fills the template's format specifier with abc,
            // and any filePath is ignored.
            if (mongodbFileId != null) {
                // 有mongodbFileId时使用图片查看地址
                focusImgUrl = String.format(this.requestImageUrl, mongodbFileId);
            } else if (focusImgUrl == null) {
                focusImgUrl = item.getFileUrl();
            }
        }
        ImageUtil.loadImage(focusImgUrl, holder.ivPictrue, 0, R.drawable.s_icon_loading_mini, R.mipmap.photo_album_child_null, R.mipmap.photo_album_child_null, null);
        // GONE frees the button's space; the listener set below is attached whether or not the
        // button shows.
        if (isCanDeleteFile) {
            holder.ivRemove.setVisibility(View.VISIBLE);
        } else {
            holder.ivRemove.setVisibility(View.GONE);
        }
        holder.ivRemove.setOnClickListener(new OnRemoveClickListener(item));

        return convertView;
    }

    class ViewHolder {

        private ImageView ivPictrue;

        private ImageView ivRemove;
    }

    class OnRemoveClickListener implements View.OnClickListener {

        private TaskAttachment item;

        public OnRemoveClickListener(TaskAttachment item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Removes by equals from the shared list, records the id only when one exists, then
            // refreshes the grid and count label.
            items.remove(item);

            String mongodbFileId = item.getMongodbFileId();
            if (mongodbFileId != null) {
                deleteIds.add(mongodbFileId);
            }

            notifyDataSetChanged();
        }
    }
}

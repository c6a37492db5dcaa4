/*
 * Shows the attachments of a mail being composed and lets the user open or remove them. items is
 * the caller's own list: addItem, removeItem and getItems act on it directly, and only the remove
 * click refreshes the view. Binding picks one of three images: a server-side image loaded from a
 * URL built from sourceId, a downsampled and rotated local bitmap for newly picked files, or a
 * file-type icon. A click on the image opens a local path or a cached copy, or else starts
 * MailAttachDownloadActivity. A click on remove updates the list, drops the attachment's path from
 * checkedAttachPaths and broadcasts the new count locally.
 */
package com.elvania.crm.adapter.mail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.mail.MailAttachDownloadActivity;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VIEW与图片适配器
 */
public class MailAttachUploadAdapter extends RecyclerView.Adapter<MailAttachUploadAdapter.MyViewHolder> {
    private final Logger logger = LoggerFactory.getLogger(MailAttachUploadAdapter.class);
    /**
     * Shared with the caller; getItemCount reads it without a null check.
     */
    private ArrayList<MailAttachment> items;
    /**
     * 已经选择的图片路径
     */
    private List<String> checkedAttachPaths;
    /**
     * Collects the sourceIds of removed attachments that already existed on the server; new local
     * attachments have none.
     */
    private ArrayList<String> deleteId = new ArrayList<String>();
    private Activity activity;

    /**
     * Forwarded unchanged as the "action" extra when an attachment must be downloaded before
     * opening.
     */
    private int action;// 下载跳转时传入的action

    public MailAttachUploadAdapter(Activity activity, ArrayList<MailAttachment> items, int action) {
        this.activity = activity;
        this.items = items;

        // 初始化选择路径集合
        checkedAttachPaths = new ArrayList<String>();
        this.action = action;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.mail_attachment_upload_item, null));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Adds to the shared list without notifying, so the caller must refresh the adapter.
     */
    public void addItem(MailAttachment attachment) {
        if(items != null) {
            items.add(attachment);
        }
    }

    public void removeItem(MailAttachment attachment) {
        if(items != null) {
            items.remove(attachment);
        }
    }

    public ArrayList<MailAttachment> getItems() {
        return items;
    }

    public List<String> getCheckedAttachPaths() {
        return checkedAttachPaths;
    }

    /**
     * Swaps the backing list without notifying; the caller must refresh.
     */
    public void setItems(ArrayList<MailAttachment> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // MyViewHolder caches no views, so each bind looks them up again.
        RelativeLayout attachContainerView = (RelativeLayout)holder.itemView.findViewById(R.id.attach_image_container);
        ImageView attachImageView = (ImageView)holder.itemView.findViewById(R.id.attach_image);
        TextView fileNameView = (TextView)holder.itemView.findViewById(R.id.file_name);
        TextView fileSizeView = (TextView)holder.itemView.findViewById(R.id.file_size);
        ImageView btnRemove = (ImageView)holder.itemView.findViewById(R.id.btn_remove);

        MailAttachment attachment = items.get(position);

        // 显示
        String fileEnding = null;
        int imageResId = 0;
        if(StringUtils.hasLength(attachment.getAttExtension())) {
            fileEnding = attachment.getAttExtension();
        }
        // 填充图标信息
        if(fileEnding != null && Arrays.toString(activity.getResources().getStringArray(R.array.fileEndingImage)).contains(fileEnding.toLowerCase(Locale.getDefault()))) {
            // A non-null sourceId marks an attachment that is already stored on the server, so its
            // image is fetched by URL rather than read from disk.
            if(attachment.getSourceId() != null) { // 显示原有即sourceId不为空的附件
                String name = attachment.getSourceId();
                String url = null;
                // 如果sourceId包含资源服务器域名,则它就是文件的完整URL
                if(StringUtils.hasLength(name) && name.contains("files.example")) {
                    url = name;
                } else {
                    url = String.format(Config.getAction(R.string.request_image_url), name);
                }
                ImageUtil.loadImage(url, attachImageView, 0, R.drawable.s_icon_loading_mini, R.mipmap.icon_file_image,
                                    R.mipmap.icon_file_image,
                                    null);
            } else { // 显示新加的图片
                // Decodes the local file within 64dp by 64dp bounds, then rotates it by the degree
                // ImageUtil reads for the file; if decoding returns null, the view keeps its
                // current image.
                Bitmap bitmap = ImageUtil.readBitmap(attachment.getFilePath(), DisplayUtil.dip2px(64), DisplayUtil.dip2px(64));
                if(bitmap != null) {
                    int degreee = ImageUtil.readPictureDegree(attachment.getFilePath());
                    if(degreee != 0) {
                        bitmap = ImageUtil.rotaingImageView(degreee, bitmap);
                    }
                    attachImageView.setImageBitmap(bitmap);
                }
            }
        } else {
            // Non-image attachments, including those with no extension, get an icon chosen from
            // the file name.
            imageResId = FileUtils.getIconResId(attachment.getFileName());
            attachImageView.setImageResource(imageResId);
        }
        fileNameView.setText(attachment.getFileName());
        fileSizeView.setText(NumberUtils.displayFileSize(attachment.getFileSize(), null));

        // Both views share one listener type, which branches on the clicked view's id; a new
        // listener is made on each bind so it holds this row's attachment.
        btnRemove.setOnClickListener(new AttachOnClickListener(this, attachment));
        attachContainerView.setOnClickListener(new AttachOnClickListener(this, attachment));
    }

    /**
     * 发送一条广播以传递附件数量
     */
    public void sendBroast(int number) {
        // Receivers must register with LocalBroadcastManager for this action and read the count
        // from the "attachmentNum" extra.
        Intent intent = new Intent("com.elvania.crm.ACTION_REFRESH_ATTACHMENT_NUMBER");
        Bundle bundle = new Bundle();
        bundle.putInt("attachmentNum", number);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * 内部类
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * 内部类，附件图片点击监听
     */
    final class AttachOnClickListener implements View.OnClickListener {
        private MailAttachUploadAdapter mailAttachUploadAdapter;
        private MailAttachment mailAttachment;

        public AttachOnClickListener(MailAttachUploadAdapter mailAttachUploadAdapter, MailAttachment mailAttachment) {
            this.mailAttachUploadAdapter = mailAttachUploadAdapter;
            this.mailAttachment = mailAttachment;
        }

        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.attach_image_container:
                    // A newly picked attachment has a local path and opens at once; an existing
                    // one is looked up in the app directory under a name built from its file name
                    // and sourceId, and is downloaded only when that copy is absent.
                    String filePath = mailAttachment.getFilePath();
                    if(filePath != null) {
                        FileUtils.openFile(new File(filePath), activity);
                    } else {
                        // 下载并打开
                        File file = FileUtils.getFileInAppDir(FileUtils.getSaveFileName(mailAttachment.getFileName(), mailAttachment.getSourceId()));
                        if(file != null) {
                            FileUtils.openFile(file, activity);
                        } else {
                            try {
                                Intent intent = new Intent(activity, MailAttachDownloadActivity.class);
                                intent.putExtra("attachment", mailAttachment);
                                intent.putExtra("operation", "open");
                                intent.putExtra("action", action);
                                // CLEAR_TOP reuses an existing download activity instance if one
                                // is already in the task, instead of stacking another copy on it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivityForResult(intent, 0);
                            } catch(Exception e) {
                                // Any failure while putting the attachment into the intent or
                                // starting the activity is only logged, so the click has no
                                // visible effect.
                                logger.error("序列化传输异常");
                            }
                        }
                    }
                    break;
                case R.id.btn_remove:
                    // The list changes and the view refreshes first, so the broadcast count below
                    // already excludes this attachment.
                    mailAttachUploadAdapter.removeItem(mailAttachment);
                    mailAttachUploadAdapter.notifyDataSetChanged();

                    checkedAttachPaths.remove(mailAttachment.getFilePath());
                    sendBroast(items.size());
                    String sourceId = mailAttachment.getSourceId();
                    if(sourceId != null) {
                        deleteId.add(mailAttachment.getSourceId());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Lists a received mail's attachments in MailPreviewActivity through DataAdapter. getFindViewByIDs
 * names the row views, getLayout supplies the row layout, and renderData fills in the icon, name
 * and display size and attaches click listeners. The download button needs mounted external
 * storage and sends the attachment to FileExplorerActivity in "save" mode. Preview opens a cached
 * copy from the app directory or starts MailAttachDownloadActivity in "open" mode. Both activities
 * are started for a result on MailPreviewActivity.
 */
package com.elvania.crm.adapter.mail;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.activity.mail.MailAttachDownloadActivity;
import com.elvania.crm.activity.mail.MailPreviewActivity;
import com.elvania.crm.adapter.DataAdapter;
import com.elvania.crm.adapter.DataViewHolder;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.util.List;

public class MailAttachmentAdapter extends DataAdapter<MailAttachment> {
    private MailPreviewActivity activity;

    public MailAttachmentAdapter(List<MailAttachment> data, MailPreviewActivity activity) {
        super(activity, data);
        this.activity = activity;
    }

    @Override
    public int[] getFindViewByIDs() {
        // Lists the same five ids that renderData later fetches through holder.getView.
        return new int[]{ R.id.attach_image, R.id.mp_annex_name, R.id.mp_annex_size, R.id.attach_download,
                          R.id.attach_preview };
    }

    @Override
    public View getLayout(int position, DataViewHolder holder) {
        return getResourceView(R.layout.mail_attachment_item);
    }

    @Override
    public void renderData(int position, DataViewHolder holder, View view) {
        MailAttachment attachment = getItemT(position);
        // A null item leaves the row's views unchanged.
        if(attachment != null) {
            int imageResId = FileUtils.getIconResId(attachment.getFileName());
            holder.getView(ImageView.class, R.id.attach_image).setImageResource(imageResId);
            holder.getView(TextView.class, R.id.mp_annex_name).setText(attachment.getFileName());
            holder.getView(TextView.class, R.id.mp_annex_size).setText(attachment.getDisplaySize());
            // Each bind attaches fresh listeners holding this row's attachment; onClick branches
            // on the clicked view's id.
            holder.getView(TextView.class, R.id.attach_download).setOnClickListener(new MyClickListener(attachment));
            holder.getView(TextView.class, R.id.attach_preview).setOnClickListener(new MyClickListener(attachment));
        }
    }

    /**
     * 点击事件处理
     */
    class MyClickListener implements View.OnClickListener {
        private MailAttachment attachment;

        public MyClickListener(MailAttachment attachment) {
            this.attachment = attachment;
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            // 下载
                case R.id.attach_download:
                    String state = Environment.getExternalStorageState();
                    // Saving needs external storage, so anything other than MEDIA_MOUNTED only
                    // shows a toast.
                    if(state.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(activity, FileExplorerActivity.class);
                        intent.putExtra("attachment", attachment);
                        intent.putExtra("operation", "save");
                        // Passes the string resource id itself as an int, not the resolved text.
                        intent.putExtra("action", R.string.act_mail_download_email_attachment);
                        intent.putExtra("isEmailModule", true);
                        // The result returns to MailPreviewActivity under the ACTION_ATTACH_DOWN
                        // request code.
                        activity.startActivityForResult(intent, MailConstant.ACTION_ATTACH_DOWN);
                    } else {
                        Utils.showToast(R.string.setting_sdcard_unusable);
                    }
                    break;
                // 点击预览
                case R.id.attach_preview:
                    // The cached file name is built from both file name and sourceId, the same
                    // lookup the upload adapter uses before it downloads.
                    File file = FileUtils.getFileInAppDir(FileUtils.getSaveFileName(attachment.getFileName(), attachment.getSourceId()));
                    if(file != null) {
                        FileUtils.openFile(file, activity);
                    } else {
                        Intent downloadIntent = new Intent(activity, MailAttachDownloadActivity.class);
                        downloadIntent.putExtra("attachment", attachment);
                        downloadIntent.putExtra("operation", "open");
                        downloadIntent.putExtra("action", R.string.act_mail_download_email_attachment);
                        downloadIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Request code 0, as in the upload adapter's open path, separates this
                        // download-and-open flow from the save flow's ACTION_ATTACH_DOWN.
                        activity.startActivityForResult(downloadIntent, 0);
                    }
                    break;
            }
        }
    }
}

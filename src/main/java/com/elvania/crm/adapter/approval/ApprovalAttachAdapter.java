/*
 * Backs a list of attachment files for display: each row shows an icon picked from the file name,
 * the name, the file size and a remove button. The caller's list is kept by reference, not copied.
 * addFile and each row's remove listener change that same list and then call notifyDataSetChanged
 * so the list view redraws. getItems hands the live list back out.
 */
package com.elvania.crm.adapter.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.NumberUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApprovalAttachAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Shared with the caller. getCount and getItem treat a null list as empty or as having no
     * item.
     */
    private ArrayList<File> fileList;

    private Logger logger = LoggerFactory.getLogger(ApprovalAttachAdapter.class);

    public ApprovalAttachAdapter(Context mContext, ArrayList<File> fileList) {
        this.mContext = mContext;
        this.fileList = fileList;
    }

    public ArrayList<File> getItems() {
        return fileList;
    }

    /**
     * Ignores null and any file already present, compared with File.equals, so the same path never
     * appears twice. Only a real addition triggers a redraw.
     */
    public void addFile(File file) {
        if (file != null && !fileList.contains(file)) {
            fileList.add(file);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return fileList == null ? 0 : fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList == null ? null : fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the list view offers no recycled view. Recycled rows carry
        // their ViewHolder in the tag, so the findViewById lookups run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.task_attachment_file, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Any failure while filling the row, such as a null item, is only logged. A recycled row
        // then keeps whatever it showed before.
        try {
            File file = (File)getItem(position);

            String fileName = file.getName();
            String fileExt = FileUtils.getExtension(file);
            Long fileLength = file.length();

            if (fileName == null) {
                fileName = "";
            }

            if (StringUtils.hasLength(fileExt)) {
                fileName.concat(".").concat(fileExt);
            }

            // The icon is chosen from the name string alone.
            int iconResId = FileUtils.getIconResId(fileName);

            holder.fileIcon.setImageResource(iconResId);
            holder.fileName.setText(fileName);
            holder.fileLength.setText(NumberUtils.displayFileSize(fileLength, 2));
            // A fresh listener on every bind ties the button to this row's current file, so a
            // recycled row never removes the file it showed earlier.
            holder.ivRemove.setOnClickListener(new OnRemoveClickListener(file));

        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView fileIcon;
        private TextView fileName;
        private TextView fileLength;
        private ImageView ivRemove;

        public ViewHolder(View convertView) {
            fileIcon = (ImageView)convertView.findViewById(R.id.iv_file_icon);
            fileName = (TextView)convertView.findViewById(R.id.tv_file_name);
            fileLength = (TextView)convertView.findViewById(R.id.tv_file_length);
            ivRemove = (ImageView)convertView.findViewById(R.id.iv_remove);
        }
    }

    class OnRemoveClickListener implements View.OnClickListener {
        private File item;

        public OnRemoveClickListener(File item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Removes by equality rather than by position, so the right entry is found even after
            // earlier removals have shifted positions.
            fileList.remove(item);
            notifyDataSetChanged();
        }

    }
}

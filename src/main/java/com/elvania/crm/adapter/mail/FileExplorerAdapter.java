/*
 * Lists a directory's entries in a list view, with one extra "back" row at position 0 that shows
 * the backToWhere label instead of a file. Every other position is shifted by one, so getCount,
 * getItem and getView all map position n to currentFiles[n - 1]. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag. Because of that reuse, it resets the visibility of
 * each toggled view on every bind. Files show a type icon plus size and modification time, and
 * directories show a folder icon and an arrow.
 */
package com.elvania.crm.adapter.mail;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.NumberUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FileExplorerAdapter extends BaseAdapter {
    /**
     * May be null, in which case the list holds only the back row.
     */
    private File[] currentFiles;

    private String backToWhere;

    /**
     * Formats each entry's lastModified value with a 24-hour clock and seconds; one formatter is
     * reused for every row.
     */
    private SimpleDateFormat dateFormat;

    public FileExplorerAdapter(File[] files, String backToWhere) {
        this.currentFiles = files;
        this.backToWhere = backToWhere;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public int getCount() {
        // 在展示列表的最上面添加了一个返回，用于返回上一级文件夹
        if(currentFiles == null) {
            // Even with no file array, the back row is still offered so the user can leave this
            // level.
            return 1;
        } else {
            return currentFiles.length + 1;
        }

    }

    @Override
    public Object getItem(int position) {
        if(position == 0) {
            // The back row has no backing file, so callers get null here.
            return null;
        }
        // Skips the back row, so position 3 reads currentFiles[2].
        return currentFiles[position - 1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = MainApplication.getInstance().getInflater().inflate(R.layout.mail_file_explorer_item, null);
            viewHolder = new ViewHolder();
            viewHolder.file_icon = (ImageView)convertView.findViewById(R.id.file_icon);
            viewHolder.file_name = (TextView)convertView.findViewById(R.id.file_name);
            viewHolder.file_time = (TextView)convertView.findViewById(R.id.file_time);
            viewHolder.file_arrow = (ImageView)convertView.findViewById(R.id.tv_arrow);
            viewHolder.file_back = (TextView)convertView.findViewById(R.id.file_back);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Hidden first and re-shown only for directories, because a recycled row may still show
        // the arrow from a directory bound earlier.
        viewHolder.file_arrow.setVisibility(View.GONE);
        if(position == 0) {
            viewHolder.file_icon.setImageResource(R.mipmap.icon_menu_back);
            viewHolder.file_back.setVisibility(View.VISIBLE);
            viewHolder.file_name.setVisibility(View.GONE);
            viewHolder.file_time.setVisibility(View.GONE);
            viewHolder.file_back.setText(backToWhere);
        } else {
            viewHolder.file_back.setVisibility(View.GONE);
            viewHolder.file_name.setVisibility(View.VISIBLE);
            viewHolder.file_time.setVisibility(View.VISIBLE);

            StringBuilder fileSizeStr = new StringBuilder();
            File file = currentFiles[position - 1];
            // For a regular file the time line becomes size, a comma, then the date; directories
            // get the date alone.
            if(!file.isDirectory()) {// 文件
                int resId = FileUtils.getIconResId(file.getName());
                viewHolder.file_icon.setImageResource(resId);
                fileSizeStr.append(NumberUtils.displayFileSize(file.length(), null));
                // The separating comma is added only for non-empty files.
                if(file.length() > 0) {
                    fileSizeStr.append(",");
                }
            } else { // 目录
                viewHolder.file_icon.setImageResource(R.mipmap.icon_folder);
                viewHolder.file_arrow.setVisibility(View.VISIBLE);
            }
            viewHolder.file_name.setText(file.getName());
            long time = file.lastModified();

            fileSizeStr.append(dateFormat.format(new Date(time)));
            viewHolder.file_time.setText(fileSizeStr.toString());
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView file_icon;
        public TextView file_name;
        public TextView file_time;
        public ImageView file_arrow;
        public TextView file_back;
    }
}

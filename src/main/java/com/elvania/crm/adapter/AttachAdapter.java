/*
 * Binds a list of mail attachments to rows that show a thumbnail or type icon, the file name, the
 * formatted size and a remove button. getView chooses the picture once per item and row.
 * Attachments with a source id load from the remote image URL, other image files load from the
 * local path and are turned by their EXIF angle, and the rest get an icon from the file name. Each
 * remove button carries its row position in its tag, and one shared listener passes that position
 * to the IRemoveAttach callback, which does the actual removal.
 */
package com.elvania.crm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elvania.crm.IRemoveAttach;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.NumberUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 附件适配器
 */
public class AttachAdapter extends BaseAdapter {

    private Context activity;

    private List<MailAttachment> items;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    /**
     * Receives the position of the attachment whose remove button was tapped.
     */
    IRemoveAttach removeAtthach;
    /**
     * Format pattern for remote thumbnails; getView formats a source id into it.
     */
    private String imageUrl;

    public AttachAdapter(Context activity, IRemoveAttach removeAtthach, List<MailAttachment> items) {
        this.activity = activity;
        this.removeAtthach = removeAtthach;
        this.items = items;
        imageUrl = Config.getAction(R.string.request_image_url);

        imageLoader = ImageLoader.getInstance();

        // Remote thumbnails use these options: a small loading spinner, the image-file icon when
        // the URI is empty or the load fails, memory and disk caching, and RGB_565 with integer
        // subsampling to keep decoded bitmaps small. The local-file load below passes a listener
        // instead of these options, so it runs with the loader's default options.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.s_icon_loading_mini)
                .showImageForEmptyUri(R.mipmap.icon_file_image).showImageOnFail(R.mipmap.icon_file_image).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // Created once and shared by every row; it relies on the position tag that getView sets.
        mAttachOnClickListener = new AttachOnClickListener();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public MailAttachment getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
     */
    public void setItems(List<MailAttachment> items) {
        this.items = items;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // Inflated without a parent, so layout attributes on the item's root are not applied.
            view = LayoutInflater.from(activity).inflate(R.layout.dynamic_attachment_item, null);
            holder = new ViewHolder();
            holder.imageLayout = (FrameLayout) view.findViewById(R.id.attach_image_container);
            holder.attachImage = (ImageView) view.findViewById(R.id.attach_image);
            holder.attachImageAdd = view.findViewById(R.id.attach_image_add);
            holder.fileName = (TextView) view.findViewById(R.id.file_name);
            holder.fileSize = (TextView) view.findViewById(R.id.file_size);
            holder.remove = view.findViewById(R.id.btn_remove);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MailAttachment item = items.get(position);

        final String attExtension = item.getAttExtension();
        // The icon or thumbnail is chosen the first time an item is bound, or when this row view
        // last showed another item. Other binds leave the ImageView as it was.
        if (!item.getHasLoaded() || holder.boundItem != item) {
            // An empty extension gives the generic file icon. Otherwise the lowercased extension
            // is looked for in the text of the fileEndingImage array as Arrays.toString joins it,
            // e.g. "[jpg, png]", so the test is a substring match on that text.
            if (TextUtils.isEmpty(attExtension)) {
                System.out.println("position" + position + "filetype" + "为空");
                holder.attachImage.setImageResource(R.mipmap.icon_file_others);
            } else if (Arrays.toString(activity.getResources().getStringArray(R.array.fileEndingImage))
                    .contains(attExtension.toLowerCase(Locale.getDefault()))) {
                System.out.println("position" + position + "是图片" + "filetype" + attExtension + "===" + item.getFilePath());
                // Attachments with a source id load from the server through the formatted URL; the
                // others are read from the local file path.
                if (item.getSourceId() != null) {
                    String url = String.format(imageUrl, item.getSourceId());
                    imageLoader.displayImage(url, holder.attachImage, options);
                } else {
                    // A final copy, so the anonymous listener can reach this row's views.
                    final ViewHolder myHolder = holder;
                    imageLoader.displayImage("file://" + item.getFilePath(), holder.attachImage, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                            try {
                                // Runs only when a bitmap arrived for a URI that contains this
                                // item's path. The bitmap is turned by the angle read from the
                                // file's EXIF data and replaces what the loader displayed. An
                                // exception while reading or turning leaves the loader's image in
                                // place.
                                if (null != arg2 && arg0.contains(item.getFilePath())) {
                                    Bitmap bitmap = ImageUtil.rotaingImageView(ImageUtil.readPictureDegree(item.getFilePath()), arg2);
                                    myHolder.attachImage.setImageBitmap(bitmap);
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }
                    });
                }
            } else {
                System.out.println("position" + position + "不是图片" + "filetype" + attExtension + "===" + item.getFilePath());
                // Non-image attachments get an icon chosen from the file name, not from
                // attExtension.
                int iconId = FileUtils.getIconResId(item.getFileName());
                holder.attachImage.setImageResource(iconId);
            }
            // hasLoaded lives on the item and boundItem lives on the row; together they let a
            // rebind of the same item into the same row skip the image reload.
            item.setHasLoaded(true);
            holder.boundItem = item;
        }

        holder.fileName.setText(item.getFileName());
        holder.fileSize.setText(NumberUtils.displayFileSize(item.getFileSize(), null));
        // The tag holds the position from this bind, and AttachOnClickListener reads it back. The
        // list must therefore be redrawn after a removal so the tags match the data again.
        holder.remove.setTag(position);

        holder.remove.setOnClickListener(mAttachOnClickListener);
        view.setOnClickListener(null);
        return view;
    }

    class AttachOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any view other than the remove button is ignored.
            if (v.getId() == R.id.btn_remove) {
                int position = (Integer) v.getTag();
                removeAtthach.removeAttach(position);
            }
        }
    }

    private AttachOnClickListener mAttachOnClickListener;

    class ViewHolder {

        View attachImageAdd;

        TextView fileName;

        TextView fileSize;

        FrameLayout imageLayout;

        ImageView attachImage;

        View remove;

        /**
         * The item last drawn into this row, compared by reference to decide whether the picture
         * must be chosen again.
         */
        MailAttachment boundItem;
    }
}

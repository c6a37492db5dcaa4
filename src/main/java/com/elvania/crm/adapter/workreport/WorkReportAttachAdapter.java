/*
 * Lists report attachments as rows with a thumbnail or file-type icon, the name, the size and a
 * remove button. An image with a server source id loads from a formatted URL through the shared
 * image loader with memory and disk caching. A local image is decoded from its file path with a
 * sample factor chosen from its file size, then rotated by the picture's stored degree. Removal,
 * from the button or when a local image fails to decode, is passed to the IRemoveAttach callback
 * by index; no code here changes the list itself.
 */
package com.elvania.crm.adapter.workreport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.elvania.crm.IRemoveAttach;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.NumberUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WorkReportAttachAdapter extends BaseAdapter {

	private Context activity;
	private List<WorkReportAttachment> items;
	private String imageUrl;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	IRemoveAttach removeAtthach;

	public WorkReportAttachAdapter(Context activity, IRemoveAttach removeAtthach, List<WorkReportAttachment> items) {
		this.activity = activity;
		this.removeAtthach = removeAtthach;
		this.items = items;
		// A format pattern that getView fills with the attachment's source id.
		this.imageUrl = Config.getAction(R.string.request_image_url);

		imageLoader = ImageLoader.getInstance();
		// Shows a loading placeholder, and the file-image icon for an empty or failed URL; RGB_565
		// and in-sample scaling keep the decoded bitmaps small.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.s_icon_loading_mini)
				.showImageForEmptyUri(R.mipmap.icon_file_image).showImageOnFail(R.mipmap.icon_file_image)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		// One listener serves every row and tells rows apart by the position tag set in getView.
		mAttachOnClickListener = new AttachOnClickListener();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0.
		return items == null || items.size() == 0 ? 0 : items.size();
	}

	@Override
	public WorkReportAttachment getItem(int position) {
		return items.get(position);
	}

	public void setItems(List<WorkReportAttachment> items) {
		this.items = items;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// New rows are inflated once and their views cached in a tagged ViewHolder; recycled rows
		// reuse it.
		if (convertView == null) {
			convertView = MainApplication.getInstance().getInflater().inflate(R.layout.dynamic_attachment_item, null);
			holder = new ViewHolder();
			holder.imageLayout = (FrameLayout) convertView.findViewById(R.id.attach_image_container);
			holder.attachImage = (ImageView) convertView.findViewById(R.id.attach_image);
			holder.attachImageAdd = (ImageView) convertView.findViewById(R.id.attach_image_add);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);

			holder.remove = convertView.findViewById(R.id.btn_remove);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position > items.size()) {
			return null;
		}
		// Every visibility is set again because a recycled row may come with any earlier state;
		// the add image is always hidden in this adapter.
		holder.remove.setVisibility(View.VISIBLE);
		holder.fileName.setVisibility(View.VISIBLE);
		holder.fileSize.setVisibility(View.VISIBLE);
		holder.attachImageAdd.setVisibility(View.GONE);
		holder.attachImage.setVisibility(View.VISIBLE);
		WorkReportAttachment attachment = items.get(position);

		String fileExt;
		if (attachment.getFileExt() != null) {
			fileExt = attachment.getFileExt();
		} else {
			// With no stored extension, the text after the last '.' in the path is used; a path
			// with no dot gives the whole path.
			fileExt = attachment.getFilePath().substring(attachment.getFilePath().lastIndexOf(".") + 1, attachment
					.getFilePath().length());
		}

		// The image-extension array is joined into its bracketed text and searched for the
		// lowercased extension as a substring; for example, "[jpg, png]" contains "png".
		if (Arrays.toString(activity.getResources().getStringArray(R.array.fileEndingImage)).contains(
				fileExt.toLowerCase(Locale.getDefault()))) {

			if (attachment.getSourceId() != null) {
				String url = String.format(imageUrl, attachment.getSourceId());
				imageLoader.displayImage(url, holder.attachImage, options);
			} else {
				// Sample factor by file size: over 1 MiB 16, over 100 KiB 8, over 10 KiB 4, over 1
				// KiB 2, otherwise 1. A 200,000-byte file decodes at 1/8 of its width and height.
				BitmapFactory.Options op = new BitmapFactory.Options();

				long filesize = attachment.getFilesize();
				if (filesize > 1048576L) {
					op.inSampleSize = 16;
				} else if (filesize > 102400L) {
					op.inSampleSize = 8;
				} else if (filesize > 10240L) {
					op.inSampleSize = 4;
				} else if (filesize > 1024L) {
					op.inSampleSize = 2;
				} else {
					op.inSampleSize = 1;
				}

				Bitmap temp = null;
				// decoding may run out of memory
				try {
					temp = BitmapFactory.decodeFile(attachment.getFilePath(), op);
				} catch (Exception e) {
				} catch (Error e) {
				}
				// An undecodable file is removed 100 ms later through a Handler on the current
				// thread, after this getView returns. Its index is looked up again at that time
				// because the list may have changed, and nothing happens if it is gone.
				if (temp == null) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							int index = items.indexOf(attachment);
							if (index >= 0) {
								removeAtthach.removeAttach(index);
							}
						}
					}, 100);
					return convertView;
				}
				// If the rotation throws, the unrotated bitmap is shown.
				int rotate = ImageUtil.readPictureDegree(attachment.getFilePath());
				try {
					temp = ImageUtil.rotaingImageView(rotate, temp);
				} catch (Exception e) {
				}
				holder.attachImage.setImageBitmap(temp);
			}

		} else {
			// A file that is not an image gets an icon chosen from its name.
			int icon = FileUtils.getIconResId(attachment.getName());
			holder.attachImage.setImageResource(icon);
		}
		holder.fileName.setText(attachment.getName());
		holder.fileSize.setText(NumberUtils.displayFileSize(attachment.getFilesize(), null));

		// The listener reads this position back to know which attachment to remove.
		holder.remove.setTag(position);
		holder.remove.setOnClickListener(mAttachOnClickListener);
		// Clears any click listener left on a recycled row.
		convertView.setOnClickListener(null);

		return convertView;
	}

	class ViewHolder {
		FrameLayout imageLayout;
		ImageView attachImage;
		View attachImageAdd;
		TextView fileName;
		TextView fileSize;

		View remove;
	}

	private WorkReportAttachAdapter.AttachOnClickListener mAttachOnClickListener;

	class AttachOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int vId = v.getId();

			if (vId == R.id.btn_remove) {
				int position = (int) v.getTag();
				removeAtthach.removeAttach(position);
			}
		}
	}
}

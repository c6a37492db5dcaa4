/*
 * Backs an adapter view with square thumbnails for a list of content files, choosing between a
 * local bitmap read and the shared image loader by send status. getView works out a thumbnail URL
 * and a full URL for each file, falling back to the file URL when either is missing, and sizes the
 * cell from isComment. Tapping a thumbnail loaded through the image loader builds deduplicated
 * full and thumbnail URL lists from the whole file list and opens ImagePagerViewActivity at the
 * tapped image. The send status and the file list are replaced together through setItems.
 */
package com.elvania.crm.adapter.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.elvania.crm.activity.im.ImagePagerViewActivity;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicImageAdapter extends BaseAdapter{
	
	/**
	 * The activity is needed both to inflate cells and to start the pager with a custom
	 * transition.
	 */
	private FragmentActivity context;
	
	/**
	 * Values 1 and 2 make every cell read a local bitmap with no click handler; any other value
	 * goes through the image loader.
	 */
	private int isSendFail;
	
	private boolean isComment = false;
	
	/**
	 * The constructor and setItems copy the caller's entries into this list, so later changes to
	 * the caller's list are not seen here.
	 */
	private List<ContentFile> imageFileList = new ArrayList<ContentFile>();
	
	private ImageLoader imageLoader;
	
	private DisplayImageOptions options;
	
	/**
	 * Recomputed on every getView from isComment, so this initial value only matters before the
	 * first cell is bound.
	 */
	int imageWidth = DisplayUtil.dip2px(90f);
	
	public DynamicImageAdapter(FragmentActivity context, int isSendFail, List<ContentFile> imageFileList, boolean isComment){
		this.context = context;
		this.isSendFail = isSendFail;
		this.isComment = isComment;
		this.imageFileList.clear();
		if (imageFileList != null) {
			this.imageFileList.addAll(imageFileList);
		}
		
		imageLoader = ImageLoader.getInstance();
		// The same placeholder is used while loading, for an empty URI and on failure; RGB_565 and
		// in-sample scaling lower decode memory, and both memory and disk caching are on.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.photo_album_child_null)
				.showImageForEmptyUri(R.mipmap.photo_album_child_null).showImageOnFail(R.mipmap.photo_album_child_null)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}
	
	@Override
	public int getCount() {
		return imageFileList.size();
	}

	@Override
	public ContentFile getItem(int position) {
		return imageFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must do so for the view to redraw with the
	 * new items.
	 */
	public void setItems(int isSendFail, List<ContentFile> imageFileList) {
		this.isSendFail = isSendFail;
		this.imageFileList.clear();
		if (imageFileList != null) {
			this.imageFileList.addAll(imageFileList);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.dynamic_image_item, null);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The cell edge is 87 dp inside comments and 90 dp otherwise.
		if (isComment) {
			imageWidth = DisplayUtil.dip2px(87f);
		} else {
			imageWidth = DisplayUtil.dip2px(90f);
		}
		// The cast requires the image view's parent in dynamic_image_item to be a LinearLayout;
		// any other parent throws ClassCastException here.
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.mImageView.getLayoutParams();
		// Width and height share one value, so each cell is square, e.g. 90 dp by 90 dp outside
		// comments.
		params.width = params.height = imageWidth;
		holder.mImageView.setLayoutParams(params);
		ContentFile contentFile = imageFileList.get(position);
		if (contentFile != null) {
			String url = contentFile.getImageUrl();
			String smallUrl = contentFile.getSmallImgUrl();
			// Example: a file with no image URL and no small URL but with a file URL uses the file
			// URL for both the full and the thumbnail image.
			if (url == null){
				url = contentFile.getFileUrl();
			}
			if(smallUrl == null){
				smallUrl = contentFile.getFileUrl();
			}
			// Images that are still sending or failed to send are read from local storage
			if(isSendFail == 1 || isSendFail == 2){
				// Reads the thumbnail path scaled to the cell edge; the listener is cleared
				// because a recycled view may still carry one from a loaded cell.
				holder.mImageView.setImageBitmap(ImageUtil.readBitmap(smallUrl, imageWidth, imageWidth));
				holder.mImageView.setOnClickListener(null);
			}else{
		        imageLoader.displayImage(smallUrl, holder.mImageView, options);
				// Each bind creates a new listener over the adapter's whole list, so the pager can
				// page through all images and not only the tapped one.
				holder.mImageView.setOnClickListener(new ImageViewOnclickListener(imageFileList, url));
			}
		}
		return convertView;
	}

	class ViewHolder{
		ImageView mImageView;
	}
	
	private final class ImageViewOnclickListener implements View.OnClickListener {
		
		/**
		 * Filled on each click; the contains checks keep repeated clicks from adding the same URL
		 * twice.
		 */
		private List<String> smallImgUrls = new ArrayList<String>();
		
		private List<String> imageUrls = new ArrayList<String>();
		
		private String imageUrl;
		
		List<ContentFile> fileList;
		
		public ImageViewOnclickListener(List<ContentFile> fileList, String imageUrl){
			if (fileList != null && !fileList.isEmpty()) {
				this.imageUrl = imageUrl;
				this.fileList = fileList;
			}
		}
		
		@Override
		public void onClick(View v) {
			// Full URLs prefer the image URL, then the file URL; thumbnail URLs prefer the small
			// URL, then the file URL. A file with none of these is skipped, so the two arrays can
			// differ in length.
			for(ContentFile cFile: fileList){
				if (cFile.getImageUrl() != null) {
					if (!imageUrls.contains(cFile.getImageUrl())) {
						imageUrls.add(cFile.getImageUrl());
					}
				}else if (cFile.getFileUrl() != null) {
					if (!imageUrls.contains(cFile.getFileUrl())) {
						imageUrls.add(cFile.getFileUrl());
					}
				}
				if (cFile.getSmallImgUrl() != null) {
					if (!smallImgUrls.contains(cFile.getSmallImgUrl())) {
						smallImgUrls.add(cFile.getSmallImgUrl());
					}
				}else if (cFile.getFileUrl() != null) {
					if (!smallImgUrls.contains(cFile.getFileUrl())) {
						smallImgUrls.add(cFile.getFileUrl());
					}
				}
			}
			// Position in the deduplicated list: files sharing a URL collapse to one entry, and
			// indexOf gives -1 when the URL is not in the list.
			int index = imageUrls.indexOf(imageUrl);
			Intent intent = new Intent(context.getApplicationContext(), ImagePagerViewActivity.class);
			intent.putExtra("image_index", index);
			if (smallImgUrls != null && smallImgUrls.size() > 0) {
				intent.putExtra("smallImgUrls",smallImgUrls.toArray(new String[]{}));
			}
			intent.putExtra("image_urls", imageUrls.toArray(new String[]{}));
			// The page indicator is shown only when there is more than one distinct full URL.
			intent.putExtra("show_indicator", imageUrls.size() > 1 ? true : false);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.scale_in, R.anim.alpha_in);
		}
	}
}

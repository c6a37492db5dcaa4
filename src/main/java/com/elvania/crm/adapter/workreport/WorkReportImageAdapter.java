/*
 * Shows a work report's image attachments as square thumbnails and opens a full-screen pager when
 * one is tapped. The adapter keeps its own copy of the attachment list, filled by the constructor
 * or setItems, and getView uses each attachment's source id as the image location. When the
 * send-fail flag is 1 or 2, the image is decoded locally through ImageUtil and taps do nothing.
 * Otherwise Universal Image Loader fetches the image, and a click listener passes every
 * attachment's source id to ImagePagerViewActivity.
 */
package com.elvania.crm.adapter.workreport;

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
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkReportImageAdapter extends BaseAdapter{

    private FragmentActivity context;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * The adapter's own copy of the attachments. The constructor and setItems clear and refill it,
     * so later changes to the caller's list do not show here. Click listeners read this same list
     * object.
     */
    private List<WorkReportAttachment> imageFileList = new ArrayList<>();
    /**
     * Values 1 and 2 select local decoding with no click handling; any other value loads through
     * the image loader.
     */
    private int isSendFail;
    private boolean isComment;

    public WorkReportImageAdapter(FragmentActivity context, int isSendFail, List<WorkReportAttachment> imageFileList, boolean isComment){
        this.context = context;
        this.isSendFail = isSendFail;
        this.isComment = isComment;
        this.imageFileList.clear();
        if (imageFileList != null){
            this.imageFileList.addAll(imageFileList);
        }
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.photo_album_child_null) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.photo_album_child_null)  //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.photo_album_child_null)  //设置图片加载/解码过程中错误时候显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount(){
        return imageFileList.size();
    }

    @Override
    public WorkReportAttachment getItem(int position){
        return imageFileList.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    /**
     * Replaces the content and the send-fail mode but does not call notifyDataSetChanged, so the
     * caller must call it to redraw.
     */
    public void setItems(int isSendFail,List<WorkReportAttachment> imageFileList){
        this.isSendFail = isSendFail;
        this.imageFileList.clear();
        if (imageFileList != null){
            this.imageFileList.addAll(imageFileList);
        }
    }

	/**
	 * Shared across rows and overwritten in every getView call before use (87 dp for comments, 90
	 * dp otherwise).
	 */
	int imageWidth = DisplayUtil.dip2px(90);
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        final WorkReportAttachment reportAttachment;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.dynamic_image_item, null);
            holder.mImageView = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (isComment){
            imageWidth = DisplayUtil.dip2px(87);
        } else {
            imageWidth = DisplayUtil.dip2px(90);
        }
        // The cast assumes the image's parent in dynamic_image_item is a LinearLayout; any other
        // parent would throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mImageView.getLayoutParams();
        layoutParams.height = imageWidth;
        layoutParams.width = imageWidth;
        holder.mImageView.setLayoutParams(layoutParams);
        reportAttachment = imageFileList.get(position);
        if (reportAttachment != null){
        	String name = reportAttachment.getSourceId();
            // The listener's key and the load location both come from the source id, so the
            // listener finds the tapped image by matching source ids.
            String url = reportAttachment.getSourceId();

            if (isSendFail != 1 && isSendFail != 2){
                imageLoader.displayImage(url, holder.mImageView, options);
                holder.mImageView.setOnClickListener(new ImageViewOnclickListener(imageFileList, name));
            } else {
                holder.mImageView.setImageBitmap(ImageUtil.readBitmap(url, imageWidth, imageWidth));
                // Clearing the listener matters because a recycled row may still carry one from an
                // earlier, loadable item.
                holder.mImageView.setOnClickListener(null);                
            }          
        }
        return convertView;
    }

    class ViewHolder{
        ImageView mImageView;
    }

    private final class ImageViewOnclickListener implements View.OnClickListener{

        private String imageUrl;
        List<WorkReportAttachment> fileList;
        private List<String> smallImgUrls = new ArrayList<>();
        private List<String> imageUrls = new ArrayList<>();

        public ImageViewOnclickListener(List<WorkReportAttachment> fileList, String imageUrl){
            if (fileList == null || fileList.isEmpty()){
                return;
            }
            this.imageUrl = imageUrl;
            this.fileList = fileList;
        }

        @Override
        public void onClick(View view){
            // Builds the URL lists in attachment order, skipping null and repeated ids. Example:
            // ids a, b, a, c with c tapped give imageUrls a, b, c and index 2.
            for (WorkReportAttachment file : fileList){
                String fileUrl = file.getSourceId();
                if (fileUrl != null && !imageUrls.contains(file.getSourceId())){
                    imageUrls.add(file.getSourceId());
                }

                String smallUrl = file.getSourceId();
                if (smallUrl != null && !smallImgUrls.contains(file.getSourceId())){
                    smallImgUrls.add(smallUrl);
                }
            }
            int index = imageUrls.indexOf(imageUrl);
            Intent intent = new Intent(context.getApplicationContext(), ImagePagerViewActivity.class);
            intent.putExtra("image_index", index);
            if (smallImgUrls != null && smallImgUrls.size() > 0){
                intent.putExtra("smallImgUrls", smallImgUrls.toArray(new String[]{}));
            }
            intent.putExtra("image_urls", imageUrls.toArray(new String[]{}));
            // The pager indicator appears only when there is more than one distinct image.
            intent.putExtra("show_indicator", imageUrls.size() > 1 ? true : false);
            context.startActivity(intent);
            // Called right after startActivity so the scale-in and fade-in animations apply to
            // this transition.
            context.overridePendingTransition(R.anim.scale_in, R.anim.alpha_in);
        }
    }
}

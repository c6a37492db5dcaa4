/*
 * Lists photo albums. Each row shows the album's last image as its cover, the folder name, and the
 * image count followed by a counter word. Covers load through the shared ImageLoader with memory
 * and disk caching off. clearImageCache removes each album's cover path from ImageLoader's memory
 * cache.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.elvania.crm.data.model.PhotoGroup;

import java.util.List;

public class PhotoGroupAdapter extends BaseAdapter {

    private Context context;

    private List<PhotoGroup> photoGroup;

    public PhotoGroupAdapter(Context context, List<PhotoGroup> photoGroup) {
        this.context = context;
        this.photoGroup = photoGroup;
    }

    @Override
    public int getCount() {
        return photoGroup != null ? photoGroup.size() : 0;
    }

    @Override
    public PhotoGroup getItem(int position) {
        return photoGroup.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled, and each new row keeps its views in a ViewHolder stored as its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.photo_album_group_item, null);
            holder = new ViewHolder();
            holder.ivFirstImage = (ImageView)convertView.findViewById(R.id.iv_first_image);
            holder.tvFolderName = (TextView)convertView.findViewById(R.id.tv_folder_name);
            holder.tvCount = (TextView)convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        PhotoGroup photoGroup = getItem(position);

        // The options are built again on every call; IN_SAMPLE_INT decodes the cover with an
        // integer subsampling factor and RGB_565 pixels, which keeps bitmaps small.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
            .considerExifParams(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.mipmap.photo_album_child_null)
            .showImageForEmptyUri(R.mipmap.photo_album_child_null)
            .showImageOnFail(R.mipmap.photo_album_child_null);
        ImageLoader.getInstance()
            .displayImage(photoGroup.getLastImagePath(), holder.ivFirstImage, builder.build());
        holder.tvFolderName.setText(photoGroup.getFolderName());
        // For example, an album with 12 images shows "12 张".
        holder.tvCount.setText(photoGroup.getImageCounts() + " 张");
        return convertView;
    }

    public void clearImageCache() {
        if (photoGroup != null) {
            // Loops over every album and evicts its cover path from the memory cache; an album
            // with a null cover path is skipped.
            for (PhotoGroup photoGroup : photoGroup) {
                String lastImagePath = photoGroup.getLastImagePath();
                if (lastImagePath != null) {
                    MemoryCacheUtils.removeFromCache(lastImagePath,
                        ImageLoader.getInstance().getMemoryCache());
                }
            }
        }
    }

    class ViewHolder {

        private ImageView ivFirstImage;

        private TextView tvFolderName;

        private TextView tvCount;
    }
}

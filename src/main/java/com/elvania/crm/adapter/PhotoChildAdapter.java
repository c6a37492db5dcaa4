/*
 * Grid adapter for picking photos. Position 0 is always a camera cell. Every other position shows
 * the image URL at that index, with a check box and a shade that reflect whether the URL is in
 * selectedUrls. Images load through the shared ImageLoader with memory and disk caching off. When
 * a photo finishes loading, its rotation is read from the file, the bitmap is rotated if needed,
 * and a 500 ms fade-in runs. getSelectedUrls returns this adapter's own list object, not a copy.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoChildAdapter extends BaseAdapter {

    private List<String> urls;

    private LayoutInflater mInflater;

    /**
     * Options for photo cells: EXACTLY scaling, RGB_565 bitmaps, and one placeholder used while
     * loading, for an empty URI and on failure.
     */
    private DisplayImageOptions.Builder builder;

    /**
     * Options for the camera cell, which fall back to the camera icon for an empty URI or a failed
     * load.
     */
    private DisplayImageOptions.Builder cameraBuilder;

    /**
     * Selection is matched by URL string, so equal URLs share one selected state.
     */
    private ArrayList<String> selectedUrls;

    private int columnWith;

    private String currentGroup;

    public PhotoChildAdapter(Context context, List<String> urls) {
        selectedUrls = new ArrayList<String>();
        this.urls = urls;
        this.mInflater = LayoutInflater.from(context);
        // A third of the window width; for example, a 1080 px wide window gives 360.
        this.columnWith = DisplayUtil.getWindowWidth() / 3;
        builder = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .considerExifParams(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.mipmap.photo_album_child_null)
            .showImageForEmptyUri(R.mipmap.photo_album_child_null)
            .showImageOnFail(R.mipmap.photo_album_child_null);

        cameraBuilder = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
            .considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.mipmap.icon_camera).showImageOnFail(R.mipmap.icon_camera);
    }

    public String getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(String currentGroup) {
        this.currentGroup = currentGroup;
    }

    /**
     * Only swaps the list reference; it does not call notifyDataSetChanged.
     */
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public ArrayList<String> getSelectedUrls() {
        return selectedUrls;
    }

    @Override
    public int getCount() {
        return urls != null ? urls.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // View recycling: a new row stores its ViewHolder as the tag, and a recycled row reads it
        // back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.photo_album_child_item, null);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // the first cell is the camera entry
        if (position == 0) {
            // The camera cell hides the check box and centres the icon, so whatever urls holds at
            // index 0 is not shown.
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.mImageView.setImageBitmap(ImageUtil.readBitmap(R.mipmap.icon_camera));
            ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.icon_camera,
                holder.mImageView, cameraBuilder.build());
        } else {

            // These settings are applied again every time because a recycled view may last have
            // been the camera cell.
            holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.mCheckBox.setVisibility(View.VISIBLE);
            final String url = getItem(position);

            if (url != null) {
                holder.mCheckBox.setTag(url);
                final boolean isSelected = selectedUrls.contains(url);
                holder.mCheckBox.setChecked(isSelected);
                // The shade appears only for selected photos and follows the check state.
                holder.mshare.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                try {
                    ImageLoader.getInstance().displayImage(url, holder.mImageView, builder.build(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                String strUrl = url.replace("file://", "");
                                int degree = ImageUtil.readPictureDegree(strUrl);
                                // Only a positive degree replaces the bitmap with a rotated copy;
                                // otherwise the loaded bitmap stays as displayed.
                                if (degree > 0) {
                                    Bitmap bitmap = ImageUtil.rotaingImageView(degree, loadedImage);
                                    ((ImageView)view).setImageBitmap(bitmap);
                                }

                                // The fade-in runs for every loaded photo, rotated or not.
                                FadeInBitmapDisplayer.animate(view, 500);
                            }
                        });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return convertView;
    }

    class ViewHolder {

        private ImageView mImageView;

        private CheckBox mCheckBox;

        private View mshare;

        public ViewHolder(View view) {
            mImageView = (ImageView)view.findViewById(R.id.child_image);
            mCheckBox = (CheckBox)view.findViewById(R.id.child_checkbox);
            mshare = view.findViewById(R.id.shade);
        }
    }
}

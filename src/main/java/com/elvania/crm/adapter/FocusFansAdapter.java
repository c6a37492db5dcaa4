/*
 * Lists users with avatar, name and follow state. Each row's avatar is reset to the default icon
 * and tagged with the user id before the avatar is fetched asynchronously. The load callback
 * compares that tag with its own user id, so a recycled row never shows another user's picture.
 * The follow button image reflects isSelfAttention.
 */
package com.elvania.crm.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.FocusFans;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.widget.RoundCircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FocusFansAdapter extends DataAdapter<FocusFans> {
    private Activity activity;

    public FocusFansAdapter(Activity activity, List<FocusFans> data) {
        super(activity, data);
        this.activity = activity;
    }

    @Override
    public int[] getFindViewByIDs() {
        // Ids the holder caches, matching every view renderData fetches.
        return new int[]{R.id.focus_fans_iamgeview, R.id.focus_fans_name, R.id.focus_fans_dept,
                R.id.focus_fans_position, R.id.btn_focus, R.id.btn_msg};
    }

    @Override
    public View getLayout(int position, DataViewHolder viewHolder) {
        return getResourceView(R.layout.focus_fans_item);
    }

    @Override
    public void renderData(int pos, DataViewHolder holder, View v) {
        final RoundCircleImageView roundCircleImageView = holder.getView(RoundCircleImageView.class, R.id.focus_fans_iamgeview);
        TextView focusFansName = holder.getView(TextView.class, R.id.focus_fans_name);
        TextView focusFansDept = holder.getView(TextView.class, R.id.focus_fans_dept);
        TextView focusFansPostion = holder.getView(TextView.class, R.id.focus_fans_position);
        ImageView btnFous = holder.getView(ImageView.class, R.id.btn_focus);
        ImageView btnmsg = holder.getView(ImageView.class, R.id.btn_msg);

        final FocusFans focusFans = getItemT(pos);
        // Resetting to the default icon first keeps a recycled row from showing the previous
        // user's avatar while the new one loads.
        roundCircleImageView.setImageResource(R.mipmap.icon_user_default);
        // The tag is keyed by the image view's id and holds the user id, or null for a missing
        // item, so late callbacks can tell whether the view still belongs to them.
        roundCircleImageView.setTag(R.id.focus_fans_iamgeview, focusFans == null ? null : focusFans.getUserId());
        if (null != focusFans) {
            final Long userId = focusFans.getUserId();
            SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Object tag = roundCircleImageView.getTag(R.id.focus_fans_iamgeview);
                    // Drops the bitmap when the tag no longer matches: two nulls count as a match,
                    // a null id against a non-null tag does not, and otherwise Long.equals
                    // decides; e.g. a view rebound from user 7 to user 9 ignores user 7's late
                    // result.
                    if (userId == null ? tag != null : !userId.equals(tag)) {
                        return;
                    }
                    roundCircleImageView.setImageBitmap(loadedImage);
                }
            };
            // The avatar is fetched through UserIconUtil by user id, and the view is only set from
            // the callback.
            UserIconUtil.loadUserIcon(userId, imageLoadingListener);

            focusFansName.setText(focusFans.getRealName());

            if (focusFans.isSelfAttention()) {// 判断是否已经关注
                btnFous.setBackgroundResource(R.mipmap.btn_focused);
            } else {
                btnFous.setBackgroundResource(R.mipmap.btn_focus);
            }
            btnmsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Employee employee =null;
                    if (userId!=null){
                        employee= DataUtils.getEmployee(userId);
                    }
                    if (null != employee) {
                        List<Employee> employeeList = new ArrayList<>();
                        employeeList.add(employee);
                    }
                }
            });
        }
    }

}

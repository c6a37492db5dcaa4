/*
 * A swipe-row list adapter that shows CalendarType tags as a colour swatch plus a name, and
 * behaves according to one of three modes. In set mode a tap opens the tag editor, and each row's
 * action view offers edit and delete. In select mode a tap toggles a check mark and updates
 * selectedTags, a copy of the list the caller passed in. In preview mode rows only display.
 * Selection is capped at three tags unless the module is CUSTOMER or TRAIL. A confirmed delete
 * sends a server request; on success the tag is removed from every list, the list is redrawn, the
 * host activity is flagged and a local broadcast goes out.
 */
package com.elvania.crm.activity.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.BaseActivity;
import com.elvania.crm.activity.tag.TagCreateActivity;
import com.elvania.crm.activity.tag.TagManagerActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Rows always come from allTags. The tags list holds the caller's already-chosen tags, and
 * selectedTags is a separate working list built from it.
 */
public class CalendarTypeAdapter extends SwipeLayoutAdapter {

    /**
     * These mode values pick the row behaviour in setContentView. TYPE_TAG_SET also picks the
     * tag_action layout for the swipe action view; the other two modes use frame_layout.
     */
    public static final int TYPE_TAG_SET = 1;
    public static final int TYPE_TAG_SELECT = 2;
    public static final int TYPE_TAG_PREVIEW = 3;

    private FragmentActivity activity;
    private int type;
    private Common.Module module;
    private ArrayList<CalendarType> allTags;
    private ArrayList<CalendarType> tags;
    private ArrayList<CalendarType> selectedTags;

    public CalendarTypeAdapter(FragmentActivity activity, int type, Common.Module module, ArrayList<CalendarType> allTags, ArrayList<CalendarType> tags) {
        super(activity, R.layout.tag_item, type == TYPE_TAG_SET ? R.layout.tag_action : R.layout.frame_layout,
                DisplayUtil.getWindowWidth());

        this.activity = activity;
        this.type = type;
        this.module = module;
        this.allTags = allTags;
        this.tags = tags;
        // selectedTags stays null when no tags list is given. ArrayList.clone is shallow, so both
        // lists share the same tag objects, but adding or removing in one list does not change the
        // other.
        if (tags != null) {
            this.selectedTags = (ArrayList<CalendarType>) tags.clone();
        }
    }

    public void setAllTags(ArrayList<CalendarType> allTags) {
        this.allTags = allTags;
    }

    /**
     * Adds each tag in order and stops at the first one rejected. For example, in a capped module
     * with two tags already selected, passing three tags adds the first, rejects the second with a
     * toast, and never tries the third.
     */
    public void selectTag(ArrayList<CalendarType> tags) {
        if (tags == null) {
            return;
        }

        for (CalendarType tag : tags) {
            if (!selectTag(tag)) {
                return;
            }
        }
    }

    /**
     * Returns true when the tag was added. Unlike the row click listener, it does not check
     * whether the tag is already selected before adding it.
     */
    public boolean selectTag(CalendarType tag) {
        if (tag == null) {
            return false;
        }
        if (isAddLimitTagCount()) {
            selectedTags.add(tag);
            return true;
        } else {
            // In capped modules the fourth add, made when the size is already 3, shows a toast and
            // returns false.
            if (selectedTags.size() < 3) {
                selectedTags.add(tag);
                return true;
            } else {
                Utils.showToast("最多只能选择三个标签");
                return false;
            }
        }
    }

    public ArrayList<CalendarType> getSelectedTags() {
        return selectedTags;
    }

    @Override
    public int getCount() {
        // A null allTags yields an empty list. getItem expects a non-null list and an index within
        // range.
        return allTags != null ? allTags.size() : 0;
    }

    @Override
    public CalendarType getItem(int position) {
        return allTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void setContentView(View convertView, final int position, HorizontalScrollView horizontalScrollView) {
        final CalendarType item = getItem(position);

        if (item != null) {
            ImageView ivColor = (ImageView) convertView.findViewById(R.id.iv_color);
            // The colour must be exactly six characters, because "#" is prepended for
            // Color.parseColor. Anything else, such as null or "fff", is replaced with white and
            // written back into the item itself.
            if (item.getColor() == null || item.getColor().length() != 6) {
                item.setColor("ffffff");
            }
            // mutate() gives this view its own drawable state, so setting the colour does not
            // recolour other rows that share the same background resource.
            GradientDrawable shapeDrawable = (GradientDrawable) ivColor.getBackground().mutate();
            shapeDrawable.setColor(Color.parseColor("#" + item.getColor()));
            shapeDrawable.setCornerRadius(DisplayUtil.dip2px(2.0F));

            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvName.setText(item.getName());

            final ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            switch (type) {
                case TYPE_TAG_SET:
                    ivSelect.setVisibility(View.GONE);
                    convertView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            toEditTag(position);
                        }

                    });
                    break;
                case TYPE_TAG_SELECT:
                    ivSelect.setVisibility(View.VISIBLE);
                    if (selectedTags.contains(item)) {
                        ivSelect.setImageResource(R.mipmap.checked);
                    } else {
                        ivSelect.setImageResource(R.mipmap.unchecked);
                    }
                    // A new listener is attached on each bind, so a recycled convertView is tied
                    // to its current item and icon.
                    convertView.setOnClickListener(new OnSelcetListener(ivSelect, item));
                    break;
                case TYPE_TAG_PREVIEW:
                    ivSelect.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Removes the tag if it is already selected. Otherwise it adds the tag under the same cap as
     * selectTag. The icon is updated in place, with no notifyDataSetChanged.
     */
    private class OnSelcetListener implements OnClickListener {
        private ImageView ivSelect;
        private CalendarType tag;

        public OnSelcetListener(ImageView ivSelect, CalendarType tag) {
            this.ivSelect = ivSelect;
            this.tag = tag;
        }

        @Override
        public void onClick(View arg0) {
            if (selectedTags.contains(tag)) {
                selectedTags.remove(tag);
                ivSelect.setImageResource(R.mipmap.unchecked);
            } else {
                if (isAddLimitTagCount()) {
                    selectedTags.add(tag);
                    ivSelect.setImageResource(R.mipmap.checked);
                } else {
                    if (selectedTags.size() < 3) {
                        selectedTags.add(tag);
                        ivSelect.setImageResource(R.mipmap.checked);
                    } else {
                        Utils.showToast("最多只能选择三个标签");
                    }
                }
            }
        }
    }

    /**
     * Only the confirm button deletes. The item is looked up by position when confirm is clicked,
     * not when the dialog opens.
     */
    private boolean showDeleteDialog(final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessageText(activity.getString(R.string.task_tag_delete));
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(activity.getString(R.string.cancel));
        confirmDialog.setShowConfirm(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteTag(getItem(position));
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();

        return true;
    }

    @Override
    public void setActionView(View actionView, final int position, HorizontalScrollView horizontalScrollView) {
        // Returns without binding when there is no action view, or when the layout lacks the edit
        // or delete ids.
        if (actionView == null) {
            return;
        }

        View tvEdit = actionView.findViewById(R.id.tv_edit);
        View tvDelete = actionView.findViewById(R.id.tv_delete);
        if (tvEdit == null || tvDelete == null) {
            return;
        }

        tvEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toEditTag(position);
            }
        });

        tvDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDeleteDialog(position);
            }
        });
    }

    /**
     * Opens TagCreateActivity for a result with request code 1, passing the module and the row's
     * tag. The result is delivered to the hosting activity.
     */
    private void toEditTag(int position) {
        Intent intent = new Intent(activity, TagCreateActivity.class);
        intent.putExtra("requestCode", 1);
        intent.putExtra("module", module);
        intent.putExtra("tag", getItem(position));
        activity.startActivityForResult(intent, 1);
    }

    /**
     * The loading dialog shown before the request is dismissed in the success, server-failure and
     * response-error callbacks alike.
     */
    private void deleteTag(final CalendarType tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(tag.getId()));

        Utils.showDialog(activity);
        HttpRequestProxy.getInstance().request(Result.class, R.string.action_tag_delete, params, new SubRequestCallback<Result>() {

            @Override
            public void success(Result result) {
                // The tag is removed from each list separately because selectedTags is a distinct
                // list from tags. notifyDataSetChanged then redraws the rows without the deleted
                // tag.
                allTags.remove(tag);
                if (tags != null) {
                    tags.remove(tag);
                }
                if (selectedTags != null) {
                    selectedTags.remove(tag);
                }
                CalendarTypeAdapter.this.notifyDataSetChanged();
                Utils.dismissDialog();
                Utils.showToast("删除成功");

                // TagManagerActivity gets its change flag set. Any BaseActivity then sends a local
                // broadcast carrying the module and the deleted tag.
                if (activity instanceof TagManagerActivity) {
                    ((TagManagerActivity) activity).hasTagChange = true;
                }

                if (activity instanceof BaseActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("module", module);
                    bundle.putSerializable("tag", tag);
                    ((BaseActivity) activity).sendBroadcastLocal("com.action.customer_tag_delete", bundle);
                }
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }

            @Override
            public void responseError(int errorCode, String errorMsg) {
                Utils.dismissDialog();
            }
        }, new Boolean[] { false });
    }

    // Customer and trail modules have no limit on the number of selected tags
    private boolean isAddLimitTagCount() {
        // Returns true for CUSTOMER or TRAIL. Any other module, including a null one, since equals
        // returns false for null, gets the three-tag cap.
        if (Common.Module.CUSTOMER.equals(module) || Common.Module.TRAIL.equals(module)) {
            return true;
        }
        return false;
    }
}

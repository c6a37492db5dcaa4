/*
 * Lists the tags of one module and, depending on the type passed in, lets the user edit and delete
 * them, tick them for selection, or only view them. Rows come from allTags, while ticks are kept
 * in selectedTags, a separate list that starts as a shallow copy of the tags passed in, so callers
 * read the result through getSelectedTags. Deleting goes through a confirm dialog and a server
 * request, and only on success is the tag removed from all three lists and announced to the host
 * activity and by local broadcast. Modules CUSTOMER and TRAIL allow any number of selected tags;
 * others are capped at three.
 */
package com.elvania.crm.adapter.tag;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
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
import com.elvania.crm.data.model.task.Tag;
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
 * 标签管理界面的标签列表
 */
public class TagAdapter extends SwipeLayoutAdapter {
    public static final int TYPE_TAG_SET = 1;
    public static final int TYPE_TAG_SELECT = 2;
    /**仅预览，不可选择*/
    public static final int TYPE_TAG_PREVIEW = 3;

    private FragmentActivity activity;
    private ArrayList<Tag> tags;
    private ArrayList<Tag> allTags;
    private ArrayList<Tag> selectedTags;
    private int type;
    /**标签所属的模块*/
    private Common.Module module;

    public TagAdapter(FragmentActivity activity, int type, Common.Module module, ArrayList<Tag> allTags, ArrayList<Tag> tags) {
        // Only the edit mode gets the swipe-out edit and delete actions; other modes pass a plain
        // frame layout as the action view.
        super(activity, R.layout.tag_item, type == TYPE_TAG_SET ? R.layout.tag_action
                : R.layout.frame_layout, DisplayUtil.getWindowWidth());
        this.activity = activity;
        this.type = type;
        this.module = module;
        this.allTags = allTags;
        this.tags = tags;
        if (tags != null) {
            // Cloning keeps the caller's list unchanged while the user ticks and unticks; the Tag
            // objects themselves are shared.
            selectedTags = (ArrayList<Tag>) tags.clone();
        } else {
            selectedTags = new ArrayList<Tag>();
        }
    }

    public void setAllTags(ArrayList<Tag> allTags) {
        this.allTags = allTags;
    }

    public void selectTag(ArrayList<Tag> tags) {
        if (tags == null) {
            return;
        }

        // Selection stops at the first tag refused by the three-tag cap, so for a list of five
        // tags under a capped module with none selected, the first three are added and the loop
        // ends on the fourth.
        for (Tag t : tags) {
            if (!selectTag(t)) {
                break;
            }
        }
    }

    public boolean selectTag(Tag tag) {
        if (tag == null) {
            return false;
        }
        // No membership check is done here, so a tag that is already selected is added again.
        if(isAddLimitTagCount()) {//不限制个数
            selectedTags.add(tag);
            return true;
        }

        if (selectedTags.size() < 3) {
            selectedTags.add(tag);
            return true;
        }
        Utils.showToast("最多只能选择三个标签");
        return false;
    }

    /**
     * Returns the live list, so a caller's later changes show up in the adapter's ticks.
     */
    public ArrayList<Tag> getSelectedTags() {
        return selectedTags;
    }

    @Override
    public int getCount() {
        if (allTags != null) {
            return allTags.size();
        } else {
            return 0;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Tag getItem(int position) {
        return allTags.get(position);
    }

    private class OnSelcetListener implements View.OnClickListener {
        private ImageView ivSelect;
        private Tag tag;

        public OnSelcetListener(ImageView ivSelect, Tag tag) {
            this.ivSelect = ivSelect;
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            // Membership uses the list's equals check on Tag. Only the tapped row's icon is
            // updated, with no full refresh; when the cap is reached the icon is left unchanged
            // and a toast is shown.
            if (selectedTags.contains(tag)) {
                selectedTags.remove(tag);
                ivSelect.setImageResource(R.mipmap.unchecked);
            } else if(isAddLimitTagCount()){//不限制个数
                selectedTags.add(tag);
                ivSelect.setImageResource(R.mipmap.checked);
            }  else {

                if (selectedTags.size() < 3) {
                    selectedTags.add(tag);
                    ivSelect.setImageResource(R.mipmap.checked);
                } else {
                    Utils.showToast("最多只能选择三个标签");
                }
            }
        }
    }

    @Override
    public void setContentView(View subView, final int position, HorizontalScrollView scrollView) {
        final Tag tag = getItem(position);
        if (tag != null) {
            ImageView ivColor = (ImageView) subView.findViewById(R.id.iv_color);
            // A missing color, or one not exactly six characters long, is replaced with white and
            // written back into the Tag object, so parseColor below receives a six-digit code.
            if (tag.getTagcolor() == null || tag.getTagcolor().length() != 6) {
                tag.setTagcolor("ffffff");
            }
            // The cast requires the layout to give iv_color a shape drawable as its background.
            GradientDrawable drawable = (GradientDrawable) ivColor.getBackground();
            drawable.setColor(Color.parseColor("#" + tag.getTagcolor()));
            drawable.setCornerRadius(DisplayUtil.dip2px(2.0F));

            TextView tvName = (TextView) subView.findViewById(R.id.tv_name);
            tvName.setText(tag.getTagname());
            ImageView ivSelect = (ImageView) subView.findViewById(R.id.iv_select);
            switch (type) {
            case TYPE_TAG_SET:
                ivSelect.setVisibility(View.GONE);

                subView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toEditTag(position);
                    }
                });
                break;
            case TYPE_TAG_SELECT:
                ivSelect.setVisibility(View.VISIBLE);

                // The tick is set on every bind because rows are recycled and may still show
                // another tag's state.
                if (selectedTags.contains(tag)) {
                    ivSelect.setImageResource(R.mipmap.checked);
                } else {
                    ivSelect.setImageResource(R.mipmap.unchecked);
                }

                subView.setOnClickListener(new OnSelcetListener(ivSelect, tag));
                break;
            case TYPE_TAG_PREVIEW:
                ivSelect.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Always returns true; the tag is only deleted if the user confirms.
     */
    private boolean showDeleteDialog(final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessageText(activity.getString(R.string.task_tag_delete));
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(activity.getString(R.string.cancel));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is looked up by position when confirm is tapped, not when the dialog is
                // shown.
                deleteTag(getItem(position));
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();
        return true;
    }

    @Override
    public void setActionView(View subView, final int position, HorizontalScrollView scrollView) {
        if (subView == null) {
            return;
        }
        View edit = subView.findViewById(R.id.tv_edit);
        View delete = subView.findViewById(R.id.tv_delete);
        // Views without both action buttons, such as the frame layout used outside edit mode, get
        // no listeners.
        if(edit == null || delete == null) {
            return;
        }

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toEditTag(position);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(position);
            }
        });
    }

    /**
     * 跳转到标签创建或者编辑界面
     * @param position
     */
    private void toEditTag(int position){
        Intent intent = new Intent(activity, TagCreateActivity.class);
        // The same request code is sent as an extra and used for startActivityForResult, so the
        // host activity's onActivityResult receives the edit result.
        int requestCode = 1;
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("module", module);
        intent.putExtra("tag", getItem(position));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 删除标签
     */
    private void deleteTag(final Tag tag) {
        Map<String, String> form = new HashMap<String, String>();
        // The server identifies the tag only by its id, sent as a form field.
        form.put("id", String.valueOf(tag.getTagid()));

        Utils.showDialog(activity);
        HttpRequestProxy.getInstance().request(Result.class, R.string.action_tag_delete, form, new SubRequestCallback<Result>() {
            @Override
            public void success(Result result) {
                // Lists are changed only after the server reports success; the error callbacks
                // just close the progress dialog, leaving the list as it was.
                allTags.remove(tag);
                if (tags != null) {
                    tags.remove(tag);
                }
                selectedTags.remove(tag);
                notifyDataSetChanged();

                Utils.dismissDialog();
                Utils.showToast("删除成功");
                // Marks the manager screen so it knows tags changed, then tells other screens
                // through a local broadcast carrying the module and the deleted tag.
                if(activity instanceof TagManagerActivity){
                    ((TagManagerActivity)activity).hasTagChange = true;
                }
                if (activity instanceof BaseActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("module", module);
                    bundle.putSerializable("tag", tag);
                    ((BaseActivity) activity).sendBroadcastLocal("com.action.customer_tag_delete", bundle);
                }
            }

            @Override
            public void responseError(int errorCode, String errorMsg) {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }
        }, false);
    }

    /**
     * True means no cap on the number of selected tags.
     */
    private boolean isAddLimitTagCount(){
        return Common.Module.CUSTOMER.equals(module) || Common.Module.TRAIL.equals(module);
    }
}

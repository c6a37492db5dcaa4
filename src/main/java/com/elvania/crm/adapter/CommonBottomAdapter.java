/*
 * Shows departments as expandable groups with their users as children, and keeps the selected
 * users in one list. In multiple-choice mode each group and child row shows a checkbox. A child
 * tap toggles that user, a group tap selects or clears all of the department's users, and both
 * redraw the whole list. Without multiple choice and with an ICommonBar, a child tap hands the
 * user to dealtResult instead. Child rows also load each user's photo through ImageLoader.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.elvania.crm.ICommonBar;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.widget.RoundCircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommonBottomAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * The adapter's own copy; the constructors and setItems copy the given list into it, and null
     * gives an empty list.
     */
    private List<Department> departments = new ArrayList<Department>();

    /**
     * Selection in tap order; membership tests use ManageUser equality through contains, and
     * addItem keeps the list free of duplicates.
     */
    private ArrayList<ManageUser> selectedManageUsers = new ArrayList<ManageUser>();

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    private boolean multipleChoice; // 是否多选

    private ICommonBar iCommonBar;

    public CommonBottomAdapter(Context context, List<Department> departments) {
        this.context = context;
        this.departments.clear();
        if (departments != null) {
            this.departments.addAll(departments);
        }
        initImageLoad();
    }

    public CommonBottomAdapter(Context context, List<Department> departments, ICommonBar iCommonBar) {
        this.context = context;
        this.departments.clear();
        if (departments != null) {
            this.departments.addAll(departments);
        }
        this.iCommonBar = iCommonBar;
        initImageLoad();
    }

    public List<Department> getDepartments() {
        return departments;
    }

    /**
     * Replaces the selection without a redraw, so call it before the list is shown or notify
     * afterwards.
     */
    public void setSelectedManageUsers(List<ManageUser> selectedManageUsers) {
        this.selectedManageUsers.clear();
        if (selectedManageUsers != null) {
            this.selectedManageUsers.addAll(selectedManageUsers);
        }
    }

    /**
     * Returns the live list, so later taps change what the caller holds.
     */
    public ArrayList<ManageUser> getSelectedManageUsers() {
        return selectedManageUsers;
    }

    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    private void initImageLoad() {
        imageLoader = ImageLoader.getInstance();
        // Loading, an empty URI and a failure all show the default user icon; bitmaps are cached
        // and decoded as RGB_565 with integer subsampling.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.icon_user_default).showImageForEmptyUri(R.mipmap.icon_user_default)
                .showImageOnFail(R.mipmap.icon_user_default).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public int getGroupCount() {
        return departments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A department without a user list has no children.
        if (departments.get(groupPosition).getManageUserList() != null) {
            return departments.get(groupPosition).getManageUserList().size();
        }
        return 0;
    }

    @Override
    public Department getGroup(int groupPosition) {
        return departments.get(groupPosition);
    }

    @Override
    public ManageUser getChild(int groupPosition, int childPosition) {
        // Returns null when the department or its user list is null; getChildView then leaves the
        // row unbound.
        if (departments.get(groupPosition) != null) {
            if (departments.get(groupPosition).getManageUserList() != null) {
                return departments.get(groupPosition).getManageUserList().get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ExpandableListHolder holder;
        if (convertView == null) {
            holder = new ExpandableListHolder();
            convertView = MainApplication.getInstance().getInflater().inflate(R.layout.common_bottom_pop_group_item, null);
            holder.deptName = (TextView) convertView.findViewById(R.id.group_name);
            holder.image = (ImageView) convertView.findViewById(R.id.collapsible);
            holder.popGroupCk = (CheckBox) convertView.findViewById(R.id.pop_group_ck);
            convertView.setTag(holder);
        } else {
            holder = (ExpandableListHolder) convertView.getTag();
        }

        final Department department = getGroup(groupPosition);
        if (department != null) {
            holder.deptName.setText(department.getDeptName());
        }

        // isExpanded is the expanded state: the up arrow shows when expanded, the down arrow
        // when collapsed.
        if (isExpanded) {
            holder.image.setBackgroundResource(R.mipmap.icon_more_up);
        } else {
            holder.image.setBackgroundResource(R.mipmap.icon_more_down);
        }

        if (multipleChoice) {
            holder.popGroupCk.setVisibility(View.VISIBLE);
            // Checked only when every user of the department is selected. containsAll on an empty
            // user list is true, so such a department shows as checked.
            if (selectedManageUsers.containsAll(department.getManageUserList())) {
                holder.popGroupCk.setChecked(true);
            } else {
                holder.popGroupCk.setChecked(false);
            }

            holder.popGroupCk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The department flag is flipped only when it agrees with "all selected", so
                    // the result depends only on the selection: if all users were selected the
                    // click clears them, otherwise it selects them all. For example, a false flag
                    // with all users selected is not flipped, so the users are set to false and
                    // removed. A false flag with one user missing is flipped to true, so all users
                    // are added.
                    if (department.getChecked() == selectedManageUsers.containsAll(department.getManageUserList())) {
                        department.toggle();
                    }

                    List<ManageUser> manageUsers = department.getManageUserList();
                    if (manageUsers != null && manageUsers.size() > 0) {
                        // Each user's flag is set first because addItem adds or removes according
                        // to that flag.
                        for (ManageUser manageUser : manageUsers) {
                            manageUser.setChecked(department.getChecked());
                            addItem(manageUser);
                        }
                    }

                    // Redraws so the child checkboxes and this group box reflect the new
                    // selection.
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.popGroupCk.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ExpandableListHolder holder;
        if (convertView == null) {
            holder = new ExpandableListHolder();
            convertView = MainApplication.getInstance().getInflater().inflate(R.layout.common_bottom_pop_item, null);
            holder.popImage = (RoundCircleImageView) convertView.findViewById(R.id.pop_image);
            holder.popName = (TextView) convertView.findViewById(R.id.pop_name);
            holder.popChildCk = (CheckBox) convertView.findViewById(R.id.pop_child_ck);
            convertView.setTag(holder);
        } else {
            holder = (ExpandableListHolder) convertView.getTag();
        }
        final ManageUser manageUser = getChild(groupPosition, childPosition);
        if (manageUser != null) {
            // Starts from the image server URL. A non-empty photo path is used as is when it
            // already contains the fixed host; otherwise it is appended to the server URL after
            // the large size segment. With an empty path, the bare server URL is loaded.
            String url = DataUtils.getImageServer();
            String iconUrl = UserIconUtil.getPhotoUrl(manageUser.getId(), DataUtils.getDbId());
            if (StringUtils.hasLength(iconUrl)) {
                if (iconUrl.contains("iresources.isales.tech")) {
                    url = iconUrl;
                } else {
                    url = url.concat(UserIconUtil.SizeType.large.getValue()).concat(iconUrl);
                }
            }
            imageLoader.displayImage(url, holder.popImage, options);
            holder.popName.setText(manageUser.getDisplayName());

            if (multipleChoice) {
                holder.popChildCk.setVisibility(View.VISIBLE);

                if (selectedManageUsers.contains(manageUser)) {
                    holder.popChildCk.setChecked(true);
                } else {
                    holder.popChildCk.setChecked(false);
                }
            } else {
                holder.popChildCk.setVisibility(View.GONE);
            }

            // A new listener on each bind captures this row's user.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Multiple-choice mode, or a missing ICommonBar, toggles the user and syncs
                    // the selection; otherwise the user is passed on and no state changes.
                    if (iCommonBar != null && !multipleChoice) {
                        iCommonBar.dealtResult(manageUser);
                    } else {
                        manageUser.toggle();
                        addItem(manageUser);
                        notifyDataSetChanged();
                    }

                }
            });

        }

        return convertView;
    }

    /**
     * Makes selection membership follow the user's checked flag: a checked user is added once, an
     * unchecked user is removed.
     */
    private void addItem(ManageUser manageUser) {
        if (manageUser.isChecked()) {
            if (!selectedManageUsers.contains(manageUser)) {
                selectedManageUsers.add(manageUser);
            }
        } else {
            if (selectedManageUsers.contains(manageUser)) {
                selectedManageUsers.remove(manageUser);
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter until
     * setItems is called again.
     */
    public void setItems(List<Department> departments) {
        this.departments.clear();
        if (departments != null) {
            this.departments.addAll(departments);
        }
        notifyDataSetChanged();
    }

    /**
     * One holder type serves both row kinds. Group rows fill image, deptName and popGroupCk; child
     * rows fill popImage, popName and popChildCk.
     */
    private final class ExpandableListHolder {

        ImageView image;

        TextView deptName;

        ImageView popImage;

        TextView popName;

        CheckBox popGroupCk;

        CheckBox popChildCk;
    }
}

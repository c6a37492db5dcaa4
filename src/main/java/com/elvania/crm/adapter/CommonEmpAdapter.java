/*
 * Backs an expandable list in which each group is a department and each child is one of that
 * department's employees, and keeps a running list of selected employees. Each row takes its check
 * state from that list. A click on a group checkbox or an employee row sets each employee's
 * checked flag, then calls addItem to bring the list in line with the flag. After every click the
 * adapter refreshes and calls the optional listener, so the host can read getSelectedEmployee. In
 * single-choice mode a row click replaces the whole selection, and group checkboxes appear only in
 * multiple-choice mode.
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
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.widget.RoundCircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommonEmpAdapter extends BaseExpandableListAdapter {
    /**
     * Copy of the departments handed in, so later changes to the caller's list only show after
     * setItems.
     */
    private List<Department> departments = new ArrayList<Department>();
    private boolean multipleChoice;
    /**
     * Selected employees, matched by List.contains and so by Employee.equals; addItem never adds
     * an employee already present.
     */
    private ArrayList<Employee> selectedEmployee = new ArrayList<Employee>();
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private UpdateSelEmpsListener updateSelEmpsListener;

    public CommonEmpAdapter(Context mContext, List<Department> mDepartments) {
        context = mContext;
        departments.clear();
        if (mDepartments != null) {
            departments.addAll(mDepartments);
        }
        imageLoader = ImageLoader.getInstance();
        // Loading, empty-URI and failure cases all fall back to the default user icon; RGB_565
        // with in-sample scaling keeps avatar bitmaps small, and both memory and disk caches are
        // on.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_user_default)
                .showImageForEmptyUri(R.mipmap.icon_user_default)
                .showImageOnFail(R.mipmap.icon_user_default)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
    }

    /**
     * Returns the live internal list, so edits through it change what the adapter shows after the
     * next notifyDataSetChanged.
     */
    public List<Department> getDepartments() {
        return departments;
    }

    /**
     * Replaces the selection with a copy of the given list (empty on null) without refreshing;
     * rows only pick it up after notifyDataSetChanged or setItems.
     */
    public void setSelectedEmployee(List<Employee> employees) {
        this.selectedEmployee.clear();
        if (null != employees) {
            this.selectedEmployee.addAll(employees);
        }
    }

    /**
     * Returns the live selection list that clicks keep updating, not a snapshot.
     */
    public ArrayList<Employee> getSelectedEmployee() {
        return selectedEmployee;
    }

    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    public void setUpdateSelEmpsListener(UpdateSelEmpsListener updateSelEmpsListener) {
        this.updateSelEmpsListener = updateSelEmpsListener;
    }

    @Override
    public int getGroupCount() {
        return departments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A department with a null user list counts as having no children.
        if (null != departments.get(groupPosition).getUserList()) {
            return departments.get(groupPosition).getUserList().size();
        }
        return 0;
    }

    @Override
    public Department getGroup(int groupPosition) {
        return departments.get(groupPosition);
    }

    @Override
    public Employee getChild(int groupPosition, int childPosition) {
        // Yields null when the department or its user list is missing, and getChildView then
        // leaves the recycled row's content as it was.
        if (null != departments.get(groupPosition) && null != departments.get(groupPosition).getUserList()) return departments
                .get(groupPosition).getUserList().get(childPosition);
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions and hasStableIds is false, so the list cannot track rows across
        // data changes by id.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        ExpandableListHolder holder;
        // A group row is inflated only when there is nothing to recycle; its views are cached in a
        // holder stored as the tag and recovered from a recycled view.
        if (null == convertView) {
            holder = new ExpandableListHolder();
            convertView = MainApplication.getInstance().getInflater()
                    .inflate(R.layout.common_bottom_pop_group_item, null);
            holder.deptName = (TextView) convertView.findViewById(R.id.group_name);
            holder.image = (ImageView) convertView.findViewById(R.id.collapsible);
            holder.popGroupCk = (CheckBox) convertView.findViewById(R.id.pop_group_ck);
            convertView.setTag(holder);
        } else {
            holder = (ExpandableListHolder) convertView.getTag();
        }

        final Department department = getGroup(groupPosition);
        if (null != department) {
            holder.deptName.setText(department.getName());
        }
        if (isExpanded) {
            holder.image.setBackgroundResource(R.mipmap.icon_more_up);
        } else {
            holder.image.setBackgroundResource(R.mipmap.icon_more_down);
        }
        if (multipleChoice) {
            holder.popGroupCk.setVisibility(View.VISIBLE);
            List<Employee> employees = department.getUserList();
            // The group box is checked only when every employee of the department is in the
            // selection; a null user list leaves it unchecked, while an empty one counts as
            // checked because containsAll of an empty list is true.
            if (null != employees && selectedEmployee.containsAll(employees)) {
                holder.popGroupCk.setChecked(true);
            } else {
                holder.popGroupCk.setChecked(false);
            }
            holder.popGroupCk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Brings the department's own flag in line with the box's new state, toggling
                    // only when they differ so the flag ends equal to the box whatever it was
                    // before.
                    if (department.getChecked() != ((CheckBox) v).isChecked()) {
                        department.toggle();
                    }
                    List<Employee> childList = department.getUserList();
                    if (childList != null && childList.size() > 0) {
                        // Each employee takes the department's flag and addItem then adds or
                        // removes it; e.g. unchecking a group of three removes all three, while
                        // employees of other departments stay selected.
                        for (Employee employee : childList) {
                            employee.setChecked(department.getChecked());
                            addItem(employee);
                        }
                    }
                    // Redrawing every row from the selection lets child boxes and other group
                    // boxes catch up with the change.
                    notifyDataSetChanged();
                    if (null != updateSelEmpsListener) updateSelEmpsListener.updateSelEmps();
                }
            });
        } else {
            holder.popGroupCk.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ExpandableListHolder holder;
        if (null == convertView) {
            holder = new ExpandableListHolder();
            convertView = MainApplication.getInstance().getInflater()
                    .inflate(R.layout.common_bottom_pop_item, null);
            holder.popImage = (RoundCircleImageView) convertView.findViewById(R.id.pop_image);
            holder.popName = (TextView) convertView.findViewById(R.id.pop_name);
            holder.popChildCk = (CheckBox) convertView.findViewById(R.id.pop_child_ck);

            convertView.setTag(holder);
        } else {
            holder = (ExpandableListHolder) convertView.getTag();
        }

        final Employee employee = getChild(groupPosition, childPosition);
        if (null != employee) {
            // Avatar URL: a photo path containing the marker host is used as is; any other path is
            // appended after the image server base and the large size segment. With no photo path
            // the bare base is requested, and the default icon shows if that fails.
            String url = DataUtils.getImageServer();
            String photoUrl = employee.getPhotoUrl();
            if (StringUtils.hasLength(photoUrl)) {
                if (photoUrl.contains("images.example")) {
                    url = photoUrl;
                } else {
                    url = url.concat(UserIconUtil.SizeType.large.getValue()).concat(photoUrl);
                }
            }
            imageLoader.displayImage(url, holder.popImage, options);
            String displayName = employee.getUsername();
            holder.popName.setText(displayName);
            holder.popChildCk.setVisibility(View.VISIBLE);
            // The row's box reflects membership in the selection list, not the employee's own
            // checked flag.
            if (null != selectedEmployee && selectedEmployee.contains(employee)) {
                holder.popChildCk.setChecked(true);
            } else {
                holder.popChildCk.setChecked(false);
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggling first lets addItem add or remove by the new flag; in single-choice
                    // mode the flag is forced true and the selection cleared, so a click always
                    // leaves exactly this employee selected, even one already chosen.
                    employee.toggle();
                    if (!multipleChoice) {
                        employee.setChecked(true);
                        selectedEmployee.clear();
                    }
                    addItem(employee);
                    notifyDataSetChanged();
                    if (null != updateSelEmpsListener) updateSelEmpsListener.updateSelEmps();
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Syncs the selection with the employee's flag: added when checked and absent, removed when
     * unchecked and present, otherwise unchanged.
     */
    private void addItem(Employee employee) {
        if (employee.isChecked()) {
            if (!selectedEmployee.contains(employee)) {
                selectedEmployee.add(employee);
            }
        } else {
            if (selectedEmployee.contains(employee)) {
                selectedEmployee.remove(employee);
            }
        }
    }

    /**
     * Holds the views of either row kind; group rows fill the first three fields and child rows
     * the last three, leaving the others null.
     */
    private final class ExpandableListHolder {
        TextView deptName;
        ImageView image;
        CheckBox popGroupCk;
        ImageView popImage;
        TextView popName;
        CheckBox popChildCk;
    }

    /**
     * Called after every group or child click, once the selection has changed and a refresh has
     * been requested.
     */
    public interface UpdateSelEmpsListener {
        public void updateSelEmps();
    }

    /**
     * Replaces the departments with a copy (empty on null) and redraws; the selection is kept, so
     * employees chosen earlier stay selected if they reappear.
     */
    public void setItems(List<Department> departments) {
        this.departments.clear();
        if (departments != null) {
            this.departments.addAll(departments);
        }
        this.notifyDataSetChanged();
    }
}

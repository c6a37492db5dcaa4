/*
 * Feeds an ExpandableListView in a pop-up window with PopGroup headers and their PopChild rows,
 * and inflates both kinds of row from the same pop_child_view layout. Each group row is styled by
 * comparing the group's name with string resources. The home-page entry gets a top-rounded white
 * background, and department and group entries get small light-gray header styling. Other entries
 * get normal white rows, and group and ordinary entries switch to a bottom-rounded background when
 * they are the last group. A name equal to topTitle starts out dark blue in both group and child
 * rows. Children come from the six-argument constructor or later from addChild, which refreshes
 * the list.
 */
package com.elvania.crm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.PopChild;
import com.elvania.crm.data.model.PopGroup;

import java.util.ArrayList;
import java.util.List;

public class PopWindowExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<PopGroup> groups = new ArrayList<PopGroup>();
    /**
     * When true, group and child text is centered. It is applied only when a row is first
     * inflated, and the flag never changes after construction, so every row of one adapter gets
     * the same gravity.
     */
    private boolean isCentor;

    /**
     * Name of the current selection: a group or child whose name equals it is colored dark blue.
     * It is null with the two-argument constructor, and then no row is highlighted, because
     * equals(null) is false and the child check tests for null first.
     */
    private String topTitle;

    /**
     * Copies the given groups' references into the adapter's own list. A null or empty argument
     * leaves the adapter with no groups.
     */
    public PopWindowExpandableListAdapter(Context context, List<PopGroup> poiItems) {
        this.context = context;
        groups.clear();
        if (poiItems != null && poiItems.size() > 0) {
            groups.addAll(poiItems);
        }
    }

    /**
     * Also attaches children: customer becomes the child list of the third group and conts that of
     * the fourth. So a non-empty poiItems must hold at least four groups, or get throws
     * IndexOutOfBoundsException. Because groups holds the same PopGroup objects, children set on
     * the poiItems elements are visible through the adapter.
     */
    public PopWindowExpandableListAdapter(Context context, List<PopGroup> poiItems,
            List<PopChild> customer, List<PopChild> conts, String topTitle, boolean isCentor) {
        this.context = context;
        groups.clear();

        this.topTitle = topTitle;
        this.isCentor = isCentor;

        if (poiItems != null && poiItems.size() > 0) {
            groups.addAll(poiItems);
            poiItems.get(2).setPopChilds(customer);
            poiItems.get(3).setPopChilds(conts);
        }
    }

    /**
     * Returns the live internal list, so changes a caller makes appear in the adapter once the
     * view refreshes.
     */
    public List<PopGroup> getGroups() {
        return groups;
    }

    /**
     * Replaces the list reference instead of copying into it as the constructors do. The adapter
     * then reads the caller's list directly, and nothing here calls notifyDataSetChanged.
     */
    public void setGroups(List<PopGroup> groups) {
        this.groups = groups;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returns null for a group whose child list is null. With a non-null list, an out-of-range
     * childPosition throws.
     */
    @Override
    public PopChild getChild(int groupPosition, int childPosition) {
        if (groups.get(groupPosition).getPopChilds() != null) {
            return groups.get(groupPosition).getPopChilds().get(childPosition);
        } else {
            return null;
        }
    }

    /**
     * Ids are plain positions, in line with hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * One holder class serves both row kinds. Child rows fill only childName, and group rows fill
     * groupName and the three divider views.
     */
    public class ViewHolder {
        TextView groupName;
        TextView childName;
        View dividerLeft;
        View dividerRight;
        View dividerBottom;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Gravity, height, size and background are applied only at inflation. Only the text and
        // its color are rebound on every call below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_child_view, null);
            TextView itemView = (TextView) convertView.findViewById(R.id.groupItem);

            if (isCentor) {
                itemView.setGravity(Gravity.CENTER);
            }
            itemView.setBackgroundColor(Color.WHITE);
            itemView.setHeight(context.getResources().getDimensionPixelOffset(
                    R.dimen.popWindow_common_height));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            Drawable drawable = context.getResources().getDrawable(
                    R.drawable.pop_window_bg_bottom_white);

            // This drawable replaces the white background color set a few lines above.
            itemView.setBackgroundDrawable(drawable);

            viewHolder = new ViewHolder();

            viewHolder.childName = itemView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Text and color are set on every call because a recycled row may still show another
        // child's values.
        List<PopChild> popChilds = groups.get(groupPosition).getPopChilds();
        if (popChilds != null) {
            PopChild childItem = popChilds.get(childPosition);
            if (childItem != null) {
                viewHolder.childName.setText(childItem.getName());
                // Example: with topTitle "A", a child named "A" turns dark blue and its siblings
                // stay dark gray.
                if (topTitle != null && topTitle.equals(childItem.getName())) {
                    viewHolder.childName.setTextColor(context.getResources().getColor(
                            R.color.dark_blue));
                } else {
                    viewHolder.childName.setTextColor(context.getResources().getColor(
                            R.color.dark_gray));
                }
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null reports zero children, so expanding it shows nothing.
        if (groups.get(groupPosition).getPopChilds() != null) {
            return groups.get(groupPosition).getPopChilds().size();
        }
        return 0;
    }

    @Override
    public PopGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_child_view, null);
            viewHolder = new ViewHolder();
            viewHolder.groupName = (TextView) convertView.findViewById(R.id.groupItem);
            // The three dividers are stored in the holder, but this method never changes them.
            viewHolder.dividerLeft = convertView.findViewById(R.id.divider_left);
            viewHolder.dividerRight = convertView.findViewById(R.id.divider_right);
            viewHolder.dividerBottom = convertView.findViewById(R.id.divider_bottom);

            if (isCentor) {
                viewHolder.groupName.setGravity(Gravity.CENTER);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getGroup indexes the list directly, so poiItem is null only when the list holds a null
        // element.
        final PopGroup poiItem = getGroup(groupPosition);
        if (poiItem != null) {
            viewHolder.groupName.setText(poiItem.getName());
            // The highlight color is set first. The department and group branches below overwrite
            // it with light gray, so those headers never show dark blue.
            if (poiItem.getName().equals(topTitle)) {
                viewHolder.groupName.setTextColor(context.getResources().getColor(
                        R.color.dark_blue));
            } else {
                viewHolder.groupName.setTextColor(context.getResources()
                        .getColor(R.color.dark_gray));
            }

            // The style depends on the display name matched against string resources, so a change
            // to those strings changes which style a group gets. Each branch sets size, height and
            // background itself because the row may have been recycled from a group with another
            // style.
            if (poiItem.getName().equals(
                    context.getResources().getString(R.string.dynamic_my_homepage))) {
                viewHolder.groupName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                viewHolder.groupName.setHeight(context.getResources().getDimensionPixelOffset(
                        R.dimen.popWindow_common_height));

                Drawable drawable = viewHolder.groupName
                        .getContext()
                        .getResources()
                        .getDrawable(R.drawable.pop_window_bg_top_white);

                viewHolder.groupName.setBackgroundDrawable(drawable);
            } else if (poiItem.getName().equals(
                    context.getResources().getString(R.string.dynamic_department))) {
                viewHolder.groupName.setTextColor(context.getResources().getColor(
                        R.color.light_gray));
                viewHolder.groupName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

                viewHolder.groupName.setHeight(context.getResources().getDimensionPixelOffset(
                        R.dimen.popWindow_dept_height));

                viewHolder.groupName.setBackgroundColor(context.getResources().getColor(
                        R.color.grey_work_bg));

            } else if (poiItem.getName().equals(
                    context.getResources().getString(R.string.dynamic_group))) {
                viewHolder.groupName.setTextColor(context.getResources().getColor(
                        R.color.light_gray));
                viewHolder.groupName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

                viewHolder.groupName.setHeight(context.getResources().getDimensionPixelOffset(
                        R.dimen.popWindow_dept_height));

                // Example: with five groups, position 4 is last and gets the bottom-rounded grey
                // drawable, while positions 0 to 3 get the flat grey color.
                if (groupPosition == getGroupCount() - 1) {
                    Drawable drawable = viewHolder.groupName
                            .getContext()
                            .getResources()
                            .getDrawable(R.drawable.pop_window_bg_bottom_grey);
                    viewHolder.groupName.setBackgroundDrawable(drawable);
                } else {
                    viewHolder.groupName.setBackgroundColor(context.getResources().getColor(
                            R.color.grey_work_bg));
                }
            } else {
                viewHolder.groupName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                viewHolder.groupName.setHeight(context.getResources().getDimensionPixelOffset(
                        R.dimen.popWindow_common_height));
                // The same last-row test as above, here choosing between the bottom-rounded white
                // drawable and plain white.
                if (groupPosition == getGroupCount() - 1) {
                    Drawable bottomDrawable = viewHolder.groupName
                            .getContext()
                            .getResources()
                            .getDrawable(R.drawable.pop_window_bg_bottom_white);

                    viewHolder.groupName.setBackgroundDrawable(bottomDrawable);
                } else {
                    viewHolder.groupName.setBackgroundColor(context.getResources().getColor(
                            R.color.white));
                }

            }
        }

        return convertView;

    }

    /**
     * Replaces the group's entire child list rather than appending to it, then calls
     * notifyDataSetChanged so the rows redraw. An out-of-range groupPosition throws.
     */
    public void addChild(int groupPosition, List<PopChild> popChilds) {
        PopGroup poiItem = groups.get(groupPosition);
        if (poiItem != null) {
            poiItem.setPopChilds(popChilds);
            notifyDataSetChanged();
        }
    }

    /**
     * Returning true lets the expandable list deliver child click events for every child row.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}

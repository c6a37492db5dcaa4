/*
 * Feeds an expandable list in which each group row is one ActiveRecordCount labelled with its item
 * type name, and each child row is one CountInfo entry of that group showing a person's name, a
 * count and a progress bar. The adapter keeps its own list, filled by the constructor or setItems
 * and emptied by cleanData. The shared maxProgress scale and the optional id-to-name map should be
 * set before rows are bound, because getChildView reads both on every bind. Names come from the
 * map first and otherwise from DataUtils.
 */
package com.elvania.crm.adapter.Count;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Count.ActiveRecordCount;
import com.elvania.crm.data.model.Count.CountInfo;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.XNumberProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActiveRecordCountAdapter extends BaseExpandableListAdapter {

    /**
     * Owned copy of the groups: callers' lists are copied in, so later changes to a caller's list
     * do not show here until setItems is called again.
     */
    private List<ActiveRecordCount> items = new ArrayList<ActiveRecordCount>();
    private Context context;
    /**
     * Common maximum for every child progress bar, so the bars compare counts across all rows; it
     * stays 0 until setMaxProgress is called.
     */
    private int maxProgress;
    /**
     * Optional lookup from user id to display name, checked before DataUtils in getUserName.
     */
    private HashMap<Long, String> userMap;

    public ActiveRecordCountAdapter(Context context, List<ActiveRecordCount> items) {
        this.context = context;
        // A null list leaves the adapter empty rather than failing.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups that are null or have no CountInfo list report zero children, so expanding them
        // shows nothing.
        if (items.get(groupPosition) == null || items.get(groupPosition).getCountInfo() == null) {
            return 0;
        }
        return items.get(groupPosition).getCountInfo().size();
    }

    @Override
    public ActiveRecordCount getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public CountInfo getChild(int groupPosition, int childPosition) {
        // Mirrors the guard in getChildrenCount; the null result makes getChildView skip binding.
        if (items.get(groupPosition) == null || items.get(groupPosition).getCountInfo() == null) {
            return null;
        }
        return items.get(groupPosition).getCountInfo().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which fits hasStableIds returning false.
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
        View view = null;
        ViewHolder holder = null;
        // A new view gets its record type label looked up and cached in a holder; a recycled view
        // reuses the holder stored in its tag.
        if (convertView == null) {
            view = MainApplication.getInstance().getInflater()
                    .inflate(R.layout.count_active_record_first_item, null);

            holder = new ViewHolder();
            holder.recordType = (TextView) view.findViewById(R.id.record_type);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        ActiveRecordCount activeRecordCount = getGroup(groupPosition);
        if (activeRecordCount != null) {
            holder.recordType.setText(activeRecordCount.getItemTypeName());
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            view = MainApplication.getInstance().getInflater()
                    .inflate(R.layout.count_active_record_second_item, null);

            holder = new ViewHolder();
            holder.recordName = (TextView) view.findViewById(R.id.record_name);
            holder.recordCount = (TextView) view.findViewById(R.id.record_count);
            holder.recordPg = (XNumberProgressBar) view.findViewById(R.id.record_pg);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        CountInfo countInfo = getChild(groupPosition, childPosition);
        if (countInfo != null) {
            // The creator id is resolved to a name, then shortened to fit the row.
            maxLengText(holder.recordName, getUserName(countInfo.getCreateBy()));
            holder.recordCount.setText(String.valueOf(countInfo.getCount()));
            // The maximum is set before the progress so each count is scaled against the shared
            // maximum rather than the bar's previous one.
            holder.recordPg.setMax(maxProgress);
            holder.recordPg.setProgress(countInfo.getCount());
        }
        return view;
    }

    /**
     * Replaces the groups but does not call notifyDataSetChanged, so callers must refresh the list
     * themselves; a null argument keeps the current items.
     */
    public void setItems(List<ActiveRecordCount> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class ViewHolder {
        TextView recordType;
        TextView recordName;
        TextView recordCount;
        XNumberProgressBar recordPg;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Empties the groups and refreshes at once, unlike setItems.
     */
    public void cleanData() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    // Truncates names longer than five characters to four characters plus an ellipsis
    private void maxLengText(TextView tv, 
            String resource) {
        // Example: a six-letter name becomes its first four letters plus "...", while a
        // five-letter name is shown unchanged; null or empty text is set as it is.
        if (StringUtils.hasLength(resource) && resource.length() > 5) {
            resource = resource.substring(0, 4) + "...";
        }
        tv.setText(resource);
    }

    public void setUserMap(HashMap userMap) {
        this.userMap = userMap;
    }

    private String getUserName(Long userId) {
        // The flag separates a missing key from a key mapped to null, so a mapped null or empty
        // name is returned without falling back.
        boolean contains = false;
        String name = "";
        if (userMap != null && userMap.size() > 0) {
            if (userMap.containsKey(userId)) {
                contains = true;
                name = userMap.get(userId);
            }
        }
        // With no map, an empty map, or no entry for the id, the name comes from DataUtils.
        if (!contains) {
            name = DataUtils.getEmployeeName(userId);
        }
        return name;
    }
}

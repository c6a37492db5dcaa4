/*
 * Filters a local list of users by display name, groups the matches by department and shows them
 * in an expandable list. The adapter reports the chosen user back through the ICommonBar callback
 * dealtResult. That method sends a local broadcast carrying the user and its index in the original
 * list, then finishes the activity.
 */
package com.elvania.crm.util.search;

import android.content.Intent;
import android.widget.ExpandableListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvania.crm.ICommonBar;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.adapter.CommonBottomAdapter;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.XCommonBottom;

import java.util.ArrayList;
import java.util.List;

public class SearchManageUser extends BaseSearchUtil implements ICommonBar{
	private ExpandableListView expandableListView;
	
	private CommonBottomAdapter adapter;
	private SearchNetWorkActivity activity;
	public static final String SEARCH_OLD_DATA = "search_old_data";
	public static final String SEARCH_POSITION = "search_position";
	private List<ManageUser> items = new ArrayList<ManageUser>();
	public SearchManageUser(SearchNetWorkActivity activity, ExpandableListView listView, List<ManageUser> items) {
		this.activity = activity;
		expandableListView = listView;
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
	}
	
	@Override
	public void doSearch(String key) {
		super.doSearch(key);
		ArrayList<ManageUser> dest = new ArrayList<ManageUser>();
		// An empty key, like no matches, leads to an empty department list being shown.
		if(StringUtils.hasLength(key) && items != null) {
			for (ManageUser item : items) {
				String display = item.getDisplayName();
				// The match is a case-insensitive substring test on the display name, so "li"
				// matches "Lily"; equal items are added only once.
				if(StringUtils.hasLength(display) && display.toLowerCase().contains(key.toLowerCase()) && !dest.contains(item)){
					dest.add(item);
				}
			}
		}
		
		// The flat list of matches is turned into Department groups before it is handed to the
		// expandable list adapter.
		List<Department> dl = XCommonBottom.getDeptmentList(dest, null, null);
		showData(dl);
	}

	private void showData(List<Department> list) {
		if (adapter == null) {
			adapter = new CommonBottomAdapter(activity, list, this);
			expandableListView.setAdapter(adapter);
		} else {
			adapter.setItems(list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void dealtResult(ManageUser user) {
		Intent data = new Intent("com.elvania.crm.ACTION_SEARCH_ENP");
		data.putExtra(SEARCH_OLD_DATA, user);
		// The loop does not stop at the first match, so with equal display names at indexes 1 and
		// 4 the sent position is 4; with no match, no position extra is added.
		for(int i = 0;i < items.size();i++){
			if(user.getDisplayName().equals(items.get(i).getDisplayName())){
				data.putExtra(SEARCH_POSITION, i);
			}
		}
		
		LocalBroadcastManager.getInstance(activity).sendBroadcast(data);
		activity.finish();
	}
}

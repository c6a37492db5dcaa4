/*
 * Lists dynamic groups using two row layouts: a row whose id matches
 * PrivilegeSettingActivity.DYNAMIC_GROUP_ID uses the group title layout, and every other row uses
 * the item layout. getView asks getItemViewType for the row's type and hands off to the matching
 * builder. Both builders reuse convertView through the same holder class. That reuse works only
 * because getViewTypeCount reports two types, so the list never passes one builder a view inflated
 * by the other.
 */
package com.elvania.crm.adapter.dynamic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.dynamic.PrivilegeSettingActivity;
import com.elvania.crm.data.model.dynamic.DynamicGroup;
import com.elvania.crm.storage.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeSettingAadapter extends BaseAdapter{
	
	/**
	 * setItems copies into this list, but getAllDatas returns it directly, so edits made through
	 * that getter change what is shown.
	 */
	private List<DynamicGroup> allDatas;
	
	public PrivilegeSettingAadapter(boolean ischeck, List<DynamicGroup> dynamicGroup) {
		super();
		allDatas = new ArrayList<DynamicGroup>();
		setItems(ischeck, dynamicGroup);
	}
	
	@Override
	public int getCount() {
		return allDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		long id = allDatas.get(position).getId();
		// Compares as strings: an id of 5 becomes "5" and gives type 0 only if the constant also
		// prints as "5".
		if(String.valueOf(PrivilegeSettingActivity.DYNAMIC_GROUP_ID).equals(id+"")){
			return 0;
		}else{
			return 1;
		}
	}

	/**
	 * Replaces the rows without notifying; callers must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setItems(boolean ischeck, List<DynamicGroup> dynamicGroup) {
		allDatas.clear();
		if(dynamicGroup != null){
			allDatas.addAll(dynamicGroup);
		}
	}

	public List<DynamicGroup> getAllDatas() {
		return allDatas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		DynamicGroup group = allDatas.get(position);
		
		View view = null;
		if(type == 0){
			view = getGroupView(convertView, group);
		}else{
			view = getChildeView(convertView, group);
		}
		
		return view;
	}

	private View getGroupView(View convertView, DynamicGroup department) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = MainApplication.getInstance().getInflater().inflate(R.layout.dynamic_privilege_group_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_dynamic_privilege_group_title);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(department.getName());
		return convertView;
	}

	private View getChildeView(View convertView, DynamicGroup department) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = MainApplication.getInstance().getInflater().inflate(R.layout.dynamic_privilege_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.dept_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(department.getName());
		return convertView;
	}

	class ViewHolder{
		TextView name;
	}
}

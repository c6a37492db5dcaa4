/*
 * Adapts one outer group's contacts for a nested list. Each group is a MailContact drawn as a
 * checkable row, and its children are that contact's own contacts, drawn with name, address, icon
 * and checkbox. Rows take their check state from the MailContact objects that ParentLevelAdapter
 * toggles, and that adapter calls notifyDataSetChanged here after each change. A group row's look
 * depends on the ParentLevelAdapter.ViewHolder tagged on the nested list: outer group 0 gets
 * contact-style rows, other groups get expandable rows with an indicator.
 */
package com.elvania.crm.adapter.mail;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.mail.MailContact;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.UserIconUtil;

import java.util.ArrayList;

public class SecondLevelAdapter extends BaseExpandableListAdapter {

	/**
	 * The list is this adapter's own, but its elements are the caller's MailContact objects.
	 */
	private ArrayList<MailContact> groups = new ArrayList<MailContact>();

	public SecondLevelAdapter(ArrayList<MailContact> contacts) {
		groups.clear();
		if (null != contacts) {
			groups.addAll(contacts);
		}
	}

	/**
	 * Returns null when the group is null or has no contacts; an out-of-range childPosition on a
	 * non-empty list throws as List.get does.
	 */
	@Override
	public MailContact getChild(int groupPosition, int childPosition) {
		MailContact contact = groups.get(groupPosition);
		if (null != contact) {
			ArrayList<MailContact> contacts = contact.getContacts();
			if (null != contacts && contacts.size() > 0) {
				return contacts.get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		SecondLevelViewHolder holder;
		if (convertView == null) {
			convertView = MainApplication.getInstance().getInflater().inflate(R.layout.third_level_item, null);
			holder = new SecondLevelViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.third_level_name);
			holder.ckContact = (CheckBox) convertView.findViewById(R.id.third_level_check);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.third_level_image);
			holder.tvUserIcon = (TextView) convertView.findViewById(R.id.tv_third_level_image);
			holder.addr = (TextView) convertView.findViewById(R.id.third_level_addr);
			convertView.setTag(holder);
		} else {
			holder = (SecondLevelViewHolder) convertView.getTag();
		}

		// A null group, a null contacts list or a null element leaves the reused row's previous
		// content in place.
		if (null != getGroup(groupPosition) && null != getGroup(groupPosition).getContacts()) {
			MailContact contact = getGroup(groupPosition).getContacts().get(childPosition);
			if (null != contact) {
				holder.name.setText(contact.getName());
				holder.ckContact.setChecked(contact.isChecked());
				holder.addr.setText(contact.getMailAddress());
				// A non-empty id must be numeric text, since Long.valueOf throws
				// NumberFormatException otherwise; a null or empty id falls back to getUserId.
				UserIconUtil.getUserIcon(
						!TextUtils.isEmpty(contact.getId()) ? Long.valueOf(contact.getId()) : contact.getUserId(),
						contact.getName(), holder.userIcon, holder.tvUserIcon);
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null group or null contacts list gives zero children, so such a group expands to
		// nothing.
		if (null == groups.get(groupPosition) || null == groups.get(groupPosition).getContacts()) {
			return 0;
		}
		return groups.get(groupPosition).getContacts().size();
	}

	@Override
	public MailContact getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		SecondLevelViewHolder holder;
		if (convertView == null) {
			convertView = MainApplication.getInstance().getInflater().inflate(R.layout.second_level_item, null);
			holder = new SecondLevelViewHolder();
			holder.indicator = (ImageView) convertView.findViewById(R.id.second_level_indicator);
			holder.name = (TextView) convertView.findViewById(R.id.second_level_name);
			holder.ckContact = (CheckBox) convertView.findViewById(R.id.second_level_checkbox);
			holder.addr = (TextView) convertView.findViewById(R.id.second_level_addr);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.second_level_image);
			holder.tvUserIcon = (TextView) convertView.findViewById(R.id.tv_second_level_image);
			holder.llUserIcon = (LinearLayout) convertView.findViewById(R.id.ll_header);
			convertView.setTag(holder);
		} else {
			holder = (SecondLevelViewHolder) convertView.getTag();
		}

		MailContact group = getGroup(groupPosition);

		// parent is the nested list, whose tag ParentLevelAdapter.getChildView sets before
		// attaching this adapter; without that tag, rows take the expandable style.
		ParentLevelAdapter.ViewHolder parentHolder = (ParentLevelAdapter.ViewHolder) parent.getTag();
		if (null != parentHolder) {
			// Outer group 0 lists plain contacts: no expand arrow, with icon and address shown,
			// and the name wraps its width with at most 10 ems and a 10 dp left pad.
			if (parentHolder.groupPosition == 0) {
				holder.indicator.setVisibility(View.GONE);
				holder.llUserIcon.setVisibility(View.VISIBLE);
				holder.addr.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				holder.name.setLayoutParams(params);
				holder.name.setMaxEms(10);
				holder.name.setPadding(DisplayUtil.dip2px(10), 0, 0, 0);
			} else {
				holder.indicator.setVisibility(View.VISIBLE);
				holder.llUserIcon.setVisibility(View.GONE);
				holder.addr.setVisibility(View.GONE);
			}
		} else {
			holder.indicator.setVisibility(View.VISIBLE);
			holder.llUserIcon.setVisibility(View.GONE);
			holder.addr.setVisibility(View.GONE);
		}

		if (null != group) {
			// The arrow points down when expanded and right when collapsed; it is visible only in
			// the expandable style.
			if (isExpanded) {
				holder.indicator.setBackgroundResource(R.mipmap.tag_black_down);
			} else {
				holder.indicator.setBackgroundResource(R.mipmap.black_right);
			}
			// 设置头像的显示
			UserIconUtil.getUserIcon(group.getId(), group.getName(), holder.userIcon, holder.tvUserIcon);
			holder.name.setText(group.getName());
			holder.addr.setText(group.getMailAddress());
			// The checkbox only mirrors the model; ParentLevelAdapter finds it by
			// second_level_checkbox and handles its clicks.
			holder.ckContact.setChecked(group.isChecked());
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holder for both row layouts: group rows fill the view fields, while child rows leave
	 * indicator and llUserIcon null.
	 */
	public class SecondLevelViewHolder {
		TextView name;
		ImageView indicator;
		ImageView userIcon;
		TextView tvUserIcon;
		TextView addr;
		LinearLayout llUserIcon;
		CheckBox ckContact;
		CheckBox secondContact;
	}
}

/*
 * Backs a two-level contact picker. Each outer row shows a MailContact group's name, and its
 * single child row is a nested ExpandableListView driven by a SecondLevelAdapter over that group's
 * contacts. This adapter registers itself as the group and child click listener on every nested
 * list, so checkbox changes pass through it and addItem mirrors them into selectedContacts. The
 * ViewHolder set as each nested list's tag carries the outer group position, which both adapters
 * read. Outer group 0 treats its inner rows as directly selectable contacts, while other groups
 * treat them as sub-groups with contacts of their own.
 */
package com.elvania.crm.adapter.mail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.mail.MailContact;
import com.elvania.crm.storage.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class ParentLevelAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * Holds a copy of the caller's list, so changes the caller makes to that list are not seen
	 * until setItems is called.
	 */
	private List<MailContact> groups = new ArrayList<MailContact>();
	private Context context;
	/**
	 * Contacts currently checked, without duplicates (compared by equals), in the order they were
	 * first checked; getSelectedContacts hands out this same list, not a copy.
	 */
	private ArrayList<MailContact> selectedContacts = new ArrayList<MailContact>();

	public ParentLevelAdapter(Context context, List<MailContact> contacts) {
		this.context = context;
		groups.clear();
		if (contacts != null) {
			groups.addAll(contacts);
		}
	}

	public ArrayList<MailContact> getSelectedContacts() {
		return selectedContacts;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * A null list leaves the adapter empty; callers must call notifyDataSetChanged themselves,
	 * since this method does not.
	 */
	public void setItems(List<MailContact> contacts) {
		groups.clear();
		if (null != contacts) {
			groups.addAll(contacts);
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The root of cust_exp is cast to ExpandableListView below, so that layout's root must
			// be one.
			convertView = MainApplication.getInstance().getInflater().inflate(R.layout.cust_exp, null);
			holder = new ViewHolder();
			holder.expListView = (ExpandableListView) convertView;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position and tag are refreshed on every bind, reuse included, so the nested list's
		// click callbacks and SecondLevelAdapter read the current outer position.
		holder.groupPosition = groupPosition;
		holder.expListView.setTag(holder);

		// A fresh SecondLevelAdapter is built on each bind, but the MailContact objects are
		// shared, so checks made in the nested list change the same objects this adapter holds.
		holder.expListView.setAdapter(new SecondLevelAdapter(groups.get(groupPosition).getContacts()));

		// 设置 listViewChild 的监听器
		holder.expListView.setOnGroupClickListener(this);
		holder.expListView.setOnChildClickListener(this);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child: the nested list holding the group's whole second level.
		return 1;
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
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = MainApplication.getInstance().getInflater().inflate(R.layout.parent_level_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.level1_name);
			holder.groupPosition = groupPosition;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MailContact group = getGroup(groupPosition);
		// A null group leaves the previous name on a reused row.
		if (group != null) {
			holder.name.setText(group.getName());
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns false in every case, so the nested list still expands or collapses the tapped row in
	 * the default way.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
								int groupPosition, long id) {
		// parent is a nested list, so its adapter is the SecondLevelAdapter set in getChildView.
		final SecondLevelAdapter secondAdapter = (SecondLevelAdapter) parent.getExpandableListAdapter();
		if (null == secondAdapter) {
			return false;
		}

		final MailContact group = secondAdapter.getGroup(groupPosition);
		final ViewHolder holder = (ViewHolder) parent.getTag();
		if (null != holder) {
			// Outer group 0: the tapped row is a single contact, so a tap anywhere on it flips its
			// check and updates the selection.
			if (holder.groupPosition == 0) {
				group.toggle();
				addItem(group);
			} else {
				// Other outer groups: the row is a sub-group that only its checkbox selects. The
				// listener is attached on the row's first tap and replaced on each later tap.
				final CheckBox checkbox = (CheckBox) v.findViewById(R.id.second_level_checkbox);
				final ExpandableListView list = parent;
				checkbox.setClickable(true);
				checkbox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SecondLevelAdapter adapter = (SecondLevelAdapter) list.getExpandableListAdapter();
						// The group is resolved from the checkbox's position at click time, so it
						// matches the row the box is currently shown in.
						int flatPos = list.getPositionForView(checkbox);
						if (null == adapter || flatPos == ExpandableListView.INVALID_POSITION) {
							return;
						}
						long packed = list.getExpandableListPosition(flatPos);
						if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
							return;
						}
						MailContact clicked = adapter.getGroup(ExpandableListView.getPackedPositionGroup(packed));
						// The sub-group's own check follows the box, but only its contacts enter
						// selectedContacts; with no contacts nothing is added and the list is not
						// refreshed.
						clicked.setChecked(checkbox.isChecked());
						ArrayList<MailContact> contacts = clicked.getContacts();
						if (contacts != null && contacts.size() > 0) {
							for (MailContact contact : contacts) {
								contact.setChecked(checkbox.isChecked());
								addItem(contact);
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
		// 这里返回 false
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id) {
		final SecondLevelAdapter secondAdapter = (SecondLevelAdapter) parent.getExpandableListAdapter();
		if (null != secondAdapter) {
			// getChild returns null when the sub-group has no contacts, so nothing happens then.
			MailContact child = secondAdapter.getChild(groupPosition, childPosition);
			if (null != child) {
				child.toggle();
				addItem(child);
				// 二级菜单自动勾全选
				MailContact group = secondAdapter.getGroup(groupPosition);
				if (null != group && null != group.getContacts()) {
					// Example: a sub-group has three contacts and two are already selected.
					// Checking the third makes containsAll true and checks the sub-group.
					// Unchecking any one of them clears it.
					if (selectedContacts.containsAll(group.getContacts())) {
						group.setChecked(true);
					} else {
						group.setChecked(false);
					}
				}
				secondAdapter.notifyDataSetChanged();
			}
		}
		return false;
	}

	/**
	 * Syncs one contact's membership in selectedContacts to its isChecked flag; the contains
	 * checks make repeated calls add or remove it at most once.
	 */
	private void addItem(MailContact contact) {
		if (contact.isChecked()) {
			if (!selectedContacts.contains(contact)) {
				selectedContacts.add(contact);
			}
		} else {
			if (selectedContacts.contains(contact)) {
				selectedContacts.remove(contact);
			}
		}
	}

	/**
	 * Shared by outer group rows, which use name, and by nested lists, which use expListView and
	 * groupPosition; only the fields set for that kind are filled.
	 */
	public class ViewHolder {
		TextView name;
		int groupPosition;
		ExpandableListView expListView;
	}
}

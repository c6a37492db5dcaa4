/*
 * Filters a fixed, locally held list of mail contacts by name and lets the user toggle any number
 * of matches as selected. doSearch keeps the contacts whose name contains the key, ignoring case,
 * and shows them through a lazily created adapter. A tap flips the contact's checked state and
 * keeps the adapter's selected list in step with it. setResult returns the selected contacts to
 * the calling activity and closes it, or shows a prompt if none are selected.
 */
package com.elvania.crm.util.search;

import android.app.Activity;
import android.content.Intent;

import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.adapter.mail.MailSearchAdapter;
import com.elvania.crm.data.model.mail.MailContact;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchMailContact extends BaseSearchUtil{
	
	private PullToRefreshListView listView;
	private SearchNetWorkActivity activity;
	private MailSearchAdapter adapter;
	
	/**
	 * A private copy of the contacts passed in; a null argument leaves it empty.
	 */
	private List<MailContact> items = new ArrayList<MailContact>();
	public SearchMailContact(SearchNetWorkActivity activity, PullToRefreshListView listView, List<MailContact> items) {
		this.activity = activity;
		this.listView = listView;
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
	}
	
	@Override
	public void doSearch(String key) {
		super.doSearch(key);
		ArrayList<MailContact> dest = new ArrayList<MailContact>();
		// An empty key gives an empty result rather than the full list.
		if(StringUtils.hasLength(key)) {
			for (MailContact item : items) {
				String display = item.getName();
				// Matching is a case-insensitive substring test, so the key "an" matches "Anna";
				// dest.contains skips items that are equal to one already added.
				if(StringUtils.hasLength(display) && display.toLowerCase().contains(key.toLowerCase()) && !dest.contains(item)){
					dest.add(item);
				}
			}
		}
		
		showData(dest);
	}
	
	@Override
	public void onItemClick(int position) {
		super.onItemClick(position);
		if(adapter == null){
			return;
		}
		int location = position - listView.getRefreshableView().getHeaderViewsCount();
		if(location < 0 || location >= items.size()){
			return;
		}
		
		MailContact item = adapter.getItemT(location);
		if(item != null){
			// The item's own checked flag and the adapter's selected list are changed together,
			// adding the contact if absent and removing it if present.
			item.toggle();
			if(!adapter.getSelectedItems().contains(item)){
				adapter.getSelectedItems().add(item);
			}else{
				adapter.getSelectedItems().remove(item);
			}
			
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void setResult(){
		// The adapter only exists after doSearch has run at least once, so this relies on a search
		// having been done first.
		ArrayList<MailContact> selectedItems = adapter.getSelectedItems();
		if(selectedItems == null || selectedItems.size() <= 0){
			Utils.showToast("请选择邮箱地址");
		}else {
			Intent intent = activity.getIntent();
			intent.putExtra("selectedItems", selectedItems);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
	
	private void showData(ArrayList<MailContact> list) {
		if (adapter == null) {
			adapter = new MailSearchAdapter(activity, list);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(list);
			adapter.notifyDataSetChanged();
		}
	}
}

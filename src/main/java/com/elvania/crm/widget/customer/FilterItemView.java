/*
 * Renders one filter group: a header that expands or collapses a grid of selectable values, plus a
 * horizontal strip of the values currently selected. The FilterItem's checked flag stores whether
 * the group is expanded, and its item-checked flag stores whether any value is selected.
 * selectedItems mirrors the checked values. Every change ends in refreshAndCheckDatas, which
 * recomputes the item-checked flag and redraws both adapters. readSaveFilter has to come before
 * setValue, because setValue uses the saved task selections when it first builds the selection.
 */
package com.elvania.crm.widget.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.customer.FilterItemGridAdapter;
import com.elvania.crm.adapter.customer.FilterItemRecyclerAdapter;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;

import java.util.ArrayList;
import java.util.List;

public class FilterItemView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
		FilterItemRecyclerAdapter.OnItemClick {
	
	private TextView                  tvName;
	
	private ImageView                 ivTag;
	
	private View                      content;

	/** 筛选项目 */
	private FilterItem                item;
	
	private GridView                  gridView;
	
	private FilterItemGridAdapter     mAdapter;
	
	/**
	 * Rebuilt from the values' checked flags in setSelectedItems and then edited in step with
	 * those flags by the click handlers.
	 */
	private List<FilterItemValue>     selectedItems = new ArrayList<FilterItemValue>();
	
	private RecyclerView              rView;
	
	private FilterItemRecyclerAdapter recyclerAdapter;
	
	private OnOpenListener            listener;

	// 读取保存的最新一次筛选条件显示在页面上
	private List<FilterItemValue> progressItems;
	private List<FilterItemValue> priorityItems;
	private boolean isTask;
	/**
	 * Position of this group in its parent panel; the task logic treats 0 as the progress group
	 * and 1 as the priority group.
	 */
	private int filterCount;

	public FilterItemView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.filter_item, this);
		gridView = (GridView) findViewById(R.id.filter_item_gridview);
		tvName = (TextView) findViewById(R.id.filter_item_name);
		content = findViewById(R.id.filter_item_content);
		ivTag = (ImageView) findViewById(R.id.filter_item_tag);
		rView = (RecyclerView) findViewById(R.id.filter_item_recyclerView);
		
		LinearLayoutManager mManager = new LinearLayoutManager(getContext());
		mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rView.setLayoutManager(mManager);
		
		findViewById(R.id.filter_item_head).setOnClickListener(this);
		
		mAdapter = new FilterItemGridAdapter(getContext());
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		recyclerAdapter = new FilterItemRecyclerAdapter(getContext(), this);
		rView.setAdapter(recyclerAdapter);
	}
	
	/** 配置数据 */
	public void setValue(FilterItem item) {
		this.item = item;
		mAdapter.setItems(item.getItems());
		tvName.setText(item.getLabel());
		// Applies the group's stored expanded state; FilterView sets it to expanded before calling
		// here.
		showOrHideContent(item.isChecked());
		setSelectedItems();
	}
	
	// 读取保存的最新一次筛选条件显示在页面上
	public void readSaveFilter(List<FilterItemValue> progressItems, List<FilterItemValue> priorityItems, boolean isTask, int filterCount) {
		this.progressItems = progressItems;
		this.priorityItems = priorityItems;
		this.isTask = isTask;
		this.filterCount = filterCount;
	}
	
	/** 设置已选择项目 */
	private void setSelectedItems() {
		if (item == null || item.getItems() == null) {
			return;
		}
		if (selectedItems != null) {
			selectedItems.clear(); 
		}
		
		for (int i = 0; i < item.getItems().size(); i++) {
			if (item.getItems().get(i).isChecked()) {
				selectedItems.add(item.getItems().get(i));
			}
		}
		recyclerAdapter.setItems(selectedItems);
		// 任务筛选项：用上次保存的筛选条件替换已选项
		if (isTask) {
			if (filterCount == 0) {
				selectedItems.clear();
				uncheckAll();
				for (FilterItemValue tmp : progressItems) {
					selectedItems.add(checkSaved(tmp));
				}
			} else if (filterCount == 1) {
				selectedItems.clear();
				uncheckAll();
				for (FilterItemValue tmp : priorityItems) {
					selectedItems.add(checkSaved(tmp));
				}
			}
			refreshAndCheckDatas();
		}
	}
	
	private void uncheckAll() {
		for (FilterItemValue v : item.getItems()) {
			v.setChecked(false);
		}
	}

	/**
	 * Saved values are matched to the group's values by equals. A match is checked and returned;
	 * otherwise the saved object itself is checked and selected, even though the grid does not
	 * list it.
	 */
	private FilterItemValue checkSaved(FilterItemValue saved) {
		int index = item.getItems().indexOf(saved);
		FilterItemValue value = index >= 0 ? item.getItems().get(index) : saved;
		value.setChecked(true);
		return value;
	}

	/** 重置 */
	public void reset() {
		if (item == null) {
			return;
		}
		// Reset also expands the group, which fires the open listener.
		showOrHideContent(true);
		List<FilterItemValue> items = item.getItems();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setChecked(false);
			}
		}
		if (selectedItems != null) {
			selectedItems.clear();
		}
		refreshAndCheckDatas();
	}
	
	private void refreshAndCheckDatas() {
		if (item.getItems() != null) {
			boolean hasChecked = false;
			for (int i = 0; i < item.getItems().size(); i++) {
				if (item.getItems().get(i).isChecked()) {
					hasChecked = true;
				}
			}
			item.setItemChecked(hasChecked);
			mAdapter.notifyDataSetChanged();
			recyclerAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.filter_item_head) {
			showOrHideContent();
		}

	}
	
	private void showOrHideContent(boolean isVisiable) {
		// The checked flag doubles as the expanded state, so it is written before the views
		// change.
		item.setChecked(isVisiable);
		if (isVisiable) {
			content.setVisibility(View.VISIBLE);
			ivTag.setImageResource(R.mipmap.filter_up);
			// Only opening notifies the listener; FilterView uses this on the last group to scroll
			// the panel to the bottom.
			if (listener != null) {
				listener.onOpen();
			}
		} else {
			content.setVisibility(View.GONE);
			ivTag.setImageResource(R.mipmap.filter_down);
		}
	}
	
	private void showOrHideContent() {
		if (item.isChecked()) {
			item.setChecked(false);
			showOrHideContent(false);
		} else {
			item.setChecked(true);
			showOrHideContent(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid taps toggle the tapped value and keep selectedItems in step with its flag.
		if (item == null) {
			return;
		}
		
		List<FilterItemValue> items = mAdapter.getItems();
		if (items != null) {
			FilterItemValue value = items.get(position);
			if (value.isChecked()) {
				selectedItems.remove(value);
				value.setChecked(false);
			} else {
				selectedItems.add(value);
				value.setChecked(true);
			}
			
			// 单选
			if (item.isRadio()) {
				for (int i = 0; i < items.size(); i++) {
					if (i != position) {
						items.get(i).setChecked(false);
						selectedItems.remove(items.get(i));
					}
				}
			} 
		} 
		refreshAndCheckDatas();
	}

	
	/**
	 * 回调
	 */
	@Override
	public void onItemClick(int position) {

		// Position is an index into selectedItems as shown by the strip; the value there is
		// unchecked and dropped, and the refresh redraws both the strip and the grid.
		if (selectedItems != null) {
			selectedItems.get(position).setChecked(false);
			selectedItems.remove(position);
			refreshAndCheckDatas();
		}
	}
	
	public void setOnOpenListener(OnOpenListener listener) {
		this.listener = listener;
	}

	public interface OnOpenListener {
		void onOpen();
	}
}

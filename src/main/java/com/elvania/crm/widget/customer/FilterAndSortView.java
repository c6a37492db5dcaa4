/*
 * Hosts a drop-down panel with two alternatives, a sort list and a filter panel, over a shade
 * view. setData hands the sort items to the list adapter and the filter items to the filter panel.
 * A tap on a sort row or on the filter confirm button reports through OnChooseListener and then
 * closes the panel. Each close reports through OnDismissListener with flag 1 for the sort list and
 * 0 for the filter panel. Each show method hides the other part before opening its own.
 */
package com.elvania.crm.widget.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.customer.SortListAdapter;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.SortItem;

import java.util.List;

public class FilterAndSortView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
		FilterView.OnSureClickListener {
	private Context            mContext;
	
	private ViewGroup          filterContent;
	
	private View               shadeView;
	/** 排序列表 */
	private ListView           sortListView;
	/** 筛选视图 */
	private FilterView         filterView;
	
	private OnDismissListener  onDismissListener;
	
	private OnChooseListener   onChooseListener;
	
	private SortListAdapter    mAdapter;
	
	private List<FilterItem>   filterItems;
	
	private List<SortItem>     sortItems;

	public FilterAndSortView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public FilterAndSortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.layout_filter_popup, this);
		sortListView = (ListView) findViewById(R.id.filter_popupu_list);
		filterView = (FilterView) findViewById(R.id.filter_popupu_filter);
		shadeView = findViewById(R.id.filter_popupu_shade);
		
		// Tapping the shade outside the content closes whichever part is open.
		shadeView.setOnClickListener(this);
		sortListView.setOnItemClickListener(this);
		
		mAdapter = new SortListAdapter(mContext);
		sortListView.setAdapter(mAdapter);
		// Confirm taps in the filter panel come back through onSureClick.
		filterView.setListener(this);
		
		filterContent = (ViewGroup) findViewById(R.id.filter_content);
	}
	
	// 读取保存的最近一次筛选条件显示在页面上
	public void readSaveFilter(List<FilterItemValue> progressItems, List<FilterItemValue> priorityItems, boolean isTask) {
		filterView.readSaveFilter(progressItems, priorityItems, isTask);
	}
	
	/** 配置数据 */
	public void setData(List<SortItem> sortItems, List<FilterItem> filterItems) {
		// The filter panel keeps these same filter item objects and edits their checked flags in
		// place, so onSureClick can hand this list back carrying the user's choices.
		this.filterItems = filterItems;
		this.sortItems = sortItems;
		filterView.setData(this.filterItems);
		mAdapter.setItems(this.sortItems);
		mAdapter.notifyDataSetChanged();
	}
	
	/** 更新筛选数据 */
	public void updateData(List<FilterItem> data) {
		filterView.updateData(data);
	}
	
	/** 设置关闭事件 */
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	public void setOnChooseListener(OnChooseListener onChooseListener) {
		this.onChooseListener = onChooseListener;
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.filter_popupu_shade) {
			dismissContent();
		} 

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the already selected sort row only closes the list; no choose callback fires.
		if (sortItems.get(position).isChecked()) {
			dismissContent();
			return;
		}
		// Single choice: with three rows and row 2 tapped, rows 0 and 1 are unchecked and row 2 is
		// checked before the adapter redraws.
		for (int i = 0; i < sortItems.size(); i++) {
			if (position == i) {
				sortItems.get(i).setChecked(true);
			} else {
				sortItems.get(i).setChecked(false);
			}
		}
		sortItems.get(position).setChecked(true);
		mAdapter.notifyDataSetChanged();
		// onChooseListener has no null check here, so it must be set before a sort row can be
		// tapped.
		onChooseListener.onItemClickListener(position, sortItems.get(position));
		dismissContent();
	}
	
	/**
	 * Hides the shade, then whichever part is visible, checking the sort list first; if neither
	 * part is visible, nothing is reported. onDismissListener must be set before any close.
	 */
	public void dismissContent() {
		shadeView.setVisibility(View.GONE);
		
		// 排序
		if (sortListView.getVisibility() == View.VISIBLE) {
			sortListView.setVisibility(View.GONE);
			onDismissListener.onDismiss(this, 1);
			return;
		}
		
		// 筛选
		if (filterView.getVisibility() == View.VISIBLE) {
			filterView.setVisibility(View.GONE);
			onDismissListener.onDismiss(this, 0);
		}
	}
	
	/**
	 * Works as a toggle: returns false when the call closed an open sort list and true when it
	 * opened the list. When switching from the filter panel, that panel is hidden and reported
	 * with flag 0 while the shade stays up.
	 */
	public boolean showOrDismissSortList() {
		if (sortListView.getVisibility() == View.VISIBLE) {
			dismissContent();
			return false;
		}
		// 关闭
		if (filterView.getVisibility() == View.VISIBLE) {
			filterView.setVisibility(View.GONE);
			onDismissListener.onDismiss(this, 0);
		}
		shadeView.setVisibility(View.VISIBLE);
		show(sortListView);
		sortListView.setVisibility(View.VISIBLE);
		return true;
	}
	
	/**
	 * Mirror of showOrDismissSortList for the filter panel; an open sort list is hidden and
	 * reported with flag 1 first.
	 */
	public boolean showOrDismissFilterView() {
		if (filterView.getVisibility() == View.VISIBLE) {
			dismissContent();
			return false;
		}
		// 关闭
		if (sortListView.getVisibility() == View.VISIBLE) {
			sortListView.setVisibility(View.GONE);
			onDismissListener.onDismiss(this, 1);
		}
		shadeView.setVisibility(View.VISIBLE);
		show(filterView);
		filterView.setVisibility(View.VISIBLE);
		return true;
	}
	
	private void show(View view) {
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));
	}
	
	class AnimationL implements Animation.AnimationListener {
		View v;
		int flag;
		public AnimationL(View v, int flag) {
			this.v = v;
			this.flag = flag;
		}
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			if (flag == 1) {
				v.setVisibility(View.GONE);
			}
		}
	}
	
	public interface OnDismissListener {
		void onDismiss(FilterAndSortView mView, int dismissFlag);
	}
	
	public interface OnChooseListener {
		void onItemClickListener(int position, SortItem sortItem);
		
		void onFilterClickListener(List<FilterItem> data);
	}

	@Override
	public void onSureClick(FilterView filterView) {
		// The panel closes before the filter callback runs, so the dismiss listener fires first.
		// The callback receives the list given to setData, not the panel argument.
		dismissContent();
		if(onChooseListener != null){
			onChooseListener.onFilterClickListener(filterItems);
		}
	}
}

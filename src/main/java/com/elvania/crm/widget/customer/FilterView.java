/*
 * Builds the filter panel as a vertical stack of FilterItemView groups, one per FilterItem. A
 * reset button clears every group, and a confirm button reports to the OnSureClickListener.
 * readSaveFilter stores the saved task selections, which each group receives with its index when
 * setData creates it, so it must be called before setData. updateData removes the existing groups
 * and rebuilds them from new data.
 */
package com.elvania.crm.widget.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends LinearLayout implements View.OnClickListener {

	private Context              mContext;
	/** 列表项目替身 */
	private List<FilterItemView> views;
	/** 重置按钮 */
	private TextView             tvReset;
	/** 确认按钮 */
	private TextView             tvSure;
	/** 内容映射 */
	private LinearLayout         contentLayout;

	private OnSureClickListener  listener;

	private ScrollView           scrollView;
	
	private List<FilterItem>     items; 
	
	private List<FilterItemValue> priorityItems;// 优先级
	private List<FilterItemValue> progressItems;// 任务进度
	private boolean isTask;// 是否是任务

	public FilterView(Context context) {
		super(context);
		init(context, null);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.customer_list_filter, this);
		tvReset = (TextView) findViewById(R.id.filter_reset);
		tvSure = (TextView) findViewById(R.id.filter_sure);
		tvReset.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.filter_content);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		views = new ArrayList<FilterItemView>();
	}

	public void setListener(OnSureClickListener listener) {
		this.listener = listener;
	}

	// 读取保存的最新一次筛选条件显示在页面上
	public void readSaveFilter(List<FilterItemValue> progressItems, List<FilterItemValue> priorityItems, boolean isTask) {
		this.progressItems = progressItems;
		this.priorityItems = priorityItems;
		this.isTask = isTask;
	}

	/** 配置数据 */
	public void setData(List<FilterItem> items) {
		// Null or empty data changes nothing here; after updateData it leaves the panel empty,
		// because the old groups were already removed.
		if (items == null || items.size() == 0) {
			return;
		}
		this.items = items;
		for (int i = 0; i < items.size(); i++) {
			FilterItem item = items.get(i);
			// Every group starts expanded, and its item-checked flag is computed from the values
			// already marked checked.
			item.setChecked(true);
			List<FilterItemValue> itemValues = item.getItems();
			boolean hasChecked = false;
			for (int j = 0; j< itemValues.size();j++) {
				if (itemValues.get(j).isChecked()){
					hasChecked = true;
				}
			}
			item.setItemChecked(hasChecked);
			FilterItemView view = new FilterItemView(getContext());
			views.add(view);
			// The loop index tells the group whether it is the progress (0) or priority (1) group
			// for task filters; this call must come before setValue.
			view.readSaveFilter(progressItems, priorityItems,isTask,i);
			view.setValue(item);
			contentLayout.addView(view);
			// Only the last group scrolls the panel. Posting the scroll defers it to a later turn
			// of the UI thread instead of running it in the middle of the expand.
			if (i == items.size() - 1) {
				view.setOnOpenListener(new FilterItemView.OnOpenListener() {

					@Override
					public void onOpen() {
						scrollView.post(new Runnable() {
							
							@Override
							public void run() {
								scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
				});
			}
		}
	}
	
	/** 更新配置 */
	public void updateData(List<FilterItem> data) {
		// setData only appends, so the old group views and their list are cleared first.
		contentLayout.removeAllViews();
		if (views == null) {
			views = new ArrayList<FilterItemView>();
		} else {
			views.clear();
		}
		setData(data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.filter_reset) {
			reset();
		} else if (id == R.id.filter_sure) {
			sure();
		}
	}

	private void reset() {
		if (views == null) {
			return;
		}
		for (FilterItemView view : views) {
			view.reset();
		}
	}

	public void sure() {
		// The listener is called without a null check, so setListener must come first;
		// FilterAndSortView calls it in its init.
		listener.onSureClick(this);
	}

	public static interface OnSureClickListener {
		public void onSureClick(FilterView mView);
	}
}

/*
 * Edits three calendar display filters with switches and saves each one to the server before
 * returning them. The caller's filter list arrives in the intent. initData sorts its entries by
 * key into the three sortFilter slots, and because those slots hold the same objects as the list,
 * flipping a switch changes the value that updataSeting later sends. A value of 0 means shown and
 * 1 means hidden. Saving sends one request per filter, and dealHttpResult counts the callbacks;
 * once all succeed, the slots are returned as a new list together with the unchanged date. Back
 * closes without setting a result.
 */
package com.elvania.crm.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.ShSwitchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;

public class CalendarSetActivity extends CommonActivity implements
		ShSwitchView.OnSwitchStateChangeListener, View.OnClickListener {
	private TextView resetTv;
	private TextView saveTv;
	
	private ShSwitchView applyToggle;
	private ShSwitchView taskToggle;
	private ShSwitchView undoneToggle;

	/**
	 * Filters received from the caller; after a successful save this list is rebuilt from
	 * sortFilter in slot order.
	 */
	private List<CalendarFilter> FilterList = new ArrayList<>();
	/**
	 * Selected day passed through from the caller and returned unchanged under "date"; it defaults
	 * to the current time when the extra is missing.
	 */
	private Long currentSelectDate;

	private RelativeLayout undoneLayout;
	private RelativeLayout tv_applyLayout;
	
	/**
	 * Callbacks received for the current save, compared against FilterList.size() to tell when
	 * every request has answered.
	 */
	private int httpCount;
	/**
	 * Set by any failed callback of the current save, so that the final callback keeps the screen
	 * open.
	 */
	private boolean httpFailed;
	/**
	 * 0请假/出差审批，1显示日程，2显示未完成日程
	 */
	private CalendarFilter[] sortFilter = new CalendarFilter[3];

	/**
	 * The list travels as a Serializable extra, so the caller must pass a serializable
	 * implementation such as ArrayList.
	 */
	public static void CalendarSettingCreate(Activity acty, int requestCode,
			List<CalendarFilter> FilterList, Long currentSelectDate) {
		Intent intent = new Intent(acty, CalendarSetActivity.class);
		intent.putExtra("calendarFilter", (Serializable) FilterList);
		intent.putExtra("date", currentSelectDate);
		acty.startActivityForResult(intent, requestCode);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText("日程设置");
	}

	@Override
	protected void findView() {
		super.findView();
		resetTv = (TextView) findViewById(R.id.count_filter_reset);
		saveTv = (TextView) findViewById(R.id.count_filter_sure);
		saveTv.setText(R.string.common_save);
		applyToggle = (ShSwitchView) findViewById(R.id.toggle_apply);
		taskToggle = (ShSwitchView) findViewById(R.id.toggle_task);
		undoneToggle = (ShSwitchView) findViewById(R.id.toggle_undone_task);
		undoneLayout = (RelativeLayout) findViewById(R.id.undone_layout);
		this.FilterList = (List<CalendarFilter>) getIntent()
				.getSerializableExtra("calendarFilter");
		this.currentSelectDate = getIntent().getLongExtra("date",
				new Date().getTime());
		tv_applyLayout = (RelativeLayout) findViewById(R.id.tv_applyLayout);
		// The leave and travel approval row is hidden, yet its filter, if present, is still saved
		// and returned.
		tv_applyLayout.setVisibility(View.GONE);
		initData();

	}

	private void initData() {
		// Entries with other keys are ignored, and a missing key leaves its slot null and its
		// switch at the layout default. A switch is on for value 0; for example, a
		// "showScheduleEvent" entry with value 1 turns the task switch off and hides the undone
		// row.
		if (FilterList != null && FilterList.size() > 0) {
			for (CalendarFilter filter : FilterList) {
				if (filter.getKey().equals("showLeaveTravelAprv")) {
					applyToggle.setOn(filter.getValue() == 0 ? true : false);
					
					sortFilter[0] = filter;
				} else if (filter.getKey().equals("showScheduleEvent")) {
					taskToggle.setOn(filter.getValue() == 0 ? true : false);
					sortFilter[1] = filter;
				} else if (filter.getKey().equals("showNotCompletedScheduleEvent")) {
					undoneToggle.setOn(filter.getValue() == 0 ? true : false);
					sortFilter[2] = filter;
				}
			}

			// The undone-schedule row follows the schedule filter: it is hidden when that filter
			// is 1 and shown when it is 0 or missing. Later, the task switch keeps the row in step
			// through setUndoneLayoutShow.
			if (sortFilter[1] != null && sortFilter[1].getValue() == 1) {
				undoneLayout.setVisibility(View.GONE);
			} else {
				undoneLayout.setVisibility(View.VISIBLE);
			}

		}
	}
	
	private void setUndoneLayoutShow(boolean show) {
		undoneLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void setListener() {
		super.setListener();
		resetTv.setOnClickListener(this);
		saveTv.setOnClickListener(this);
		applyToggle.setOnSwitchStateChangeListener(this);
		taskToggle.setOnSwitchStateChangeListener(this);
		undoneToggle.setOnSwitchStateChangeListener(this);
	}

	@Override
	public void onSwitchStateChange(ShSwitchView switchView, boolean isOn) {
		switch (switchView.getId()) {
		case R.id.toggle_apply:
			try {
				// A null slot means the caller sent no filter for this key, so flipping the switch
				// changes nothing that gets saved.
				if (sortFilter[0] != null) {
					sortFilter[0].setValue(isOn ? 0 : 1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.toggle_task:
			// Turning schedules off also hides the undone-schedule row, but that row's own filter
			// value is left as it was.
			setUndoneLayoutShow(isOn);
			try {
				if (sortFilter[1] != null) {
					sortFilter[1].setValue(isOn ? 0 : 1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.toggle_undone_task:
			try {
				if (sortFilter[2] != null) {
					sortFilter[2].setValue(isOn ? 0 : 1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onTvLeftClick() {
		super.onTvLeftClick();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.count_filter_reset: // 重置
			reset();
			break;
		case R.id.count_filter_sure: // 确定
			updataSeting();
			break;
		default:
			break;
		}
	}

	private boolean toggle(String value) {
		return value.equals("0") ? true : false;
	}

	private void convertArraysToList() {
		try {
			FilterList = new ArrayList<>();
			// Slots are copied in the order 0, 1, 2. The returned list therefore holds the
			// leave/travel, schedule and undone filters in that order, whatever order the caller
			// used, with a null wherever a key was missing.
			Collections.addAll(FilterList, sortFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reset() {
		// Restores the defaults both on screen and in the shared filter objects: leave/travel and
		// schedules shown (0), undone schedules hidden (1). Nothing is sent to the server until
		// the save button is pressed.
		if (FilterList != null && FilterList.size() > 0) {
			for (CalendarFilter filter : FilterList) {
				if (filter.getKey().equals("showLeaveTravelAprv")) {
					filter.setValue(0);
					applyToggle.setOn(true);
					sortFilter[0] = filter;
				} else if (filter.getKey().equals("showScheduleEvent")) {
					filter.setValue(0);
					taskToggle.setOn(true);
					sortFilter[1] = filter;
				} else if (filter.getKey().equals("showNotCompletedScheduleEvent")) {
					filter.setValue(1);
					undoneToggle.setOn(false);
					sortFilter[2] = filter;
				}
			}

			undoneLayout.setVisibility(View.VISIBLE);

		}
	}

	private void updataSeting() {
		// The counter restarts on every save. One request goes out per filter, and each callback
		// counts, whether it succeeded or failed. With 3 filters the screen closes on the third
		// callback, unless one of them failed.
		httpCount = 0;
		httpFailed = false;
		if (isFilterListData()) {
			showDialog();
			for (CalendarFilter cf : FilterList) {
				HashMap<String, String> params = new HashMap<>();
				// Each request carries one filter's fields as strings; id and userId are omitted
				// when they are null.
				if (null != cf.getId())
					params.put("id", "" + cf.getId());
				if (cf.getUserId() != null)
					params.put("userId", "" + cf.getUserId());
				params.put("key", cf.getKey());
				params.put("value", "" + cf.getValue());
				params.put("code", cf.getCode());
				params.put("description", cf.getDescription());
				params.put("sort", "" + cf.getSort());

				HttpRequestProxy.getInstance().request(
						new TypeToken<Result<List<Object>>>() {
						}.getType(),
						R.string.action_userSetting_add,
						params,
						new SubRequestCallback<List<Object>>() {

							@Override
							public void success(List<Object> t) {
								dealHttpResult();
							}

							@Override
							public void responseError(int code, String message) {
								httpFailed = true;
								dealHttpResult();

							}

							@Override
							public void serverFailure(RetrofitError error) {
								httpFailed = true;
								dealHttpResult();
							}
						});
			}
		}

	}

	private void dealHttpResult() {
		this.httpCount++;
		// Closing waits for the callback that brings the count up to the list size. With an empty
		// list no request is sent, so this point is never reached.
		if (isFilterListData() && httpCount == FilterList.size()) {
			this.dismissDialog();
			// After a failed request the screen stays open (the request has shown its error), so
			// settings that were not saved are not returned as saved.
			if (httpFailed) {
				return;
			}
			convertArraysToList();
			Intent i = new Intent();
			// The filters go back under the key "schedlue", which is the key the caller must read.
			i.putExtra("schedlue", (Serializable) FilterList);
			i.putExtra("date", currentSelectDate);
			setResult(RESULT_OK, i);
			finish();

		}
	}

	private boolean isFilterListData() {
		return FilterList != null && FilterList.size() > 0;
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.calendar_setting;
	}
}

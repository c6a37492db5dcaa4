/*
 * Shows one schedule read-only on the inherited edit form and lets the user open the edit screen
 * when the server grants it. onCreate reads the extras, hides the all-day, sync and personal rows,
 * then starts two independent requests: the detail query fills the form and replaces schedlues,
 * and the permission query fills mPerssion, which decides whether the top-right edit button works.
 * Editing goes through CalendarUpdateREActivity.update. When that screen returns a saved schedule,
 * its result is handed straight back to this screen's caller and the screen closes. A rejected
 * detail load shows an error view whose click retries the load.
 */
package com.elvania.crm.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.schedule.Prarams;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.EmptyView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 日程详情
 */
public class CalendarDetailREActivity extends CalendarUpdateREActivity
		implements BaseEmptyView.EmptyViewListener {

	/**
	 * 编辑日程
	 */
	public static final int REQUEST_CODE_EDIT = 0x01;

	private EmptyView mEmptyView;
	/**
	 * Owner of the schedule; when it differs from the signed-in user, the permission query asks on
	 * behalf of this other user.
	 */
	private Long employId;
	private String itemId;
	private String itemName;
	private String id;
	/**
	 * Permission names split from the server's string; null until the permission request succeeds,
	 * and it stays null if that request fails.
	 */
	private String[] mPerssion;
	/**
	 * Starts as the schedule passed in the intent, is replaced by the loaded detail, and is what
	 * the edit screen receives.
	 */
	private Schedlues schedlues;


	/**
	 * The extra keys written here must match the ones onCreate reads, including the lowercase
	 * "employid".
	 */
	public static void create(Activity acty, int requestCode, String id,
			Schedlues schedlues,String itemId ,String itemName,Long employId) {
		Intent intent = new Intent(acty, CalendarDetailREActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("itemId", itemId);
		intent.putExtra("itemName", itemName);
		intent.putExtra("schedlues", schedlues);
		intent.putExtra("employid", employId);
		acty.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvRightNextText(R.string.edit);
		itemId = getIntent().getStringExtra("itemId");
		itemName = getIntent().getStringExtra("itemName");
		id = getIntent().getStringExtra("id");
		// Without the extra the owner defaults to the current user, so checkPermission sends
		// user_id instead of other_user_id.
		employId = getIntent().getLongExtra("employid", DataUtils.getUserId());
		schedlues = (Schedlues) getIntent().getSerializableExtra("schedlues");
		findViewById(R.id.allDayLayout).setVisibility(View.GONE);
		findViewById(R.id.rl_sysn).setVisibility(View.GONE);
		findViewById(R.id.toggle_personal).setVisibility(View.INVISIBLE);
		findViewById(R.id.ll_create).setVisibility(View.VISIBLE);
		mEmptyView = (EmptyView) findViewById(R.id.calendar_empty_view);
		mEmptyView.setEmptyViewListener(this);
		loadDetailData();
		checkPermission();
	}

	@Override
	protected void setListener() {
		// After the parent has set its listeners, every row's click listener is cleared, so
		// tapping a field on this screen does nothing.
		super.setListener();
		titleLayout.setOnClickListener(null);
		llStartTime.setOnClickListener(null);
		llEnd_time.setOnClickListener(null);
		llRemind.setOnClickListener(null);
		llParticipant.setOnClickListener(null);
		llRelationBusiness.setOnClickListener(null);
		llRepeat.setOnClickListener(null);
		llEndRepeat.setOnClickListener(null);
		llRemark.setOnClickListener(null);
		llType.setOnClickListener(null);
		llInCharge.setOnClickListener(null);
		llLimit.setOnClickListener(null);
	}

	/**
	 * 获取该日程的详细信息
	 */
	private void loadDetailData() {
		// The query is wrapped twice: the id goes into a Prarams named "queryDetail", which is
		// serialized to JSON and sent as the single form field "data".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		Prarams p = new Prarams("queryDetail", params);
		Gson gson = new Gson();
		Map<String, String> param = new HashMap<String, String>();
		param.put("data", gson.toJson(p));
		Log.e("detail","获取详情--》"+param.toString());
		Type type = new TypeToken<Result<Schedlues>>() {
		}.getType();
		showDialog();
		HttpRequestProxy.getInstance().request(type,
				R.string.action_calendarNew_queryDetail,
				param,
				new SubRequestCallback<Schedlues>() {

					@Override
					public void success(Schedlues t) {
						dismissDialog();
						tvRightNext.setVisibility(View.VISIBLE);
						// A successful response without a body is read as a deleted schedule;
						// RESULT_OK is set, but the screen stays open.
						if (t != null) {
							showData(t, true);
							schedlues = t;
						} else {
							showToast("该日程已经被删除");
							setResult(RESULT_OK);
						}
					}

					@Override
					public void responseError(int code, String message) {
						dismissDialog();
						// A rejected request clears the form, shows the error view (its click
						// calls loadDetailData again) and hides the edit button.
						showData(null, false);

						setResult(RESULT_OK);
						mEmptyView.showError();
						tvRightNext.setVisibility(View.GONE);
					}

					@Override
					public void serverFailure(RetrofitError error) {
						dismissDialog();
						// A network failure only clears the form; no error view is shown, so this
						// path offers no retry.
						showData(null, true);
					}
				}, true);
	}

	@Override
	protected void showTitle(boolean isShowSave) {
		getTopbarTitle().setText("日程详情");
	}

	@Override
	protected void onTvRightNextClick() {
		// If the permission response has not arrived yet, mPerssion is null and editing is refused
		// with a toast. The delete flag passed to the edit screen comes from the same permission
		// list.
		if (hasPerssion("edit")) {
			CalendarUpdateREActivity.update(CalendarDetailREActivity.this,
					REQUEST_CODE_EDIT, itemId, itemName, schedlues,hasPerssion("delete"));
		} else {
			showToast("没有编辑权限");
		}
	}
	private boolean hasPerssion(String str) {
		boolean hasPerssion = false;
		// Only an exact, case-sensitive match counts: for the permission string
		// "view|edit|delete", hasPerssion("edit") matches the second entry and returns true, while
		// "Edit" returns false.
		if(mPerssion != null && mPerssion.length > 0){
			if (mPerssion != null && mPerssion.length > 0) {
				for (String perssion : mPerssion) {
					if (perssion.equals(str)) {
						hasPerssion = true;
						break;
					}
				}
			}
		}
		return hasPerssion;
	}
	/**
	 * 权限
	 */
    private void checkPermission() {
		Long userId = DataUtils.getUserId();
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("id", id);
		// The ids are compared by their text, so equal values match even when they are different
		// Long objects. An owner of 42 viewed by user 42 sends user_id=42, while an owner of 7
		// viewed by user 42 sends other_user_id=7.
		if(!String.valueOf(employId).equals(String.valueOf(userId))){
			params.put("other_user_id", employId);
		} else {
			params.put("user_id", DataUtils.getUserId());
		}
		params.put("module", Common.Module.CALENDAR.getName());
		Prarams p = new Prarams("getPermissionList", params);
		
		Gson gson = new Gson();
		Map<String, String> param = new HashMap<String, String>();
		param.put("data", gson.toJson(p));
		Log.e("checkPermission","--->>"+param.toString());
		Type type = new TypeToken<Result<PermissionEntity>>() {
		}.getType();
		HttpRequestProxy.getInstance().request(type,
				R.string.action_query_permission,
				param,
				new SubRequestCallback<PermissionEntity>() {

					@Override
					public void success(PermissionEntity t) {
						Log.e("checkPermission","-permission-->>"+t.getPermission());
						String permission = t.getPermission();
						// The bar is escaped because an unescaped bar in a regular expression
						// means alternation, which would split the string between every character.
						mPerssion = permission.split("\\|");
						if (!hasPerssion("edit")) {
							setTvRightNextText(0);// 权限返回
						} else {
							setTvRightNextText(R.string.edit);
						}
					}

					@Override
					public void responseError(int code, String message) {
					}

					@Override
					public void serverFailure(RetrofitError error) {
					}
				}, true);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_EDIT:
				// The edit screen returns the saved schedule under "schedlue". Only when it is
				// present is the whole result intent passed on to this screen's caller and the
				// screen closed. Otherwise the screen stays open and schedlues becomes null.
				schedlues = (Schedlues) data.getSerializableExtra("schedlue");
				if(schedlues!=null){
				    showData(schedlues, true);
				    CalendarDetailREActivity.this.setResult(RESULT_OK,data);
	                finish();
				}
				break;
			case 60003:
				// Replaces the inherited calendarTags with the returned "tags" list and refreshes
				// the tag text.
				calendarTags = (ArrayList) data.getSerializableExtra("tags");
				setTagDisplayText(calendarTags);
				break;
			default:
				break;
		}
		
		}
	}

	@Override
	public void onErrorViewClick(BaseEmptyView baseEmptyView) {
		loadDetailData();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.calendar_detail_re;
	}

}

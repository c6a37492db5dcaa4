/*
 * Shows a paged, pull-to-refresh list of work reports for one employee and reloads it whenever the
 * owner, the view mode, the filters or the report data change. Every load goes through loadData,
 * which cancels any request still pending and builds its parameters in getLoadDataParams. Those
 * parameters come from shared fields: the page counter, the queryFrom/isdraft pair chosen in the
 * centre popup, the filter list returned by FilterActivity and the owner employeeId. On success, a
 * refresh replaces mData through doRefreshResult, while a pull-up appends a page through
 * doMoreResult. Popup choices, filter results, owner switches, broadcasts and some screen results
 * usually call clearData before loadData(true), so the list restarts from page 1.
 */
package com.elvania.crm.activity.workreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.adapter.workreport.WorkReportTipsAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Filters;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.workreport.WorkReportTipsInfo;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.Count.FilterSuerListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.guide.AttendanceListGuideView;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Acts as its own listener for the pull directions, clicks, owner switching in the bottom bar,
 * popup dismissal and filter confirmation.
 */
public class WorkReportTipsFragment extends CommonFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
		XCommonBottom.OnModuleUserListener, PopupWindow.OnDismissListener, FilterSuerListener {
	/**
	 * 创建报告
	 */
	public static final int CREATE_REPORT = 0;
	/**
	 * 报告详细信息
	 */
	public static final int REPORT_DETAIL = 1;
	/**
	 * 搜索查询结果
	 */
	public static final int REPORT_SEARCH = 2;
	private static final String TAG = "WorkReportTipsFragment";
	/**
	 * Starts at -1 and becomes 0 in onActivityCreated; it is forwarded to the search screen and
	 * gates the reload after a report is created.
	 */
	private int REPORT_RANGE = -1;

	/**
	 * Forwarded unchanged to the search screen.
	 */
	private int REPORT_TYPE = -1;
	private WorkReportTipsAdapter adapter;
	private PullToRefreshListView mList;
	private View filterBtn;
	private View workReportSearch;
	private XCommonBottom listBottom;
	private ViewGroup rootView;
	/**
	 * Backing list of the loaded reports: doRefreshResult refills it, clearData empties it, and
	 * getLoadDataParams requests page 1 while it is empty.
	 */
	List<WorkReportTipsInfo> mData = new ArrayList<WorkReportTipsInfo>();
	/**
	 * Page number reported by the last successful response; a pull-up asks for currentPage + 1.
	 */
	private int currentPage;
	/**
	 * 查看下属/自己日报
	 */
	private boolean isMyReport;

	/**
	 * 当前用户员工id
	 */
	private Long employeeId;
	/**
	 * Formats today's date for the "today" time filter in initReportTime.
	 */
	private SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Set by the centre popup; while null it is left out of the request.
	 */
	private String queryFrom;
	/**
	 * Set together with queryFrom by the centre popup; while null it is left out of the request.
	 */
	private String isdraft;
	/**
	 * Handle of the request in flight, cancelled before a new one starts so that an older response
	 * can't overwrite newer data.
	 */
	private RequestResult<PageList<WorkReportTipsInfo>> remoteDataRequestResult;
	
	/**
	 * Values compared with WorkReportTipsActivity.currentPageTag to choose the title; the same tag
	 * is sent as pageTag.
	 */
	public static final String CURRENT_PAGE_FROM_TIPS = "1";
	public static final String CURRENT_PAGE_FROM_STATISTIC = "2";
	public XCommonBottom getListBottom() {
		return listBottom;
	}

	/**
	 * True when the owner being viewed is the logged-in user; it also decides isMyReport and
	 * whether the search screen gets a userId.
	 */
	private boolean curUser = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search screen gets the current range, type and time window; userId is added only
		// when viewing another employee's reports.
		case R.id.report_ll_search:
			MobclickAgent.onEvent(getActivity(), "aq_search");
			Intent i = new Intent(getActivity(), WorkReportSearchActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.putExtra("reportRange", REPORT_RANGE);
			i.putExtra("reportType", REPORT_TYPE);
			i.putExtra("reportStartTime", filter_start_time);
			i.putExtra("reportEndTime", filter_end_time);
			i.putExtra("curUser", curUser);
			if (!curUser) {
				i.putExtra("userId", employeeId);
			}
			startActivityForResult(i, REPORT_SEARCH);
			break;
		case R.id.search_filter_layout:
			// Hands the current filter items to the filter screen; its answer comes back in
			// onActivityResult under request code 10002.
			Intent filter_intent = new Intent(getActivity(), FilterActivity.class);
			filter_intent.putExtra("flag", false);
			if(filterItemList != null){
				filter_intent.putExtra("data", (ArrayList)filterItemList);
			}
			filter_intent.putExtra("module", Common.Module.WORK_REPORT.getName());
			startActivityForResult(filter_intent,10002);
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView(View view) {
		super.findView(view);
		mList = (PullToRefreshListView) view.findViewById(R.id.report_list);
		// A cache colour hint of 0 makes the list's scroll cache transparent.
		mList.getRefreshableView().setCacheColorHint(0);
		// Pauses image loading only while flinging, not during a touch scroll.
		mList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		mList.setSelected(true);
		workReportSearch = view.findViewById(R.id.report_ll_search);
		filterBtn = view.findViewById(R.id.search_filter_layout);
		rootView = (ViewGroup) view.findViewById(R.id.report_list_root_view);
		listBottom = (XCommonBottom) view.findViewById(R.id.report_list_bottom_bar);
		// The owner-switch bottom bar starts hidden.
		listBottom.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		super.setListener();
		mList.setOnRefreshListener(this);
		workReportSearch.setOnClickListener(this);
		if (filterBtn != null) {
			filterBtn.setOnClickListener(this);
		}
		mList.setDefaultEmptyView();
		// Tapping the error view retries the first page.
		mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

			@Override
			public void onErrorViewClick(BaseEmptyView emptyView) {
				loadData(true);
			}
		});
		mList.setFocusable(true);
		mList.setFocusableInTouchMode(true);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		setPageTitle();
		REPORT_RANGE = 0;
		// The owner comes from the module's stored employee id, and whether it is the logged-in
		// user decides the adapter's mode.
		employeeId = DataUtils.getModuleEmpId(Common.ModuleName.WORK_REPORT);
		curUser = employeeId.equals(DataUtils.getUserId());
		isMyReport = curUser;
		loadData(true);
		
		AttendanceListGuideView view = new AttendanceListGuideView(getActivity());
		view.showView(getActivity(), 2);
		
	}

	private void setPageTitle() {
		// If the tag matches neither constant, the title is left unchanged.
		if (CURRENT_PAGE_FROM_TIPS.equals(WorkReportTipsActivity.currentPageTag)) {
			getTopbarTitle().setText(
					getResources().getString(R.string.work_report_tips_title));
		} else if (CURRENT_PAGE_FROM_STATISTIC
				.equals(WorkReportTipsActivity.currentPageTag)) {
			getTopbarTitle().setText(
					getResources().getString(R.string.work_report_tips_statistic));
		}
	}

	/**
	 * 模块切换
	 */
	protected void onBtnCenterClick() {
		super.onBtnCenterClick();
		((ImageView) getBtnCenter())
				.setImageResource(R.mipmap.customer_filter_up_new);
		// The popup lists the entries from loadCenterPopWindowDate under the common bar and takes
		// the current title.
		CenterPopupWindow = PopupWindowFactory.createCenterListPopupWindow(
				getActivity(), getCommonBar(), loadCenterPopWindowDate(),
				getTopbarTitle().getText().toString());
		// 设置弹窗关闭事件监听
		CenterPopupWindow.setOnDismissListener(this);
		CenterPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position picks the parameters: 0 all (neither sent), 1 drafts (isdraft "0"),
				// 2 submitted by me (queryFrom "0"), 3 submitted to me ("1"), 4 copied to me
				// ("2"); positions 2–4 also send isdraft "1".
				PopModel model = popModelList.get(position);
				getTopbarTitle().setText(model.getTitleRes());
				// 清除数据
				queryFrom = null;
				isdraft = null;
				String event = "";
				switch (position) {
				case 0:
					event = "aq_Full_report";
					break;
				case 1:
					event = "aq_draft";
					isdraft = "0";
					break;
				case 2:
					event = "aq_I_submitted";
					queryFrom = "0";
					isdraft = "1";
					break;
				case 3:
					event = "aq_Submitted_to_me";
					queryFrom = "1";
					isdraft = "1";
					break;
				case 4:
					event = "aq_I_sent_a_copy_of_the";
					// 查抄送给我的
					queryFrom = "2";
					isdraft = "1";
					break;
				default:
					break;
				}
				// The analytics event is skipped for positions outside 0–4.
				if(StringUtils.hasLength(event))
					MobclickAgent.onEvent(getActivity(), event);
				// Empties the old list before the first page of the new view loads.
				clearData();
				loadData(true);
				CenterPopupWindow.dismiss();
			}
		});
	}

	@Override
	protected void onTvLeftClick() {
		getActivity().finish();
	}

	protected void onTvRightNextClick() {
		super.onTvRightNextClick();
		Intent intent = new Intent();
		intent.setClass(getActivity(), WorkReportCreateActivity.class);
		intent.putExtra("reportType", CREATE_REPORT);
		startActivityForResult(intent, CREATE_REPORT);
	}

	List<PopModel> popModelList;

	private List<PopModel> loadCenterPopWindowDate() {
		// Built once and cached, so later popups reuse the same models.
		if (popModelList != null) {
			return popModelList;
		}
		popModelList = new ArrayList<PopModel>();
		// Ids start at -2, so entries get "-2", "-1", "0", … in array order; onItemClick uses the
		// position, not these ids.
		int i = -2;
		String[] moduleValues = getResources().getStringArray(R.array.work_report_popmenu_list);
		for (String str : moduleValues) {
			PopModel m = new PopModel(String.valueOf(i++), str);
			popModelList.add(m);
		}
		return popModelList;
	}

	public void showData(List<WorkReportTipsInfo> mData) {
		// Each refresh builds a new adapter over mData with the current isMyReport mode.
		adapter = new WorkReportTipsAdapter(WorkReportTipsFragment.this, mData, isMyReport);
		mList.setAdapter(adapter);
	}

	public void loadData(final boolean isRefresh) {
		if (remoteDataRequestResult != null) {
			remoteDataRequestResult.cancle();
			remoteDataRequestResult = null;
		}
		mList.showLoading(null);

		// The anonymous TypeToken keeps the full generic type so Gson can parse the nested page
		// result.
		Type type = new TypeToken<Result<PageList<WorkReportTipsInfo>>>() {
		}.getType();
		remoteDataRequestResult = HttpRequestProxy.getInstance().request(type,
				R.string.action_work_report_work_report_tips,
				getLoadDataParams(isRefresh), new SubRequestCallback<PageList<WorkReportTipsInfo>>() {

					@Override
					public void success(PageList<WorkReportTipsInfo> data) {
						// A null page leaves the list and currentPage untouched, but the refresh
						// UI still completes.
						if (data != null) {
							if (isRefresh) {
								doRefreshResult(data);
							} else {
								doMoreResult(data);
							}
							currentPage = data.getCurrentPage();
						}
						mList.onRefreshComplete(true);
						// Re-enables both pull directions after every success.
						mList.setMode(com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
						mList.showEmpty(null);
					}

					public void responseError(int errorCode, String message) {
						// 功能未开通时提示升级
						if (errorCode == 999666) {
							new FunctionUpgradeTask(getActivity(), message).execute();
						}
						mList.onRefreshComplete();
						mList.showError(null);
						// Both failure paths end the refresh, show the error view and close any
						// dialog.
						Utils.dismissDialog();
					};

					public void serverFailure(RetrofitError error) {
						mList.onRefreshComplete();
						mList.showError(null);
						Utils.dismissDialog();
					}
				}, true);
	}

	private void clearData() {
		// Does nothing before the first adapter exists, so mData is only emptied once a list has
		// been shown.
		if (adapter != null) {
			mData.clear();
			adapter.setItems(mData);
			adapter.notifyDataSetChanged();
		}
	}

	private Map<String, String> getLoadDataParams(boolean isRefresh) {
		final Map<String, String> params = new HashMap<String, String>();
		// Example: with 20 per page and currentPage 3, a pull-up on a non-empty list asks for page
		// "4"; a refresh or an empty list asks for "1".
		params.put("limit", String.valueOf(20));
		if (isRefresh || mData.size() <= 0) {
			params.put("currentPage", String.valueOf(1));
		} else {
			params.put("currentPage", String.valueOf(currentPage + 1));
		}
		params.put("pageTag", WorkReportTipsActivity.currentPageTag);
		if (StringUtils.hasLength(queryFrom)) {
			params.put("queryFrom", queryFrom);
		}
		if (StringUtils.hasLength(isdraft)) {
			params.put("isdraft", isdraft);
		}
		// The owner id is always sent, converted to text by concatenation.
		params.put("CONSTANT_OWNERID", employeeId + "");
		// FilterUtil turns the selected filter items into name/value pairs.
		List<Filters> filters = FilterUtil.getFilterLists(filterItemList, null);
		if (filters != null && filters.size() > 0) {
			for (Filters filter : filters) {
				// The time filter's item id becomes a startdate/enddate pair; every other filter is
				// sent under its own mapping name.
				if ("reportDate".equals(filter.getFilter())) {
					if (StringUtils.hasLength(filter.getValues())) {
						// The value is a range code; initReportTime turns it into dates, and a
						// code other than 0–4 keeps the previous window.
						initReportTime(Integer.parseInt(filter.getValues()));
						params.put("startdate", filter_start_time);
						params.put("enddate", filter_end_time);
					}
				} else {
					params.put(filter.getFilter(), filter.getValues());
				}
			}
		}
		return params;
	}

	private void doRefreshResult(PageList<WorkReportTipsInfo> data) {
		List<WorkReportTipsInfo> reportInfoList = data.getItems();
		mData.clear();
		mData.addAll(reportInfoList);
		showData(mData);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed screens never trigger a reload.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CREATE_REPORT:
				// REPORT_RANGE is 0 once onActivityCreated has run, so a created report reloads
				// the list.
				if (REPORT_RANGE == 0) {
					clearData();
					loadData(true);
				}
				break;
			case REPORT_DETAIL:
				if (data == null)
					return;
				// The detail screen reports whether a check succeeded; only then is the list
				// reloaded.
				boolean isVisaSuccess = data.getBooleanExtra("checkSuccessfully", false);
				if (isVisaSuccess) {
					clearData();
					loadData(true);
				}
				break;
			case REPORT_SEARCH:
				// The search screen reports whether a report was deleted there.
				boolean isDelete = data.getBooleanExtra("delete", false);
				if (isDelete) {
					clearData();
					loadData(true);
				}
				break;
			case 10002:
				if(data == null){
					return;
				}
				// The filter screen's returned list goes through the same path as a direct
				// confirmation.
				Serializable serializable = data.getSerializableExtra("data");
				if(serializable != null){
					sureOnclick((ArrayList)serializable);
				}
				break;
			}
		}
	}

	private void doMoreResult(PageList<WorkReportTipsInfo> data) {
		// Copies the page's items; a null or empty page shows the "no more data" toast instead.
		List<WorkReportTipsInfo> wrList = new ArrayList<WorkReportTipsInfo>();
		List<WorkReportTipsInfo> result = data.getItems();
		if (result != null && result.size() > 0) {
			for (WorkReportTipsInfo wr : result) {
				wrList.add(wr);
			}
		}
		if (wrList.size() > 0) {
			// Appends to the adapter's own list and redraws it.
			adapter.getItems().addAll(wrList);
			adapter.notifyDataSetChanged();
		} else {
			Utils.showToast(R.string.common_no_more_data);
		}
	}

	@Override
	public void onModuleUser(Long module, String employee, boolean flag) {
		// Switching owner in the bottom bar recomputes curUser and isMyReport and reloads from
		// page 1.
		this.employeeId = module;
		curUser = module.equals(DataUtils.getUserId());
		isMyReport = curUser;
		clearData();
		loadData(true);
	}
	
	@Override
	public void onDestroy() {
		if (listBottom != null) {
			// Releases the bottom bar before the fragment is torn down.
			listBottom.destroy();
		}
		super.onDestroy();
	}

	private NormalListPopupWindow CenterPopupWindow;

	@Override
	public void onDismiss() {
		// Restores full window opacity and the down arrow when the module popup closes.
		setBackGround(1.0f);
		((ImageView) getBtnCenter())
				.setImageResource(R.mipmap.customer_filter_down_new);
	}

	private void setBackGround(float f) {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = f;
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
	protected List<String> getActionsLocal() {
		List<String> newActonIds = new ArrayList<String>();
		// Registers the one broadcast action handled in onBroadcastReceive.
		newActonIds.add("com.action.workreport.info.update");
		return newActonIds;
	}

	@Override
	protected void onBroadcastReceive(String action, Bundle extras) {
		// A report-update broadcast reloads from page 1.
		if ("com.action.workreport.info.update".equals(action)) {
			clearData();
			loadData(true);
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_work_report_tips_layout;
	}
	
	
	private List<FilterItemValue> filterByTime;
	private List<FilterItemValue> filterByType;
	/**
	 * 筛选 filter
	 */
	private List<FilterItem> filterItemList = new ArrayList<FilterItem>();
	/**
	 * A null list is ignored; otherwise the whole filter list is replaced and loading restarts
	 * from page 1.
	 */
	@Override
	public void sureOnclick(List filterItemList) {
		if(filterItemList != null ){
			this.filterItemList = filterItemList;
			clearData();
			loadData(true);
		}
	}
	/**
	 * Set by initReportTime and read by the search intent; both are null until a date filter has
	 * been applied.
	 */
	public String filter_start_time;
	public String filter_end_time;

	/**
	 * Code 0 is today to today; 1 and 2 ask DateUtils for a Monday and Sunday with offsets -1 and
	 * 0; 3 and 4 ask for a month's first and last day with offsets 0 and -1.
	 */
	private void initReportTime(int report_range) {
		Date date = new Date();
		switch (report_range) {
		case 0:
			filter_start_time = format.format(date);
			filter_end_time = format.format(date);
			break;
		case 1:
			filter_start_time = DateUtils.getMondayOfWeek(-1);
			filter_end_time = DateUtils.getSundayOfWeek(-1);
			break;
		case 2:
			filter_start_time = DateUtils.getMondayOfWeek(0);
			filter_end_time = DateUtils.getSundayOfWeek(0);
			break;
		case 3:
			filter_start_time = DateUtils.getFirstDayOfMonth(0);
			filter_end_time = DateUtils.getLastDayOfMonth(0);
			break;
		case 4:
			filter_start_time = DateUtils.getFirstDayOfMonth(-1);
			filter_end_time = DateUtils.getLastDayOfMonth(-1);
			break;
		default:
			break;

		}
	}
}

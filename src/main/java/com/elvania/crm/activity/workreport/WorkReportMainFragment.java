/*
 * Shows a paged, pull-to-refresh list of work reports for one employee and reloads it whenever the
 * category, filters, employee or related screens change. The category popup, the filter screen,
 * the employee picker and broadcasts all change shared state: queryFrom, isdraft, filterItemList
 * and employeeId. Each change then calls clearData followed by loadData(true). loadData builds its
 * request from that state in getLoadDataParams. The response either replaces mData through
 * doRefreshResult or appends only unseen reports through doMoreResult, and currentPage records the
 * last page the server returned.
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
import com.elvania.crm.adapter.workreport.WorkReportAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Filters;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.workreport.ScheduleWorkReport;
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
 * 工作汇报主页面
 * 
 */
public class WorkReportMainFragment extends CommonFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener, XCommonBottom.OnModuleUserListener, PopupWindow.OnDismissListener, FilterSuerListener {
    private PullToRefreshListView mList;
    private WorkReportAdapter adapter;
    /**
     * Items currently listed; it is cleared on refresh and used for the empty-list paging check
     * and for de-duplication when loading more.
     */
    List<ScheduleWorkReport> mData = new ArrayList<ScheduleWorkReport>();
    private XCommonBottom listBottom;
    private NormalListPopupWindow CenterPopupWindow;
    private ViewGroup rootView;
    private String queryFrom;
    private String isdraft;
    private Long employeeId;
    /**
     * Page number from the last successful response; a load-more request asks for this value plus
     * one.
     */
    private int currentPage;
    /**
     * Handed to each new WorkReportAdapter; it is recomputed together with curUser whenever
     * employeeId changes.
     */
    private boolean isMyReport;
    private View workReportSearch;
    private View filterBtn;
    public static final int CREATE_REPORT = 0;
    public static final int REPORT_SEARCH = 2;
    public static final int REPORT_DETAIL = 1;
    List<PopModel> popModelList;
    /**
     * Day-precision pattern used only for the "today" time filter, where start and end get the
     * same formatted date.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private int REPORT_RANGE = -1; // 汇报范围，0是全部
    private int REPORT_TYPE = -1; // 0是日报；1是周报；2是月报
    private boolean curUser = false; // 选中用户是否是当前用户
    /**
     * Request in flight, kept so the next loadData can cancel it before starting another one.
     */
    private RequestResult<PageList<ScheduleWorkReport>> remoteDataRequestResult;
    /**
     * Filter definitions in the order type, time, reporter, as built in onActivityCreated;
     * sureOnclick replaces the whole list with the one the filter screen returns.
     */
    private List<FilterItem> filterItemList = new ArrayList<FilterItem>();
    private List<FilterItemValue> filterByType;
    private List<FilterItemValue> filterByTime;
    /**
     * Date range set by initReportTime while building request params; both ends are also forwarded
     * to the search screen.
     */
    public String filter_end_time;
    public String filter_start_time;

    public XCommonBottom getListBottom() {
        return listBottom;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the current range, type, date range and user to the search screen; the result
            // is handled under REPORT_SEARCH in onActivityResult.
            case R.id.report_ll_search:
                MobclickAgent.onEvent(getActivity(), "aq_search");
                Intent intent = new Intent(getActivity(), WorkReportSearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("reportRange", REPORT_RANGE);
                intent.putExtra("reportType", REPORT_TYPE);
                intent.putExtra("reportStartTime", filter_start_time);
                intent.putExtra("reportEndTime", filter_end_time);
                intent.putExtra("curUser", curUser);
                // A userId extra is added only when another employee's reports are shown, so for
                // the signed-in user the search screen gets no userId.
                if (curUser == false) {
                    intent.putExtra("userId", employeeId);
                }
                startActivityForResult(intent, REPORT_SEARCH);
                break;
            // Opens the filter screen with the current filter definitions; request code 10002
            // routes the edited list back to sureOnclick through onActivityResult.
            case R.id.search_filter_layout:
                intent = new Intent(getActivity(), FilterActivity.class);
                intent.putExtra("flag", false);
                if (filterItemList != null) {
                    ArrayList<FilterItem> filterList = (ArrayList<FilterItem>) filterItemList;
                    intent.putExtra("data", filterList);
                }
                intent.putExtra("module", Common.Module.WORK_REPORT.getName());
                startActivityForResult(intent, 10002);
                break;
        }
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        mList = (PullToRefreshListView) contentView.findViewById(R.id.report_list);
        // A cache color hint of 0 is transparent, which keeps list rows from being drawn over a
        // solid color while scrolling.
        mList.getRefreshableView().setCacheColorHint(0);
        // With pauseOnScroll false and pauseOnFling true, image loading keeps running during a
        // normal scroll and pauses only while the list is flung.
        mList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        mList.setSelected(true);
        workReportSearch = contentView.findViewById(R.id.report_ll_search);
        rootView = (ViewGroup) contentView.findViewById(R.id.report_list_root_view);
        listBottom = (XCommonBottom) contentView.findViewById(R.id.report_list_bottom_bar);
        listBottom.setVisibility(View.GONE);
        filterBtn = contentView.findViewById(R.id.search_filter_layout);
        filterBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        super.setListener();
        filterBtn.setOnClickListener(this);
        mList.setOnRefreshListener(this);
        // The empty view is set up before a listener is attached to it; its error state retries
        // with a full refresh.
        mList.setDefaultEmptyView();
        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData(true);
            }
        });
        mList.setFocusable(true);
        mList.setFocusableInTouchMode(true);
        workReportSearch.setOnClickListener(this);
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
        setTvRightNextDraw(R.mipmap.common_add);
        getTopbarTitle().setText(getResources().getString(R.string.work_report_title_all));
        getBtnCenter().setVisibility(View.VISIBLE);
        // Filter items are added in this order, so the filter screen lists type, then time, then
        // reporter.
        initFilterByTypeData();
        initFilterByTimeData();
        initFilterByPeople();
        // REPORT_RANGE is set to 0 here and nowhere else in this class, which lets CREATE_REPORT
        // results trigger a reload.
        REPORT_RANGE = 0;
        // employeeId must be set before loadData, because getLoadDataParams sends it as
        // CONSTANT_OWNERID.
        employeeId = DataUtils.getModuleEmpId(Common.ModuleName.WORK_REPORT);
        curUser = employeeId.equals(DataUtils.getUserId());
        isMyReport = curUser;
        loadData(true);
        AttendanceListGuideView attendanceListGuideView = new AttendanceListGuideView(getActivity());
        attendanceListGuideView.showView(getActivity(), 2);
    }

    /**
     * Builds the report-type combobox with item ids 0, 1 and 2; the id of the chosen item is sent
     * under the mapping name "type".
     */
    private void initFilterByTypeData() {
        filterByType = new ArrayList<FilterItemValue>();
        FilterItemValue filterItemValue = new FilterItemValue();
        filterItemValue.setId(Long.valueOf("0"));
        filterItemValue.setLabel(getString(R.string.work_report_title_daily));
        filterByType.add(filterItemValue);
        filterItemValue = new FilterItemValue();
        filterItemValue.setId(Long.valueOf("1"));
        filterItemValue.setLabel(getString(R.string.work_report_title_weekly));
        filterByType.add(filterItemValue);
        filterItemValue = new FilterItemValue();
        filterItemValue.setId(Long.valueOf("2"));
        filterItemValue.setLabel(getString(R.string.work_report_title_monthly));
        filterByType.add(filterItemValue);
        FilterItem filterItem = new FilterItem();
        filterItem.setId(Long.valueOf("1"));
        filterItem.setLabel(getResources().getString(R.string.work_report_type));
        filterItem.setInitLabel(getResources().getString(R.string.work_report_title_total));
        filterItem.setItems(filterByType);
        filterItem.setFtype(Common.CustomItemType.COMBOBOX.getValue());
        filterItem.setMappingName("type");
        filterItemList.add(filterItem);
    }

    /**
     * Builds the time combobox with ids 0 to 4. The id chosen is not sent as is: getLoadDataParams
     * turns it into startdate and enddate through initReportTime.
     */
    private void initFilterByTimeData() {
        filterByTime = new ArrayList<FilterItemValue>();
        FilterItemValue filterItemValue = new FilterItemValue();
        filterItemValue.setId(Long.valueOf("0"));
        filterItemValue.setLabel(getString(R.string.work_report_filter_item_today));
        filterByTime.add(filterItemValue);
        filterItemValue = new FilterItemValue();
        filterItemValue.setId(Long.valueOf("1"));
        filterItemValue.setLabel(getString(R.string.work_report_filter_item_last_week));
        filterByTime.add(filterItemValue);
        filterItemValue = new FilterItemValue();
        filterItemValue.setId(Long.valueOf("2"));
        filterItemValue.setLabel(getString(R.string.work_report_filter_item_this_week));
        filterByTime.add(filterItemValue);
        filterItemValue = new FilterItemValue();
        filterItemValue.setId(Long.valueOf("3"));
        filterItemValue.setLabel(getString(R.string.work_report_filter_item_this_month));
        filterByTime.add(filterItemValue);
        filterItemValue = new FilterItemValue();
        filterItemValue.setId(Long.valueOf("4"));
        filterItemValue.setLabel(getString(R.string.work_report_filter_item_up_month));
        filterByTime.add(filterItemValue);
        FilterItem filterItem = new FilterItem();
        filterItem.setId(Long.valueOf("0"));
        filterItem.setLabel(getResources().getString(R.string.work_report_time));
        filterItem.setItems(filterByTime);
        filterItem.setFtype(Common.CustomItemType.COMBOBOX.getValue());
        filterItem.setMappingName("reportDate");
        filterItemList.add(filterItem);
    }

    /**
     * Adds a reporter filter with no predefined items and NUMBER type; any value set on it is sent
     * under "reporter".
     */
    private void initFilterByPeople() {
        FilterItem filterItem = new FilterItem();
        filterItem.setId(Long.valueOf("2"));
        filterItem.setLabel(getResources().getString(R.string.work_report_commit));
        filterItem.setInitLabel(getResources().getString(R.string.work_report_title_total));
        filterItem.setFtype(Common.CustomItemType.NUMBER.getValue());
        filterItem.setMappingName("reporter");
        filterItemList.add(filterItem);
    }

    @Override
    protected void onBtnCenterClick() {
        super.onBtnCenterClick();
        ImageView image = (ImageView) getBtnCenter();
        // The arrow icon points up while the popup is open, and onDismiss points it back down.
        image.setImageResource(R.mipmap.customer_filter_up_new);
        CenterPopupWindow =
                PopupWindowFactory.createCenterListPopupWindow(getActivity(), getCommonBar(),
                        loadCenterPopWindowDate(), getTopbarTitle().getText().toString());
        CenterPopupWindow.setOnDismissListener(this);
        CenterPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopModel model = popModelList.get(position);
                getTopbarTitle().setText(model.getTitleRes());
                String event = "";
                // Both parameters are reset first, so position 0 sends neither queryFrom nor
                // isdraft and the query is not narrowed by category.
                queryFrom = null;
                isdraft = null;
                // Positions map to parameters as follows: 1 gives isdraft "0"; 2, 3 and 4 give
                // isdraft "1" with queryFrom "0", "1" and "2". Any other position keeps both null
                // and sends no analytics event.
                switch (position) {
                    case 0:
                        event = "aq_Full_report";// 全部汇报
                        break;
                    case 1:
                        event = "aq_draft";// 草稿
                        isdraft = "0";
                        break;
                    case 2:
                        event = "aq_I_submitted";// 我提交的
                        queryFrom = "0";
                        isdraft = "1";
                        break;
                    case 3:
                        event = "aq_Submitted_to_me";// 提交给我的
                        queryFrom = "1";
                        isdraft = "1";
                        break;
                    case 4:
                        event = "aq_I_sent_a_copy_of_the";// 抄送给我的
                        queryFrom = "2";
                        isdraft = "1";
                        break;
                }
                if (StringUtils.hasLength(event)) {
                    MobclickAgent.onEvent(getActivity(), event);
                }
                // Clearing first empties the visible list while the new category loads from page
                // 1.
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


    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        Intent intent = new Intent();
        intent.setClass(getActivity(), WorkReportCreateActivity.class);
        intent.putExtra("reportType", 0);
        startActivityForResult(intent, CREATE_REPORT);
    }

    /**
     * Builds the popup entries once and caches them. Each key is its index minus 2, so a
     * five-entry array yields keys "-2" through "2". The click handler uses only the position, not
     * the key.
     */
    private List<PopModel> loadCenterPopWindowDate() {
        if (popModelList == null) {
            popModelList = new ArrayList<PopModel>();
            String[] stringArr = getResources().getStringArray(R.array.work_report_popmenu_list);
            String key = null;
            for (int i = 0; i < stringArr.length; i++) {
                key = String.valueOf(i - 2);
                popModelList.add(new PopModel(key, stringArr[i]));
            }
            return popModelList;
        } else {
            return popModelList;
        }
    }

    /**
     * Builds a new adapter on each refresh so that the current isMyReport value is applied to it.
     */
    public void showData(List<ScheduleWorkReport> data) {
        adapter = new WorkReportAdapter(this, data, isMyReport);
        mList.setAdapter(adapter);
    }

    /**
     * With isRefresh true it requests page 1 and replaces the list; otherwise it requests the next
     * page and appends. Any earlier request is cancelled first and replaced by the new one, so at
     * most one request is tracked here at a time.
     */
    public void loadData(final boolean isRefresh) {
        if (null != remoteDataRequestResult) {
            remoteDataRequestResult.cancle();
            remoteDataRequestResult = null;
        }
        mList.showLoading(null);
        // The TypeToken keeps the generic Result<PageList<ScheduleWorkReport>> type, which the
        // request proxy needs to parse the response.
        Type type = new TypeToken<Result<PageList<ScheduleWorkReport>>>() {
        }.getType();
        remoteDataRequestResult =
                HttpRequestProxy.getInstance().request(type,
                        R.string.action_work_report_findWorkReport, getLoadDataParams(isRefresh),
                        new SubRequestCallback<PageList<ScheduleWorkReport>>() {
                            @Override
                            public void success(PageList<ScheduleWorkReport> data) {
                                // A null page leaves the list and currentPage as they were, but
                                // still ends the refresh and calls showEmpty.
                                if (data != null) {
                                    if (isRefresh) {
                                        doRefreshResult(data);
                                    } else {
                                        doMoreResult(data);
                                    }
                                    // The page number comes from the server rather than from a
                                    // local counter, so the next load-more request follows what
                                    // was actually returned.
                                    currentPage = data.getCurrentPage();
                                }
                                mList.onRefreshComplete(true);
                                // Pull-up loading is enabled in both directions only after a
                                // successful response.
                                mList.setMode(PullToRefreshBase.Mode.BOTH);
                                mList.showEmpty(null);
                            }

                            @Override
                            public void responseError(int errCode, String errMsg) {
                                // Error code 999666 starts FunctionUpgradeTask with the server's
                                // message; the list still goes into its error state afterwards.
                                if (errCode == 999666) {
                                    new FunctionUpgradeTask(getActivity(), errMsg)
                                            .execute(new Void[0]);
                                }
                                mList.onRefreshComplete();
                                mList.showError(null);
                                Utils.dismissDialog();
                            }

                            @Override
                            public void serverFailure(RetrofitError error) {
                                mList.onRefreshComplete();
                                mList.showError(null);
                                Utils.dismissDialog();
                            }
                        }, true);
    }

    /**
     * Does nothing until the first adapter exists, so it cannot touch the list before data has
     * been shown.
     */
    private void clearData() {
        if (null != adapter) {
            mData.clear();
            adapter.setItems(mData);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the request map from paging, the category, the owner and the active filters. Filters
     * other than reportDate are passed through under their own mapping names.
     */
    private Map<String, String> getLoadDataParams(boolean isRefresh) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("limit", String.valueOf(20));
        // A load-more request on an empty list falls back to page 1. For example, after page 3 has
        // loaded, currentPage is 3 and the next pull-up asks for page 4.
        if (isRefresh || (mData.size() <= 0)) {
            map.put("currentPage", String.valueOf(1));
        } else {
            map.put("currentPage", String.valueOf(currentPage + 1));
        }
        if (StringUtils.hasLength(queryFrom)) {
            map.put("queryFrom", queryFrom);
        }
        if (StringUtils.hasLength(isdraft)) {
            map.put("isdraft", isdraft);
        }
        // If employeeId is null, the concatenation sends the text "null".
        map.put("CONSTANT_OWNERID", employeeId + "");
        List<Filters> filters = FilterUtil.getFilterLists(filterItemList, null);
        if (filters != null && filters.size() > 0) {
            for (Filters filter : filters) {
                // The time filter's value is an item id, not a date. For example, value "2" runs
                // initReportTime(2), which sends this week's Monday as startdate and its Sunday as
                // enddate.
                if ("reportDate".equals(filter.getFilter())) {
                    String value = filter.getValues();
                    if (StringUtils.hasLength(value)) {
                        // Integer.parseInt throws if the value is not a whole number; an id that
                        // initReportTime does not handle leaves the previous dates in place.
                        initReportTime(Integer.parseInt(value));
                        map.put("startdate", filter_start_time);
                        map.put("enddate", filter_end_time);
                    }
                } else {
                    map.put(filter.getFilter(), filter.getValues());
                }
            }
        }
        return map;
    }

    // 刷新结果
    private void doRefreshResult(PageList<ScheduleWorkReport> data) {
        // The current page fully replaces mData, then a fresh adapter is built over it.
        List<ScheduleWorkReport> reportList = data.getItems();
        mData.clear();
        mData.addAll(reportList);
        showData(mData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled screen never triggers a reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CREATE_REPORT:
                    // This condition holds once onActivityCreated has run, so in practice every
                    // saved new report reloads the list.
                    if (0 == REPORT_RANGE) {
                        clearData();
                        loadData(true);
                    }
                    break;
                case REPORT_SEARCH:
                    // The search screen reports a deletion through the "delete" extra; only a
                    // deletion forces the list to reload.
                    boolean delete = data.getBooleanExtra("delete", false);
                    if (delete) {
                        clearData();
                        loadData(true);
                    }
                    break;
                case REPORT_DETAIL:
                    if (null != data) { // 判断日报提交后是否需要回退到列表界面
                        boolean checkSuccessfully =
                                data.getBooleanExtra("checkSuccessfully", false);
                        if (checkSuccessfully) {
                            clearData();
                            loadData(true);
                        }
                    }
                    break;
                // This is the result of the filter screen; a returned filter list replaces the
                // current one and reloads from page 1.
                case 10002:
                    if (data == null) {
                        return;
                    }
                    Serializable sure = data.getSerializableExtra("data");
                    if (sure != null) {
                        ArrayList<FilterItem> filterList = (ArrayList<FilterItem>) sure;
                        sureOnclick(filterList);
                    }
                    break;
                }
        }
    }

    // 加载更多,刷新结果
    private void doMoreResult(PageList<ScheduleWorkReport> data) {
        // Ids are compared as strings, so a report already listed is not appended again, even when
        // a page overlaps the previous one.
        List<String> dataIds = new ArrayList<String>();
        for (ScheduleWorkReport report : mData) {
            dataIds.add(report.getId().toString());
        }
        List<ScheduleWorkReport> reportList = new ArrayList<ScheduleWorkReport>();
        List<ScheduleWorkReport> items = data.getItems();
        if (null != items && items.size() > 0) {
            for (ScheduleWorkReport work : items) {
                if (!dataIds.contains(work.getId().toString())) {
                    reportList.add(work);
                }
            }
        }
        // When every item on the page was already present, or the page was empty, nothing is
        // appended and a no-more-data toast is shown instead.
        if (reportList.size() > 0) {
            adapter.getItems().addAll(reportList);
            adapter.notifyDataSetChanged();
        } else {
            Utils.showToast(R.string.common_no_more_data);
        }
    }

    @Override
    public void onModuleUser(Long employeeId, String name, boolean listAll) {
        this.employeeId = employeeId;
        curUser = employeeId.equals((DataUtils.getUserId()));
        isMyReport = curUser;
        clearData();
        loadData(true);
    }

    @Override
    public void onDestroy() {
        // listBottom is looked up in findView, so this null check only matters if the fragment is
        // destroyed before its views were set up.
        if (null != listBottom) {
            listBottom.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        // Restores full window opacity and the down-arrow icon whenever the category popup closes,
        // whether or not an item was chosen.
        setBackGround(1f);
        ImageView image = (ImageView) getBtnCenter();
        image.setImageResource(R.mipmap.customer_filter_down_new);
    }

    private void setBackGround(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.work_report_main_fragment;
    }

    @Override
    protected List<String> getActionsLocal() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.workreport.info.update");
        return actions;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle intent) {
        if ("com.action.workreport.info.update".equals(action)) {
            clearData();
            loadData(true);
        }
    }

    @Override
    public void sureOnclick(List filterItemList) {
        if (filterItemList == null)
            return;
        this.filterItemList = filterItemList;
        clearData();
        loadData(true);
    }

    /**
     * Sets both date fields from a time-filter item id, using DateUtils with offset 0 for the
     * current week or month and -1 for the previous one.
     */
    private void initReportTime(int itemId) {
        Date curDate = new Date();
        switch (itemId) {
            // This id, like any id not listed, leaves filter_start_time and filter_end_time
            // unchanged.
            case 20002:
                break;
            case 0:// 今天
                // Both ends get today's date, for example the same "yyyy-MM-dd" string for start
                // and end.
                filter_start_time = filter_end_time = format.format(curDate);
                break;
            case 1:// 上周
                filter_start_time = DateUtils.getMondayOfWeek(-1);
                filter_end_time = DateUtils.getSundayOfWeek(-1);
                break;
            case 2:// 本周
                filter_start_time = DateUtils.getMondayOfWeek(0);
                filter_end_time = DateUtils.getSundayOfWeek(0);
                break;
            case 3:// 本月
                filter_start_time = DateUtils.getFirstDayOfMonth(0);
                filter_end_time = DateUtils.getLastDayOfMonth(0);
                break;
            case 4:// 上月
                filter_start_time = DateUtils.getFirstDayOfMonth(-1);
                filter_end_time = DateUtils.getLastDayOfMonth(-1);
                break;
        }
    }
}

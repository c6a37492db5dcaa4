/*
 * Shows a paged list of attendance records for one employee, starting with the signed-in user,
 * with a sort control, a radio date filter and a bottom bar for picking another employee. Each
 * change of sort, filter or employee clears the shown list and calls loadData(true), which cancels
 * any pending request and posts employeeId, orderBy, time and the page number. The filter can come
 * from the in-page FilterAndSortView or from FilterActivity through onActivityResult and
 * sureOnclick; both set time from the first filter item. A pull down maps to loadData(true) and a
 * pull up to loadData(false).
 */
package com.elvania.crm.activity.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.adapter.attendance.AttendanceListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.attendance.AttendanceTodayInfo;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.customer.FilterAndSortView;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class AttendanceRecordActivity extends CommonActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, XCommonBottom.OnModuleUserListener {

    private PullToRefreshListView listView;

    private View filterHead;

    private TextView tvFiltre;

    private TextView tvSort;

    private FilterAndSortView filterView;

    private List<SortItem> sortItems;

    private List<FilterItem> filterItems;

    /**
     * Employee whose records are loaded; set from DataUtils.getUserId in onCreate and replaced by
     * onModuleUser when another employee is picked.
     */
    private Long employeeId;

    /**
     * Sort key sent as orderBy; it starts as "ud" and becomes "cd" once a type 0 sort choice is
     * made.
     */
    private String orderBy = "ud";

    /**
     * Date filter value sent as time; an empty string is sent when no filter value is selected.
     */
    private String time = "";

    private AttendanceListAdapter mAdapter;

    private XCommonBottom bottomBar;

    /**
     * Items from the last response handed to showData; after a load-more call this holds only that
     * page, not the whole adapter contents.
     */
    private List<AttendanceTodayInfo> items;

    /**
     * Page index of the last successful response as reported by the server; loadData(false) asks
     * for this value plus one.
     */
    private int currentPage;

    private int totalPages;
    
    private RequestResult<PageList<AttendanceTodayInfo>> attendanceDayDatasRequestResult;

    @Override
    protected int getLayoutResID() {
        return R.layout.attendance_record;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTopbarTitle().setText(R.string.attendance_record);
        setTvLeft(0, R.mipmap.common_back);

        // initSortData must run before initFilterData because initFilterData passes sortItems to
        // filterView. Both steps, and the label set on tvSort, need findView to have already
        // assigned the views, or they throw NullPointerException.
        this.employeeId = DataUtils.getUserId();
        this.initSortData();
        this.initFilterData();
        this.tvSort.setText("创建时间");

        this.loadData(true);
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.attendance_record_list);
        listView.setDefaultEmptyView();

        // Pull gestures start disabled even though this activity is registered as the refresh
        // listener.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(this);

        mAdapter = new AttendanceListAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        ViewGroup rootview = (ViewGroup) findViewById(R.id.root_view);
        bottomBar = (XCommonBottom) findViewById(R.id.attendance_bottom_bar);
        // The bottom bar reports employee changes back through onModuleUser, because this activity
        // is passed as its listener.
        bottomBar.initData(this, Common.ModuleName.SIGNIN, rootview, this);

        // the customer head
        filterHead = findViewById(R.id.filter_head);
        tvFiltre = (TextView) findViewById(R.id.filter_head_filter);
        tvSort = (TextView) findViewById(R.id.filter_head_sort);

        filterView = (FilterAndSortView) findViewById(R.id.attendance_record_filter_layout);
        filterView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        super.setListener();

        tvFiltre.setOnClickListener(this);
        tvSort.setOnClickListener(this);
        // set back
        filterView.setOnDismissListener(new FilterAndSortView.OnDismissListener() {

            @Override
            public void onDismiss(FilterAndSortView view, int type) {
                // Type 0 is the filter panel and any other type is the sort list, matching the
                // selected state set in onClick.
                if (type == 0) {
                    AttendanceRecordActivity.this.tvFiltre.setSelected(false);
                } else {
                    AttendanceRecordActivity.this.tvSort.setSelected(false);
                }

            }
        });

        filterView.setOnChooseListener(new FilterAndSortView.OnChooseListener() {

            @Override
            public void onItemClickListener(int type, SortItem item) {
                // Only type 0 changes orderBy; other types keep the current key but still update
                // the label and reload.
                if (type == 0) {
                    AttendanceRecordActivity.this.orderBy = "cd";
                }
                AttendanceRecordActivity.this.tvSort.setText(item.getLabel());
                AttendanceRecordActivity.this.loadData(true);
                AttendanceRecordActivity.this.showData(null, true);
                AttendanceRecordActivity.this.listView.showLoading(null);
            }

            @Override
            public void onFilterClickListener(List<FilterItem> filterItems) {
                // Reads only the first filter item. With several checked values the last one in
                // the list wins, and with none an empty time is sent.
                List<FilterItemValue> list = filterItems.get(0).getItems();
                time = "";
                for (FilterItemValue value : list) {
                    if (value.isChecked()) {
                        time = value.getValue();
                    }
                }
                if (items != null) {
                    items.clear();
                }
                AttendanceRecordActivity.this.showData(null, true);
                AttendanceRecordActivity.this.listView.showLoading(null);
                AttendanceRecordActivity.this.loadData(true);
            }
        });

        this.listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                AttendanceRecordActivity.this.loadData(true);
            }
        });

    }

    /**
     * Builds one radio, combobox-type date filter with three values and hands it to filterView
     * together with sortItems, so sortItems must already be set. The same filterItems list is
     * later sent to FilterActivity.
     */
    private void initFilterData() {

        List<FilterItemValue> defaultValues = new ArrayList<FilterItemValue>();
        defaultValues.add(new FilterItemValue(2L, "本周", 0L, "week"));
        defaultValues.add(new FilterItemValue(3L, "上周", 1L, "lastWeek"));
        defaultValues.add(new FilterItemValue(4L, "上月", 2L, "lastMonth"));

        FilterItem datefilterItem = new FilterItem();
        datefilterItem.setId(0L);
        datefilterItem.setLabel("创建日期");
        datefilterItem.setEnable(true);
        datefilterItem.setRadio(true);
        datefilterItem.setFtype(Common.CustomItemType.COMBOBOX.getValue());
        datefilterItem.setItems(defaultValues);
        filterItems = new ArrayList<FilterItem>();
        filterItems.add(datefilterItem);
        filterView.setData(sortItems, filterItems);

    }

    private void initSortData() {
        sortItems = new ArrayList<SortItem>();
        SortItem label = new SortItem();
        label.setChecked(true);
        label.setId(0L);
        label.setLabel("创建时间");
        sortItems.add(label);
    }

    /**
     * With isRefresh true the adapter's items are replaced, so passing null clears the list;
     * otherwise the page is appended.
     */
    private void showData(List<AttendanceTodayInfo> data, boolean isRefresh) {
        this.items = data;
        if (isRefresh) {
            //数据清零
            mAdapter.setItems(data);
        } else {
            mAdapter.addItem(data);
        }
    }

    @Override
    public void onBackPressed() {
        //Bottom 栏的特殊处理
        if (bottomBar != null && bottomBar.hideEmpList()) {
            bottomBar.hideEmpList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        Intent intent = new Intent(this, FilterActivity.class);
        // The cast relies on filterItems being the ArrayList built in initFilterData or received
        // in sureOnclick; onActivityResult checks for request code 10002.
        intent.putExtra("data", (ArrayList<FilterItem>) filterItems);
        intent.putExtra("flag", false);
        startActivityForResult(intent, 10002);
    }

    private void loadData(boolean isRefresh) {
        if(attendanceDayDatasRequestResult != null){
        	attendanceDayDatasRequestResult.cancle();
        	attendanceDayDatasRequestResult = null;
        }
        listView.showLoading(null);
        Map map = new HashMap();
        // The employee id goes out under two keys; a null employeeId would be sent as the string
        // "null".
        map.put("CONSTANT_OWNERID", employeeId + "");
        map.put("userId", employeeId + "");
        map.put("orderBy", orderBy);
        map.put("time", time);
        // Example: a refresh resets currentPage to 0 and asks for page 0. If the server then
        // reports currentPage 0, a following load-more asks for page 1, and currentPage advances
        // only when that response arrives.
        if (isRefresh) {
            currentPage = 0;
            map.put("currentPage", String.valueOf(currentPage));
        } else {
            map.put("currentPage", String.valueOf(currentPage + 1));
        }
        Type type = new TypeToken<Result<PageList<AttendanceTodayInfo>>>() {
        }.getType();
        attendanceDayDatasRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_attend_getAttendList, map, new SubRequestCallback<PageList<AttendanceTodayInfo>>() {
            @Override
            public void success(PageList<AttendanceTodayInfo> t) {
                // isRefresh is captured by the callback, so the response is set or appended
                // according to the call that started it.
                listView.onRefreshComplete(true);

                // A null page leaves the adapter and the paging counters unchanged, but showEmpty
                // is still called.
                if (t != null) {
                    List<AttendanceTodayInfo> data = t.getItems();
                    showData(data, isRefresh);
                    currentPage = t.getCurrentPage();
                    totalPages = t.getTotalPages();
                    ListUtil.setListCanLoadMore(listView, totalPages, currentPage);
                }
                listView.showEmpty(null);

            }

            @Override
            public void responseError(int errorCode, String message) {
                // On failure the page counters are not touched, and a retry from the error view
                // calls loadData(true), which starts again at page 0.
                listView.onRefreshComplete();
                listView.showError(null);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                listView.onRefreshComplete();
                listView.showError(null);
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

        listView.getRefreshableView().getHeaderViewsCount();
        if (items == null) {
            return;
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.filter_head_filter:
                // The selected state is set only when the view reports that it handled the toggle;
                // the dismiss listener clears it again.
                boolean handle = this.filterView.showOrDismissFilterView();
                if (handle) {
                    this.tvFiltre.setSelected(true);

                }
                break;
            case R.id.filter_head_sort:
                // check
                handle = this.filterView.showOrDismissSortList();
                if (handle) {
                    this.tvSort.setSelected(true);
                }
                break;

            default:
                break;
        }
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
    public void onModuleUser(Long employeeId, String team_name, boolean refresh) {
        // The new employee is stored even when refresh is false, so it applies to the next load.
        this.employeeId = employeeId;
        if (refresh) {
            showData(null, true);//数据清除
            this.loadData(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The pending request is cancelled and the bottom bar destroyed before the superclass
        // teardown runs.
        if(attendanceDayDatasRequestResult != null){
        	attendanceDayDatasRequestResult.cancle();
        	attendanceDayDatasRequestResult = null;
        }
        if (bottomBar != null) {
            bottomBar.destroy();
        }
        super.onDestroy();
    }

    private void sureOnclick(List<FilterItem> dataList) {

        // A null or empty result is ignored and the current filter is kept.
        if (dataList == null || dataList.size() <= 0) {
            return;
        }
        filterItems = dataList;
        // Only the first selected value of the first filter item is used. A value whose id is
        // 20002 leaves time empty, and so does having no selection.
        List<FilterItemValue> filterItemValues = dataList.get(0).getSelItemValue();
        time = "";
        if (filterItemValues != null && filterItemValues.size() > 0) {
            FilterItemValue fiv = filterItemValues.get(0);
            if (fiv.getId().intValue() != 20002) {
                time = fiv.getValue();
            }
        }

        if (items != null) {
            items.clear();
        }
        this.showData(null, true);//数据清除
        listView.showLoading(null);
        loadData(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RESULT_OK and code 10002 are read; sureOnclick then replaces
        // filterItems with the returned list.
        if (resultCode == Activity.RESULT_OK && requestCode == 10002) {
            if (data == null) {
                return;
            }
            Serializable serializable = data.getSerializableExtra("data");
            if (serializable != null) {
                List<FilterItem> filters = (ArrayList<FilterItem>) serializable;
                sureOnclick(filters);
            }
        }
    }

}

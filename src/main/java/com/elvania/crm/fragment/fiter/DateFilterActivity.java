/*
 * Same pick-and-return flow as the combobox filter, but the adapter is told the field type, and a
 * time range must be complete before it can be confirmed. onCreate reads the extras and builds the
 * adapter through initData. Row clicks are forwarded to the adapter, and confirm runs sureOnclick.
 * When the item with id 20001 is chosen, sureOnclick checks that the range is present and in
 * order. For a date-type field it widens a single day to cover the whole day before it returns
 * RESULT_OK.
 */
package com.elvania.crm.fragment.fiter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.filter.DateFilterListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DateFilterActivity extends CommonActivity implements AdapterView.OnItemClickListener {
    private ListView listView;

    private DateFilterListAdapter adapter;
    private int selPoistion = -1; // 所选择的列表项
    private List dataList;
    private boolean    isManyCheck = false;
    /**
     * Must be present in the Intent, because onCreate calls getFtype on it right away.
     */
    private FilterItem filterItem;
    private List<FilterItemValue> selValue;
    /**
     * The field type; the adapter gets it, and sureOnclick compares it with FDATE to decide
     * whether to widen a single day.
     */
    private String fType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.confirm);
        getTopbarTitle().setText(getIntent().getStringExtra("title"));
        selPoistion = getIntent().getIntExtra("position", -1);
        isManyCheck = getIntent().getBooleanExtra("flag", false);
        if (getIntent().getSerializableExtra("data") != null) {
            this.dataList = (ArrayList<FilterItemValue>) getIntent().getSerializableExtra("data");
        }
        if (getIntent().getSerializableExtra("sel_data") != null) {
            this.selValue = (ArrayList<FilterItemValue>) getIntent().getSerializableExtra("sel_data");
        }
        this.filterItem = (FilterItem) getIntent().getSerializableExtra("filterItem");
        fType = filterItem.getFtype();
        initData();
    }
    
    public void initData() {
    	addFirstData();
    	// listView must already be set in findView. The first call creates the adapter with the
    	// type, the selection and the multi-select flag; later calls only replace its data.
    	if (adapter == null) {
    	    this.adapter = new DateFilterListAdapter(this, dataList);
    		adapter.setFtype(fType);
    		adapter.setSelSortItem(selValue);
    		adapter.setManyCheck(isManyCheck);
    		listView.setAdapter(adapter);
    	} else {
    		adapter.setDataList(this.dataList);
    	}
    }
    
    /**
     * Adds an "all" entry with id 20002 at the top unless an equal item is already there. If
     * nothing was preselected, that entry becomes the selection.
     */
    public void addFirstData() {
    	if(dataList == null) {
    		return;
    	}
    	FilterItemValue itemValue = new FilterItemValue();
    	itemValue.setId((long)20002);
    	itemValue.setLabel(getString(R.string.all));
    	if(!dataList.contains(itemValue)) {
    		dataList.add(0, itemValue);
    	}
    	if(selValue == null) {
    		selValue = new ArrayList<>();
    	}
    	if(selValue.size() == 0) {
    	    selValue.add(itemValue);
    	}
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (ListView) findViewById(R.id.filter_list_fragment_listview);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.combobox_filter_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's item goes to the adapter, which decides how the selection changes.
        adapter.setSelSortItem(adapter.getItem(position));
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }


    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        sureOnclick();
    }
    
    /**
     * If a check fails it returns before setResult, so the screen stays open with the toast shown.
     */
    public void sureOnclick() {
        Intent intent = new Intent();
        // 列表位置
        intent.putExtra("position", selPoistion);
        // 获取到筛选项的值
        List<FilterItemValue> selItems = adapter.getSelSortItem();
        if(selItems != null && selItems.size() > 0) {
            FilterItemValue fivalue = selItems.get(0);
            if(fivalue.getId() != null && fivalue.getId().intValue() == 20001) {
                String startTime = adapter.getStartTime();
                String endTime = adapter.getEndTime();
                Long startTimeL = adapter.getStartTimeL();
                Long endTimeL = adapter.getEndTimeL();
                // An empty string or a missing long on either end rejects the range before the
                // order check runs.
                if (!StringUtils.hasLength(startTime) || !StringUtils.hasLength(endTime) || startTimeL == null || endTimeL == null) {
                    Utils.showToast(R.string.count_filter_notime_error);
                    return;
                }
                // Only distinct strings are compared by their longs. For example, a start of 800
                // and an end of 200 is rejected.
                if(startTime != null && !startTime.equals(endTime)){
                    if(startTimeL > endTimeL){
                        Utils.showToast(R.string.count_filter_time_error);
                        return;
                    }
                }
                // For a date-type field with the same start and end, the range is widened to that
                // day's 00:00 through 23:59. This parses the string with the pattern "yyyy-MM-dd
                // HH:mm", so the adapter's strings are expected in yyyy-MM-dd form.
                if(Common.CustomItemType.FDATE.getValue().equals(fType) && startTime.equals(endTime)) {
                	startTimeL = Long.valueOf(DateUtils.dateToTime(startTime + " 00:00", "yyyy-MM-dd HH:mm"));
                	endTimeL = Long.valueOf(DateUtils.dateToTime(startTime + " 23:59", "yyyy-MM-dd HH:mm"));
                }
                // The first selected item is changed in place, so the returned list carries the
                // final millis, the label "start至end" and the value "start,end".
                fivalue.setStartDate(startTimeL);
                fivalue.setEndDate(endTimeL);
                fivalue.setLabel(startTime + "至" + endTime);
                fivalue.setValue(startTime + "," + endTime);
            }
            intent.putExtra("sel_data", (ArrayList<FilterItemValue>) selItems);
        }
        intent.putExtra("filterItem", filterItem);
        setResult(RESULT_OK, intent);
        finish();
    }
}

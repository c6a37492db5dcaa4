/*
 * Shows filter values passed in by Intent, puts an "all" entry first, and returns the chosen value
 * or values to the caller on confirm. onCreate copies the extras into fields, then initData wraps
 * dataList and selValue in the adapter. Item clicks are forwarded to the adapter, which holds the
 * selection and any time range. The confirm button runs sureOnclick, which builds the result from
 * the adapter's state.
 */
package com.elvania.crm.fragment.fiter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.filter.ComboboxFilterListAdapter;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ComboboxFilterActivity extends CommonActivity implements AdapterView.OnItemClickListener {
    private ListView listView;

    private ComboboxFilterListAdapter adapter;
    /**
     * Taken from the "position" extra and only echoed back unchanged in the result.
     */
    private int selPoistion = -1; // 所选择的列表项
    /**
     * Raw list of FilterItemValue from the "data" extra; if the extra is missing it stays null and
     * no "all" entry is added.
     */
    private List dataList;
    private boolean    isManyCheck = false;
    /**
     * The starting selection from "sel_data"; addFirstData sets it to the "all" entry when it is
     * null or empty.
     */
    private List<FilterItemValue> selValue;
    private FilterItem filterItem;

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
        initData();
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
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        sureOnclick();
    }
    
    public void initData() {
    	addFirstData();
    	// listView must already be bound by findView. The first call builds the adapter with the
    	// starting selection; later calls only swap in the data list.
    	if (adapter == null) {
    	    this.adapter = new ComboboxFilterListAdapter(this, this.dataList, getSupportFragmentManager());
    	    adapter.setSelSortItem(selValue);
    		adapter.setManyCheck(isManyCheck);
    		listView.setAdapter(adapter);
    	} else {
    		adapter.setDataList(this.dataList);
    	}
    }
    
    /**
     * Inserts at index 0 an item with id 20002 and the "all" label, unless dataList already
     * contains an equal one. That way repeated calls do not add it twice.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelSortItem(adapter.getItem(position));
    }

    /**
     * If the time range is reversed this returns before setResult, so the screen stays open for
     * the user to correct it.
     */
    public void sureOnclick(){
        Intent intent = new Intent();
        // 列表位置
        intent.putExtra("position", selPoistion);
        // 获取到筛选项的值
        List<FilterItemValue> selItems = adapter.getSelSortItem();
        if(selItems != null && selItems.size() > 0) {
            FilterItemValue fivalue = selItems.get(0);
            // Only when the first selected item has id 20001 does it take its range from the
            // adapter's times; any other selection is returned as it is.
            if(fivalue.getId() != null && fivalue.getId().intValue() == 20001) {
                String startTime = adapter.getStartTime();
                String endTime = adapter.getEndTime();
                // Equal strings skip the order check. Otherwise, with a start of 500 and an end of
                // 300 as longs, the toast shows.
                if(startTime != null && !startTime.equals(endTime)){
                    if(adapter.getStartTimeL() > adapter.getEndTimeL()){
                        Utils.showToast(R.string.count_filter_time_error);
                        return;
                    }
                }
                fivalue.setStartDate(adapter.getStartTimeL());
                fivalue.setEndDate(adapter.getEndTimeL());
                // The item is changed in place, so the returned list carries the label "start至end"
                // and the value "start,end".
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

/*
 * Lets the user pick one time range for a count filter from seven fixed presets. The last preset
 * is a custom range whose start and end come from the adapter. initData builds the list,
 * preselects either the item given through setSelData or the first preset, and binds the adapter.
 * Tapping a row only moves the adapter's selection. The confirm button validates a custom range
 * and hands the chosen item to the listener under code 1003. setChangeFilterFragmentLister must be
 * called before confirm is tapped, since onClick uses the listener without a null check.
 */
package com.elvania.crm.fragment.Count;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.Count.CountSortTimeAdapter;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.Count.ChangeFilterFragmentLister;

import java.util.ArrayList;
import java.util.List;

public class CountTimeFragment extends CommonFragment implements View.OnClickListener {

    private ListView listView;

    private TextView     mCancelTv;
    private TextView     mSureTv;
    private TextView     typeName;
    private List<SortItem> sortItems;

    private CountSortTimeAdapter adapter;
    private ChangeFilterFragmentLister changeFilterFragmentLister;
    /**
     * Selection restored through setSelData. When it is null, initData falls back to the first
     * preset.
     */
    private SortItem                   selSortItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        initSortData();
        adapter = new CountSortTimeAdapter(getActivity(), sortItems, getFragmentManager());
        // A restored item is passed to the adapter as given. It is not matched against the freshly
        // built list, whose entries are new objects on every call.
        if (selSortItem == null) {
            adapter.setSelItem(sortItems.get(0));
        } else {
            adapter.setSelItem(selSortItem);
        }
        listView.setAdapter(adapter);

        typeName.setText(getResources().getString(R.string.count_commit_time));
        mCancelTv.setText(getResources().getString(R.string.cancel));
    }

    private void initSortData() {
        // Ids run 0 to 6 in list order, so a row's position equals its id. Id 6 is the custom
        // range that onClick treats specially.
        sortItems = new ArrayList<SortItem>();
        sortItems.add(new SortItem(getString(R.string.date_today), new Long(0)));
        sortItems.add(new SortItem(getString(R.string.date_yesterday), new Long(1)));
        sortItems.add(new SortItem(getString(R.string.date_this_week), new Long(2)));
        sortItems.add(new SortItem(getString(R.string.date_last_week), new Long(3)));
        sortItems.add(new SortItem(getString(R.string.date_this_month), new Long(4)));
        sortItems.add(new SortItem(getString(R.string.date_last_month), new Long(5)));
        sortItems.add(new SortItem(getString(R.string.date_custom), new Long(6)));
    }

    protected void findView(View view) {
        super.findView(view);
        listView = (ListView) view.findViewById(R.id.count_active_type_frag_listview);
        typeName = (TextView) view.findViewById(R.id.count_active_type_frag_type_name);
        mCancelTv = (TextView) view.findViewById(R.id.count_filter_reset);
        // The reset view is hidden, and setListener never registers it. Confirm is the only button
        // this fragment wires up.
        mCancelTv.setVisibility(View.GONE);
        mSureTv = (TextView) view.findViewById(R.id.count_filter_sure);
    }

    protected void setListener() {
        super.setListener();
        mSureTv.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only changes what the adapter marks as selected. Nothing reaches the
                // listener until confirm is pressed.
                SortItem sortItem = adapter.getItem(position);
                adapter.setSelItem(sortItem);
            }
        });
    }

    public void setChangeFilterFragmentLister(
        ChangeFilterFragmentLister changeFilterFragmentLister) {
        this.changeFilterFragmentLister = changeFilterFragmentLister;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.count_active_type_fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.count_filter_reset:
                changeFilterFragmentLister.cancel();
                break;
            case R.id.count_filter_sure:
                SortItem sortItem = adapter.getSelSortItem();
                // 6 is the custom date range
                if (sortItem.getId() == 6) {
                    String startTime = adapter.getStartTime();
                    String endTime = adapter.getEndTime();
                    // The range is rejected only when a start exists, the start and end strings
                    // differ, and start millis exceed end millis. For example, start 200 and end
                    // 100 shows the toast and returns. Identical strings skip the numeric check,
                    // so a same-day range always passes.
                    if (startTime != null && !startTime.equals(endTime)
                            && adapter.getStartTimeL() > adapter.getEndTimeL()) {
                        showToast(R.string.count_filter_time_error);
                        return;
                    }

                    // This writes the dates and a "start至end" label onto the selected item itself,
                    // so the adapter's own entry carries the range.
                    sortItem.setStartDate(adapter.getStartTimeL());
                    sortItem.setEndDate(adapter.getEndTimeL());
                    sortItem.setLabel(startTime + "至" + endTime);
                }

                // The single SortItem travels under "data_list". Code 1003 tells the listener
                // which filter produced it.
                Bundle bundle = new Bundle();
                bundle.putSerializable("data_list", sortItem);
                changeFilterFragmentLister.sure(1003, bundle);
                break;
        }
    }

    /**
     * This must be called before onActivityCreated to affect the preselection.
     */
    public void setSelData(SortItem selSortItem) {
        this.selSortItem = selSortItem;
    }

}

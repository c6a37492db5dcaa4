/*
 * Offers a multi-select list of business types for a count filter. Row 0 is an "all" entry with
 * type -1, followed by five item types. Picking "all" and picking individual types exclude each
 * other through the adapter's select-all flag. A selection passed in through setSelData is matched
 * to the fresh rows by type before being shown. Confirm requires at least one selection, then
 * sends the list to the listener as an ArrayList under code 1002.
 */
package com.elvania.crm.fragment.Count;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.Count.CountProfessionAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Count.ProfessionInfo;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.Count.ChangeFilterFragmentLister;

import java.util.ArrayList;
import java.util.List;

public class ProfessionFragment extends CommonFragment implements View.OnClickListener {

    private ListView listView;

    private TextView                   mCancelTv;
    private TextView                   mSureTv;
    private TextView                   typeName;
    /**
     * The list is created once per fragment instance. setData fills it only when empty, so running
     * initData again does not duplicate rows.
     */
    private List<ProfessionInfo>       dataList = new ArrayList<ProfessionInfo>();
    /**
     * Prior selection supplied by setSelData. Null or empty means nothing was chosen before, and
     * initData then preselects "all".
     */
    private List<ProfessionInfo>       selDataList;

    private CountProfessionAdapter adapter;
    private ChangeFilterFragmentLister changeFilterFragmentLister;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    protected void findView(View view) {
        super.findView(view);
        listView = (ListView) view.findViewById(R.id.count_active_type_frag_listview);
        typeName = (TextView) view.findViewById(R.id.count_active_type_frag_type_name);
        mCancelTv = (TextView) view.findViewById(R.id.count_filter_reset);
        mCancelTv.setVisibility(View.GONE);
        mSureTv = (TextView) view.findViewById(R.id.count_filter_sure);
    }

    protected void setListener() {
        super.setListener();
        mCancelTv.setOnClickListener(this);
        mSureTv.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProfessionInfo professionInfo = (ProfessionInfo) adapter.getItem(position);
                // Position 0 is always the "all" row because setData adds it first.
                if (position == 0) {
                    adapter.setSelectData(professionInfo);
                    adapter.setSelAll(true);
                } else {
                    // Choosing a specific type first removes "all", so "all" and individual types
                    // are never both marked.
                    if (adapter.isSelAll()) {
                        adapter.delSelectData((ProfessionInfo) adapter.getItem(0));
                        adapter.setSelAll(false);
                    }
                    // Each non-"all" row toggles. A second tap on a selected row unselects it.
                    if (adapter.isSelectData(professionInfo)) {
                        adapter.delSelectData(professionInfo);
                    } else {
                        adapter.addSelectData(professionInfo);
                    }
                }
            }
        });
    }

    private void initData() {
        setData();
        adapter = new CountProfessionAdapter(getActivity(), dataList);
        if (selDataList == null || selDataList.size() <= 0) {
            adapter.setSelectData(dataList.get(0));
            adapter.setSelAll(true);
        } else {
            // Each incoming item is mapped to the row in dataList with the same type. The adapter
            // then holds the objects the list actually displays, not the passed-in copies.
            List<ProfessionInfo> selList = getSelDataList(selDataList, dataList);
            // If no types match, the adapter gets no preselection at all, not even "all".
            if (selList != null && selList.size() > 0) {
                adapter.setSelectData(selList);
                // getSelDataList keeps dataList order, so a matched "all" row (type -1) is always
                // first.
                if (selList.get(0).getType() == -1) {
                    adapter.setSelAll(true);
                }
            }
        }

        listView.setAdapter(adapter);

        typeName.setText(getResources().getString(R.string.count_profession));
        mCancelTv.setText(getResources().getString(R.string.cancel));
    }

    private void setData() {
        if (dataList != null && dataList.size() > 0) {
            return;
        }
        dataList.add(new ProfessionInfo(-1, getResources().getString(R.string.all),
            "all"));
        dataList.add(new ProfessionInfo(Common.ItemTypeEnum.Customer.getValue(), Common.ItemTypeEnum.Customer
            .getText(), "Customer"));
        dataList.add(new ProfessionInfo(Common.ItemTypeEnum.Contact.getValue(), Common.ItemTypeEnum.Contact
            .getText(), "Contact"));
        dataList.add(new ProfessionInfo(Common.ItemTypeEnum.Contract.getValue(), Common.ItemTypeEnum.Contract
            .getText(), "Contract"));
        dataList.add(new ProfessionInfo(Common.ItemTypeEnum.Leads.getValue(), Common.ItemTypeEnum.Leads.getText(),
            "Leads"));
        // Unlike the other rows, the Opportunity label is a literal string rather than the enum's
        // getText().
        dataList.add(new ProfessionInfo(Common.ItemTypeEnum.Opportunity.getValue(), "商机",
            "Opportunity"));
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
                List<ProfessionInfo> selDataList = adapter.getSelectData();
                // An empty selection is reachable by toggling off the last selected type. The
                // toast keeps the filter from being confirmed with nothing chosen.
                if (selDataList == null || (selDataList != null && selDataList.size() == 0)) {
                    showToast(getString(R.string.count_tip_sel_profession));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("data_list",
                    (ArrayList<ProfessionInfo>) selDataList);
                changeFilterFragmentLister.sure(1002, bundle);
                break;
        }
    }

    public void setSelData(List<ProfessionInfo> selList) {
        this.selDataList = selList;
    }

    private List<ProfessionInfo> getSelDataList(List<ProfessionInfo> filter, List<ProfessionInfo> source) {
        // A null input returns null, which initData treats the same as no match.
        if (filter == null || source == null) {
            return null;
        }
        List<ProfessionInfo> datas = new ArrayList<ProfessionInfo>();
        // The outer loop runs over source, so the result follows source order. The inner break
        // adds each source item at most once. For example, filter types [x, -1, x] yield [all, x],
        // listed in source order.
        for (ProfessionInfo sourceInfo : source) {
            for (ProfessionInfo filterInfo : filter) {
                if (sourceInfo.getType() == filterInfo.getType()) {
                    datas.add(sourceInfo);
                    break;
                }
            }
        }
        return datas;
    }

}

/*
 * Shows one opportunity or contract record as the only row of a pull-to-refresh list whose pull
 * gesture is turned off, drawing its fields through a CustomDataView. The newInstance factories
 * pack the record, its id, the employee id, the module type and an optional edit flag into the
 * arguments, and onActivityCreated reads them back and calls setData. Scroll and header events go
 * to a ScrollTabHolder together with this fragment's position, and setListHeader adds a spacer the
 * height of the shared header. The edit button opens either the contract or the opportunity
 * editor, and a contract-update broadcast can hide the edit area.
 */
package com.elvania.crm.fragment.opportunity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.data.model.contract.ContractProductInfo;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商机/合同详情fragment
 */

public class OppoDetailFragment extends CommonFragment implements View.OnClickListener, IScrollList {
    /**
     * The record shown; setData wraps it as the single list row.
     */
    private CustomerBase customerBase;

    private PullToRefreshListView listView;

    private MyAdapter myAdapter;

    private TextView tvEdit;

    /**
     * Record id, passed to the edit utilities and to RelatedInfoActivity as itemId.
     */
    private String mOppoId;

    /**
     * Compared with Common.ItemTypeEnum.Contract's value to choose contract or opportunity
     * behaviour for edit visibility, rendering and editing.
     */
    private int module; // 业务类型

    private View editLayout;

    /**
     * Gets scroll and header events; while null, nothing is forwarded and setListHeader adds no
     * spacer.
     */
    private ScrollTabHolder mHolder;

    /**
     * Index sent with every forwarded scroll event so the holder can tell which tab scrolled.
     */
    private int fragmentPosition;

    /**
     * Leaves out "canEdit", so the getBoolean default of false hides the edit area for contracts;
     * employeeId is unboxed by putLong and must not be null.
     */
    public static OppoDetailFragment newInstance(Long employeeId, CustomerBase data, String id, int module) {
        OppoDetailFragment fragment = new OppoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("employeeId", employeeId);
        bundle.putSerializable("data", data);
        bundle.putString("id", id);
        bundle.putInt("type", module);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * isHide is stored as "canEdit": true shows the edit area for contracts, and the flag has no
     * effect for other modules.
     */
    public static OppoDetailFragment newInstance(Long employeeId, CustomerBase data, String id, int module,
            boolean isHide) {
        OppoDetailFragment fragment = new OppoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("employeeId", employeeId);
        bundle.putSerializable("data", data);
        bundle.putString("id", id);
        bundle.putInt("type", module);
        bundle.putBoolean("canEdit", isHide);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bunlde = getArguments();
        employeeId = bunlde.getLong("employeeId");
        if (null != bunlde) {
            customerBase = (CustomerBase)bunlde.getSerializable("data");
            mOppoId = bunlde.getString("id");
            employeeId = bunlde.getLong("employeeId");
            module = bunlde.getInt("type");
            // editLayout is only assigned in findView, and only the contract module changes its
            // visibility here; other modules keep the layout's own setting.
            if (editLayout != null) {
                if (module == Common.ItemTypeEnum.Contract.getValue()) {
                    boolean canEdit = bunlde.getBoolean("canEdit", false);
                    editLayout.setVisibility(canEdit ? View.VISIBLE : View.GONE);
                }
            }
        }
        // The list is filled only when a record was passed; otherwise it stays without an adapter.
        if (null != customerBase) {
            setData(customerBase);
        }
    }

    /**
     * The first call creates the adapter and attaches it, later calls refresh it with a new
     * one-element list; listView must already be found.
     */
    public void setData(CustomerBase customerBase) {
        List<CustomerBase> list = new ArrayList<CustomerBase>();
        list.add(customerBase);
        if (myAdapter == null) {
            myAdapter = new MyAdapter(getActivity(), list);
            listView.setAdapter(myAdapter);
        } else {
            myAdapter.refreshListData(list);
        }
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        tvEdit = (TextView)view.findViewById(R.id.cust_edit);
        editLayout = view.findViewById(R.id.cust_edit_layout);
        listView = (PullToRefreshListView)view.findViewById(R.id.listview);
        // Pulling is disabled, so the list only scrolls and carries the header spacer.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        setListHeader();
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvEdit.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mHolder != null) {
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
                            getFragmentPosition());
                }
            }
        });
        listView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(boolean isHeaderShowing, boolean isTopVisisble, int top) {
                // Header movement is forwarded only while the list top is visible.
                if (null != mHolder && isTopVisisble) {
                    mHolder.onHeaderScroll(isHeaderShowing, top, getFragmentPosition());
                }
            }
        });
    }

    @Override
    protected List<String> getActionsLocal() {
        // The single action returned here is the one onBroadcastReceive handles.
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.contract.info.update");
        return actions;
    }

    @Override
    protected void onBroadcastReceive(String action, android.os.Bundle intent) {
        switch (action) {
        case "com.action.contract.info.update":
            ContractInfo contract = (ContractInfo)intent.getSerializable("data");
            if (contract != null) {
                // 审批状态
                if (contract.getCheckstatus() != 1 && contract.getCheckstatus() != 9) {
                    editLayout.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    /**
     * 更新数据
     */
    public void notifyAdapterData() {
        // Requires setData to have created the adapter first, or myAdapter is null.
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Renders each CustomerBase row with the oppo_detail_item layout; it reads module and mOppoId
     * from the enclosing fragment.
     */
    public class MyAdapter extends BaseListAdapter<CustomerBase> {
        private Context mContext;

        public MyAdapter(Context mContext, List<CustomerBase> listData) {
            super(mContext, listData);
            this.mContext = mContext;
        }

        @Override
        public int getItemResource() {
            return R.layout.oppo_detail_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final CustomerBase obj = getItem(position);
            // Decided from the entity map before rendering, so the loss-reason field follows the
            // data and not the view's previous state.
            boolean showLose = isShowView(obj.getEntity());
            CustomDataView customDataView = (CustomDataView)convertView
                    .findViewById(R.id.oppo_item_detail_view);
            customDataView.setUnit(obj.getUnit());
            if (module == Common.ItemTypeEnum.Contract.getValue()) {
                customDataView.setModule(Common.Module.CONTRACT.getValue());
            }
            // mContext is cast to FragmentActivity, which works because the adapter is built from
            // getActivity().
            customDataView.addFromItem(obj.getItems(), obj.getEntity(), (FragmentActivity)mContext, 3);
            // The loss-reason field is toggled only when an entity map exists; otherwise it stays
            // as addFromItem left it.
            if (obj.getEntity() != null) {
                dealLoseItem(showLose, customDataView);
            }
            List<ContractProductInfo> products = obj.getProduct();
            // A null product list counts as zero products.
            customDataView.setProductNum(null == products ? 0 : products.size());
            View customView = customDataView.getItemView("productName");
            // The click handler is attached only when the view has a productName item.
            if (null != customView) {
                customView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the related-info screen listing this record's products, always
                        // under the contract module name and the record's unit.
                        Intent intent = new Intent(mContext, RelatedInfoActivity.class);
                        intent.putExtra("module", Common.Module.CONTRACT.getName());
                        intent.putExtra("type", 16);
                        intent.putExtra("itemId", mOppoId);
                        intent.putExtra("name", mContext.getString(R.string.oppo_product));
                        intent.putExtra("unit", obj.getUnit());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        /**
         * True only when the map is non-null and has a "loseReason" key, whatever its value.
         */
        private boolean isShowView(Map<String, String> item) {
            if (item != null) {
                if (item.containsKey("loseReason"))
                    return true;
            }
            return false;
        }

        private void dealLoseItem(boolean showLose, CustomDataView customDataView) {
            if (showLose)
                customDataView.showView("loseReason");
            else
                customDataView.hideView("loseReason");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cust_edit:
            // Contract editing leaves this screen open, while opportunity editing also finishes
            // the hosting activity.
            if (module == Common.ItemTypeEnum.Contract.getValue()) {
                ContractUtil.editContract(getActivity(), mOppoId);
            } else {
                OppoUtil.editOppo(getActivity(), true, mOppoId, employeeId);
                getActivity().finish();
            }
            break;
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Only a zero height resets the list to its first row, posted with a 10 ms delay; other
        // heights leave it as it is.
        if (scrollHeight == 0) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.getRefreshableView().setSelection(0);
                }
            }, 10);
        }
    }

    @Override
    public void setFragmentPosition(int pos) {
        this.fragmentPosition = pos;
    }

    @Override
    public int getFragmentPosition() {
        return this.fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder holder) {
        this.mHolder = holder;
    }

    @Override
    public void setListHeader() {
        // findView calls this, so a holder set after findView gets no spacer from that call.
        if (null == mHolder) {
            return;
        }
        // 顶部占位View，高度为头部高度加边距
        View header = new LinearLayout(getActivity());
        // Spacer height is the holder's header height plus the margin dimension, for example 200
        // px plus 12 px gives a 212 px view, truncated to int.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                (int)(mHolder.getHeaderHeight() + getResources().getDimension(R.dimen.space_right_left_size)));
        header.setLayoutParams(params);

        ListView lv = listView.getRefreshableView();
        // Added to the inner ListView, so the spacer sits above the record row at position 0.
        lv.addHeaderView(header);
    }

    @Override
    public int getFirstVisiblePosition() {
        // Counts on the inner ListView, where the spacer header takes position 0.
        ListView list = listView.getRefreshableView();
        return list.getFirstVisiblePosition();
    }

    /**
     * Requires findView to have run, since editLayout is assigned there.
     */
    public void setEditLayoutVisibility(int visibility) {
        editLayout.setVisibility(visibility);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.customer_detail;
    }

}

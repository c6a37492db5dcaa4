/*
 * Shows one lead's details as the single row of a list whose pull-to-refresh is turned off, and
 * drives an edit screen from its edit button. The host creates it through newInstance, so
 * onActivityCreated can read the lead and call setData, and setData fills the list through
 * MyAdapter. It also takes part in a shared scroll-tab scheme through a ScrollTabHolder.
 * setScrollTabHolder must be called before findView runs, because that is when the header spacer
 * is added. Scroll events go to the holder, and the holder can scroll the list back to the top
 * through adjustScroll. The close-reason field is shown or hidden from the host activity's current
 * state each time a row is bound.
 */
package com.elvania.crm.fragment.Trail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.activity.customer.TagPreviewActivity;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.DataItemInfoListener;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.util.trail.TrailUtil;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrailDetailFragment extends CommonFragment implements View.OnClickListener, IScrollList {
    private PullToRefreshListView listView;
    private MyAdapter myAdapter;
    private TextView tvEdit;
    /**
     * The lead being shown, kept so the edit screen gets the same object and its id.
     */
    private CustomerBase mCustomer;// 主要用于编辑

    private boolean isShowCloseReasonView;// 是否显示关闭原因view
    private View closeReasonView;

    private ScrollTabHolder mHolder;
    private int fragmentPosition;
    /**
     * Set only when the host is a TrailHomePageActivity; handleCloseReasonIsShow reads its current
     * state through this field.
     */
    private TrailHomePageActivity mActivity;

    /**
     * Packs the employee id and the lead into the arguments, so they come back after the fragment
     * is recreated.
     */
    public static TrailDetailFragment newInstance(Long employeeId, CustomerBase customerBase) {

        TrailDetailFragment trailDetailFragment = new TrailDetailFragment();
        Bundle mBundle = new Bundle();
        mBundle.putLong("employeeId", employeeId);
        mBundle.putSerializable("customer", customerBase);
        trailDetailFragment.setArguments(mBundle);
        return trailDetailFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();

        if (getActivity() instanceof TrailHomePageActivity) {
            mActivity = (TrailHomePageActivity) getActivity();
        }

        if (arguments != null) {
            employeeId = arguments.getLong("employeeId");
            mCustomer = (CustomerBase) arguments.getSerializable("customer");
        }
        // With no lead in the arguments, the list stays without an adapter until setData is called
        // from outside.
        if (mCustomer != null) {
            setData(mCustomer);
        }
    }

    /**
     * Wraps the lead in a one-element list, builds the adapter on the first call and refreshes it
     * on later calls. It needs listView from findView, so it must not run before the view exists.
     */
    public void setData(CustomerBase customerBase) {
        this.mCustomer = customerBase;
        List<CustomerBase> customerBases = new ArrayList<CustomerBase>();
        customerBases.add(mCustomer);
        if (myAdapter == null) {
            myAdapter = new MyAdapter(getActivity(), customerBases);
            listView.setAdapter(myAdapter);
        } else {
            myAdapter.refreshListData(customerBases);
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.customer_detail;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        tvEdit = (TextView) view.findViewById(R.id.cust_edit);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Adds the header spacer only if a ScrollTabHolder is already set; a holder set after this
        // point gets no spacer.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (mHolder != null) {
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
                            getFragmentPosition());
                }
            }
        });
        listView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(boolean full, boolean finish, int top) {

                // The header offset is reported only when the header scroll finishes, not on each
                // step.
                if (mHolder != null && finish) {
                    mHolder.onHeaderScroll(full, top, getFragmentPosition());
                }
            }
        });
    }

    /**
     * Binds the single lead to a CustomDataView row and sets up its tag strip.
     */
    public class MyAdapter extends BaseListAdapter<CustomerBase> {

        public MyAdapter(Context context, List<CustomerBase> dataCollection) {
            super(context, dataCollection);
        }

        @Override
        public int getItemResource() {
            return R.layout.customer_detail_item2;
        }

        @Override
        public View getItemView(int position, View convertView,
                BaseListAdapter<CustomerBase>.ViewHolder holder) {
            CustomDataView customer_item = (CustomDataView) holder.getView(R.id.customer_item);

            handleCloseReasonIsShow(customer_item);

            @SuppressWarnings("unchecked")
            CustomerBase customer = getItem(position);
            if (customer != null) {
                List<CustomItem> items = customer.getItems();
                // Removes province, city and county items from the lead's own item list, so the
                // model changes in place. The i-- keeps the loop from skipping the element that
                // moves into the freed slot: with [name, province, city], removing at 1 gives
                // [name, city], and i goes back to 0 and then 1, so city is checked next.
                for (int i = 0; i < items.size(); i++) {
                    CustomItem customItem = items.get(i);
                    if ("province".equals(customItem.getMappingName())
                            || "city".equals(customItem.getMappingName())
                            || "county".equals(customItem.getMappingName())) {// 过滤掉省,市,县数据
                        items.remove(customItem);
                        i--;
                    }
                }
                Map<String, String> map = customer.getEntity();
                // 拼充省市县到map中
                String region = CustomerUtil.getPlace(map.get("province"), map.get("city"),
                        map.get("county"));
                // The joined place string replaces the three removed fields under a single
                // "district" key, and is added only when it is non-empty.
                if (StringUtils.hasLength(region)) {
                    map.put("district", region);
                }

                customer_item.addFromItem(items, map, getActivity(), 3);
                customer_item.setTags(customer.getTags(),
                        (customer.getTags() != null && customer.getTags().size() != 0) ? new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (customer.getTags() != null && customer.getTags().size() != 0) {
                                    Intent intent = new Intent(getActivity(), TagPreviewActivity.class);
                                    intent.putExtra("tags", (Serializable) customer.getTags());
                                    intent.putExtra("module", Common.Module.CUSTOMER);
                                    startActivity(intent);
                                }
                            }
                        } : null);
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cust_edit:// 客户编辑按钮

                // Needs update rights on leads for this employee, otherwise only a toast is shown.
                if (DataUtils.isPrivileged("Leads", "update", employeeId)) {
                    Intent intent = new Intent(getActivity(), TrailCreateActivity.class);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("customer", mCustomer);
                    // The id is read from the entity map and turned into a string by
                    // concatenation.
                    intent.putExtra("mCustomerId", "" + TrailUtil.getEntryValus(mCustomer.getEntity(), "id"));
                    // This cast assumes the host is TrailHomePageActivity; the flag tells the edit
                    // screen that the lead was opened from a marketing activity.
                    if (((TrailHomePageActivity) getActivity()).isFromMarketAct()) {
                        intent.putExtra("isFromMarketAct", true);
                    }
                    // Started from the activity, not the fragment, so the result with code 40005
                    // goes to the activity's onActivityResult.
                    getActivity().startActivityForResult(intent, 40005);
                } else {
                    Utils.showToast("没有编辑权限");
                }
                break;
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Only a request to go back to the very top is handled; any other height is ignored. The
        // selection of row 0, the header spacer when there is one, is posted with a 10 ms delay
        // rather than run at once.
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
    public void setFragmentPosition(int position) {
        this.fragmentPosition = position;
    }

    @Override
    public int getFragmentPosition() {
        return fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder holder) {
        this.mHolder = holder;
    }

    @Override
    public void setListHeader() {
        if (mHolder != null) {
            // An empty LinearLayout as tall as the holder's header, so the first real row starts
            // below the shared header.
            View view = new LinearLayout(getActivity());
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHolder
                    .getHeaderHeight()));

            listView.getRefreshableView().addHeaderView(view);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return listView.getRefreshableView().getFirstVisiblePosition();
    }

    /**
     * Each time a row is bound, the listener finds the view of the closeReason item and makes it
     * visible only when the host's current state equals the close-state label.
     */
    private void handleCloseReasonIsShow(CustomDataView customer_item) {
        customer_item.setDataItemInfoListener(new DataItemInfoListener() {
            @Override
            public void itemInfo(View view, CustomItem item, String editKey, String editValue) {
                if ("closeReason".equals(item.getMappingName())) {
                    closeReasonView = view;
                    if ("关闭".equals(mActivity.getCurrentState())) {
                        closeReasonView.setVisibility(View.VISIBLE);
                    } else {
                        closeReasonView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * True once findView has run, meaning setData can be called safely.
     */
    public boolean isViewLoad() {
        return listView != null;
    }

}

/*
 * Shows one customer's details as a single-row list inside a scrollable tab, and shows or hides
 * editing based on the user's privileges. newInstance packs the employee id and customer into the
 * fragment arguments. onActivityCreated reads them back and passes the customer to setData.
 * setData picks the privilege module by whether the entity has an ownerId, toggles the edit area,
 * and wraps the customer in a one-element list for MyAdapter. Scroll and header-scroll events from
 * the list are forwarded to a shared ScrollTabHolder, tagged with this fragment's tab position,
 * and the holder's header height sizes a blank spacer row.
 */
package com.elvania.crm.fragment.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.activity.customer.TagPreviewActivity;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements IScrollList so a parent holding several tabs can keep their list positions in step
 * through the ScrollTabHolder callbacks.
 */
public class CustomerDetailFragment extends CommonFragment implements View.OnClickListener,
    IScrollList
{

    /**
     * Tab index sent with every forwarded scroll event; it stays 0 until setFragmentPosition is
     * called.
     */
    private int fragmentPosition = 0;
    private PullToRefreshListView listView;

    private TextView tvEdit;
    private View editLayout;

    /**
     * putLong unboxes employeeId, so a null id throws here; the customer is stored as a
     * Serializable and read back in onActivityCreated.
     */
    public static CustomerDetailFragment newInstance(Long employeeId, CustomerBase customerBase)
    {
        CustomerDetailFragment fragment = new CustomerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("employeeId", employeeId);
        bundle.putSerializable("customer", customerBase);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, both fields keep their earlier values, so a customer already passed
        // to setData is shown again.
        if (args != null)
        {
            employeeId = args.getLong("employeeId");
            mCustomer = (CustomerBase)args.getSerializable("customer");
        }
        if (mCustomer != null)
        {
            setData(mCustomer);
        }
    }

    private MyAdapter myAdapter;

    /**
     * 高海权限是否开启
     */
    private boolean isHighSeaActived;

    private CustomerBase mCustomer;
    private Map<String, String> entity;
    private List<CustomItem> customItems;

    /**
     * findView must have run first, because editLayout and listView are both dereferenced; a null
     * customer returns before any view is touched and leaves the current display as it is.
     */
    public void setData(CustomerBase customerBase)
    {
        mCustomer = customerBase;
        if (mCustomer == null)
            return;
        entity = mCustomer.getEntity();
        customItems = mCustomer.getItems();
        // a customer without an owner belongs to the customer pool
        if (entity != null && TextUtils.isEmpty(entity.get("ownerId")))
        {
            if (DataUtils.isPrivileged("CustomerPool", "update", DataUtils.getUserId()))
            {
                editLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                editLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            if (DataUtils.isPrivileged("Customer", "update", DataUtils.getUserId()))
            {
                editLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                editLayout.setVisibility(View.GONE);
            }
        }
        // The adapter is built and attached only once; later calls give it a fresh one-element
        // list instead of replacing it.
        if (myAdapter == null)
        {
            List<CustomerBase> list = new ArrayList<CustomerBase>();
            list.add(mCustomer);
            myAdapter = new MyAdapter(getActivity(), list);
            listView.setAdapter(myAdapter);
        }
        else
        {
            List<CustomerBase> list = new ArrayList<CustomerBase>();
            list.add(mCustomer);
            myAdapter.refreshListData(list);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected void findView(View root)
    {
        super.findView(root);
        tvEdit = (TextView)root.findViewById(R.id.cust_edit);
        editLayout = root.findViewById(R.id.cust_edit_layout);
        listView = (PullToRefreshListView)root.findViewById(R.id.listview);
        // Pull-to-refresh is turned off, so the widget serves only as a list with scroll and
        // header-scroll callbacks.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The spacer row is added only if setScrollTabHolder was called before the view was found.
        setListHeader();

        Login login = MainApplication.getInstance().getPreferces().getLogin();

        if (login != null)
        {
            // Any value other than "N", including a null flag, counts as activated; with no saved
            // login the field stays false.
            if ("N".equals(login.getIsActivated()))
            {
                isHighSeaActived = false;
            }
            else
            {
                isHighSeaActived = true;
            }
        }

    }

    @Override
    protected void setListener()
    {
        super.setListener();
        tvEdit.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Events are dropped while no holder has been set.
                if (mHolder != null)
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());
            }
        });
        listView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener()
        {

            @Override
            public void onHeaderScroll(boolean isDrawing, boolean isScrolling, int currentY)
            {
                // Header movement is passed on only while the list is actively scrolling.
                if (mHolder != null && isScrolling)
                    mHolder.onHeaderScroll(isDrawing, currentY, getFragmentPosition());
            }
        });
    }

    @Override
    protected int getLayoutResID()
    {
        return R.layout.customer_detail;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cust_edit:
                Intent intent = new Intent(getActivity(), CustomerCreateActivity.class);
                // Uses the same no-owner test as setData, so the create screen treats the record
                // as a customer-pool entry.
                if (entity != null && TextUtils.isEmpty(entity.get("ownerId")))
                {
                    intent.putExtra("isHighSea", true);
                }
                intent.putExtra("isEdit", true);
                intent.putExtra("customer", mCustomer);
                // Started from the activity, so the result is delivered to the activity's
                // onActivityResult rather than to this fragment.
                getActivity().startActivityForResult(intent, 40005);
                break;
        }
    }

    @Override
    public void adjustScroll(int scrollHeight)
    {
        // Only a zero height is handled: after a 10 ms delay the inner list jumps back to its
        // first row, and any other height leaves the list where it is.
        if (scrollHeight == 0)
        {
            listView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    listView.getRefreshableView().setSelection(0);
                }
            }, 10);
            return;
        }
    }

    @Override
    public void setFragmentPosition(int position)
    {
        fragmentPosition = position;
    }

    @Override
    public int getFragmentPosition()
    {
        return fragmentPosition;
    }

    private ScrollTabHolder mHolder;

    @Override
    public void setScrollTabHolder(ScrollTabHolder mHolder)
    {
        this.mHolder = mHolder;
    }

    @SuppressWarnings({ "unchecked", "deprecation" })
    @Override
    public void setListHeader()
    {
        if (mHolder != null)
        {
            // A blank LinearLayout sized to the holder's header height sits above the customer
            // row, so the content starts below the shared header.
            View header = new LinearLayout(getActivity());
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHolder.getHeaderHeight()));
            listView.getRefreshableView().addHeaderView(header);
        }
    }

    @Override
    public int getFirstVisiblePosition()
    {
        // Read from the inner ListView, where a spacer header, if added, counts as position 0.
        return listView.getRefreshableView().getFirstVisiblePosition();
    }

    /**
     * Binds the single customer row into a CustomDataView.
     */
    public class MyAdapter extends BaseListAdapter<CustomerBase>
    {

        public MyAdapter(Context context, List<CustomerBase> list)
        {
            super(context, list);
        }

        @Override
        public int getItemResource()
        {
            return R.layout.customer_detail_item2;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder)
        {
            CustomDataView detailView = (CustomDataView)holder.getView(R.id.customer_item);
            final CustomerBase customer = getItem(position);
            if (customer != null)
            {
                List<CustomItem> items = customer.getItems();
                // the index only advances when nothing was removed at it
                for (int i = 0; i < items.size();)
                {
                    CustomItem item = items.get(i);
                    // Province, city and area entries are matched by mapping name; their values
                    // are shown through the combined district entry built below.
                    if ("province".equals(item.getMappingName())//
                        || "city".equals(item.getMappingName())//
                        || "area".equals(item.getMappingName()))
                    {
                        customItems.remove(item);
                    }
                    else
                    {
                        i++;
                    }
                }
                Map<String, String> data = customer.getEntity();
                // Combines the three entity values into one place string; an empty result leaves
                // any existing district value untouched.
                String place = CustomerUtil.getPlace(data.get("province"), data.get("city"), data.get("area"));
                if (StringUtils.hasLength(place))
                    data.put("district", place);
                // The filtered item list and the entity map go to the view together, with the
                // fixed argument 3 passed as is.
                detailView.addFromItem(items, data, getActivity(), 3);
                // A click listener is attached only when the customer has at least one tag; with
                // null or empty tags, null is passed instead.
                detailView.setTags(customer.getTags(), customer.getTags() != null && customer.getTags().size() != 0 ? new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Tags are checked again at click time, so a list emptied after binding
                        // opens nothing.
                        if (customer.getTags() == null || customer.getTags().size() == 0)
                        {
                            return;
                        }

                        Intent intent = new Intent(getActivity(), TagPreviewActivity.class);
                        // The tag list is cast to Serializable to fit the intent extras, which
                        // requires the runtime list type to be serializable.
                        intent.putExtra("tags", (Serializable)customer.getTags());
                        intent.putExtra("module", Common.Module.CUSTOMER);
                        startActivity(intent);
                    }

                } : null);
            }
            // Returns the convertView it was given, after filling the views reached through the
            // holder.
            return convertView;
        }

    }
}

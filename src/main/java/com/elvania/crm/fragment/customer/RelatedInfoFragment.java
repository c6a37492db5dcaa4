/*
 * Lists the related records (tasks, mail, documents, opportunities, contracts, staff and so on)
 * for one customer, contact, lead, opportunity or contract, and opens the matching screen when a
 * row is tapped. newInstance stores the arguments, and initData reads them back to build the rows
 * for the module, dropping rows the employee lacks rights for, then binds them through MyAdapter.
 * The list also takes part in a shared scrolling tab header: scroll and header-pull events go to
 * the ScrollTabHolder tagged with this fragment's position. setListHeader inserts a spacer sized
 * to that header, and onItemClick subtracts header views before indexing the rows.
 */
package com.elvania.crm.fragment.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.calendar.CalendarReActivity;
import com.elvania.crm.activity.call.CallDetailActivity;
import com.elvania.crm.activity.contract.BackSectionActivity;
import com.elvania.crm.activity.contract.ContractOtherActivity;
import com.elvania.crm.activity.customer.PaticipantActivity;
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.activity.opportunity.OppoOtherActivity;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.constant.Common.Module;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.MobileUtil;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关信息
 * 
 */
public class RelatedInfoFragment extends CommonFragment implements AdapterView.OnItemClickListener, IScrollList {

    /**
     * Pull-to-refresh list holding the rows. setListHeader, initData and the scroll helpers all
     * dereference it, so findView must have run before any of them.
     */
    private PullToRefreshListView listView;

    /**
     * Rebuilt on every initData call and always backed by the same items list.
     */
    private MyAdapter mAdapter;

    /**
     * Tab index of this fragment, sent with each forwarded scroll event so the holder can tell
     * which tab moved.
     */
    private int fragmentId;

    /**
     * Decides which rows initData builds and is passed on in every launch intent, mostly as
     * getName().
     */
    private Module module;

    /**
     * Id of the record whose related info is shown, kept as a string. The call-history branch
     * parses it with Long.valueOf, so it must be numeric there.
     */
    private String itemId;

    private String itemName;
    
    /**
     * Set only through the setter. Its presence decides whether customerId and customerName are
     * added to the opportunity intent.
     */
    private String customerName;
    
    /**
     * Numeric string or null. For a contact's call history a null becomes -1 rather than being
     * parsed.
     */
    private String customerId;

    /**
     * Rows in display order. initData clears and refills this list, and the adapter reads it
     * directly.
     */
    private List<RelatedInfoItem> items = new ArrayList<RelatedInfoItem>();

    /**
     * May be null, and every use checks for that. With no holder the fragment adds no spacer and
     * forwards no scroll events.
     */
    private ScrollTabHolder mHolder;

    /** 设置权限 */
    private Boolean[] managerPrivilege = { false };
    
    /**
     * Forwarded only on product rows. It defaults to an empty string so the extra is never null
     * unless setUnit passes null.
     */
    private String unit = "";

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

    /**
     * Packs the values that initData reads back. employeeId must be non-null because putLong
     * unboxes it. module travels as a Serializable enum.
     */
    public static RelatedInfoFragment newInstance(Long employeeId, String itemId, String itemName, Module module) {
        RelatedInfoFragment fragment = new RelatedInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("employeeId", employeeId);
        bundle.putString("itemId", itemId);
        bundle.putString("itemName", itemName);
        bundle.putSerializable("module", module);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 查询管理权限
        managerPrivilege = CustomerUtil.getManagermanagerPrivilege(Module.CUSTOMER);
        // The spacer header is added before initData fills the rows and sets the adapter.
        // managerPrivilege is fetched first, so the participant row already has the
        // customer-module manager flag when clicked.
        setListHeader();
        initData();
    }

    /**
     * Clearing first keeps repeated calls from duplicating rows. When there are no arguments, the
     * fields keep their earlier values. Example: a CONTACT record for a pre user who has Email
     * manager and Opportunity query rights gets Task, Email, Call history, Document and
     * Opportunity, in that order. An unhandled module gets an empty list.
     */
    public void initData() {
        items.clear();
        Bundle bundle = getArguments();
        if (bundle != null) {
            module = (Module) bundle.getSerializable("module");
            itemId = bundle.getString("itemId");
            itemName = bundle.getString("itemName");
            employeeId = (Long) bundle.getLong("employeeId");
        }

        // module must be non-null here, since a switch on a null enum throws NullPointerException.
        switch (module) {
            case CUSTOMER_HIGHSEA:
                addRelatedInfoItem(R.string.menu_task, RelatedInfoItem.TYPE_TASK);
                addRelatedInfoItem(R.string.customer_document, RelatedInfoItem.TYPE_DOCUMENT);
                break;
            case CUSTOMER:
                addRelatedInfoItem(R.string.menu_task, RelatedInfoItem.TYPE_TASK);
                addRelatedInfoItem(R.string.menu_email, RelatedInfoItem.TYPE_MAIL);
                // The call-history row appears only when DataUtils.isPreUser() is true. The
                // CONTACT and TRAIL cases apply the same rule.
                if (DataUtils.isPreUser()) {
                    addRelatedInfoItem(R.string.menu_call_history, RelatedInfoItem.TYPE_CALL_HISTORY);
                }
                addRelatedInfoItem(R.string.customer_document, RelatedInfoItem.TYPE_DOCUMENT);
                addRelatedInfoItem(R.string.oppo_name, RelatedInfoItem.TYPE_OPPORTUNITY);
                addRelatedInfoItem(R.string.contract_name, RelatedInfoItem.TYPE_CONTRACT);
                addRelatedInfoItem(R.string.menu_contacts, RelatedInfoItem.TYPE_CONTACT);
                addRelatedInfoItem(R.string.sale_emps, RelatedInfoItem.TYPE_PATICIPANT);
                addRelatedInfoItem(R.string.calendar,RelatedInfoItem.TYPE_CALENDAR);
                break;
            case CONTACT:
                addRelatedInfoItem(R.string.menu_task, RelatedInfoItem.TYPE_TASK);
                addRelatedInfoItem(R.string.menu_email, RelatedInfoItem.TYPE_MAIL);
                if (DataUtils.isPreUser()) {
                    addRelatedInfoItem(R.string.menu_call_history, RelatedInfoItem.TYPE_CALL_HISTORY);
                }
                addRelatedInfoItem(R.string.customer_document, RelatedInfoItem.TYPE_DOCUMENT);
                addRelatedInfoItem(R.string.oppo_name, RelatedInfoItem.TYPE_OPPORTUNITY);
                break;
            case TRAIL:
                addRelatedInfoItem(R.string.menu_task, RelatedInfoItem.TYPE_TASK);
                if (DataUtils.isPreUser()) {
                    addRelatedInfoItem(R.string.menu_call_history, RelatedInfoItem.TYPE_CALL_HISTORY);
                }
                break;
            // The opportunity and contract cases label their document row with menu_file but still
            // use TYPE_DOCUMENT, so a click opens the same generic screen.
            case opportunity:
                addRelatedInfoItem(R.string.menu_task, RelatedInfoItem.TYPE_TASK);
                addRelatedInfoItem(R.string.menu_competitors, RelatedInfoItem.TYPE_COMPETITORS);
                addRelatedInfoItem(R.string.menu_file, RelatedInfoItem.TYPE_DOCUMENT);
                addRelatedInfoItem(R.string.menu_product, RelatedInfoItem.TYPE_PRODUCT);
                addRelatedInfoItem(R.string.sale_emps, RelatedInfoItem.TYPE_PATICIPANT);
                break;
            case CONTRACT:
                addRelatedInfoItem(R.string.menu_task, RelatedInfoItem.TYPE_TASK);
                addRelatedInfoItem(R.string.menu_file, RelatedInfoItem.TYPE_DOCUMENT);
                addRelatedInfoItem(R.string.sale_emps, RelatedInfoItem.TYPE_PATICIPANT);
                break;
            default:
                break;
        }
        // A new adapter is created and set each time, so the list always reflects the freshly
        // built rows.
        mAdapter = new MyAdapter(getActivity(), items);
        listView.setAdapter(mAdapter);
    }

    /**
     * Adds a row unless its type fails a privilege check. Only contact, mail, opportunity,
     * contract, competitor and product rows are checked; all other types are always added. Mail
     * needs the "manager" right, while the other checked types need "query". The label is resolved
     * from the string resource at add time.
     */
    private void addRelatedInfoItem(int resId, int type) {
        // 权限判断
        switch (type) {
            case RelatedInfoItem.TYPE_CONTACT:
                if (!DataUtils.isPrivileged("Contact", "query", employeeId)) {
                    return;
                }
                break;

            case RelatedInfoItem.TYPE_MAIL:
                if (!DataUtils.isPrivileged("Email", "manager", employeeId)) {
                    return;
                }
                break;

            case RelatedInfoItem.TYPE_OPPORTUNITY:
                if (!DataUtils.isPrivileged("Opportunity", "query", employeeId)) {
                    return;
                }
                break;

            case RelatedInfoItem.TYPE_CONTRACT:
                if (!DataUtils.isPrivileged("Contract", "query", employeeId)) {
                    return;
                }
                break;

            case RelatedInfoItem.TYPE_COMPETITORS:
                if (!DataUtils.isPrivileged("Competitor", "query", employeeId)) {
                    return;
                }
                break;

            case RelatedInfoItem.TYPE_PRODUCT:
                if (!DataUtils.isPrivileged("Product", "query", employeeId)) {
                    return;
                }
                break;

            default:
                break;
        }
        // The count is left at its default of zero, so MyAdapter shows a blank value for these
        // rows.
        RelatedInfoItem item = new RelatedInfoItem();
        item.setName(getResources().getString(resId));
        item.setType(type);
        items.add(item);
    }

    @Override
    protected void findView(View parent) {
        super.findView(parent);
        listView = (PullToRefreshListView) parent.findViewById(R.id.relatedinfo_list);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnItemClickListener(this);
        // Passes every scroll to the holder so the shared header can follow this list.
        // Scroll-state changes are ignored.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mHolder != null) {
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());
                }
            }
        });

        // Pull distance is forwarded only while the header is open, together with the percent
        // pulled.
        listView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {

            @Override
            public void onHeaderScroll(boolean canOveralScroll, boolean isHeaderOpen, int percent) {
                if (mHolder != null && isHeaderOpen) {
                    mHolder.onHeaderScroll(canOveralScroll, percent, getFragmentPosition());
                }
            }
        });
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views shift adapter positions. Example: with one spacer header, tapping the first
        // row gives 1 - 1 = 0, while tapping the spacer gives -1 and the click is ignored.
        position -= listView.getRefreshableView().getHeaderViewsCount();
        if (position >= 0) {
            RelatedInfoItem item = mAdapter.getItem(position);

            if (module != null) {
                MobileUtil.mobileClickRelatedinfo(item.getType(), module.getValue());
            }

            // The id extra depends on the module: a customer sends customerId, a contact sends
            // linkerId plus customerId or -1, and a lead sends leadId. Other modules send only
            // displayName and from_module.
            if (item.getType() == RelatedInfoItem.TYPE_CALL_HISTORY) {
                Intent i = new Intent(getActivity(), CallDetailActivity.class);
                i.putExtra("displayName", itemName);
                if (Module.CUSTOMER.equals(module)) {
                    i.putExtra("customerId", Long.valueOf(itemId));
                } else if (Module.CONTACT.equals(module)) {
                	i.putExtra("customerId", customerId!=null ? Long.valueOf(customerId):Long.valueOf(-1));
                    i.putExtra("linkerId", Long.valueOf(itemId));
                } else if (Module.TRAIL.equals(module)) {
                    i.putExtra("leadId", Long.valueOf(itemId));
                }
                i.putExtra("from_module", module);
                startActivity(i);
            } else if (item.getType() == RelatedInfoItem.TYPE_OPPORTUNITY) {
                countOpportunity(module);
                Intent intent = new Intent(getActivity(), OppoOtherActivity.class);
                intent.putExtra("module", module.getName());
                intent.putExtra("id", itemId);
                intent.putExtra("name", itemName);
                // customerId is sent only together with customerName, so setting the id alone has
                // no effect here.
                if(customerName != null){
                	intent.putExtra("customerId", customerId);
                	intent.putExtra("customerName", customerName);
                }
                startActivity(intent);
            } else if (item.getType() == RelatedInfoItem.TYPE_PATICIPANT) {
                countPaticipant(module);
                Intent intent = new Intent(getActivity(), PaticipantActivity.class);
                intent.putExtra("id", itemId);
                intent.putExtra("module", module);
                // Sends the first element of managerPrivilege, which onActivityCreated refreshed
                // for the customer module before this click could happen.
                intent.putExtra("isManager", managerPrivilege[0]);
                // Launched from the host activity with request code 33, so the result goes to the
                // activity's onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(intent, 33);
            } else if (item.getType() == RelatedInfoItem.TYPE_BACK_SECTION) {
                Intent intent = new Intent(getActivity(), BackSectionActivity.class);
                intent.putExtra("id", itemId);
                intent.putExtra("module", module.getName());
                getActivity().startActivity(intent);
            } else if (item.getType() == RelatedInfoItem.TYPE_CONTRACT) {
                Intent intent = new Intent(getActivity(), ContractOtherActivity.class);
                intent.putExtra("id", itemId);
                intent.putExtra("module", module.getName());
                intent.putExtra("name", itemName);
                getActivity().startActivity(intent);
            }else if(item.getType() == RelatedInfoItem.TYPE_CALENDAR){
            	// The calendar screen gets the employee's display name, looked up from employeeId
            	// at click time.
            	CalendarReActivity.create(getActivity(), itemId, itemName, employeeId,DataUtils.getEmployeeName(employeeId));
            } else {
                // Every type without its own branch lands here, including task, mail, document,
                // contact, competitor and product. The screen tells them apart by the type extra.
                Intent intent = new Intent(getActivity(), RelatedInfoActivity.class);
                intent.putExtra("employeeId", employeeId);
                intent.putExtra("module", module.getName());
                intent.putExtra("itemId", itemId);
                intent.putExtra("itemName", itemName);
                intent.putExtra("name", item.getName());
                intent.putExtra("type", item.getType());
                if(item.getType() == RelatedInfoItem.TYPE_PRODUCT){
                	intent.putExtra("unit", getUnit());
                }
                // Uses the row type (10 to 23) as the request code, so this fragment's
                // onActivityResult can tell which row's screen returned.
                startActivityForResult(intent, item.getType());
            }
        }
    }

    /**
     * Acts only when the tab reports zero scroll: it scrolls this list back to the top. Posting
     * the call with a 10 ms delay lets pending layout finish first. Other heights are ignored.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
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
        this.fragmentId = position;
    }

    @Override
    public int getFragmentPosition() {
        return fragmentId;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        this.mHolder = scrollTabHolder;
    }

    /**
     * The spacer height is the holder's header height plus the side-spacing dimension, so the
     * first row starts below the shared header. Older platform list views accept header views only
     * before setAdapter, which is why this runs before initData.
     */
    @Override
    public void setListHeader() {
        if (mHolder != null) {
            View header = new LinearLayout(getActivity());
            header.setLayoutParams(
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (mHolder.getHeaderHeight() + getResources().getDimension(R.dimen.space_right_left_size))));
            listView.getRefreshableView().addHeaderView(header);
        }
    }

    /**
     * The position counts header views too, so the spacer is position 0 while it is visible.
     */
    @Override
    public int getFirstVisiblePosition() {
        return listView.getRefreshableView().getFirstVisiblePosition();
    }

    /**
     * Binds each RelatedInfoItem to layout_relatedinfo_item through the base class's view holder.
     */
    public class MyAdapter extends BaseListAdapter<RelatedInfoItem> {

        public MyAdapter(Context context, List<RelatedInfoItem> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            TextView name = holder.getView(R.id.relateditem_name);
            TextView value = holder.getView(R.id.relateditem_value);
            View line = holder.getView(R.id.line);
            RelatedInfoItem info = getItem(position);
            name.setText(info.getName());
            if (info.getCount() > 0) {
                value.setText(info.getCount() + "");
            } else {
                value.setText("");
            }

            if (position == 0) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getItemResource() {
            return R.layout.layout_relatedinfo_item;
        }

    }

    /**
     * Row model whose type codes pick both the click branch and, on the generic path, the request
     * code.
     */
    public class RelatedInfoItem {

        /** 联系人 */
        public static final int TYPE_CONTACT = 10;

        /** 任务 */
        public static final int TYPE_TASK = 11;

        /** 邮件 */
        public static final int TYPE_MAIL = 12;

        /** 文档 */
        public static final int TYPE_DOCUMENT = 13;

        /** 通话记录 */
        public static final int TYPE_CALL_HISTORY = 14;

        /** 文件 */
        public static final int TYPE_FILE = 15;

        /** 产品 */
        public static final int TYPE_PRODUCT = 16;

        /** 竞争对手 */
        public static final int TYPE_COMPETITORS = 17;

        /** 商机 */
        public static final int TYPE_OPPORTUNITY = 18;

        /** 相关员工 */
        public static final int TYPE_PATICIPANT = 19;

        /** 回款计划 */
        public static final int TYPE_BACK_SECTION = 20;
        /** 合同 */
        public static final int TYPE_CONTRACT = 21;
        /**日历*/
        public static final int TYPE_CALENDAR = 22; 
        /*** 回款 */
        public static final int TYPE_PAY = 23;

        private int type;

        private String name;

        /**
         * Defaults to zero, which the adapter renders as an empty value.
         */
        private int count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    private void countOpportunity(Module module) {
        if (module == null) {
            return;
        }

        // 暂不统计
        if (Module.CUSTOMER.equals(module)) {
        } else if (Module.CUSTOMER_HIGHSEA.equals(module)) {
        }
    }

    private void countPaticipant(Module module) {
        if (module == null) {
            return;
        }

        // 暂不统计
        if (Module.CUSTOMER.equals(module)) {
        } else if (Module.CUSTOMER_HIGHSEA.equals(module)) {
        } else if (Module.opportunity.equals(module)) {
        }
    }

    /**
     * Read only when a product row is clicked, so setUnit must be called before that click to take
     * effect.
     */
    public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * The layout must contain relatedinfo_list, which findView looks up.
	 */
	@Override
	protected int getLayoutResID() {
		return R.layout.customer_relatedinfo;
	}
}

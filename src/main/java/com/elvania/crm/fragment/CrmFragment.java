/*
 * Builds the CRM tab as a list of shortcut entries, one for each module the logged-in user may
 * query, and opens that module's screen when an entry is tapped. Once the activity is created,
 * initData checks each privilege through DataUtils.isPrivileged, using module user ids read from
 * the application preferences, and collects PopModel entries. showData then binds them to the
 * pull-to-refresh list. onItemClick maps a tapped row back to its PopModel type, logs an analytics
 * event for most types and starts the matching activity. A market-activity guide overlay is shown
 * by showGuide and dismissed by its close button, which also asks the hosting
 * MainPagerIndicatorActivity to show its indicator and shortcut again.
 */
package com.elvania.crm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.Count.CountListActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.Trail.TrailListActivity;
import com.elvania.crm.activity.contract.ContractListActivity;
import com.elvania.crm.activity.customer.ContactListActivity;
import com.elvania.crm.activity.customer.CustomerCheckingActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.customer.HighSeasCustomerListActivity;
import com.elvania.crm.activity.customer.NearByCustomerActivity;
import com.elvania.crm.activity.mail.MailListActivity;
import com.elvania.crm.activity.opportunity.OppoListActivity;
import com.elvania.crm.adapter.PopWindowsAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.mvp.market.view.activity.MarketActiveListActivity;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * CRM界面<br>
 *
 */
public class CrmFragment extends CommonFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    // 邮件
    public static final int TYPE_MAIL = 0;
    // 客户
    public static final int TYPE_CUSTOMER = 1;
    // 联系人
    public static final int TYPE_CONTACT = 2;
    // 公海
    public static final int TYPE_HIGHSEA = 3;
    // 附近
    public static final int TYPE_NEARBY = 4;
    // 线索
    public static final int TYPE_TRAIL = 5;
    // 统计
    public static final int TYPE_COUNT = 6;
    // 机会
    public static final int TYPE_OPPO = 7;
    // 客户查重
    public static final int TYPE_CUSTOMER_CHECKING = 8;
    // 合同
    public static final int TYPE_CONTRACT = 9;
    // 营销活动
    public static final int TYPE_MARKET_ACT = 10;

    /**
     * The guide image and its close button become visible only through showGuide, and onClick
     * hides both again.
     */
    private ImageView guideMarketView;
    private ImageView closeBtn;

    /**
     * The list that shows the shortcut entries; findView gives it a default empty view with the
     * crm_empty_msg text.
     */
    private PullToRefreshListView gvCrm;

    /**
     * Stays null until the first showData call creates it, and onItemClick reads entries from it,
     * so rows can only be handled after data has been bound.
     */
    public PopWindowsAdapter adapter;

    @Override
    protected void findView(View view) {
        super.findView(view);
        gvCrm = (PullToRefreshListView) view.findViewById(R.id.gv_crm);
        // showGuide checks these two views for null, so it does nothing if it runs before this
        // lookup.
        guideMarketView = (ImageView) view.findViewById(R.id.guide_create_market);
        closeBtn = (ImageView) view.findViewById(R.id.guide_close_btn);
        gvCrm.setDefaultEmptyView();
        gvCrm.showEmpty(getString(R.string.crm_empty_msg));
    }

    @Override
    protected void setListener() {
        super.setListener();
        gvCrm.setOnItemClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set before the entries are built, and each call rebuilds the entries from
        // the privileges held at that moment.
        getTopbarTitle().setText(R.string.crm);
        setDatas();
    }

    /**
     * Only shows the overlay; hiding it is left to onClick on the close button.
     */
    public void showGuide() {
        if (guideMarketView != null) {
            guideMarketView.setVisibility(View.VISIBLE);
        }
        if (closeBtn != null) {
            closeBtn.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 初始化绑定数据
     */
    public void setDatas() {
        // Can be called again to rebuild the whole list, for example after privileges change; it
        // replaces all entries rather than adding to them.
        showData(initData());
    }

    /**
     * The order of the add calls sets the display order: market activity, leads, customer,
     * contact, customer checking, opportunity, contract, high seas, nearby, then statistics. No
     * TYPE_MAIL entry is added here.
     */
    public List<PopModel> initData() {
        List<PopModel> popList = new ArrayList<PopModel>();
        // Read once and reused for both the customer entry and the customer-checking entry, so the
        // two always appear together or not at all.
        boolean isHasCustomerQuery =
                DataUtils.isPrivileged("Customer", "query",
                        MainApplication.getInstance().getPreferces()
                                .getModelUserId(Common.ModuleName.CUSTOMER));

        if (DataUtils
                .isPrivileged("MarketActivity", "query", MainApplication.getInstance().getPreferces()
                        .getModelUserId(Common.ModuleName.MARKET_ACT))) {
            popList.add(new PopModel(TYPE_MARKET_ACT, getResources().getString(R.string.market_act_name),
                    R.mipmap.shortcut_market_act));
        }

        if (DataUtils
                .isPrivileged("Leads", "query", MainApplication.getInstance().getPreferces()
                        .getModelUserId(Common.ModuleName.LEADS))) {
            popList.add(new PopModel(TYPE_TRAIL, getResources().getString(R.string.menu_trail),
                    R.mipmap.shortcut_trail));
        }

        if (isHasCustomerQuery) {
            logger.debug("initData: has customer right, show menu");
            popList.add(new PopModel(TYPE_CUSTOMER, getResources().getString(R.string.menu_customer),
                    R.mipmap.shortcut_customer));
        }
        if (DataUtils.isPrivileged("Contact", "query", MainApplication.getInstance().getPreferces()
                .getModelUserId(Common.ModuleName.CONTACT))) {
            popList.add(new PopModel(TYPE_CONTACT, getResources().getString(R.string.menu_contacts),
                    R.mipmap.shortcut_contact));
        }

        // 客户查重
        if (isHasCustomerQuery) {
            popList.add(new PopModel(TYPE_CUSTOMER_CHECKING,
                    getResources().getString(R.string.customer_checking),
                    R.mipmap.shortcut_customer_query));
        }
        // 业务机会
        if (DataUtils.isPrivileged("Opportunity", "query", MainApplication.getInstance().getPreferces()
                .getModelUserId(Common.ModuleName.OPPORTUNITY))) {
            popList.add(new PopModel(TYPE_OPPO, getResources().getString(R.string.oppo_name),
                    R.mipmap.shortcut_opportunity));
        }
        // 合同
        if (DataUtils
                .isPrivileged("Contract", "query", MainApplication.getInstance().getPreferces()
                        .getModelUserId(Common.ModuleName.CONTRACT))) {
            popList.add(new PopModel(TYPE_CONTRACT, getResources().getString(R.string.contract_name),
                    R.mipmap.shortcut_contracts));
        }

        // The high-seas entry needs the privilege and an activated login. A null login, or an
        // isActivated value of "N", hides it, while any other value, including null, shows it,
        // because the "N".equals check is negated.
        if (DataUtils.isPrivileged("CustomerPool", "query", MainApplication.getInstance().getPreferces()
                .getModelUserId(Common.ModuleName.CUSTOMER_POOL))) {
            Login login = MainApplication.getInstance().getPreferces().getLogin();
            if (login != null && !"N".equals(login.getIsActivated())) {
                popList.add(new PopModel(TYPE_HIGHSEA, getResources().getString(R.string.highSeas_customer), R.mipmap.shortcut_highsea));
            }
        }

        // Unlike the other checks, this one tests the "near" action instead of "query".
        if (DataUtils.isPrivileged("CustomerNear", "near", MainApplication.getInstance().getPreferces()
                .getModelUserId(Common.ModuleName.CUSTOMER_NEAR))) {
            popList.add(new PopModel(TYPE_NEARBY, getResources().getString(R.string.nearby_customer),
                    R.mipmap.shortcut_nearbycustomer));
        }

        // The statistics entry needs only one of the five analysis privileges, so a user who has
        // only the attendance right still gets it.
        boolean hasDynamicPri =
                DataUtils.isPrivileged("Analysis", "dynamic",
                        MainApplication.getInstance().getPreferces()
                                .getModelUserId(Common.ModuleName.ANALYSIS));
        boolean hasAchievePri =
                DataUtils.isPrivileged("Analysis", "achievement",
                        MainApplication.getInstance().getPreferces()
                                .getModelUserId(Common.ModuleName.ANALYSIS));
        boolean hasAttendana =
                DataUtils.isPrivileged("Analysis", "attendance",
                        MainApplication.getInstance().getPreferces()
                                .getModelUserId(Common.ModuleName.ANALYSIS));
        boolean hasCustomerPri =
        		DataUtils.isPrivileged("Analysis", "customer",
                        MainApplication.getInstance().getPreferces()
                                .getModelUserId(Common.ModuleName.ANALYSIS));
        boolean hasWorkReportPri =
        		DataUtils.isPrivileged("Analysis", "workreport",
                        MainApplication.getInstance().getPreferces()
                                .getModelUserId(Common.ModuleName.ANALYSIS));
        // These are combined with OR, so the entry is added once however many of the five
        // privileges are held.
        if (hasDynamicPri || hasAchievePri || hasAttendana || hasCustomerPri
                || hasWorkReportPri) {
            popList.add(new PopModel(TYPE_COUNT, getResources().getString(R.string.menu_count),
                    R.mipmap.shortcut_count));
        }

        return popList;
    }

    /**
     * The first call creates the adapter with the crm_item row layout and attaches it. Later calls
     * reuse the same adapter, swap in the new items and notify the list, so the list is not given
     * a new adapter.
     */
    private void showData(List<PopModel> popModels) {

        if (adapter == null) {
            adapter = new PopWindowsAdapter(popModels, R.layout.crm_item);
            gvCrm.setAdapter(adapter);
        } else {
            adapter.setItems(popModels);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, and the pull-to-refresh list can add some, so
        // they are subtracted to get the adapter index. With one header, the third visible entry
        // arrives as position 3 and maps to item 2.
        position = position - gvCrm.getRefreshableView().getHeaderViewsCount();
        // The switch uses the entry's type, not its position, so changes to the order in initData
        // do not affect which screen opens.
        switch (adapter.getItem(position).getType()) {
            // Mail and market activity start their screens without an analytics event, while every
            // other case logs one through MobclickAgent.onEvent first.
            case TYPE_MAIL:
                Intent maillist = new Intent(getActivity(), MailListActivity.class);
                startActivity(maillist);
                break;
            case TYPE_CUSTOMER:
                MobclickAgent.onEvent(getActivity(), "k_Customer");
                Intent customerList = new Intent(getActivity(), CustomerListActivity.class);
                startActivity(customerList);
                break;
            case TYPE_HIGHSEA:
                MobclickAgent.onEvent(getActivity(), "k_High_seas_customer");
                Intent highseaList = new Intent(getActivity(), HighSeasCustomerListActivity.class);
                startActivity(highseaList);
                break;
            case TYPE_NEARBY:
                MobclickAgent.onEvent(getActivity(), "k_Nearby_customers");
                Intent nearByIntent = new Intent(getActivity(), NearByCustomerActivity.class);
                startActivity(nearByIntent);
                break;
            case TYPE_TRAIL:
                MobclickAgent.onEvent(getActivity(), "k_Clue");
                Intent trali = new Intent(getActivity(), TrailListActivity.class);
                startActivity(trali);
                break;
            case TYPE_CONTACT:
                MobclickAgent.onEvent(getActivity(), "k_Contacts");
                Intent contact = new Intent(getActivity(), ContactListActivity.class);
                startActivity(contact);
                break;
            case TYPE_COUNT:
                MobclickAgent.onEvent(getActivity(), "k_statistical_analysis");
                Intent count = new Intent(getActivity(), CountListActivity.class);
                startActivity(count);
                break;
            case TYPE_OPPO:
                MobclickAgent.onEvent(getActivity(), "k_Business_opportunity");
                Intent oppo = new Intent(getActivity(), OppoListActivity.class);
                startActivity(oppo);
                break;
            case TYPE_CUSTOMER_CHECKING:
                MobclickAgent.onEvent(getActivity(), "k_Customer_inquiry");
                startActivity(new Intent(getActivity(), CustomerCheckingActivity.class));
                break;
            case TYPE_CONTRACT:
                MobclickAgent.onEvent(getActivity(), "k_contract");
                startActivity(new Intent(getActivity(), ContractListActivity.class));
                break;
            case TYPE_MARKET_ACT:
                startActivity(new Intent(getActivity(), MarketActiveListActivity.class));
                break;
            // Any type not listed here is ignored when tapped.
            default:
                break;
        }
    }

    @Override
    public String getTitle() {
        // The value from the superclass wins, and the CRM string is used only when
        // StringUtils.hasLength rejects it.
        String title = super.getTitle();
        if (!StringUtils.hasLength(title)) {
            // The string is read through the application instance, not the fragment, so it does
            // not depend on the fragment being attached.
            title = MainApplication.getInstance().getString(R.string.crm);
        }
        return title;
    }

    @Override
    public int getIconId() {
        // A value of zero or less is treated as "no icon set", and the CRM tab selector is used
        // instead.
        int iconId = super.getIconId();
        if (iconId <= 0) {
            iconId = R.drawable.tab_crm_selector;
        }
        return iconId;
    }

    @Override
    public void onClick(View v) {
        // Only the guide close button is handled, because setListener registers this listener only
        // on closeBtn.
        if (v.getId() == R.id.guide_close_btn) {
            guideMarketView.setVisibility(View.GONE);
            closeBtn.setVisibility(View.GONE);
            // The cast assumes the fragment is hosted by MainPagerIndicatorActivity. The null
            // check covers a detached fragment, where getActivity returns null, so the guide still
            // hides even then.
            MainPagerIndicatorActivity main =
                    (MainPagerIndicatorActivity) getActivity();
            if (main != null) {
                main.showIndicatorAndShortCut();
            }
        }
    }

    @Override
    protected int getLayoutResID() {
        // This layout must contain gv_crm, guide_create_market and guide_close_btn, because
        // findView looks all three up from it.
        return R.layout.crm;
    }

}

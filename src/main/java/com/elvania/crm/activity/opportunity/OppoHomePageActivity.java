/*
 * Shows one sales opportunity's home page: a header with name, customer, finish date, stage and
 * follow state, over three tabs (activity feed, details, related info) and a right-side drawer of
 * actions. onCreate reads the opportunity id and loadData fetches the record into mCustomerBase
 * and its entity map, which initDataView renders into the header. The entity map is the shared
 * state: stage changes, edit results and participant counts write into it and push it to the
 * detail tab. On leaving, setReultBack packs the current values into an OppoInfo and broadcasts it
 * locally so other screens can refresh.
 */
package com.elvania.crm.activity.opportunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.BaseHomePageActivity;
import com.elvania.crm.activity.document.DocumentUploadActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.adapter.customer.RightMenuListAdapter.RightMenuListItem;
import com.elvania.crm.adapter.opportunity.OppoListAdapter.OnSelectStageListener;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoStageInfo;
import com.elvania.crm.fragment.DynamicFragment;
import com.elvania.crm.fragment.customer.RelatedInfoFragment;
import com.elvania.crm.fragment.opportunity.OppoDetailFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.OperationListener;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.opportunity.OppoStatusOnClick;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.SlidingTabIndicator;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BaseEmptyView.EmptyViewListener;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class OppoHomePageActivity extends BaseHomePageActivity implements OnClickListener, SearchDataSetAccessible<Employee> {

    /**
     * Switches between loading, content and error states for the fetch; tapping the error view
     * retries loadData.
     */
    private BaseEmptyView emptyView;

    private TextView mOppoNameTv, oppoFinishDateTv;;
    private CustomerBase mCustomerBase;
    private List<Fragment> fragments = new ArrayList<>();

    private String mOppoId;
    private String mName;

    private TextView tvName;
    private TextView stageStatusTv;

    View stageLayout;
    View llAttentStatus;
    private TextView attentStatusTv;
    private ImageView attentionImg;
    /**
     * Field map of the loaded opportunity, taken from mCustomerBase; edits write here and are then
     * set back on mCustomerBase before the detail tab is refreshed.
     */
    private Map<String, String> entity;

    /**
     * Cached stage options from the "stageId" custom item; once non-null it is never rebuilt, so
     * later calls to setStageName reuse it.
     */
    private List<Map<String, Object>> stageMap = null;
    private RequestResult<CustomerBase> loadDynamicRequestResult;
    private RequestResult<Object> attentRequestResult;
    /**
     * Follow state as sent to the server: "1" shows the cancel-follow label, any other value shows
     * the follow label. Defaults to "1" when the loaded entity carries no "attention" key.
     */
    private String attentType = "1";
    private DynamicFragment mDynamicFragment;
    private OppoDetailFragment mDetailFragment;
    private RelatedInfoFragment relatedInfFragmentS;
    /**
     * Backs the SearchDataSetAccessible methods below; the employee selection stored here is read
     * when the transfer picker returns with request code 9014.
     */
    private SearchDataSetHolder searchDataSetHolder = new SearchDataSetHolder<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.catalog);
        getTopbarTitle().setText(R.string.oppo_main);

        mOppoId = getIntent().getStringExtra("id");

        // Without an id there is nothing to load, so the screen closes before any request is made.
        if (!StringUtils.hasLength(mOppoId)) {
            finish();
            return;
        }
        
        loadData();
    }

    /**
     * Fetches the opportunity detail and, on success, renders the header via showDetail; also used
     * as the retry action from the error view.
     */
    private void loadData() {
        // Cancels any fetch still in flight so a retry never leaves two responses racing to
        // overwrite mCustomerBase.
        if (this.loadDynamicRequestResult != null) {
            this.loadDynamicRequestResult.cancle();
            this.loadDynamicRequestResult = null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", mOppoId);
        map.put("CONSTANT_OWNERID", employeeId + "");
        this.loadDynamicRequestResult = HttpRequestProxy.getInstance().request(
                CustomerBase.class, R.string.action_oppo_detailView, map, new SubRequestCallback<CustomerBase>() {

                    @Override
                    public void success(CustomerBase result) {
                        emptyView.showContent();
                        mCustomerBase = result;
                        // Stores the unit in a static field of UserInfoUtil, so later readers of
                        // that field see this opportunity's value.
                        UserInfoUtil.unit = result.getUnit();
                        entity = mCustomerBase.getEntity();
                        showDetail();
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        emptyView.showError();
                        // On a missing-user or forbidden status the error view is shown and the
                        // screen then closes; other error codes leave the error view up for a
                        // retry.
                        if (code == Common.HttpStatusCode.LOGIN_USER_NOT_FOUND.getValue()
                                || code == Common.HttpStatusCode.CLIENT_ERROR_FORBIDDEN.getValue()){
                            finish();
                            return;
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        emptyView.showError();
                    }

                }, new Boolean[] { true });

    }
    
    /**
     * Fills the header from entity and wires the stage picker. Returns early when nothing has
     * loaded yet, so calling it before the fetch completes is harmless.
     */
    private void initDataView() {

        if (mCustomerBase == null || mCustomerBase.getEntity() == null)
            return;

        mName = entity.get("name");
        tvName.setText(mName);

        setOppoName(entity.get("custName"));
        oppoFinishDateTv.setText(entity.get("finishDate"));
        setStageName(entity.get("stageId"));

        if (entity.containsKey("attention"))
            attentType = entity.get("attention");
        // Runs even when no "attention" key is present, so the label always matches attentType.
        changeAttentionTv(attentType);

        // The picker receives stageStatusTv and updates it; the callback only syncs the entity map
        // and the detail tab with the choice.
        this.stageLayout.setOnClickListener(new OppoStatusOnClick(this, stageStatusTv, mOppoId, employeeId,
                new OnSelectStageListener() {

                    @Override
                    public void onComplete(OppoStageInfo info) {

                        MobclickAgent.onEvent(OppoHomePageActivity.this, "ab_Demand_determination");
                        // A lose reason of "oppoWinId" marks the opportunity as won: any stored
                        // lose reason is cleared and the finish date becomes the current time. The
                        // header always shows the new date, but the entity takes it only if it
                        // already had a finishDate key. Any other non-empty reason is stored as
                        // the lose reason; no reason clears it.
                        if (info != null && StringUtils.hasLength(info.getLoseReason())) {
                            if ("oppoWinId".equals(info.getLoseReason())) {
                                if (entity.containsKey("loseReason")) {
                                    entity.remove("loseReason");
                                }
                                oppoFinishDateTv.setText(DateUtils.getTime());
                                if (entity.containsKey("finishDate")) {
                                    entity.put("finishDate", DateUtils.getTime());
                                }
                            } else {
                                entity.put("loseReason", info.getLoseReason());
                            }
                        } else {
                            if (entity.containsKey("loseReason")) {
                                entity.remove("loseReason");
                            }
                        }

                        if (info != null) {
                            // Win rate is stored with a percent sign, e.g. a rate of 60 becomes
                            // "60%".
                            entity.put("winRate", info.getWinRate() + "%");
                        }
                        mCustomerBase.setEntity(entity);
                        // Pushes the updated map into the detail tab.
                        mDetailFragment.setData(mCustomerBase);
                    }
                }));
    }

    /**
     * Sets the header stage label to the option whose id matches stageId. There is no break, so if
     * several options match, the last one wins; with no match the label keeps its previous text.
     */
    private void setStageName(String stageId) {

        setStageMap();

        if (this.stageMap == null)
            return;

        for (Map<String, Object> map : this.stageMap) {
            // Option ids are normalised through BigDecimal before comparing, so an id whose text
            // is "3.0" becomes "3" and matches a stageId of "3".
            if (stageId.equals(String.valueOf(new BigDecimal(String.valueOf(map.get("id"))).longValue()))) {
                this.stageStatusTv.setText(String.valueOf(map.get("lable")));
            }
        }
    }

    /**
     * Builds the stage-option cache once from the custom items. If several items map to "stageId",
     * the last one supplies the options and only that one is removed.
     */
    private void setStageMap() {

        if (this.stageMap != null)
            return;

        if (this.mCustomerBase != null && this.mCustomerBase.getItems() != null) {

            CustomItem customItem = null;
            List<CustomItem> customItems = this.mCustomerBase.getItems();
            for (CustomItem item : customItems) {
                if ("stageId".equals(item.getMappingName())) {
                    this.stageMap = item.getValues();
                    customItem = item;
                }
            }

            if (customItem != null) {
                // Removing the stage item changes the list held by mCustomerBase itself, so every
                // later reader of getItems sees the list without it; the options survive only in
                // stageMap.
                customItems.remove(customItem);
            }
        }
    }

    private void showDetail() {
        initDataView();
        showContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed sub-screens change nothing; for any OK result the drawer is closed
        // first.
        if (resultCode != RESULT_OK)
            return;
        
        closeDrawerLayout();

        switch (requestCode) {
            case 9014:
                // Transfer: the employees picked into searchDataSetHolder are sent as the new
                // owners. On success this screen finishes, since the opportunity now belongs to
                // others; an empty holder (null) sends nothing.
                List<Employee> result = searchDataSetHolder.getSelectedDataSet();
                if (result != null) {
                    OppoUtil.oppoToTransferHttp(this, this.mOppoId, employeeId, DataUtils.employeeListToString(result),
                            new OperationListener() {
                                @Override
                                public void successful() {
                                    finish();
                                }
                            });
                }
                break;
            case 40008:
                if (data != null && entity != null) {
                    // Missing extras default to 0, so the entity then shows 0 participants rather
                    // than keeping the old value.
                    int chargeNum = data.getIntExtra("chargeNum", 0);

                    int personNum = data.getIntExtra("personNum", 0);
                    entity.put("participantsNum", "" + chargeNum);
                    entity.put("personNum", "" + personNum);
                    if (mDetailFragment != null)
                        mDetailFragment.setData(mCustomerBase);
                }
                break;
            case 9030:
                if (data != null) {
                    // Edit result: the returned record's entity replaces the local map, is stamped
                    // with the current date as updatedDate, and the header and detail tab are
                    // redrawn. The stage label is resolved through the cached stageMap.
                    CustomerBase cb = (CustomerBase) data.getSerializableExtra("customer");
                    if (cb != null) {
                        this.entity = cb.getEntity();
                        this.entity.put("updatedDate", com.elvania.crm.util.DateUtils.getCurrentDate());
                        this.mCustomerBase.setEntity(this.entity);
                        initDataView();
                        if (mDetailFragment != null)
                            mDetailFragment.setData(mCustomerBase);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected List<Fragment> getFragments() {
        mDynamicFragment = new DynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id", Long.valueOf(mOppoId));
        bundle.putString("name", mName);
        bundle.putInt("mDynamicType", 25);
        bundle.putInt("mGroupTypeId", Common.ItemTypeEnum.Opportunity.getValue());
        bundle.putLong("employeeId", employeeId);
        mDynamicFragment.setArguments(bundle);
        mDynamicFragment.setScrollTabHolder(this);
        // Positions set here must match the tab index, since changPage and the base class use the
        // same numbering.
        mDynamicFragment.setFragmentPosition(0);
        fragments.add(mDynamicFragment);

        mDetailFragment =
                OppoDetailFragment.newInstance(employeeId, mCustomerBase, mOppoId,
                        Common.ItemTypeEnum.Opportunity.getValue());
        mDetailFragment.setScrollTabHolder(this);
        mDetailFragment.setFragmentPosition(1);
        fragments.add(mDetailFragment);

        relatedInfFragmentS = RelatedInfoFragment.newInstance(employeeId, mOppoId, mName, Common.Module.opportunity);
        relatedInfFragmentS.setScrollTabHolder(this);
        relatedInfFragmentS.setFragmentPosition(2);
        relatedInfFragmentS.setUnit(mCustomerBase.getUnit());

        fragments.add(relatedInfFragmentS);

        return fragments;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_home_page_activity;
    }

    @Override
    protected String[] getTitles() {
        return new String[] { getResources().getString(R.string.menu_dynamic), "资料", "相关信息" };
    }

    @Override
    protected View findHeadView() {
        return findViewById(R.id.header);
    }

    @Override
    protected SlidingTabIndicator findTabIndicator() {
        return (SlidingTabIndicator) findViewById(R.id.indicator);
    }

    @Override
    protected ViewPager findViewPager() {
        return (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected DrawerLayout findDrawerLayout() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    protected View findRightMenu() {
        return findViewById(R.id.right_menu);
    }

    @Override
    protected ListView findRightMenuListTop() {
        return (ListView) findViewById(R.id.right_menu_list1);
    }

    @Override
    protected ListView findRightMenuListBottom() {
        return (ListView) findViewById(R.id.right_menu_list2);
    }

    @Override
    protected List<RightMenuListItem> getMenuItemsTop() {
        List<RightMenuListItem> menuItemsTop = new ArrayList<>();
        if (DataUtils.isPrivileged("Opportunity", "update", DataUtils.getUserId()))
            menuItemsTop
                    .add(new RightMenuListItem(getResources()
                            .getString(R.string.customer_detail_edit), R.mipmap.rightmenu_cust_edit, 40005));
        if (DataUtils.isPrivileged("Opportunity", "transfer", DataUtils.getUserId()))
            menuItemsTop.add(new RightMenuListItem(getResources().getString(R.string.oppo_translate),
                    R.mipmap.rightmenu_oppo_translate, 40013));
        if (DataUtils.isPrivileged("Opportunity", "delete", DataUtils.getUserId()))
            menuItemsTop.add(new RightMenuListItem(getResources().getString(R.string.oppo_del),
                    R.mipmap.rightmenu_oppo_del, -1));
        return menuItemsTop;
    }

    @Override
    protected List<RightMenuListItem> getMenuItemsBottom() {
        List<RightMenuListItem> menuItemsBottom = new ArrayList<>();
        menuItemsBottom.add(new RightMenuListItem(getResources().getString(R.string.trail_add_task),
                R.mipmap.rightmenu_cust_addtask, 40012));
        if (DataUtils.isPrivileged("Competitor", "add", DataUtils.getUserId()))
            menuItemsBottom.add(new RightMenuListItem(getResources().getString(R.string.upload_file),
                    R.mipmap.rightmenu_oppo_upload, 9003));
        if (DataUtils.isPrivileged("Product", "add", DataUtils.getUserId()))
            menuItemsBottom.add(new RightMenuListItem(getResources().getString(R.string.add_product),
                    R.mipmap.rightmenu_oppo_add_product, 9004));
        if (DataUtils.isPrivileged("Competitor", "add", DataUtils.getUserId()))
            menuItemsBottom.add(new RightMenuListItem(getResources().getString(R.string.add_competitors),
                    R.mipmap.rightmenu_oppo_add_competitors, 9005));
        return menuItemsBottom;
    }

    @Override
    protected void onMenuItemClick(RightMenuListItem item, AdapterView<?> parent, long id) {
        final OppoInfo info = new OppoInfo(Long.valueOf(mOppoId));
        switch (parent.getId()) {
            case R.id.right_menu_list1:
                switch (item.getType()) {
                    case 40013:
                        MobclickAgent.onEvent(this, "ab_transfer");
                        OppoUtil.transferOppo(OppoHomePageActivity.this, info, employeeId);
                        break;
                    case 40005:
                        MobclickAgent.onEvent(this, "ab_edit");
                        OppoUtil.editOppo(OppoHomePageActivity.this, true, mOppoId, employeeId);
                        break;
                    case -1:
                        MobclickAgent.onEvent(this, "ab_delete");
                        // Delete asks for confirmation inside OppoUtil; the screen closes only
                        // when the deletion reports success.
                        OppoUtil.delDialog(info, OppoHomePageActivity.this, employeeId, new OperationListener() {
                            @Override
                            public void successful() {
                                OppoHomePageActivity.this.finish();
                            }
                        });
                        break;
                    default:
                        break;
                }
                break;
            case R.id.right_menu_list2:
                switch (item.getType()) {
                    case 40012:
                        MobclickAgent.onEvent(this, "ab_Add_task");
                        addTasks();
                        break;
                    case 9003: {
                        MobclickAgent.onEvent(this, "ab_Upload_files");
                        Intent i = new Intent(this, DocumentUploadActivity.class);
                        i.putExtra("itemid", Long.valueOf(mOppoId));
                        // A pid of 0 is passed with the opportunity id and module name to the
                        // upload screen.
                        i.putExtra("pid", Long.valueOf(0));
                        i.putExtra("module", Common.Module.opportunity.getName());
                        startActivity(i);
                        break;
                    }
                    case 9004:
                        MobclickAgent.onEvent(this, "ab_Add_product");
                        OppoUtil.toAddProduct(OppoHomePageActivity.this, Long.valueOf(this.mOppoId));
                        break;
                    case 9005: {
                        MobclickAgent.onEvent(this, "ab_Add_a_competitor");
                        Intent intent = new Intent(this, OppoSelectCompetitorActivity.class);
                        intent.putExtra("id", Long.valueOf(mOppoId));
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefreshing() {

    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    protected void changPage(int position) {
        String event = "";
        switch (position) {
            case 0:
                event = "ab_dynamic";
                break;
            case 1:
                event = "ab_data";
                break;
            default:
                break;
        }
        if (StringUtils.hasLength(event))
            MobclickAgent.onEvent(this, event);
    }
    
    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDataSet) {
        searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selectedDataSet) {
        searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }


    @Override
    protected void findView() {
        super.findView();
        emptyView = (BaseEmptyView)findViewById(R.id.cust_empty);
        this.tvName = (TextView) findViewById(R.id.oppo_homepage_name);
        this.stageStatusTv = (TextView) findViewById(R.id.oppo_homepage_stage_tv);
        this.stageLayout = findViewById(R.id.ll_oppo_homepage_stage);
        this.llAttentStatus = findViewById(R.id.ll_oppo_homepage_attent);
        this.attentStatusTv = (TextView) findViewById(R.id.oppo_homepage_attent_tv);
        this.attentionImg = (ImageView) findViewById(R.id.oppo_homepage_attent_img);
        this.mOppoNameTv = (TextView) findViewById(R.id.oppo_homepage_content);
        this.oppoFinishDateTv = (TextView) findViewById(R.id.oppo_homepage_date);
        // The status-bar view is cast to TextView for the translucent status helper, so the layout
        // must declare right_common_status as a TextView.
        View ll = (TextView) findViewById(R.id.right_common_status);
        DisplayUtil.translucentStatus(this, (TextView) ll);
    }

    /**
     * Names longer than 7 characters are cut to 7 plus "...", e.g. "Acme Holdings Ltd" shows as
     * "Acme Ho...". Null or empty names are set as they are.
     */
    private void setOppoName(String opponame) {
        if (StringUtils.hasLength(opponame) && opponame.length() > 7) {
            opponame = opponame.substring(0, 7) + "...";
            this.mOppoNameTv.setText(opponame);
        }
        this.mOppoNameTv.setText(opponame);
    }

    @Override
    protected void setListener() {
        super.setListener();
        this.llAttentStatus.setOnClickListener(this);
        emptyView.setEmptyViewListener(new EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView baseEmptyView) {
                // Shows the loading state again before refetching, so the error view does not stay
                // visible during the retry.
                emptyView.showLoading();
                loadData();
            }
        });
    }
    
    @Override
    protected void onTvLeftClick() {
        // Publishes the current values before closing, so the list screen gets updates made here.
        this.setReultBack();
        super.finish();
    }
    
    @Override
    protected void onTvRightNextClick() {
        showDrawerLayout();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_oppo_homepage_attent:
                
                MobclickAgent.onEvent(this, "ab_follow");
                changeAttentionType();
                
                break;
        }
    }

    /**
     * 添加任务
     */
    private void addTasks() {
        // Started for a result under 40012; onActivityResult has no case for that code, so the
        // returned value is ignored.
        Intent intent = new Intent(this, TaskCreateActivity.class);
        intent.putExtra("itemid", Long.valueOf(mOppoId));
        intent.putExtra("itemName", mName);
        intent.putExtra("module", Common.ItemTypeEnum.Opportunity.name());
        this.startActivityForResult(intent, 40012);
    }
    /**
     * Sends the follow or unfollow request with the current state as type and shows a progress
     * dialog until the request ends. Any earlier request is cancelled first.
     */
    private void attentionHttp(final String type) {
        if (this.attentRequestResult != null) {
            this.attentRequestResult.cancle();
            this.attentRequestResult = null;
        }

        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("id", this.mOppoId);
        map.put("type", type);
        map.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        this.attentRequestResult = HttpRequestProxy.getInstance().request(
                (Type) Result.class,
                R.string.action_oppo_attention,
                map,
                new SubRequestCallback<Object>() {

                    @Override
                    public void success(Object object) {
                        try {
                            // The state flips on success: sending "0" yields "1", anything else
                            // yields "0". Example: attentType "1" sends "1", becomes "0", and the
                            // label switches to the follow text. Every outcome, including errors,
                            // dismisses the dialog.
                            if ("0".equals(type))
                                attentType = "1";
                            else
                                attentType = "0";
                            changeAttentionTv(attentType);
                         } catch (Exception e) {
                        } finally {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int arg0, String arg1) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError arg0) {
                        dismissDialog();
                    }
                }, new Boolean[] { true });

    }

    /**
     * Passes the current state through unchanged: "1" stays "1" and anything else is sent as "0".
     * The server reads it as the state to toggle from.
     */
    private void changeAttentionType() {
        if ("1".equals(this.attentType)) {
            attentionHttp("1");
        } else {
            attentionHttp("0");
        }
    }

    private void changeAttentionTv(String type) {
        if ("1".equals(type)) {
            this.attentStatusTv.setText(getString(R.string.cancel_attention));
            this.attentionImg.setImageResource(R.mipmap.oppo_icon_attention);
        } else {
            this.attentStatusTv.setText(getString(R.string.attention));
            this.attentionImg.setImageResource(R.mipmap.oppo_icon_cancel_attention);
        }
    }    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Publishes once per back press; auto-repeat events from a held key are skipped, and
        // default back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.setReultBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a summary of the opportunity for other screens. The stage name is read from the
     * header label, so it reflects a stage picked here. Nothing is sent until entity has loaded.
     */
    private void setReultBack() {

        OppoInfo info = new OppoInfo(Long.valueOf(this.mOppoId));

        if (this.entity != null) {
            Intent data = getIntent();

            info.setName(this.entity.get("name"));
            info.setCustName(this.entity.get("custName"));
            info.setSalesAmount(this.entity.get("salesAmount"));
            info.setStageName(this.stageStatusTv.getText().toString());
            if (this.entity.get("finishDate") != null) {
                info.setFinishDate(this.entity.get("finishDate"));
            }
            // Attaches the summary to this activity's own Intent and broadcasts it locally under
            // "com.action.oppo.info.update".
            data.putExtra("data", info);

            Bundle bundle = new Bundle();
            bundle.putSerializable("data", info);
            sendBroadcastLocal("com.action.oppo.info.update", bundle);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both outstanding requests when the screen is destroyed so neither callback is
        // left pending against views being torn down.
        if(this.loadDynamicRequestResult!=null){
            this.loadDynamicRequestResult.cancle();
            this.loadDynamicRequestResult=null;
        }
        
        if(this.attentRequestResult!=null){
            this.attentRequestResult.cancle();
            this.attentRequestResult=null;
        }
    }
}

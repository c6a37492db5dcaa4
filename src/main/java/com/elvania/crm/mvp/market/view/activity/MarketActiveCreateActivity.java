/*
 * Runs the create, edit and change-request form for a market activity, with
 * MarketActCreatePresenter loading and saving the data and this activity rendering it in a
 * CustomDataView. onCreate builds the presenter, reads the launch intent, sets up the title bar
 * and listeners, then requests data; setData then fills the form from the returned items and
 * entity map. As the form reports each row, rows whose parent is the needApply or needCharge row
 * are grouped so they can be shown or hidden and made required together. Pickers for owner,
 * sign-up fields, location and approval route back through onActivityResult by request code. After
 * a save, summitApproval decides whether to offer approval or close the page.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.contract.ContractApprovalActivity;
import com.elvania.crm.activity.customer.CustomerLocationActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.listener.DataItemHelpClickListener;
import com.elvania.crm.listener.DataItemInfoListener;
import com.elvania.crm.listener.DataItemSelectChangeListener;
import com.elvania.crm.listener.DataViewOnClickListener;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.SignSettingOnClickListener;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.callback.AreaSelectListener;
import com.elvania.crm.mvp.market.presenter.MarketActCreatePresenter;
import com.elvania.crm.mvp.market.utils.CommUtils;
import com.elvania.crm.mvp.market.view.IMarketActCreateView;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.widget.customer.ChangeTextOrLineColorListener;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.EmptyView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exposes searchDataSetHolder's filter and selected employee lists through
 * SearchDataSetAccessible; toContactsActivity fills the filter list and the owner result is later
 * read back from the selected list.
 */
public class MarketActiveCreateActivity extends CommonActivity
        implements IMarketActCreateView, SearchDataSetAccessible<Employee> {
    @BindView(R.id.market_act_empty_view)
    EmptyView mEmptyView;
    @BindView(R.id.marketact_create_detail)
    CustomDataView mCustomDataView;
    @BindView(R.id.contract_save_parent_view)
    LinearLayout mBtnParentLL;
    @BindView(R.id.tv_create_draft_save)
    TextView mDraftTv;
    @BindView(R.id.tv_create_approval_save_submit)
    TextView mApprovalTv;

    public static final int EDIT_MARKET_ACTIVE = 1;
    public static final int CREATE_MARKET_ACTIVE = 0;

    private MarketActCreatePresenter marketActCreatePresenter;
    private CommUtils mCommUtils;
    public static String IS_SUBMIT = "isSubmit";
    /**
     * Set by setIsNeedApproval from the presenter's answer, then handed to the form view in
     * setData and to saveData on every save.
     */
    private boolean isSubmit;
    private boolean isClickSave;
    private boolean isNeedApproval;
    public static final String JUMP_TAG = "from_market_active_tag";
    /**
     * Intent extra keys read in handleIntent: the market id string is what requestData sends, and
     * the state string decides in handleIsSummitApproval whether approval is offered.
     */
    public static final String MARKET_ID = "market_id";
    public static final String MARKET_ACT_STATE = "marketActState";
    public static final String IS_ACT_MODIFY = "is_act_modify";
    public static final String FROM_DETAIL_DATA = "from_detail_data";
    /**
     * True puts the page in change-request mode: a change title, hidden bottom buttons, a right
     * button that submits for approval, requestModifyData instead of requestData, and no confirm
     * prompt before approval.
     */
    private boolean isActModify = false;
    private String market_id;
    private String currentMarketState;
    /**
     * Value returned by the presenter's handleIntent; initView titles 1 as a new activity and 2 as
     * an edit, and only 1 allows changing the owner and always offers approval after saving.
     */
    private int currentType;

    private LinearLayout rootLayout;
    /**
     * Id handed back through summitApproval after a save; used for the approval submission when no
     * edit document was loaded.
     */
    private long activityId;
    /**
     * Field map of the loaded activity, null until setData runs; supplies ownerId, id, applyForm,
     * province, city and county, and applyForm is overwritten by the sign-up settings result.
     */
    private Map<String, String> entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // The presenter must exist before handleIntent, because the page type is derived by the
        // presenter from the intent.
        marketActCreatePresenter = new MarketActCreatePresenter(this);
        marketActCreatePresenter.addCompositeSubscription(mCompositeSubscription);
        // First approval check with false; the approval button repeats it with true, and the
        // answer is expected back through setIsNeedApproval.
        marketActCreatePresenter.checkIsSubmitApproval(false);
        // The intent is read before initView because the title and button visibility depend on
        // isActModify and currentType.
        handleIntent(getIntent());
        initData();
        initView();
        // The network request comes last, after all form listeners are attached, so rows reported
        // while the form is built reach them.
        handleReq();
    }

    private void initData() {
        mCommUtils = new CommUtils();
    }

    /**
     * @Title: handleReq
     * @Description: 加载页面后的网络请求
     */
    private void handleReq() {
        requestData(market_id);
    }

    /**
     * @Title: initView
     * @Description: 初始化页面
     */
    private void initView() {
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setVisibility(View.VISIBLE);
        // Change-request and edit modes hide the draft/approval bar; create mode leaves it visible
        // until setIsNeedApproval sets it.
        if (isActModify) {
            getTopbarTitle().setText("市场活动变更");
            mBtnParentLL.setVisibility(View.GONE);
        } else {
            if (currentType == 1) {
                getTopbarTitle().setText("新建活动");
            } else if (currentType == 2) {
                getTopbarTitle().setText("编辑活动");
                mBtnParentLL.setVisibility(View.GONE);
            }
        }
        if (isActModify) {
            setTvRightNextText(R.string.contract_operation_submit_to_approval);
        } else {
            setTvRightNextText(R.string.common_save);
        }
        // The error view's retry click repeats requestData with the same market id.
        mEmptyView.setEmptyViewListener(emptyViewListener);
        // 关键点点击回调事件
        mCustomDataView.setOnDataViewClickListener(dataViewOnClickListener);
        // 时间桌面deadLineDate 设置其 字体颜色、线颜色
        mCustomDataView.setChangeTextOrLineColorListener(changeTextOrLineColorListener);
        // getDataItem
        mCustomDataView.setDataItemInfoListener(dataItemInfoListener);
        // getSelectChange
        mCustomDataView.setDataItemSelectChangeListener(dataItemSelectChangeListener);
        // getClickHelpImg
        mCustomDataView.setDataItemHelpClickListener(dataItemHelpClickListener);
        // 地区选择监听
        mCustomDataView.setAreaOnClickListener(areaOnClickListener);
        // 报名表单监听
        mCustomDataView.setSignListener(signSettingOnClickListener);

        // 存草稿
        mDraftTv.setOnClickListener(draftOnClickListener);
        // 提交审批
        mApprovalTv.setOnClickListener(approvalOnClickListener);
    }

    /**
     * @Description: 帮助信息提示dialog
     * @param message 提示内容
     */
    public void showHelpDialog(String message) {
        // Shows the given text in a confirm dialog that reuses an existing dialog layout.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContentView(R.layout.confirm_dialog_update_package_exit);
        dialog.setMessageText(message);
        dialog.show();
    }

    DataItemHelpClickListener dataItemHelpClickListener = new DataItemHelpClickListener() {

        @Override
        public void onClickHelpImg(String helpText) {
            // The help key comes from the tapped row; only these two keys show text, any other key
            // does nothing.
            if ("benefitsEndDate".equals(helpText)) {
                showHelpDialog("活动相关数据管理和统计的截止时间");
            }
            if ("operateEffectiveDay".equals(helpText)) {
                showHelpDialog("超过操作期限后,无法查看线索、客户数据详情和分配、转移这些数据");
            }

        }
    };

    SignSettingOnClickListener signSettingOnClickListener = new SignSettingOnClickListener() {

        @Override
        public void toSignSettingActivity(List<CustomItem> selectItems, List<CustomItem> selctableItems,
                                          boolean is_edit) {
            Intent intent = new Intent(MarketActiveCreateActivity.this, MarketSignSettingActivity.class);
            intent.putExtra(MarketSignSettingActivity.SIGN_SELECT_LIST, (Serializable) selectItems);
            intent.putExtra(MarketSignSettingActivity.SIGN_UNSELECT_LIST, (Serializable) selctableItems);
            intent.putExtra(MarketSignSettingActivity.SIGN_IS_EDIT, is_edit);
            MarketActiveCreateActivity.this.startActivityForResult(intent, 34567);
        }
    };

    /**
     * Views captured by changeTextOrLineColorListener so overTime can later paint them red.
     */
    private View mLine;
    private TextView mOverTimeTv;
    /**
     * Area parts seeded from the entity in setData, replaced by the area picker or a location
     * result, and passed to every save.
     */
    private String cityStr;
    private String provinceStr;
    private String areaStr;

    // 报名表单底下需要显示的数据
    // needApply
    private String currentApplyState;
    // needCharge
    private String currentIsChargeState;
    /**
     * needApply "是" shows the apply rows and also the charge rows only when charging is "是"; "否"
     * hides both groups. needCharge updates the stored charge answer and shows or hides only the
     * charge rows. For example, with charging "否", switching needApply to "是" reveals the apply
     * rows and leaves the charge rows hidden.
     */
    DataItemSelectChangeListener dataItemSelectChangeListener = new DataItemSelectChangeListener() {

        @Override
        public void changed(CustomItem item, String state) {
            if ("needApply".equals(item.getMappingName())) {
                if ("是".equals(state)) {
                    // 点击报名表单的时候
                    showView(true);
                } else if ("否".equals(state)) {
                    hiddenView(true);
                }
            }
            // 是否收费
            if ("needCharge".equals(item.getMappingName())) {
                currentIsChargeState = state;
                if ("是".equals(state)) {
                    // 如果是收费的，再显示其他
                    showView(false);
                } else if ("否".equals(state)) {
                    // 如果不收费的，都不显示
                    hiddenView(false);
                }
            }
        }
    };
    private HashMap<String, String> mParams = new HashMap<>();
    /**
     * Views of rows whose parent is the needApply row and the needCharge row; as HashSets, a view
     * reported twice is kept once.
     */
    private HashSet<View> mApplyViews = new HashSet<>();
    private HashSet<View> mIsChargeViews = new HashSet<>();
    /**
     * A value of -1 means the parent row has not been reported yet, so no child can match it.
     */
    private long mApplyId = -1;
    private long mIsChargeId = -1;

    /**
     * true hides both the apply and the charge rows, false only the charge rows, since charge rows
     * sit under the sign-up option.
     */
    private void hiddenView(boolean seclction) {
        if (seclction) {
            hiddenCirculate(mApplyViews);
            hiddenCirculate(mIsChargeViews);
        } else {
            hiddenCirculate(mIsChargeViews);
        }
    }

    /**
     * true shows the apply rows and adds the charge rows only when charging is already "是"; false
     * shows just the charge rows.
     */
    private void showView(boolean seclction) {
        if (seclction) {
            displayCirculate(mApplyViews);
            if ("是".equals(currentIsChargeState))
                displayCirculate(mIsChargeViews);
        } else {
            displayCirculate(mIsChargeViews);
        }
    }

    /**
     * 显示这些视图并设为必填
     */
    private void displayCirculate(Set<View> views) {
        for (View view : views) {
            CustomItem tag = (CustomItem) view.getTag();
            view.setVisibility(View.VISIBLE);
            tag.setMust(true);
        }
    }

    /**
     * 隐藏这些视图并取消必填
     */
    private void hiddenCirculate(Set<View> views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
            CustomItem tag = (CustomItem) view.getTag();
            tag.setMust(false);
        }
    }

    /**
     * Called once per form row: tags the view with its item, records the needApply id and state,
     * the needCharge id and state, and for an applyForm row takes its parent id as the apply id. A
     * row joins a group only if its parent row was reported first; e.g. with needApply id 10, a
     * later row with parentId 10 goes into mApplyViews. Visibility is then reapplied to all
     * collected rows.
     */
    DataItemInfoListener dataItemInfoListener = new DataItemInfoListener() {

        @Override
        public void itemInfo(View view, CustomItem item, String inputType, String state) {
            view.setTag(item);
            if (item != null && "needApply".equals(item.getMappingName())) {
                mApplyId = item.getId();
                currentApplyState = state;
            }
            if (item != null && "applyForm".equals(item.getMappingName())) {
                mApplyId = item.getParentId();
            }
            // 处理报名表单地址特殊字段类型
            if (item != null && "address".equals(item.getMappingName())) {
                // The address row gets a location icon that opens the location picker under
                // request 40010, whose result reaches setAddress.
                mCustomDataView.setLocationView("address", R.mipmap.icon_location, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MarketActiveCreateActivity.this, CustomerLocationActivity.class);
                        startActivityForResult(intent, 40010);
                    }
                });
            }
            if (item != null && "needCharge".equals(item.getMappingName())) {
                mIsChargeId = item.getId();
                currentIsChargeState = state;
            }
            if (item != null && mApplyId == item.getParentId() && mApplyId != -1) {
                mApplyViews.add(view);
            }
            if (item != null && mIsChargeId != -1 && (mIsChargeId == item.getParentId())) {
                mIsChargeViews.add(view);
            }
            handleFirstShowAndHiddenForApply(view, item, inputType, state);

        }

    };

    /**
     * @Title: handleFirstShowAndHiddenForApply
     * @Description: 按当前报名、收费状态显示或隐藏相关视图
     */
    private void handleFirstShowAndHiddenForApply(View view, CustomItem item, String inputType, String state) {
        if ("是".equals(currentApplyState)) {
            displayCirculate(mApplyViews);
            if ("是".equals(currentIsChargeState)) {
                displayCirculate(mIsChargeViews);
            } else if ("否".equals(currentIsChargeState)) {
                hiddenCirculate(mIsChargeViews);

            }
        } else if ("否".equals(currentApplyState)) {
            hiddenCirculate(mApplyViews);
            hiddenCirculate(mIsChargeViews);

        }
    }

    // 时间处理完之后回调监听
    ChangeTextOrLineColorListener changeTextOrLineColorListener = new ChangeTextOrLineColorListener() {

        @Override
        public void setTextColorAndLineColor(View lineView, TextView tvNameView, TextView tvValueView) {
            if ("结束时间".equals(tvNameView.getText())) {
                mLine = lineView;

            }
            // 设置"超时"
            if ("活动状态".equals(tvNameView.getText())) {
                mOverTimeTv = tvValueView;
            }
            // 时间比较完之后更新显示 “ 已超时 ” 来区分
            if ("已超时".equals(tvValueView.getText())) {
                tvValueView.setTextColor(getResources().getColor(R.color.red));
                if (mLine != null) {
                    mLine.setBackgroundColor(getResources().getColor(R.color.red));
                }
            }
        }
    };

    // 跳转
    DataViewOnClickListener dataViewOnClickListener = new DataViewOnClickListener() {
        @Override
        public void onSearchBusiness(Common.Module module, String name, String keyValue) {
            // The owner can be changed only on a new activity and with the transfer permission on
            // MarketActivity for this employee.
            if (module.getValue() == Common.Module.CONTACT.getValue() && currentType == 1) {// 负责人详情点击
                if (DataUtils.isPrivileged("MarketActivity", "transfer", employeeId)) {
                    toContactsActivity();
                } else {
                    Utils.showToast("没有更换负责人权限");
                }
            }
            // 报名表单跳转
            else if (module.getValue() == Common.Module.CUSTOMER.getValue()) {
                // Sign-up settings are gated by the same transfer permission.
                if (DataUtils.isPrivileged("MarketActivity", "transfer", employeeId)) {
                    toSignUpActivity();
                } else {
                    Utils.showToast("没有报名表单设置权限");
                }

            }
        }
    };

    /**
     * Shared store for the contact picker: the filter list is set before launching it and the
     * selected list is read when it returns.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<>();

    /**
     * Form items from setData; the owner result writes into them and every save sends them to the
     * presenter.
     */
    private List<CustomItem> mItems;

    /**
     * 负责人详情跳转
     *
     * @Title: toContactsActivity
     */
    private void toContactsActivity() {
        Intent intent = new Intent(this, ContactsActivity.class);
        if (entity != null && entity.get("ownerId") != null) {
            ArrayList<Employee> filterContacts = new ArrayList<>();
            Employee filterContact = new Employee(); // 将当前联系人添加到filterContacts中, 联系人有一份
            if (searchDataSetHolder.getSelectedDataSet() == null
                    || searchDataSetHolder.getSelectedDataSet().size() == 0) {
                filterContact.setId(Long.valueOf(entity.get("ownerId")));
            } else {
                filterContact.setId(searchDataSetHolder.getSelectedDataSet().get(0).getId());
            }
            filterContacts.add(filterContact);

            searchDataSetHolder.clear();
            searchDataSetHolder.setFilterDataSet(filterContacts);
        }
        intent.putExtra("module", Common.Module.CUSTOMER.getValue());
        intent.putExtra("radio", true);
        startActivityForResult(intent, 40001);

    }

    /**
     * 跳转到报名表单设置
     */
    private void toSignUpActivity() {
        Intent intent = new Intent(this, MarketSignSettingActivity.class);
        startActivityForResult(intent, 34567);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 负责人
        if (requestCode == 40001 && data != null) {
            List<Employee> selectedContacts = searchDataSetHolder.getSelectedDataSet();
            if (selectedContacts == null || selectedContacts.size() == 0)
                return;
            // The first selected employee's name and user id go into the ownerId item, and the
            // department name and id into deptName, both in the model and on screen.
            for (int i = 0; i < mItems.size(); i++) {
                // 负责人
                if ("ownerId".equals(mItems.get(i).getMappingName())) {
                    CustomItem customItem = mItems.get(i);
                    customItem.setValue("" + selectedContacts.get(0).getDisplayName());
                    customItem.setId(selectedContacts.get(0).getUserId());
                    mCustomDataView.setItemData("ownerId", selectedContacts.get(0).getDisplayName());
                }
                // 所在部门
                if ("deptName".equals(mItems.get(i).getMappingName())) {
                    CustomItem customItem = mItems.get(i);
                    customItem.setValue("" + selectedContacts.get(0).getDeptName());
                    customItem.setId(selectedContacts.get(0).getDeptId());
                    mCustomDataView.setItemData("deptName", selectedContacts.get(0).getDeptName());

                }

            }

        }
        switch (requestCode) {
            // The approval page returns a process id, with -1 meaning none chosen; notifyExecuted
            // "1" turns notification on. With a loaded edit document the change submission uses
            // that document's id, otherwise the activity id stored by summitApproval.
            case 910:
                if (data != null) {
                    Long processId = data.getLongExtra("processId", -1);
                    String notifyExected = data.getStringExtra("notifyExecuted");
                    String copyTo = data.getStringExtra("cc");
                    if (processId != -1) {
                        showDialog();
                        if (documentDetailAsEdit != null) {
                            marketActCreatePresenter.submitModifyContractApproveDocument(
                                    documentDetailAsEdit.getId(), processId, copyTo, "1".equals(notifyExected), employeeId);
                        } else {
                            marketActCreatePresenter.submitContractApproveDocument(activityId, processId, copyTo,
                                    "1".equals(notifyExected), employeeId);
                        }

                    }
                }
                break;
            // 报名表单需要显示什么东西的设置
            case 34567:
                if (data != null) {
                    try {
                        // Joins the chosen field ids with commas and strips the final comma, e.g.
                        // ids 3 and 8 give "3,8," and then "3,8"; an empty list stores "". Any
                        // exception, such as a missing list, is printed and leaves applyForm
                        // unchanged, since the put comes last.
                        List<CustomItem> items = (List<CustomItem>) data
                                .getSerializableExtra(MarketSignSettingActivity.SIGN_SELECT_LIST);
                        String ids = "";
                        for (CustomItem item : items) {
                            ids += item.getId() + ",";
                        }
                        ids = (ids.length() > 0 && ids.contains(",")) ? ids.substring(0, ids.length() - 1) : ids;
                        entity.put("applyForm", ids);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 40010:
                if (data != null) {
                    PointInfo mLocationinfo = (PointInfo) data.getSerializableExtra("location");
                    if (mLocationinfo != null) {
                        setAddress(mLocationinfo);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Last picked location, kept alongside the area strings it sets.
     */
    private PointInfo addrInfo;// 要显示的详细地址信息

    /**
     * @Description: 显示详细地址信息
     * @param mLocationinfo 选中的位置信息
     */
    private void setAddress(PointInfo mLocationinfo) {
        this.addrInfo = mLocationinfo;
        String address = mLocationinfo.address;
        address += mLocationinfo.name;
        provinceStr = addrInfo.province;
        cityStr = addrInfo.city;
        areaStr = addrInfo.area;
        Map<String, String> address1 = new HashMap<>();
        address1.put("address", address);
        address1.put("country", addrInfo.country);
        address1.put("province", provinceStr);
        address1.put("city", cityStr);
        address1.put("county", areaStr);
        mCustomDataView.setItemData(address1);
        // 根据选的地区修改显示
        String area = CustomerUtil.getPlace(provinceStr, cityStr, areaStr);
        mCustomDataView.setArea(area);
    }

    /**
     * 地区点击事件回调
     */
    View.OnClickListener areaOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mCommUtils.getAreaInfo(MarketActiveCreateActivity.this, areaSelectListener);
        }
    };
    AreaSelectListener areaSelectListener = new AreaSelectListener() {

        @Override
        public void area(String area, String provinceStr, String cityStr, String areaStr) {
            // The callback parameters shadow the fields, so the outer instance is named to store
            // them.
            MarketActiveCreateActivity.this.provinceStr = provinceStr;
            MarketActiveCreateActivity.this.cityStr = cityStr;
            MarketActiveCreateActivity.this.areaStr = areaStr;
            mCustomDataView.setArea(area);
        }

    };

    /**
     * @Description: 请求或者刷新页面数据
     * @param customer_id 活动id
     */
    private void requestData(String customer_id) {
        mEmptyView.showLoading();
        if (isActModify) {// 形变单
            try {
                marketActCreatePresenter.requestModifyData(Long.valueOf(customer_id));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            marketActCreatePresenter.requestData(customer_id);
        }
    }

    /**
     * @Title: handleIntent
     * @Description: 读取传入的参数
     */
    private void handleIntent(Intent intent) {
        market_id = intent.getStringExtra(MARKET_ID);
        // The presenter turns the intent into the page type, so the type rules live in one place.
        currentType = marketActCreatePresenter.handleIntent(intent);
        currentMarketState = intent.getStringExtra(MARKET_ACT_STATE);
        isActModify = intent.getBooleanExtra(IS_ACT_MODIFY, false);
    }

    @Override
    public void setData(CustomerBase base) {
        mItems = base.getItems();
        entity = base.getEntity();
        mEmptyView.showContent();
        mCustomDataView.setUnit(UserInfoUtil.unit);
        mCustomDataView.setIsSubmit(isSubmit);
        mCustomDataView.setFromItems(base.getFromItems());
        mCustomDataView.addFromItem(mItems, base.getEntity(), this, currentType);
        if (isActModify) {
            mCustomDataView.hideView("state");
        }
        provinceStr = entity.get("province");
        cityStr = entity.get("city");
        areaStr = entity.get("county");
    }

    /**
     * 销毁弹出框
     */
    @Override
    public void dissmissDialog() {
        dismissDialog();
    }


    /**
     * 存草稿
     */
    View.OnClickListener draftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A draft save uses type 0, the same as the top-right save.
            SaveByDraftOrApproval(0);

        }
    };

    /**
     * 提交审批
     */
    View.OnClickListener approvalOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CheckIsSubmitApproval();

        }
    };

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        isClickSave = true;
        if (isActModify) {
            ModifyMarketAct();
        } else {
            SaveByDraftOrApproval(0);
        }
    }

    /**
     * @Description: 市场活动变更
     */
    private void ModifyMarketAct() {
        // Required-field checking is called with false for a new activity and true otherwise; the
        // time and format checks must both pass before the change is sent with the stored area
        // strings and applyForm ids.
        boolean must = mCustomDataView.isMustItemFill(currentType == 1 ? false : true);
        if (must) {
            showDialog();
            if (marketActCreatePresenter.checkStartTimeAndEndTime(mItems)
                    && marketActCreatePresenter.checkFormat(mItems)) {
                marketActCreatePresenter.saveModifyData(mItems, entity.get("id"), provinceStr, cityStr, areaStr, true,
                        entity.get("applyForm"), 0);

            }
        }

    }

    /**
     * 保存dateBase
     */
    @Override
    public void SaveByDraftOrApproval(int type) {
        boolean must = mCustomDataView.isMustItemFill(currentType == 1 ? false : true);
        if (must) {
            showDialog();
            if (marketActCreatePresenter.checkStartTimeAndEndTime(mItems)
                    && marketActCreatePresenter.checkFormat(mItems)) {
                marketActCreatePresenter.saveData(type, mCustomDataView, mItems, entity.get("id"), provinceStr, cityStr,
                        areaStr, isSubmit, currentType, entity.get("applyForm"));

            }
        }
    }

    /**
     * 判断是否提交审批
     */
    private void CheckIsSubmitApproval() {
        // Asks the presenter again, this time with true, so the answer leads to the approval flow.
        marketActCreatePresenter.checkIsSubmitApproval(true);
    }

    /**
     * @Title: handleIsSummitApproval
     * @Description: 活动保存后是否提交审批
     * @param activityId 活动id
     */
    private void handleIsSummitApproval(long activityId) {
        // 跳转审批提交页
        if (MarketActStateEnum.PLANNED.getValue().equals(currentMarketState)
                || MarketActStateEnum.ONGOING.getValue().equals(currentMarketState)
                || MarketActStateEnum.END.getValue().equals(currentMarketState)
                || MarketActStateEnum.TERMINATION.getValue().equals(currentMarketState) || currentType == 1) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessageText("保存成功,是否提交审批？");
            confirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    marketActCreatePresenter.loadEditDocumentInfos(activityId);
                }
            });
            confirmDialog.setmCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finishCurrentPage();
                }
            });
            // 变更时不需要提示是否进入审批页面，直接进入
            if (isActModify) {
                marketActCreatePresenter.loadEditDocumentInfos(activityId);
            } else {
                confirmDialog.show();
            }
        } else {
            finishCurrentPage();
        }
    }

    /**
     * @Title: onTvLeftClick
     * @Description: 返回时确认
     */
    @Override
    protected void onTvLeftClick() {
        // The cancelled result is set before asking, so confirming exit finishes with it, while
        // cancelling only closes the dialog.
        super.onTvLeftClick();
        setResult(Activity.RESULT_CANCELED);
        showConfirmDialog();
    }

    private void showConfirmDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setCenter(true);
        confirmDialog.setMessageText("确定退出？");
        confirmDialog.setmCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmDialog.show();

    }

    /**
     * 显示超时
     */
    @Override
    public void overTime() {
        if (mOverTimeTv != null) {
            mOverTimeTv.setText("已超时");
            mOverTimeTv.setTextColor(getResources().getColor(R.color.red));
        }
        if (mLine != null) {
            mLine.setBackgroundColor(getResources().getColor(R.color.red));

        }

    }

    /**
     * 各种提示信息
     */
    @Override
    public void showErrorMessage(String message) {
        Utils.showToast(message);
    }

    @Override
    public void showErrorMessage(int message) {
        Utils.showToast(message);
    }

    @Override
    public void loadContent() {

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.market_act_create_layout;
    }

    BaseEmptyView.EmptyViewListener emptyViewListener = new BaseEmptyView.EmptyViewListener() {

        @Override
        public void onErrorViewClick(BaseEmptyView view) {
            requestData(market_id);

        }
    };

    @Override
    public void setDocumentData(DocumentDetail mDocumentDetail) {
        documentDetailAsEdit = mDocumentDetail;
    }

    @Override
    public void loading() {
        mEmptyView.showLoading();
    }

    @Override
    public void loadNotData() {
        mEmptyView.showEmpty();

    }

    @Override
    public void loadError() {
        dissmissDialog();
        mEmptyView.showError();
    }

    private DocumentDetail documentDetailAsEdit;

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
    public void showToastMsg(int message) {
        showToast(message);
    }

    @Override
    public void summitApproval(long activityId) {
        this.activityId = activityId;
        handleIsSummitApproval(activityId);
    }

    @Override
    public void finishCurrentPage() {
        // Result code 1 is returned to the caller, unlike RESULT_CANCELED on a confirmed back
        // press.
        setResult(1);
        finish();

    }

    @Override
    public void jumpToContractApprove() {
        Intent intent = new Intent(this, ContractApprovalActivity.class);
        intent.putExtra("id", 100001L);
        intent.putExtra("type", Common.ItemTypeEnum.Contract.getValue());
        intent.putExtra("hasRight", true);
        if (documentDetailAsEdit != null) {
            intent.putExtra("intent_approval_document_detail", documentDetailAsEdit);
        }
        startActivityForResult(intent, 910);

    }

    @Override
    public void setIsNeedApproval(boolean needApproval) {
        isSubmit = needApproval;
        if (currentType == 1) {
            setTvRightNextText(needApproval ? 0 : R.string.common_save);
            mBtnParentLL.setVisibility(needApproval ? View.VISIBLE : View.GONE);

        }
    }

    @Override
    public Context getContext() {
        // Gives the presenter this activity as its Context.
        return MarketActiveCreateActivity.this;
    }

}

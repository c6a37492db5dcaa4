/*
 * Shows one market activity with a header, a three-page tab pager and an end-side drawer of
 * actions, and keeps that header and those actions in step with the activity's state. The activity
 * record comes in through the launching Intent and is later refreshed by MarketActDetailPresenter,
 * which calls back through the IMarketActDetailView methods such as setLoadData, setIsNeedApproval
 * and setDocumentData. Each state change runs handleBtnShowOrHidden, which first sets drawer items
 * by state and then hides any the user lacks privileges for. Drawer actions open other screens for
 * a result, and onActivityResult routes each request code back to a presenter call or a fragment
 * refresh. The shared record mItemDatas must be set by handleIntent before any other step in
 * onCreate runs.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.approval.ApprovalProcessActivity;
import com.elvania.crm.activity.contract.ContractApprovalActivity;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.commview.scrollable.CanScrollVerticallyDelegate;
import com.elvania.crm.commview.scrollable.OnFlingOverListener;
import com.elvania.crm.commview.scrollable.OnScrollChangedListener;
import com.elvania.crm.commview.scrollable.ScrollableLayout;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.fragment.DynamicFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.mvp.common.CommPopWindow;
import com.elvania.crm.mvp.market.adapter.MarketDetailFragmentAdapter;
import com.elvania.crm.mvp.market.bean.MarketActDetailInfo;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.bean.ModifyStateInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.presenter.MarketActDetailPresenter;
import com.elvania.crm.mvp.market.presenter.MarketActiveListPresenter;
import com.elvania.crm.mvp.market.view.IMarketActDetailView;
import com.elvania.crm.mvp.market.view.fragment.MarketDetailHomeFragment;
import com.elvania.crm.mvp.market.view.fragment.MarketDetailInfoFragment;
import com.elvania.crm.mvp.market.view.fragment.MarketDetailRelativeFragment;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.ShareHelper;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.NoScrollViewPager;
import com.elvania.crm.widget.SlidingTabIndicator;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view and as the holder of the employee search selection that
 * ContactsActivity reads and writes when the user picks a new owner.
 */
public class MarketActiveDetailActivity extends CommonActivity implements View.OnClickListener, IMarketActDetailView,
        SearchDataSetAccessible<Employee> {

    public static String MARKET_ITEM_ID = "market_item_id";
    public static final int REQ_TO_NEW_TRAIL = 10;
    public final int cardScanReqCode = 1;
    /**
     * Approval document id, first read from the Intent and then replaced by each detail load;
     * passed to ApprovalProcessActivity when the state shows a pending approval.
     */
    private long mAprvDocumentId;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.market_detail_start_time_tv)
    TextView mMarketStartTime;

    @BindView(R.id.market_detail_end_time_tv)
    TextView mMarketEndTime;

    @BindView(R.id.scroll_layout)
    ScrollableLayout mScrollable;

    @BindView(R.id.tab_layout)
    SlidingTabIndicator mIndicator;

    @BindView(R.id.test_pager)
    NoScrollViewPager mViewPager;
    // --------
    // 标题上的信息
    @BindView(R.id.market_detail_title_tv)
    TextView mMarketActTitleTv;
    @BindView(R.id.market_detail_state_tv)
    TextView mMarketStateTv;

    // 加号
    @BindView(R.id.market_act_detail_info_btn_layout)
    RelativeLayout mEditBtn;

    // drawer delete item
    @BindView(R.id.market_detail_right_menu_delete_layout)
    RelativeLayout mDeleteLayout;
    // apply approval
    @BindView(R.id.market_detail_right_menu_summit_approval_layout)
    RelativeLayout mSummitApprovalLayout;
    // 修改按钮
    @BindView(R.id.market_detail_right_menu_modify_layout)
    RelativeLayout mModifyLayout;
    // 分享好友
    @BindView(R.id.market_detail_right_menu_share_friend_layout)
    RelativeLayout mShareFriendLayout;
    // 分享到活动页面
    @BindView(R.id.market_detail_right_menu_share_act_layout)
    RelativeLayout mShareActLayout;
    // 下载二维码
    @BindView(R.id.market_detail_right_menu_download_qr_layout)
    RelativeLayout mDownloadRQLayout;
    // 新建任务
    @BindView(R.id.market_detail_right_menu_add_task_layout)
    RelativeLayout mAddTaskLayout;
    // 转交活动
    @BindView(R.id.market_detail_right_menu_transfer_layout)
    RelativeLayout mTransformLayout;
    // 编辑活动
    @BindView(R.id.market_detail_right_menu_edit_layout)
    RelativeLayout mEditLayout;
    // 添加客资
    @BindView(R.id.market_detail_right_menu_add_trail_layout)
    RelativeLayout mAddTrailLayout;
    // 添加客户
    @BindView(R.id.market_detail_right_menu_add_customer_layout)
    RelativeLayout mAddCustomLayout;
    // 标题讯息
    @BindView(R.id.market_detail_title_layout)
    RelativeLayout mTitleLayout;

    // 状态图标
    @BindView(R.id.market_detail_act_state_iv)
    ImageView mMarketStateIv;

    // 搜索框
    @BindView(R.id.market_act_detail_et_search)
    TextView mSayWhat;

    // 放置动态的地方
    @BindView(R.id.market_act_detail_dynamic_add)
    RelativeLayout mDynamicLayout;
    // 动态历史菜单
    @BindView(R.id.market_act_detail_dynamic_menu)
    ImageView mDynamicMenu;
    /**
     * Set only through setIsNeedApproval and read again there to decide whether the submit and
     * modify items stay visible.
     */
    private boolean mNeedAproval;
    private ShareHelper mHelper;

    private long marketActId;
    private CommPopWindow mPopupWindow;
    /**
     * Raw state value from the last detail load, kept as returned by the server rather than as the
     * display label.
     */
    private String mState;
    private MarketActDetailPresenter mPresenter;
    private MarketDetailRelativeFragment mRelativeFragment;
    private DynamicFragment dynamicFragment;
    // 创建客资是否过期
    private boolean outTime;
    /**
     * Set to "终止" just before a state change is sent, and read by the completion callback in
     * requestModifyState to build the new label.
     */
    private String currentTextViewState;
    // 详细流程审批人信息
    private DocumentDetail documentDetailAsEdit;// 作为编辑
    // 是否为管理员
    private boolean isManager;
    // 判断是否已经提交过审批
    private boolean isSubmit;
    // 负责人或负责人上级
    private boolean isOwnerOrOwnerLeader;
    private boolean isMiddleOrMiddleLeader;

    /**
     * Starts at -1, meaning no known owner; toContactsActivity pre-filters the contact picker only
     * when this has been set from the Intent or by refreshOwnerId.
     */
    private long ownerId = -1;
    private MarketDetailHomeFragment homeFragment;
    // 第二页fragment
    private MarketDetailInfoFragment infoFragment;
    // 是否已经申请
    private boolean isJoin;
    private MarketActListInfo.DataBean.MarketActInfo mItemDatas;
    /**
     * Page positions match the order built in getFragments: 0 is the dynamic feed, 1 the info
     * page, 2 the related page.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) { }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { }

        @Override
        public void onPageSelected(int position) {
            // The edit button shows only on the info page, and even there stays hidden while a new
            // or changed activity is waiting for approval, so no edits start during review.
            if (position == 1) {
                if (MarketActStateEnum.APPROVAL_SUMMITING.getValue().equals(mItemDatas.getStateCode()) || MarketActStateEnum.MODIFY_APPROVAL.getValue().equals(mItemDatas.getStateCode())) {
                    mEditBtn.setVisibility(View.GONE);
                } else {
                    mEditBtn.setVisibility(View.VISIBLE);
                }
            } else {
                mEditBtn.setVisibility(View.GONE);
            }

            // The bar for posting a dynamic entry belongs to the feed page, so it is hidden on
            // every other page.
            if (position == 0) {
                mDynamicLayout.setVisibility(View.VISIBLE);
            } else {
                mDynamicLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Shared with ContactsActivity through the SearchDataSetAccessible methods at the end of this
     * class; toContactsActivity fills the filter and handleTransformBack reads the selection.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();
    /**
     * Options for the state popup; only titlesForPause is passed to showPopwindow, and only when
     * the activity is planned or ongoing.
     */
    String[] titlesForPause = {"终止"};
    String[] titlesForOther = {"继续", "终止"};

    @Override
    protected int getLayoutResID() {
        return R.layout.market_active_detail_act_layout;
    }

    /**
     * Order matters: handleIntent sets mItemDatas and marketActId, setHomePageData fills the
     * header from them, initView wires listeners, and initData creates the presenter and the
     * fragments, which read mItemDatas for their arguments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        handleIntent(getIntent());
        setHomePageData(mItemDatas);
        initView();
        initData();
    }

    /**
     * Fills the header from the list item passed in the Intent so something shows before the
     * presenter's detail load arrives; a null record leaves the header empty.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setHomePageData(MarketActListInfo.DataBean.MarketActInfo marketActInfo) {
        if (marketActInfo != null) {
            mMarketActTitleTv.setText(marketActInfo.getName());
            mMarketStartTime.setText(DateUtils.convert2String(marketActInfo.getStartDate(), "yyyy-MM-dd HH:mm"));
            mMarketEndTime.setText(DateUtils.convert2String(marketActInfo.getEndDate(), "yyyy-MM-dd HH:mm"));
            mMarketStateTv.setText(marketActInfo.getStateCode());
            setStateShow(marketActInfo.getStateCode());
            marketActId = marketActInfo.getId();
            handleBtnShowOrHidden(marketActInfo.getStateCode());
        }

    }

    /**
     * Applies the approval rule after the presenter checks it, on top of what
     * handleBtnShowOrHidden already chose. For example, isSubmit false and approval needed hides
     * the submit item but keeps modify if the user is the owner or the owner's leader.
     */
    @Override
    public void setIsNeedApproval(boolean isNeedAprval) {
        this.mNeedAproval = isNeedAprval;
        if (!isSubmit || !mNeedAproval) {
            mSummitApprovalLayout.setVisibility(View.GONE);
        }
        // Modify stays only when the user is the owner or the owner's leader and either the
        // activity was submitted or approval is needed.
        if ((!isSubmit && !mNeedAproval) || !isOwnerOrOwnerLeader) {
            mModifyLayout.setVisibility(View.GONE);
        }
        // For an ended activity the edit item depends only on whether approval is needed, which
        // can bring back the edit item that handleBtnShowOrHidden hid for this state.
        if (MarketActStateEnum.END.getValue().equals(mItemDatas.getStateCode())) {
            if (isNeedAprval) {
                mEditLayout.setVisibility(View.GONE);
            } else {
                mEditLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The state icon next to the label appears only for planned or ongoing activities, the same
     * two states for which tapping the label opens the terminate popup.
     */
    private void setStateShow(String stateCodeStr) {
        if (MarketActStateEnum.PLANNED.getValue().equals(stateCodeStr) || MarketActStateEnum.ONGOING.getValue().equals(stateCodeStr)) {
            mMarketStateIv.setVisibility(View.VISIBLE);
        } else {
            mMarketStateIv.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every launch extra; missing booleans default to false and a missing document id to 0,
     * so a caller that omits flags gets the least privileged drawer.
     */
    private void handleIntent(Intent intent) {
        mItemDatas = (MarketActListInfo.DataBean.MarketActInfo) intent.getSerializableExtra("data");
        outTime = intent.getBooleanExtra("outTime", false);
        isOwnerOrOwnerLeader = intent.getBooleanExtra("isOwnerOrOwnerLeader", false);
        isMiddleOrMiddleLeader = intent.getBooleanExtra("isMiddleOrMiddleLeader", false);
        // 这个id是市场活动的审批id
        mAprvDocumentId = getIntent().getLongExtra("intent_param_document_id", 0);
        isSubmit = intent.getBooleanExtra("isSubmit", false);

        // Without the record ownerId stays -1 and marketActId stays 0, which later skips the
        // contact filter and the market link on new customers.
        if (mItemDatas != null) {
            // 设为负责人id
            ownerId = mItemDatas.getOwnerId();
            marketActId = mItemDatas.getId();
        }
    }

    /**
     * The pager's swipe is turned off, so pages change only through the tab indicator, whose page
     * listener drives the edit button and the dynamic bar.
     */
    private void initView() {
        mViewPager.setNoScroll(true);
        getTopbarTitle().setText("市场活动");
        setTvRightNextDraw(R.mipmap.catalog);
        setTvLeft(0, R.mipmap.common_back);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        mDynamicLayout.setVisibility(View.VISIBLE); // 显示

        // 下方点击事件
        mDeleteLayout.setOnClickListener(this);
        mSummitApprovalLayout.setOnClickListener(this);
        mModifyLayout.setOnClickListener(this);
        // 下载二维码
        mDownloadRQLayout.setOnClickListener(this);
        // 新建任务
        mAddTaskLayout.setOnClickListener(this);
        // 分享到活动
        mShareActLayout.setOnClickListener(this);
        // 分享好友
        mShareFriendLayout.setOnClickListener(this);
        // 状态打开的popwindows
        mMarketStateTv.setOnClickListener(this);
        // 动态历史菜单
        mDynamicMenu.setOnClickListener(this);
        // 点击后添加动态
        mSayWhat.setOnClickListener(this);
        // 选择转交
        mTransformLayout.setOnClickListener(this);
        // 选择添加客资
        mAddTrailLayout.setOnClickListener(this);

        mEditLayout.setOnClickListener(this);
        mAddCustomLayout.setOnClickListener(this);
        // 审批状态显示
        mClickStateLayout.setOnClickListener(this);
        // 页卡监听事件
        mIndicator.setOnPageChangeListener(onPageChangeListener);
    }

    @BindView(R.id.market_detail_ll_approval)
    LinearLayout mClickStateLayout;

    /**
     * Every drawer item this method manages is made visible first, so the result depends only on
     * the given state and not on what an earlier state hid. For example, a planned activity ends
     * with submit and delete hidden and edit, transfer and modify shown, before privileges are
     * applied.
     */
    private void handleBtnShowOrHidden(String stateCodeStr) {
        mTransformLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.VISIBLE);
        mDeleteLayout.setVisibility(View.VISIBLE);
        mSummitApprovalLayout.setVisibility(View.VISIBLE);
        mModifyLayout.setVisibility(View.VISIBLE);
        if (MarketActStateEnum.NOT_SUMMIT_APPROVAL.getValue().equals(stateCodeStr)) {
            mModifyLayout.setVisibility(View.GONE);
        } else if (MarketActStateEnum.APPROVAL_SUMMITING.getValue().equals(stateCodeStr)) {
            mEditLayout.setVisibility(View.GONE);
            mTransformLayout.setVisibility(View.GONE);
            mDeleteLayout.setVisibility(View.GONE);
            mSummitApprovalLayout.setVisibility(View.GONE);
            mModifyLayout.setVisibility(View.GONE);
        } else if (MarketActStateEnum.APPROVAL_NOT_PASS.getValue().equals(stateCodeStr)) {
            mModifyLayout.setVisibility(View.GONE);
        } else if (MarketActStateEnum.PLANNED.getValue().equals(stateCodeStr) || MarketActStateEnum.ONGOING.getValue().equals(stateCodeStr)) {
            mSummitApprovalLayout.setVisibility(View.GONE);
            mDeleteLayout.setVisibility(View.GONE);
        } else if (MarketActStateEnum.TERMINATION.getValue().equals(stateCodeStr)) {
            mModifyLayout.setVisibility(View.GONE);
            mEditLayout.setVisibility(View.GONE);
            mDeleteLayout.setVisibility(View.GONE);
            mSummitApprovalLayout.setVisibility(View.GONE);
        } else if (MarketActStateEnum.MODIFY_APPROVAL.getValue().equals(stateCodeStr)) {
            mModifyLayout.setVisibility(View.GONE);
            mEditLayout.setVisibility(View.GONE);
            mTransformLayout.setVisibility(View.GONE);
        } else if (MarketActStateEnum.END.getValue().equals(stateCodeStr)) {
            mEditLayout.setVisibility(View.GONE);
            mDeleteLayout.setVisibility(View.GONE);
            mSummitApprovalLayout.setVisibility(View.GONE);
        }

        // Runs last because it only ever hides items: anything the state rules hid stays hidden,
        // and a visible item is removed when the privilege or the record's block list rules it
        // out.
        handleisPrivilegedShow(mDeleteLayout, mDownloadRQLayout, mTransformLayout, mAddTrailLayout, mEditLayout, mAddCustomLayout);
    }

    /**
     * 编辑/删除/转交/添加客资/添加客户:
     * 已隐藏、没有对应权限或被禁止(deletePermissions)时隐藏
     */
    private void handleisPrivilegedShow(RelativeLayout deleteLayout, RelativeLayout downloadRQLayout, RelativeLayout transformLayout, RelativeLayout addTrailLayout, RelativeLayout editLayout, RelativeLayout addCustomLayout) {
        // Each item is hidden if it is already hidden, if DataUtils denies the MarketActivity
        // privilege for the current employee, or if the record's deletePermissions list names that
        // action. A null list blocks nothing.
        if (mItemDatas != null ) {
            List deletePermissions = mItemDatas.getDeletePermissions();
            if (!getViewVisiableState(editLayout) || (!DataUtils.isPrivileged("MarketActivity", "update", employeeId)) || (deletePermissions != null && deletePermissions.contains("update"))) {
                editLayout.setVisibility(View.GONE);
            }
            if (!getViewVisiableState(deleteLayout) || (!DataUtils.isPrivileged("MarketActivity", "delete", employeeId)) || (deletePermissions != null && deletePermissions.contains("delete"))) {
                deleteLayout.setVisibility(View.GONE);
            }
            // The submit item also depends on the record's own submit flag, whatever the state
            // rules chose.
            if (!mItemDatas.isSubmit()) {
                mSummitApprovalLayout.setVisibility(View.GONE);
            }
            if (!getViewVisiableState(transformLayout) || (!DataUtils.isPrivileged("MarketActivity", "transfer", employeeId)) || (deletePermissions != null && mItemDatas.getDeletePermissions().contains("transfer"))) {
                transformLayout.setVisibility(View.GONE);
            }
            if (!getViewVisiableState(addTrailLayout) || (!DataUtils.isPrivileged("MarketActivity", "addLeads", employeeId)) || (deletePermissions != null && deletePermissions.contains("addLeads"))) {
                addTrailLayout.setVisibility(View.GONE);
            }
            if (!getViewVisiableState(addCustomLayout) || (!DataUtils.isPrivileged("MarketActivity", "addCustomer", employeeId)) || (deletePermissions != null && deletePermissions.contains("addCustomer"))) {
                addCustomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lets handleisPrivilegedShow treat both GONE and INVISIBLE as already hidden.
     */
    private boolean getViewVisiableState(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * The presenter must exist before bindAdapter builds the fragments. The first approval check
     * and the edit document load both report back through setIsNeedApproval and setDocumentData.
     */
    private void initData() {
        mPresenter = new MarketActDetailPresenter(this);
        mPresenter.addCompositeSubscription(mCompositeSubscription);
        // Its result arrives in setIsNeedApproval, which adjusts the submit, modify and edit
        // items.
        mPresenter.checkIsSubmitApproval();
        setScrollableListener(bindAdapter());
        // Loads any existing approval document; if one arrives through setDocumentData, a later
        // submission from onActivityResult goes out as a modification of that document instead of
        // a new one.
        mPresenter.loadEditDocumentInfos(marketActId);
    }

    /**
     * The result comes back through setLoadData, which updates the header, the shared record and
     * the drawer.
     */
    private void loadData(String actId) {
        mPresenter.loadMarketDetailData(actId);
    }

    /**
     * 初始化顶栏数据
     *
     * @param actDetailInfo
     */
    @Override
    public void setLoadData(MarketActDetailInfo actDetailInfo) {
        // Called by the presenter after a detail load; a null result leaves the screen unchanged.
        if (actDetailInfo != null) {
            // 初始化drawer里面的状态
            mState = actDetailInfo.getState();
            mAprvDocumentId = actDetailInfo.getAprvdocumentid();
            // 初始化数据
            mMarketActTitleTv.setText(actDetailInfo.getName());
            mMarketStartTime.setText(DateUtils.convert2String(actDetailInfo.getStartDate(), "yyyy-MM-dd HH:mm"));
            mMarketEndTime.setText(DateUtils.convert2String(actDetailInfo.getEndDate(), "yyyy-MM-dd HH:mm"));
            // The header shows the label from handleState, so state code "4002" shows as "进行中".
            mMarketStateTv.setText(handleState(actDetailInfo.getState()));
            setStateShow(actDetailInfo.getState());
            marketActId = actDetailInfo.getId();
            // The record's state code now holds the display label, which onClick and the page
            // listener compare with MarketActStateEnum values; the numeric state goes into
            // setState for the getKey comparisons.
            mItemDatas.setStateCode(handleState(actDetailInfo.getState()));
            mItemDatas.setState(actDetailInfo.getStateCode());
            mItemDatas.setNeedApply(actDetailInfo.getNeedApplyCode());
            mItemDatas.setNeedCharge(actDetailInfo.getNeedChargeCode());
            if (mRelativeFragment != null) {
                // Passes the apply and charge flags on to the related page, where "是" means the
                // option is on.
                mRelativeFragment.setNeedApply(TextUtils.equals(mItemDatas.getNeedApply(), "是"), TextUtils.equals(mItemDatas.getNeedCharge(), "是"));
            }
            // The drawer is rebuilt from the state description of the fresh load, and the approval
            // check runs again so setIsNeedApproval applies its rules on top.
            handleBtnShowOrHidden(actDetailInfo.getStateDesc());
            mPresenter.checkIsSubmitApproval();
        }
    }

    /**
     * 分享好友
     * 弹出确定或取消
     */
    @Override
    public void setShareToFriendData(String actInviteCode) {
        // The ShareHelper is created once and reused for later shares.
        if (mHelper == null) {
            mHelper = new ShareHelper(this);
        }
        // The invite code from the presenter is sent as text together with the title currently in
        // the header.
        mHelper.showRegisterDialog("[" + mMarketActTitleTv.getText().toString() + "]即将举行，盛况空前", "您的好朋友[" + DataUtils.getDisplayName() + "]诚挚邀请您参加此次活动", actInviteCode + "");
    }

    /**
     * Lets the presenter update the owner after a transfer, so the next contact pick is
     * pre-filtered to the new owner.
     */
    @Override
    public void refreshOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public void showErrorMessage(String msg) {
        Utils.showToast(msg);
    }

    @Override
    public void showErrorMessage(int stringId) {
        Utils.showToast(stringId);
    }

    @Override
    public void setDocumentData(DocumentDetail detail) {
        this.documentDetailAsEdit = detail;
    }

    @Override
    public void showToastMsg(int resid) {
        showToast(resid);
    }

    /**
     * Reloads the header through loadData and, if the info page exists, refreshes it as well.
     */
    @Override
    public void refreshStateAndInfoData() {
        loadData(marketActId + "");
        if (infoFragment != null) {
            infoFragment.refreshData();
        }
    }

    /**
     * Maps the server state code to the label used for display and for state comparisons; any code
     * not in the table leaves returnState null, so the method returns the text "null".
     */
    private String handleState(String currentState) {
        String returnState = null;
        String nowString = currentState;
        switch (nowString) {
            case "4001":
                returnState = "已计划";
                break;
            case "4002":
                returnState = "进行中";
                break;
            case "4003":
                returnState = "已结束";
                break;
            case "4004":
                returnState = "已终止";
                break;
            case "4008":
                returnState = "草稿";
                break;
            case "4009":
                returnState = "（新建）审批中";
                break;
            case "4010":
                returnState = "已否决";
                break;
            case "4011":
                returnState = "（变更）审批中";
                break;
            default:
                break;
        }
        // Appending "" turns a null label into "null" rather than returning null.
        return returnState + "";
    }

    // -------init viewpager 内部机制 viewpager传给内部的scrollable 然后拿到event 设置自己的scrollable
    @NonNull
    private MarketDetailFragmentAdapter bindAdapter() {
        // The adapter gets the three fragments from getFragments, and the tab indicator is the
        // part of the scrollable header the user can drag.
        List<Fragment> fragments = getFragments();
        MarketDetailFragmentAdapter marketDetailFragmentAdapter = new MarketDetailFragmentAdapter(getSupportFragmentManager(), fragments);
        // tablayout
        mScrollable.setDraggableView(mIndicator);

        mViewPager.setAdapter(marketDetailFragmentAdapter);
        mIndicator.setViewPager(mViewPager);
        return marketDetailFragmentAdapter;
    }

    /**
     * The outer scrollable container asks the adapter whether the current page can still scroll,
     * so the header collapses only when the page's content is at its edge.
     */
    private void setScrollableListener(final MarketDetailFragmentAdapter marketDetailFragmentAdapter) {
        // ScrollableContainerDelegate
        mScrollable.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return marketDetailFragmentAdapter.canScrollVertically(mViewPager.getCurrentItem(), direction);
            }
        });
        // OnFlingOverListener
        mScrollable.setOnFlingOverListener(new OnFlingOverListener() {
            @Override
            public void onFlingOver(int y, long duration) { }
        });
        // OnScrollChangedListener
        mScrollable.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                // Pins the title once the header has scrolled fully out. For example, with maxY
                // 300, y 200 gives 0 and y 350 gives 50, which moves the title down by 50 to
                // cancel the extra scroll.
                if (y < maxY) {
                    y = 0;
                } else {
                    y = y - maxY;
                }
                mTitleLayout.setTranslationY(y);
            }
        });
    }

    /**
     * Lets the fragments reach the edit button, whose visibility the page listener manages.
     */
    public RelativeLayout getEditBtn() {
        return mEditBtn;
    }

    public long getMarketActId() {
        return marketActId;
    }

    /**
     * The right topbar button opens the action drawer from the end edge.
     */
    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        mDrawerLayout.openDrawer(Gravity.END);
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        // Returns result code 1 to the caller, the same as the back key in onKeyDown.
        setResult(1);
        finish();
    }

    /**
     * Looks up each fragment by tag first, so a restored FragmentManager keeps the existing
     * instances instead of creating duplicates. Arguments are attached only to newly created
     * fragments and are built from mItemDatas, which must not be null at this point.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        FragmentManager fmanager = getSupportFragmentManager();
        // List order fixes the page positions used by onPageSelected and by the adapter's scroll
        // check.
        dynamicFragment = (DynamicFragment) fmanager.findFragmentByTag("DynamicFragment.tag");
        if (dynamicFragment == null) {
            dynamicFragment = DynamicFragment.newInstance();
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putLong("id", mItemDatas.getId());
            fragmentBundle.putString("name", mItemDatas.getName());
            fragmentBundle.putInt("mDynamicType", 27);

            fragmentBundle.putInt("mGroupTypeId", Common.ItemTypeEnum.market_act.getValue());
            fragmentBundle.putLong("employeeId", mItemDatas.getOwnerId());
            dynamicFragment.setArguments(fragmentBundle);
        }
        fragments.add(dynamicFragment);
        infoFragment = (MarketDetailInfoFragment) fmanager.findFragmentByTag("MarketDetailInfoFragment.tag");
        if (infoFragment == null) {
            infoFragment = MarketDetailInfoFragment.newInstance();
        }
        fragments.add(infoFragment);
        // The related page gets its apply and charge flags as booleans from the "是" text values,
        // plus the activity id and charge details as strings.
        mRelativeFragment = (MarketDetailRelativeFragment) fmanager.findFragmentByTag("MarketDetailRelativeFragment.tag");
        if (mRelativeFragment == null) {
            mRelativeFragment = MarketDetailRelativeFragment.newInstance();
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("needApply", TextUtils.equals(mItemDatas.getNeedApply(), "是"));
            mBundle.putBoolean("needCharge", TextUtils.equals(mItemDatas.getNeedCharge(), "是"));
            mBundle.putString("intent_param_activity_id", marketActId + "");
            mBundle.putString("intent_param_charge_amount", mItemDatas.getChargeAmount() + "");
            mBundle.putString("intent_param_charge_mode", mItemDatas.getChargeMode());
            mRelativeFragment.setArguments(mBundle);
        }
        fragments.add(mRelativeFragment);
        return fragments;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // Clicks on the header, the dynamic bar and the drawer items all come through this one
        // listener, registered in initView.
        switch (v.getId()) {
            case R.id.market_detail_state_tv:
                // Planned or ongoing activities open a popup offering termination; pending
                // approvals open the approval process instead, using the stored document id.
                if (MarketActStateEnum.PLANNED.getValue().equals(mItemDatas.getStateCode()) || MarketActStateEnum.ONGOING.getValue().equals(mItemDatas.getStateCode())) {
                    showPopwindow(mMarketStateTv, mItemDatas, titlesForPause);
                }
                if (MarketActStateEnum.APPROVAL_SUMMITING.getValue().equals(mItemDatas.getStateCode()) || MarketActStateEnum.MODIFY_APPROVAL.getValue().equals(mItemDatas.getStateCode())) {
                    Intent intent = new Intent(MarketActiveDetailActivity.this, ApprovalProcessActivity.class);
                    intent.putExtra("intent_param_document_id", mAprvDocumentId);
                    startActivity(intent);
                }
                break;

            case R.id.market_act_detail_et_search:
                // 到动态
                dynamicFragment.toDynamicCreateActivity();
                break;
            case R.id.market_act_detail_dynamic_menu:
                break;
            // show choose createing custom
            case R.id.market_detail_right_menu_add_customer_layout:
                closeDrawer();
                // Creating a customer is refused, with a toast naming the reason, while the
                // activity is rejected, terminated, pending approval or not yet submitted. These
                // checks compare the numeric state set in setLoadData or requestModifyState.
                if (MarketActStateEnum.APPROVAL_NOT_PASS.getKey() == mItemDatas.getState()) {
                    Utils.showToast(R.string.add_customer_by_not_approval_customer);
                    return;
                } else if (MarketActStateEnum.TERMINATION.getKey() == mItemDatas.getState()) {
                    Utils.showToast(R.string.add_customer_by_termination);
                    return;
                } else if (MarketActStateEnum.APPROVAL_SUMMITING.getKey() == mItemDatas.getState()) {
                    Utils.showToast(R.string.add_customer_by__approval_summiting);
                    return;
                } else if (MarketActStateEnum.MODIFY_APPROVAL.getKey() == mItemDatas.getState()) {
                    Utils.showToast(R.string.add_customer_by__approval_summiting);
                    return;
                } else if (MarketActStateEnum.NOT_SUMMIT_APPROVAL.getKey() == mItemDatas.getState()) {
                    Utils.showToast(R.string.add_customer_by_not_summit_approva_customer);
                    return;
                }
                // Even when the state allows it, an activity marked out of time in the Intent
                // blocks new customers.
                if (outTime) {
                    Utils.showToast(R.string.out_time_tips_str);
                    return;
                }
                Intent createCustomerIntent = new Intent(this, CustomerCreateActivity.class);
                createCustomerIntent.putExtra("employeeId", DataUtils.getUserId());
                // The market link is added only for a known id; without it the customer form opens
                // unlinked. Request code 12 makes onActivityResult refresh the home page.
                if (marketActId > 0) {
                    createCustomerIntent.putExtra("is_from_market", true);
                    createCustomerIntent.putExtra("marketId", marketActId);
                }
                startActivityForResult(createCustomerIntent, 12);
                break;
            case R.id.market_detail_ll_approval:
                if (MarketActStateEnum.APPROVAL_SUMMITING.getValue().equals(mItemDatas.getStateCode()) || MarketActStateEnum.MODIFY_APPROVAL.getValue().equals(mItemDatas.getStateCode())) {
                    Intent isSubmitIntent = new Intent(MarketActiveDetailActivity.this, ApprovalProcessActivity.class);
                    isSubmitIntent.putExtra("intent_param_document_id", mAprvDocumentId);
                    startActivity(isSubmitIntent);
                }
                break;
            case R.id.market_detail_right_menu_add_task_layout:
                closeDrawer();
                startActivity(new Intent(MarketActiveDetailActivity.this, TaskCreateActivity.class).putExtra("itemid", marketActId).putExtra("itemName", mItemDatas.getName()).putExtra("module", Common.Module.MARKET_ACT.getName()));
                break;
            case R.id.market_detail_right_menu_add_trail_layout:
                closeDrawer();
                if (MarketActStateEnum.APPROVAL_NOT_PASS.getKey() == mItemDatas.getState()) {
                    Utils.showToast(R.string.add_trail_by_not_approval_customer);
                    return;
                } else if (MarketActStateEnum.TERMINATION.getKey() == mItemDatas.getState()) {
                    Utils.showToast(R.string.add_trail_by_termination);
                    return;
                } else if (MarketActStateEnum.APPROVAL_SUMMITING.getKey() == mItemDatas.getState()) {
                    Utils.showToast(R.string.add_trail_by__approval_summiting);
                    return;
                } else if (MarketActStateEnum.MODIFY_APPROVAL.getKey() == mItemDatas.getState()) {
                    Utils.showToast(R.string.add_trail_by__approval_summiting);
                    return;
                } else if (MarketActStateEnum.NOT_SUMMIT_APPROVAL.getKey() == mItemDatas.getState()) {
                    Utils.showToast(R.string.add_trail_by_not_summit_approva_customer);
                    return;
                }
                if (outTime) {
                    Utils.showToast(R.string.out_time_tips_str);
                    return;
                }
                // Same state and time rules as new customers; the new lead carries the activity id
                // as a string, and request 12 triggers the same refresh.
                startActivityForResult(new Intent(this, TrailCreateActivity.class).putExtra("marketActId", marketActId + ""), 12);
                break;
            case R.id.market_detail_right_menu_download_qr_layout:
                closeDrawer();
                break;
            case R.id.market_detail_right_menu_share_act_layout:
                startActivity(new Intent(this, MarketActShareActivity.class).putExtra("marketId", marketActId + "").putExtra("marketName", mMarketActTitleTv.getText().toString()));
                closeDrawer();
                break;
            case R.id.market_detail_right_menu_share_friend_layout:
                closeDrawer();
                handleShareToFriendReq(marketActId);
                break;
            case R.id.market_detail_right_menu_edit_layout:
                closeDrawer();
                // Edit and modify open the same create screen in edit mode; modify adds the
                // is_act_modify flag. Both use request 11, which reloads the detail in
                // onActivityResult.
                startActivityForResult(new Intent(this, MarketActiveCreateActivity.class).putExtra("from_market_active_tag", 1).putExtra("market_id", marketActId + "").putExtra("marketActState", getState()), 11);
                break;
            // 修改活动
            case R.id.market_detail_right_menu_modify_layout:
                // 启动编辑的activity加一个修改状态
                closeDrawer();
                startActivityForResult(new Intent(this, MarketActiveCreateActivity.class).putExtra("from_market_active_tag", 1).putExtra("market_id", marketActId + "").putExtra("marketActState", getState()).putExtra("is_act_modify", true), 11);
                break;
            // 申请审批
            case R.id.market_detail_right_menu_summit_approval_layout:
                closeDrawer();
                handleDialogAndCommit();
                break;
            // 转到contact
            case R.id.market_detail_right_menu_transfer_layout:

                toContactsActivity();
                break;
            // 删除act
            case R.id.market_detail_right_menu_delete_layout:
                handleDeleteAct();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before opening the approval flow; cancelling leaves everything as it
     * was.
     */
    private void handleDialogAndCommit() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText("确认把该市场活动提交审批？");
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                // new approval
                jumpToContractApprove();
            }
        });
        confirmDialog.show();
    }

    /**
     * After confirmation the delete request is sent and the list screen is started without waiting
     * for the presenter's reply.
     */
    private void handleDeleteAct() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText("确认要删除该活动吗?");
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                mPresenter.deleteAct(MarketActiveDetailActivity.this, marketActId + "");
                startActivity(new Intent(MarketActiveDetailActivity.this, MarketActiveListActivity.class));
            }
        });
        confirmDialog.show();
    }

    /**
     * Before opening the single-choice contact picker, the filter is set to one employee: the last
     * picked person if there is one, otherwise the current owner. The picker returns on request
     * 40001, handled by handleTransformBack.
     */
    private void toContactsActivity() {
        Intent intentHuman = new Intent(this, ContactsActivity.class);
        if (ownerId != -1) {
            List<Employee> emps = new ArrayList<Employee>();
            Employee e = new Employee();
            // 优先取之前搜索框勾选的人
            if (searchDataSetHolder.getSelectedDataSet() != null && searchDataSetHolder.getSelectedDataSet().size() != 0) {
                e.setId(searchDataSetHolder.getSelectedDataSet().get(0).getId());
            } else {
                e.setId(ownerId);
            }
            emps.add(e);
            // The holder is cleared before the new filter is set, so the old selection does not
            // carry into this pick.
            searchDataSetHolder.clear();
            searchDataSetHolder.setFilterDataSet(emps);
        }
        intentHuman.putExtra("module", Common.Module.CUSTOMER.getValue());
        intentHuman.putExtra("radio", true);
        startActivityForResult(intentHuman, 40001);

    }

    /**
     * 分享到朋友
     */
    private void handleShareToFriendReq(long marketActId) {
        // A progress dialog is shown before the request; the invite code comes back through
        // setShareToFriendData.
        showDialog();
        mPresenter.handleShareToFriendReq(marketActId);
    }

    /**
     * The popup item is checked against the update privilege and the record's block list before
     * any state change; only "终止" leads to a confirmation.
     */
    private void showPopwindow(final TextView statusTv, final MarketActListInfo.DataBean.MarketActInfo marketActInfo,
                               String[] titles) {
        mPopupWindow = new CommPopWindow(MarketActiveDetailActivity.this, titles, new CommPopWindow.onCommPopItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, String mTitle) {
                if ((!DataUtils.isPrivileged("MarketActivity", "update", DataUtils.getUserId())) || (marketActInfo.getDeletePermissions() != null && marketActInfo.getDeletePermissions().contains("update"))){
                    Utils.showToast("没有编辑权限");
                    return;
                }
                if ("终止".equals(mTitle)) {
                    handleDialogTips(statusTv, marketActInfo, "TERMINATION", mTitle);
                }
            }
        }, getWindow());
        mPopupWindow.showDialog(mViewPager);
    }

    /**
     * 修改状态的接口
     * 修改成功后替换当前状态
     */
    private void handleDialogTips(final TextView statusTv, final MarketActListInfo.DataBean.MarketActInfo marketActInfo,
                                  final String suspension, final String hintMsg) {
        // The confirmation text includes the chosen option, and confirming records it in
        // currentTextViewState before the request.
        final ConfirmDialog mConfirmDialog = new ConfirmDialog(MarketActiveDetailActivity.this);
        mConfirmDialog.setMessageText("您确认" + hintMsg + "此条活动吗?");
        mConfirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
                if ("终止".equals(hintMsg)) {
                    currentTextViewState = "终止";
                }
                requestModifyState(statusTv, marketActInfo, suspension);

            }
        });
        mConfirmDialog.show();
    }

    /**
     * Uses a separate list presenter for the state change, tied to this screen with setDetailView,
     * and shows a progress dialog that the completion callback dismisses.
     */
    private void requestModifyState(final TextView statusTv, final MarketActListInfo.DataBean.MarketActInfo marketActInfo,
                                    final String suspension) {
        MarketActiveListPresenter presenter = new MarketActiveListPresenter(null);
        presenter.setDetailView(MarketActiveDetailActivity.this);
        showDialog();

        presenter.modifyState(new onLoadCompleteListener<ModifyStateInfo>() {
            @Override
            public void loadComplete(ModifyStateInfo data) {
                dismissDialog();
                // On termination the label becomes "已终止" and the numeric state 4004, matching
                // handleState's entry for that code, so the drawer and the add checks behave as if
                // the server had reported it; the approval check then runs again.
                if (currentTextViewState.equals("终止")) {
                    statusTv.setText("已" + currentTextViewState);
                    marketActInfo.setStateCode("已" + currentTextViewState);
                    marketActInfo.setState(4004L);
                    setStateShow("已" + currentTextViewState);
                    handleBtnShowOrHidden("已" + currentTextViewState);
                    mPresenter.checkIsSubmitApproval();
                } else {
                    statusTv.setText(currentTextViewState);
                    marketActInfo.setStateCode(currentTextViewState);
                    setStateShow(currentTextViewState);
                }
                // The info page is refreshed only once its host activity is attached.
                if (infoFragment != null) {
                    if (infoFragment.getInfoActivity() != null) {
                        infoFragment.refreshData();
                    }
                }
            }
        }, marketActInfo.getId(), suspension);
    }

    public MarketActListInfo.DataBean.MarketActInfo getCurrentActInfo() {
        return mItemDatas;
    }

    public String getMarketId() {
        return marketActId + "";
    }

    private void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.END);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 获取动态发送数据后返回对应的Fragment刷新
        if (data != null) {
            // The "data" extra is read but its value is not used.
            data.getStringExtra("data");
        }
        switch (requestCode) {
            // 审批流程选择返回
            case 910:
                if (data != null) {
                    Long processId = data.getLongExtra("processId", -1L);
                    String notifyExecuted = data.getStringExtra("notifyExecuted");
                    String ccIds = data.getStringExtra("cc");
                    // A process id of -1 means no process was chosen, so nothing is submitted.
                    // notifyExecuted "1" becomes true, and an existing document from
                    // setDocumentData turns the submission into a modification.
                    if (processId != -1L) {
                        if (documentDetailAsEdit != null) {
                            mPresenter.submitModifyContractApproveDocument(documentDetailAsEdit.getId(), processId, ccIds, "1".equals(notifyExecuted), employeeId);
                        } else {
                            mPresenter.submitContractApproveDocument(marketActId, processId, ccIds, "1".equals(notifyExecuted), employeeId);
                        }
                    }
                }
                break;
            case 40001:
                handleTransformBack(data);
                break;
            // Codes 2, 10, 12 and the two home-fragment codes refresh homeFragment, which is never
            // assigned here, so these cases do nothing while it is null.
            case 2:
                if (homeFragment != null) {
                    homeFragment.loadData();
                }
                break;
            // 到活动编辑
            case 11:
                // After an edit, if the info page is attached it refreshes together with the
                // header; otherwise only the header detail is reloaded.
                if (infoFragment != null && infoFragment.getInfoActivity() != null) {
                    infoFragment.refreshData();
                    refreshStateAndInfoData();
                } else {
                    loadData(marketActId + "");
                }
                break;
            case REQ_TO_NEW_TRAIL:
                if (homeFragment != null) {
                    homeFragment.refreshData();
                }
                break;
            case MarketDetailHomeFragment.INVITED_NUM_REQUEST_CODE:
            case MarketDetailHomeFragment.ACTUAL_NUM_REQUEST_CODE:
                if (homeFragment != null) {
                    homeFragment.refreshData();
                }
                break;
            case 12:
                if (homeFragment != null) {
                    homeFragment.refreshData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A result without data, or an empty selection, leaves the owner unchanged. Otherwise the id
     * taken from the selection goes to transformManager behind a progress dialog.
     */
    private void handleTransformBack(Intent data) {
        if (data != null) {
            List<Employee> selectedLists = searchDataSetHolder.getSelectedDataSet();
            if (selectedLists != null && selectedLists.size() != 0) {
                long employeeId = -1;
                // Each pass overwrites employeeId, so the last selected employee is the one used.
                for (int i = 0; i < selectedLists.size(); i++) {
                    employeeId = selectedLists.get(i).getId();
                }
                showDialog();
                mPresenter.transformManager(marketActId, employeeId);
            } else {
                return;
            }

        }
    }

    /**
     * Back returns result code 1 and finishes, the same as the topbar back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监控/拦截/屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets fragments update the header label and state icon without a full reload.
     */
    public void refreshState(String state) {
        mMarketStateTv.setText(state + "");
        setStateShow(state);
    }

    public void refreshDetialTitle(String title) {
        mMarketActTitleTv.setText(title + "");
    }

    public boolean getIsManager() {
        return isManager;
    }

    // ----- choose manager
    @Override
    public List<Employee> getFilterDataSet() {
        // These five methods delegate to searchDataSetHolder, which is the data the contact picker
        // shares with this screen.
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> dataSet) {
        searchDataSetHolder.setFilterDataSet(dataSet);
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

    // ------ this is approval
    private void jumpToContractApprove() {
        // The approval screen is opened with fixed id and contract type extras; an existing
        // document is passed along so it can be edited. The result comes back on request 910.
        Intent intent = new Intent(MarketActiveDetailActivity.this, ContractApprovalActivity.class);
        intent.putExtra("id", 100001L);
        intent.putExtra("type", Common.ItemTypeEnum.Contract.getValue());
        intent.putExtra("hasRight", true);
        if (documentDetailAsEdit != null) {
            intent.putExtra("intent_approval_document_detail", documentDetailAsEdit);
        }
        startActivityForResult(intent, 910);
    }

    // ------

    @Override
    public Context getContext() {
        return null;
    }

    /**
     * These getters expose the shared record and Intent flags to the fragments; each one that
     * reads mItemDatas needs the record from the Intent.
     */
    public List<?> getDeletePermissions() {
        return mItemDatas.getDeletePermissions();
    }

    public boolean isOutTime() {
        return outTime;
    }

    public String getState() {
        return mItemDatas.getStateCode();
    }

    public boolean isMiddleOrMiddleLeader() {
        return isMiddleOrMiddleLeader;
    }

    public boolean isOwnerOrOwnerLeader() {
        return isOwnerOrOwnerLeader;
    }

    /**
     * Compares the header text, not the record, with the TERMINATION value, so it follows whatever
     * refreshState or the state change last wrote.
     */
    public boolean isTermanition() {
        return MarketActStateEnum.TERMINATION.getValue().equals(mMarketStateTv.getText().toString());
    }

    /**
     * The presenter's loading callbacks are accepted but change nothing on this screen.
     */
    @Override
    public void loading() {
    }

    @Override
    public void loadContent() {
    }

    @Override
    public void loadError() {
    }

    @Override
    public void loadNotData() {
    }

}

/*
 * Shows one approval document: it reads the document id and flow name from the launching intent,
 * fetches the document detail, and only after the fetch completes builds three tabs (detail,
 * opinion, state) and a bottom bar holding only the operations the server returned. documentDetail
 * is the shared state: onNext fills it, and the completion handler, bottom bar, titles, tab
 * callbacks and follow toggle all read it. Every operation button opens another screen with
 * request code 0, and a RESULT_OK from that screen closes this one with RESULT_OK. The top-right
 * icon changes with the tab: follow or unfollow on the first, new opinion on the second, hidden on
 * the third.
 */
package com.elvania.crm.activity.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.task.TaskChildrenFragment;
import com.elvania.crm.adapter.task.MyFragmentPageAdapter;
import com.elvania.crm.data.constant.ApprovalConstant;
import com.elvania.crm.data.constant.ApprovalConstant.ApproveDocumentStateEnum;
import com.elvania.crm.data.constant.ApprovalConstant.OperateStatusEnum;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.approval.Order;
import com.elvania.crm.fragment.approval.ApprovalDetailFragment;
import com.elvania.crm.fragment.approval.ApprovalOpinionFragment;
import com.elvania.crm.fragment.approval.ApprovalStateFragment;
import com.elvania.crm.listener.SimpleFaceChangeListener;
import com.elvania.crm.retrofit2.HttpRetrofitClient;
import com.elvania.crm.retrofit2.apiwrapper.ApprovalApiWrapper;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.widget.ParentViewPager;
import com.elvania.crm.widget.SlidingTabIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Views are bound by ButterKnife in onCreate, and each annotated click handler below maps one
 * button to one OperateStatusEnum value, except modify, which opens the create screen in edit
 * mode.
 */
public class ApprovalDetailActivity extends CommonActivity implements View.OnClickListener, IApprovalOperate {

    @BindView(R.id.approval_backspace)
    TextView  btnBackSpace;
    @BindView(R.id.approval_turn)
    TextView  btnTurn;
    @BindView(R.id.approval_pass)
    TextView  btnPass;
    @BindView(R.id.approval_reject)
    TextView  btnReject;
    @BindView(R.id.approval_modify)
    TextView  btnModify;
    @BindView(R.id.approval_handling)
    TextView  btnHandling;
    @BindView(R.id.approval_handled)
    TextView  btnHandled;
    @BindView(R.id.approval_confirm)
    TextView  btnConfirm;
    /**
     * Each divider sits after one button; initBottomBar hides the divider of whichever operation
     * comes last in the server list, and confirm has no divider of its own.
     */
    @BindView(R.id.approval_line_backspace)
    View      lineBackSpace;
    @BindView(R.id.approval_line_turn)
    View      lineTurn;
    @BindView(R.id.approval_line_pass)
    View      linePass;
    @BindView(R.id.approval_line_reject)
    View      lineReject;
    @BindView(R.id.approval_line_modify)
    View      lineModify;
    @BindView(R.id.approval_line_handling)
    View      lineHandling;
    @BindView(R.id.approval_line_handled)
    View      lineHandled;

    private SlidingTabIndicator         mIndicator;
    private ParentViewPager             mViewPager;
    private MyFragmentPageAdapter       mAdapter;

    private Context                     mContext;
    private ArrayList<Fragment>         fragments;
    /**
     * Stays 0 when the launching intent has no document id extra, and every request and child
     * screen is keyed on it.
     */
    private Long                        orderId;
    private String                      action;
    private String                      flowName;

    private ApprovalDetailFragment      mDetailFragment;
    private ApprovalOpinionFragment     mOpinionFragment;
    private ApprovalStateFragment       mStateFragment;

    /**
     * Null until the first onNext arrives, then replaced on every reload, so fragments built
     * earlier keep the older object.
     */
    private DocumentDetail              documentDetail;
    private View                        bottomBar;
    /**
     * Kept so a repeated tap can cancel a still-running follow or unfollow request before starting
     * a new one.
     */
    private Subscription                attentionSubscription;
    private Subscription                unAttentionSubscription;
    private TextView                    mReason;
    /**
     * Only setReason assigns this; the default 0 maps to an empty status name, so titles fall back
     * to the per-tab names.
     */
    private int                         checkStatus;

    @OnClick(R.id.approval_pass)
    void onClickPass() {
        goToOperateActivity(OperateStatusEnum.PASS);
    }

    @OnClick(R.id.approval_turn)
    void onClickTurn() {
        goToOperateActivity(OperateStatusEnum.TURN);
    }

    @OnClick(R.id.approval_backspace)
    void onClickBackSpace() {
        goToOperateActivity(OperateStatusEnum.BACK);
    }

    @OnClick(R.id.approval_reject)
    void onClickReject() {
        goToOperateActivity(OperateStatusEnum.VETO);
    }

    @OnClick(R.id.approval_modify)
    void onClickModify() {
        goToEditActivity(orderId, flowName, documentDetail);
    }

    @OnClick(R.id.approval_handling)
    void onClickHandling() {
        goToOperateActivity(OperateStatusEnum.HANDLING);
    }

    @OnClick(R.id.approval_handled)
    void onClickHandled() {
        goToOperateActivity(OperateStatusEnum.HANDLED);
    }

    @OnClick(R.id.approval_confirm)
    void onClickConfirm() {
        goToOperateActivity(OperateStatusEnum.CONFIRM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initData because the load callbacks reach the bound buttons
        // through initBottomBar.
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens leave this screen open as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Both the operate screen and the edit screen are started with request code 0, so a
            // successful operation or edit from either ends this screen and reports RESULT_OK to
            // its own caller.
            case 0:
                setResult(RESULT_OK);
                ApprovalDetailActivity.this.finish();
                break;
        }

    }

    private void initData() {
        setTvLeft(0, R.mipmap.common_back);
        // Kept hidden until loading completes, because the icon's image depends on the follow flag
        // of the loaded document.
        getTvRightNext().setVisibility(View.GONE);// 初始不显示第三个图标
        Intent intent = getIntent();
        if (null != intent) {
            orderId = intent.getLongExtra("intent_param_document_id", 0);
            action = intent.getStringExtra("intent_param_action");
            flowName = intent.getStringExtra("intent_param_flow_name");
        }

        getTopbarTitle().setText(getResources().getString(R.string.approval_apply_detail));
        mContext = this;
        loadData();
    }

    public void refreshData() {
        loadData();
    }

    @Override
    public void onLoadFail() {

    }

    private void loadData() {
        // Callbacks are observed on the main thread so they can update views; each call shows the
        // progress dialog in onStart and registers the subscription in mCompositeSubscription with
        // the activity's other requests.
        Subscription subscription = ApprovalApiWrapper.getInstance().getDocumentDetail(orderId, null).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DocumentDetail>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        Utils.showDialog(ApprovalDetailActivity.this);
                    }

                    @Override
                    public void onCompleted() {
                        Utils.dismissDialog();
                        // The follow icon is shown only when the first tab is current and a
                        // document arrived, with the focus image when isAttention is 1 and the
                        // unfocus image otherwise.
                        if (mViewPager.getCurrentItem() == 0 && documentDetail != null) {
                            setTvRightNextDraw(documentDetail.getIsAttention() == 1 ? R.mipmap.homepage_focus : R.mipmap.homepage_unfocus);
                            // 加载完成后把第三个图标显示出来
                            getTvRightNext().setVisibility(View.VISIBLE);
                        }
                        // A missing document or operation list reaches initBottomBar as null,
                        // which hides the whole bar.
                        List<OperateStatusEnum> operateStatus = null;
                        if (documentDetail != null) {
                            operateStatus = documentDetail.getOperateStatus();
                        }
                        initBottomBar(operateStatus);
                        // Runs on every completed load, so each reload replaces the fragment list,
                        // fragments and adapter with new ones built from the latest
                        // documentDetail.
                        showDetail();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rx delivers either onCompleted or onError, so after a failure no tabs or
                        // bottom bar are built; the code string is parsed as an integer, and only
                        // 999666 starts FunctionUpgradeTask with the server's message.
                        if (e instanceof HttpRetrofitClient.APIException) {
                            HttpRetrofitClient.APIException ee = (HttpRetrofitClient.APIException) e;
                            String error = ee.getCode();
                            String message = ee.getErrorMessage();
                            if (Integer.valueOf(error) == 999666) {
                                FunctionUpgradeTask task = new FunctionUpgradeTask(mContext, message);
                                task.execute();
                            }
                        }
                        Utils.dismissDialog();
                    }

                    @Override
                    public void onNext(DocumentDetail detailNew) {
                        // Only the last emitted detail is kept, and onCompleted works from it.
                        documentDetail = detailNew;
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Changes the title only for documents whose relBusinessType is 1; for example checkStatus 4
     * with display name "A" and name "B" gives "A的(终止)B", while a code with no status name
     * restores the plain detail title.
     */
    public void setTopBarTitle(int checkStatus) {
        if (documentDetail != null && documentDetail.getRelBusinessType() == 1) {
            String statusName = getStatusName(checkStatus);
            String title;
            if (TextUtils.isEmpty(statusName)) {
                title = getResources().getString(R.string.approval_apply_detail);
            } else {
                title = documentDetail.getDisplayName() + "的(" + statusName + ")" + documentDetail.getName();
            }
            getTopbarTitle().setText(title);
        }
    }

    private void initBottomBar(List<OperateStatusEnum> operateStatus) {
        // A null or empty operation list hides the entire bar instead of showing an empty strip.
        if (operateStatus != null && operateStatus.size() > 0) {
            bottomBar.setVisibility(View.VISIBLE);
            // Every button and divider is hidden first so a reload that returns fewer operations
            // leaves no stale buttons visible.
            btnTurn.setVisibility(View.GONE);
            btnBackSpace.setVisibility(View.GONE);
            btnPass.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
            btnModify.setVisibility(View.GONE);
            btnHandling.setVisibility(View.GONE);
            btnHandled.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.GONE);
            lineTurn.setVisibility(View.GONE);
            lineBackSpace.setVisibility(View.GONE);
            linePass.setVisibility(View.GONE);
            lineReject.setVisibility(View.GONE);
            lineModify.setVisibility(View.GONE);
            lineHandling.setVisibility(View.GONE);
            lineHandled.setVisibility(View.GONE);
            int size = operateStatus.size();
            // The list position, not the layout position, decides which divider is hidden; for
            // [PASS, VETO] the pass divider shows and the veto divider stays hidden.
            for (int i = 0; i < size; i++) {// 隐藏最后一个操作后面的 "分割线"
                boolean isLast = false;
                if (i == size - 1) {
                    isLast = true;
                }
                OperateStatusEnum operate = operateStatus.get(i);
                // Each case also sets the button label from the enum's description, and values not
                // listed fall to default and show nothing.
                switch (operate) {
                    case TURN:
                        // 转办
                        btnTurn.setVisibility(View.VISIBLE);
                        btnTurn.setText(operate.getDescription());
                        lineTurn.setVisibility(isLast ? View.GONE : View.VISIBLE);
                        break;
                    case BACK:
                        // 退回
                        btnBackSpace.setVisibility(View.VISIBLE);
                        btnBackSpace.setText(operate.getDescription());
                        lineBackSpace.setVisibility(isLast ? View.GONE : View.VISIBLE);
                        break;
                    case PASS:
                        // 通过
                        btnPass.setVisibility(View.VISIBLE);
                        btnPass.setText(operate.getDescription());
                        linePass.setVisibility(isLast ? View.GONE : View.VISIBLE);
                        break;
                    case VETO:
                        // 否决
                        btnReject.setVisibility(View.VISIBLE);
                        btnReject.setText(operate.getDescription());
                        lineReject.setVisibility(isLast ? View.GONE : View.VISIBLE);
                        break;
                    case MODIFY:
                        // 修改
                        btnModify.setVisibility(View.VISIBLE);
                        btnModify.setText(operate.getDescription());
                        lineModify.setVisibility(isLast ? View.GONE : View.VISIBLE);
                        break;
                    case HANDLING:
                        // 办理中
                        btnHandling.setVisibility(View.VISIBLE);
                        btnHandling.setText(operate.getDescription());
                        lineHandling.setVisibility(isLast ? View.GONE : View.VISIBLE);
                        break;
                    case HANDLED:
                        // 办理完成
                        btnHandled.setVisibility(View.VISIBLE);
                        btnHandled.setText(operate.getDescription());
                        lineHandled.setVisibility(isLast ? View.GONE : View.VISIBLE);
                        break;
                    // There is no confirm divider, so this case only shows and labels the button.
                    case CONFIRM:
                        // 确定
                        btnConfirm.setVisibility(View.VISIBLE);
                        btnConfirm.setText(operate.getDescription());
                        break;
                    default:
                        break;
                }

            }
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Attached to the opinion fragment: the bottom bar is hidden while an opinion is being edited,
     * and cancelling reloads the document, which rebuilds the bar and the tabs.
     */
    class MyOnEditChangeListener implements TaskChildrenFragment.OnEditChangeListener {

        @Override
        public void beforeEdit() {
            bottomBar.setVisibility(View.GONE);
        }

        @Override
        public void afterCancelEdit() {
            loadData();
        }
    }

    @Override
    protected void findView() {
        super.findView();
        mViewPager = (ParentViewPager) findViewById(R.id.viewpager);
        mViewPager.setFaceCurrentItem(1);
        mIndicator = (SlidingTabIndicator) findViewById(R.id.indicator);
        bottomBar = findViewById(R.id.bottom_bar);
        mReason = (TextView) findViewById(R.id.tv_reason);
    }

    /**
     * On tab 0 the follow flag picks unfollow when it is 1 and follow otherwise; on tab 1 the
     * opinion fragment starts a new opinion; other tabs do nothing because the icon is hidden
     * there.
     */
    @Override
    protected void onTvRightNextClick() {
        int cItem = mViewPager.getCurrentItem();
        if (cItem == 0) {
            if (documentDetail != null) {
                if (documentDetail.getIsAttention() == 1) {
                    unAttentionDocument(documentDetail.getId());// 取消关注
                } else {
                    attentionDocument(documentDetail.getId());
                }
            }
        } else if (cItem == 1) {
            mOpinionFragment.newOpinion();
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.approval_detail_base;
    }

    /**
     * Stores the status for later title building and, only for codes 3 and 4, shows a line such as
     * "作废原因：" followed by the remark; documentDetail must already be loaded when this is called.
     */
    public void setReason(int checkStatus) {
        this.checkStatus = checkStatus;
        if (checkStatus == 3 || checkStatus == 4) {
            mReason.setVisibility(View.VISIBLE);
            mReason.setText(getStatusName(checkStatus) + "原因：" + documentDetail.getRemark());
        }
    }

    /**
     * On success the document is reloaded so the icon reflects the new follow state; on failure a
     * toast is shown and this screen is closed.
     */
    private void attentionDocument(long id) {
        if (attentionSubscription != null && !attentionSubscription.isUnsubscribed()) {
            attentionSubscription.unsubscribe();
        }
        attentionSubscription = ApprovalApiWrapper.getInstance().attentionDocument(id, null).subscribe(new Subscriber<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                Utils.showDialog(ApprovalDetailActivity.this);
            }

            @Override
            public void onCompleted() {
                Utils.dismissDialog();
                loadData();
            }

            @Override
            public void onError(Throwable e) {
                Utils.dismissDialog();
                ApprovalUtils.showExceptionToast(e);
                ApprovalDetailActivity.this.finish();
            }

            @Override
            public void onNext(Object o) {

            }
        });
        mCompositeSubscription.add(attentionSubscription);
    }

    /**
     * Same flow as attentionDocument, but a failure only shows a toast and keeps the screen open.
     */
    private void unAttentionDocument(long id) {
        if (unAttentionSubscription != null && !unAttentionSubscription.isUnsubscribed()) {
            unAttentionSubscription.unsubscribe();
        }
        unAttentionSubscription = ApprovalApiWrapper.getInstance().unAttentionDocument(id, null).subscribe(new Subscriber<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                Utils.showDialog(ApprovalDetailActivity.this);
            }

            @Override
            public void onCompleted() {
                Utils.dismissDialog();
                loadData();
            }

            @Override
            public void onError(Throwable e) {
                Utils.dismissDialog();
                ApprovalUtils.showExceptionToast(e);
            }

            @Override
            public void onNext(Object o) {

            }
        });
        mCompositeSubscription.add(unAttentionSubscription);
    }

    /**
     * Fragment order and title order must match: index 0 detail, 1 opinion, 2 state, which is what
     * the page-change callbacks and onTvRightNextClick assume.
     */
    private void showDetail() {
        fragments = new ArrayList<Fragment>();
        mDetailFragment = ApprovalDetailFragment.newInstance(documentDetail);
        mOpinionFragment = ApprovalOpinionFragment.newInstance(orderId);
        mOpinionFragment.setOnEditChangeListener(new MyOnEditChangeListener());
        mOpinionFragment.setOnFaceChange(new SimpleFaceChangeListener(this, mViewPager));
        mStateFragment = ApprovalStateFragment.newInstance(documentDetail, true);
        fragments.add(mDetailFragment);
        fragments.add(mOpinionFragment);
        fragments.add(mStateFragment);
        String[] titles = new String[] { getResources().getString(R.string.approval_apply_detail), getResources().getString(R.string.approval_opinion), getString(R.string.approval_state) };
        mAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), mViewPager, fragments, Arrays.asList(titles));
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        // The listener is set on the indicator, which is attached to the pager just above.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                String title = "";
                String statusName = getStatusName(checkStatus);
                // When the document has relBusinessType 1 and a known status, every tab shows the
                // same status title; otherwise each tab shows its own name.
                if (documentDetail != null && documentDetail.getRelBusinessType() == 1 && !TextUtils.isEmpty(statusName)) {
                    title = documentDetail.getDisplayName() + "的(" + statusName + ")" + documentDetail.getName();
                } else {
                    switch (position) {
                        case 0:
                            title = getResources().getString(R.string.approval_apply_detail);
                            break;
                        case 1:
                            title = getResources().getString(R.string.approval_opinion);
                            break;
                        case 2:
                            title = getResources().getString(R.string.approval_state);
                            break;
                        default:
                            break;
                    }
                }
                getTopbarTitle().setText(title);
                // Hides the soft keyboard on each page switch, for example when leaving the
                // opinion tab while typing.
                ViewHelper.retractKeyboard(ApprovalDetailActivity.this);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position is the left of the two pages during a drag, so pulling from tab 1
                // toward tab 0 already shows the follow icon; tab 1 shows the add icon, and tab 2
                // hides it.
                if (position == 0) {
                    if (documentDetail != null) {
                        setTvRightNextDraw(documentDetail.getIsAttention() == 1 ? R.mipmap.homepage_focus : R.mipmap.homepage_unfocus);
                        getTvRightNext().setVisibility(View.VISIBLE);
                    }
                } else if (position == 1) {
                    setTvRightNextDraw(R.mipmap.common_add);
                    getTvRightNext().setVisibility(View.VISIBLE);
                } else {
                    getTvRightNext().setVisibility(View.GONE);// 其他的隐藏
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // 操作
    private void goToOperateActivity(OperateStatusEnum operateStatus) {
        // The operation travels as the enum itself under "type", and request code 0 is what
        // onActivityResult handles.
        Intent intent = new Intent(this, ApprovalOperateActivity.class);
        intent.putExtra("type", operateStatus);
        intent.putExtra("orderId", orderId);
        startActivityForResult(intent, 0);
    }

    private void goToEditActivity(long orderId, String flowName, DocumentDetail documentDetail2) {
        Intent intent = new Intent(this, ApprovalCreateActivity.class);
        intent.putExtra("is_edit", true);
        intent.putExtra("flowName", flowName);
        intent.putExtra("document_id", orderId);
        if (documentDetail2 != null) {
            // is_veto is true only when the document state equals the VETO state value; with no
            // detail loaded, neither is_veto nor the detail is passed.
            intent.putExtra("is_veto", ApproveDocumentStateEnum.VETO.getValue() == documentDetail2.getState());
            intent.putExtra("document_detail", documentDetail2);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    public void onLoadSuccess(Order order) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Any code other than 3, 4, 6 or 2, including the default 0, returns the empty string, which
     * setTopBarTitle and onPageSelected treat as having no status.
     */
    public String getStatusName(int checkStatus) {
        String cs = "";
        if (checkStatus == 3) {// 3：作废，4:终止，6：变更，2：新建
            cs = "作废";
        } else if (checkStatus == 4) {
            cs = "终止";
        } else if (checkStatus == 6) {
            cs = "变更";
        } else if (checkStatus == 2) {
            cs = "新建";
        }
        return cs;
    }
}

/*
 * Shows a contract's payment stages in a pull-to-refresh list, headed by a line comparing the
 * contract total with what is still unpaid. The list is loaded by contract id. On success the
 * stages are sorted by stage number, the plan, actual and invoicing items of the response are
 * attached to matching stages and summed into them, and the actual payments are totaled to redraw
 * the header line. A pull, a successful add-period request or a payment remove or update broadcast
 * each reload the list from scratch. As a tab page it reports list scrolling and header movement
 * to a ScrollTabHolder, which must be set before the activity is created or no headers are added.
 */
package com.elvania.crm.fragment.contract;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.contract.EditPaymentsPeriodActivity;
import com.elvania.crm.adapter.contract.PaymentsAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.BackSectionInfo;
import com.elvania.crm.data.model.contract.Payment;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class PayMentsFragment extends CommonFragment
        implements IScrollList, View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshListView.OnHeaderScrollListener, SwipeLayoutAdapter.ItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Last response from the list request; it is assigned before the null check, so a null
     * response clears it. sortPayments reads its three item lists.
     */
    public Payment payment;

    private LinearLayout mAddLayout;
    private TextView mAdd;

    private PullToRefreshListView mListView;
    private ScrollTabHolder mHolder;
    private int fragmentPosition;
    private ArrayList<BackSectionInfo> mDatas;
    private PaymentsAdapter mAdapter;

    private RequestResult<BackSectionInfo> mAddPaymentPeriodRequest;
    private RequestResult<Payment> paymentRequest;
    /**
     * The paid amount starts from the arguments and is replaced by the sum of actual payments
     * after each successful load.
     */
    private double mTotalMoney;
    private double mPaymentMoney;
    private String mUnit;
    private TextView mMoney;
    private View mMoneyView;
    private String mContractId;


    protected void findView(View parent) {
        super.findView(parent);
        mListView = (PullToRefreshListView) parent.findViewById(R.id.listview_contract_payment);
        mAddLayout = (LinearLayout) parent.findViewById(R.id.ll_contract_payment_add);
        mAdd = (TextView) parent.findViewById(R.id.tv_contract_payment_add);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Inflated without a parent so that setListHeader can add it as a list header; it holds
        // the money summary line.
        mMoneyView = LayoutInflater.from(getContext()).inflate(R.layout.text_layout, null);
        mMoney = (TextView) mMoneyView.findViewById(R.id.tv_text);
    }

    protected void setListener(){
        super.setListener();
        mAddLayout.setOnClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setOnHeaderScrollListener(this);
        mListView.setOnRefreshListener(this);
    }

    protected int getLayoutResID() {
        return R.layout.contract_payments;
    }

    /**
     * Packs the total, the paid amount and the contract id under the keys that onActivityCreated
     * reads back.
     */
    public static PayMentsFragment newInstance(double totalMoney, double paymentMoney, String id) {
        Bundle args = new Bundle();
        args.putDouble("total", totalMoney);
        args.putDouble("payments", paymentMoney);
        args.putString("id", id);
        PayMentsFragment fragment = new PayMentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        mTotalMoney = args.getDouble("total");
        mPaymentMoney = args.getDouble("payments");
        mUnit = args.getString("unit");
        mContractId = args.getString("id");
        // Order matters: initData creates mDatas and the adapter and draws the money text,
        // setListHeader then adds that text as a header, and loadData clears mDatas, so mDatas
        // must already exist.
        initData();
        setListHeader();
        loadData(true);
    }

    private void initData() {
        // The unit always comes from UserInfoUtil here, overriding any value read from the
        // arguments.
        mUnit = UserInfoUtil.unit;
        setPaymentMoneyText();
        mDatas = new ArrayList<BackSectionInfo>();
        mAdapter = new PaymentsAdapter(getContext(), mDatas, this);
        mListView.setAdapter(mAdapter);
    }

    private void setPaymentMoneyText() {
        String totalMoney = OppoUtil.numberFormat(new BigDecimal(mTotalMoney), "###,###.##");
        SpannableString spannableString;
        // When nothing remains (paid equal to or above the total), the text after the slash is a
        // completion label, colored to the end of the string. Otherwise the remaining amount is
        // shown. For a total of 1000 and 400 paid, 600 is formatted, and the span runs from just
        // after the label before it to the string length minus the unit length. That colors the
        // digits and the space after them, but not the unit.
        if (mTotalMoney - mPaymentMoney <= 0) {
            spannableString = new SpannableString("\u5171 " + totalMoney + " " + mUnit + " / \u5df2\u5b8c\u6210\u56de\u6b3e");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#47ce44")), ("\u5171 " + totalMoney + " " + mUnit + " / ").length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String paymentMoney = OppoUtil.numberFormat(new BigDecimal(mTotalMoney - mPaymentMoney), "###,###.##");
            spannableString = new SpannableString("\u5171 " + totalMoney + " " + mUnit + " / \u672a\u56de\u6b3e " + paymentMoney + " " + mUnit);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5353")), ("\u5171 " + totalMoney + " " + mUnit + " / \u672a\u56de\u6b3e ").length(), spannableString.length() - mUnit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mMoney.setText(spannableString);
    }

    @Override
    public void adjustScroll(int scrollPosition) {
        // Only a reset to the top is handled. The selection is posted with a 10 ms delay, so it
        // runs from the message queue rather than inside this call.
        if (scrollPosition == 0) {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.getRefreshableView().setSelection(0);
                }
            }, 10);
        }
    }

    @Override
    public void setFragmentPosition(int position) {
        fragmentPosition = position;
    }

    @Override
    public int getFragmentPosition() {
        return fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder mScrollTabHolder) {
        mHolder = mScrollTabHolder;
    }

    @Override
    public void setListHeader() {
        // Without a holder no header is added, so the money summary line is not shown at all.
        if (mHolder == null) {
            return;
        }
        // A blank header 200 dp tall is added first, then the money line, so the rows start below
        // both.
        View placeHolderView = new LinearLayout(getActivity());
        AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, DisplayUtil.dip2px(200));
        placeHolderView.setLayoutParams(layout);
        mListView.getRefreshableView().addHeaderView(placeHolderView);
        mListView.getRefreshableView().addHeaderView(mMoneyView);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mListView.getRefreshableView().getFirstVisiblePosition();
    }

    @Override
    protected List<String> getActions() {
        // Both actions are handled the same way in onBroadcastReceive.
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.contract.payment.remove");
        actions.add("com.action.contract.payment.update");
        return actions;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle data) {
        // The list reloads only when the broadcast carries a non-null PaymentItem under "data".
        // The item itself is not used; the whole list is fetched again.
        if (data == null) {
            return;
        }
        PaymentItem newPayment = data.getParcelable("data");
        if (newPayment == null) {
            return;
        }
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_contract_payment_add) {
            addPaymentPeriod();
        }
    }

    private void addPaymentPeriod() {
        // Requires the Contract payment privilege for the current employeeId; otherwise a toast is
        // shown and no request is made.
        if(!DataUtils.isPrivileged("Contract", "payment", employeeId)) {
            showToast(getString(R.string.contract_no_payment_permission));
            return;
        }

        // Any earlier add request still pending is cancelled first, so only one is outstanding.
        if (mAddPaymentPeriodRequest != null) {
            mAddPaymentPeriodRequest.cancle();
            mAddPaymentPeriodRequest = null;
        }
        showDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("contractId", mContractId);
        mAddPaymentPeriodRequest = HttpRequestProxy.getInstance().request(BackSectionInfo.class, R.string.action_contract_save_payment_stage, params,
                new SubRequestCallback<BackSectionInfo>() {
                    @Override
                    public void success(BackSectionInfo responseData) {
                        dismissDialog();
                        loadData(true);
                    }

                    @Override
                    public void responseError(int statusCode, String responseString) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mHolder != null) {
            mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onHeaderScroll(boolean isMove, boolean isFloat, int distanceY) {
        // Header movement is forwarded only while the header is floating.
        if (mHolder != null && isFloat
                ) {
            mHolder.onHeaderScroll(isMove, distanceY, getFragmentPosition());
        }
    }

    @Override
    public void onItemClick(View v, Object data, int position) {
        // Opens the editor with the stage found at the given position in mDatas.
        Intent intent = new Intent(getContext(), EditPaymentsPeriodActivity.class);
        intent.putExtra("payments", mDatas.get(position));
        startActivity(intent);

    }

    @Override
    public void onItemLongClick(View v, Object data, int position) {
    }

    private void loadData(final boolean isRefesh) {
        // A refresh empties the list and redraws it at once, so it stays blank until the response
        // arrives. Every call in this file passes true.
        if (isRefesh) {
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Cancels a list request that is still in flight before issuing a new one.
        if (paymentRequest != null) {
            paymentRequest.cancle();
            paymentRequest = null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", mContractId);
        // The TypeToken keeps the generic Result<Payment> type so the response can be parsed into
        // it.
        Type type = new TypeToken<Result<Payment>>() {
        }.getType();
        paymentRequest = HttpRequestProxy.getInstance().request(type, R.string.action_contract_paymentlist, params, new SubRequestCallback<Payment>() {
            @Override
            public void success(Payment data) {
                mListView.onRefreshComplete(true);
                payment = data;
                if (data != null) {
                    List<BackSectionInfo> stages = data.getStages();
                    // Sorts stages in ascending order by subtracting their stage numbers; 3, 1, 2
                    // becomes 1, 2, 3.
                    Collections.sort(stages, new Comparator<BackSectionInfo>() {
                        public int compare(BackSectionInfo entity1, BackSectionInfo entity2) {
                            return (entity1.getStages() - entity2.getStages());
                        }
                    });
                    mDatas.addAll(stages);
                    mAdapter.notifyDataSetChanged();
                    // sortPayments must come after addAll, because it matches items against the
                    // stages now in mDatas. It also reads the payment field set above.
                    sortPayments();
                    // The header's paid amount is recomputed from the actual payments only.
                    getPayments(data.getPayments());
                }
            }

            @Override
            public void responseError(int statusCode, String responseString) {
                // Both failure paths end the refresh as unsuccessful and show the list's error
                // state.
                mListView.onRefreshComplete(false);
                if (mListView != null) {
                    mListView.showError(null);
                }
            }

            @Override
            public void serverFailure(RetrofitError error) {
                mListView.onRefreshComplete(false);
                if (mListView != null) {
                    mListView.showError(null);
                }
            }
        }, true);

    }

    private void getPayments(List<PaymentItem> payments) {
        // Resets the total, then sums the item amounts. A null or empty list gives 0, so the whole
        // total shows as unpaid.
        mPaymentMoney = 0;
        for (int i = 0; payments != null && i < payments.size(); i++) {
            mPaymentMoney += payments.get(i).getAmount();
        }
        setPaymentMoneyText();
    }

    private void sortPayments() {
        // Each of the three lists is tagged with its own type as it is attached, so plan, actual
        // and invoicing items can be told apart within a stage.
        sortPayment(payment.getPaymentPlan(), PaymentItem.PLAN);
        sortPayment(payment.getPayments(), PaymentItem.ACTUAL);
        sortPayment(payment.getPaymentInvoice(), PaymentItem.INVOICING);
    }

    private void sortPayment(List<PaymentItem> paymentsList, int type) {
        // A null or empty list leaves the stages untouched.
        if (paymentsList == null || paymentsList.size() == 0) {
            return;
        }
        for (int i = 0; i < paymentsList.size(); i++) {
            PaymentItem paymentItem = paymentsList.get(i);
            // Each item goes to the first stage with the same stage number and adds its amount to
            // that stage's total for its type. An item with no matching stage is neither attached
            // nor tagged. For example, plan items of 100 and 50 on stage 2 add 150 to stage 2's
            // plan money. The else branch takes INVOICING and any other type.
            for (int j = 0; j < mDatas.size(); j++) {
                BackSectionInfo backSectionInfo = mDatas.get(j);
                if (backSectionInfo.getStages() == paymentItem.getStages()) {
                    paymentItem.setPaymentType(type);
                    // A stage's item list is created on its first match.
                    if (backSectionInfo.getPaymentList() == null) {
                        backSectionInfo.setPaymentList(new ArrayList<PaymentItem>());
                    }
                    backSectionInfo.getPaymentList().add(paymentItem);
                    if (type == PaymentItem.PLAN) {
                        backSectionInfo.setPlanMoney(backSectionInfo.getPlanMoney() + paymentItem.getAmount());
                    } else if (type == PaymentItem.ACTUAL) {
                        backSectionInfo.setActualMoney(backSectionInfo.getActualMoney() + paymentItem.getAmount());
                    } else {
                        backSectionInfo.setInvoicingMoney(backSectionInfo.getInvoicingMoney() + paymentItem.getAmount());
                    }
                    // Stopping at the first match means an item is counted once, even if two
                    // stages share a number.
                    break;
                }
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

}

/*
 * Backs a swipeable list of sign-up entries. Each row shows the entry's name and status, and a
 * swipe reveals action buttons for sign-up, sign-in and pay. Which buttons are visible depends on
 * the entry's state code and on whether the activity needs an application. A button tap marks the
 * row's item checked, wraps it in a one-item list and hands it to a MarketSignListPresenter with
 * the activity id and an action constant. Sign-up and sign-in ask for confirmation first; pay goes
 * straight to the presenter.
 */
package com.elvania.crm.mvp.market.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.mvp.common.CommPopWindow;
import com.elvania.crm.mvp.market.bean.MarketActListInfo.DataBean.MarketActInfo;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.presenter.MarketSignListPresenter;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.mvp.market.view.activity.MarketActSignUpActivity;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketSignListAdapter extends SwipeLayoutAdapter<MarketActInfo> {

	/**
	 * Chooses which of the two visibility rule sets setActionView applies.
	 */
	private final boolean mIsNeedAply;
	private final boolean mIsBatchOperation;
	/**
	 * Passed to the presenter only with the pay action; the other actions pass an empty string.
	 */
	private String mChargeMode;
	private HashMap<Integer, Boolean> checkBoxItems = new HashMap<>();
	private List<Integer> checkItems = new ArrayList<>();

	private PullToRefreshListView mListView;
	private CommPopWindow mPopupWindow; // 自定义的弹出框类
	private String currentSortType = "createdDate";

	private int temp = -1;

	private Window mWindow;
	private String currentTextViewState;
	private FragmentActivity mActitiy;
	private MarketSignListPresenter marketSignListPresenter;

	// 终止
	String[] titlesForPause = new String[] { "终止" };

	/**
	 * Action codes handled by handleShowDialogAndDelete.
	 */
	public final static int MARKET_LIST_DELETE = 0;
	public final static int MARKET_LIST_SUBMIT = 1;
	private long currentSummitApprovalMarketId;
	private String mActivityId;
	private int mClickItem;
	private String mAmount;
	public final static String CONTINUE = "CONTINUE";

	/**
	 * The superclass gets the content layout, the action layout and the window width; items is
	 * replaced only when the argument is non-null.
	 */
	public MarketSignListAdapter(Activity activity, List<MarketActInfo> items,
			PullToRefreshListView mListView, String currentSortType, Window mWindow,boolean isNeedAply,boolean isBatchOperation,String chargeMode,String mActId) {
		super(activity, R.layout.market_active_sign_list_item,
				R.layout.market_sign_up_list_item_action, DisplayUtil.getWindowWidth());
		// mActitiy owns the confirm dialogs and stays null when the context is not an Activity.
		if(mContext instanceof Activity){
			mActitiy = (FragmentActivity) mContext;
		}
		this.mActivityId = mActId;
		if(items != null){
			this.items = items;
		}
		this.mListView = mListView;
		this.currentSortType = currentSortType;
		this.mWindow = mWindow;
		this.mIsNeedAply = isNeedAply;
		this.mIsBatchOperation = isBatchOperation;
		this.mChargeMode = chargeMode;
		// The presenter receives the activity as its view only for MarketActSignUpActivity; any
		// other host gets a presenter with a null view.
		if (activity instanceof MarketActSignUpActivity){
			marketSignListPresenter = new MarketSignListPresenter((MarketActiveListView) activity);
		} else {
			marketSignListPresenter = new MarketSignListPresenter(null);
		}

	}

	@Override
	public void setActionView(View view, final int position, HorizontalScrollView hScrollView) {
		final View sumbitForApproval = view.findViewById(R.id.action_0);
		final View mSignIn = view.findViewById(R.id.action_1);
		final TextView mPay = (TextView) view.findViewById(R.id.action_2);

		//处理报名相关按钮的显示
		if (mIsNeedAply){
			handleButtonShowOrHiddenNeedApply(sumbitForApproval,mPay,mSignIn,items.get(position));
		} else{
			handleButtonShowOrHidden(sumbitForApproval,mPay,mSignIn,items.get(position));
		}
		// One list per bind, shared by the three buttons. Each action marks this row's item
		// checked and makes it the list's only entry before handing the list to the presenter.
		final List<MarketActInfo> list = new ArrayList<MarketActInfo>();
		sumbitForApproval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new dialog is built on every tap and closed before the presenter call.
				final ConfirmDialog mConfirmDialog = new ConfirmDialog(mActitiy);
				mConfirmDialog.setMessageText("您确定对已选择报名信息执行报名操作吗？");
				mConfirmDialog.setShowConfirm(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mConfirmDialog.dismiss();
						MarketActInfo marketActInfo = items.get(position);
						marketActInfo.setChecked(true);
						list.clear();
						list.add(marketActInfo);
					// Sends both the one-item list and the row's item, with an empty charge mode
					// and the SIGN_UP action.
					marketSignListPresenter.dealJumpAction(mContext, list,mActivityId, items.get(position), "", MarketSignListPresenter.SIGN_UP);
					}
				});
				mConfirmDialog.show();
			}
		});
		mSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                final ConfirmDialog mConfirmDialog = new ConfirmDialog(mActitiy);
                mConfirmDialog.setMessageText("您确定对已选择报名信息执行签到操作吗？");
                mConfirmDialog.setShowConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mConfirmDialog.dismiss();
                        MarketActInfo  marketActInfo = items.get(position);
                        marketActInfo.setChecked(true);
                        list.clear();
                        list.add(marketActInfo);
                        marketSignListPresenter.dealJumpAction(mContext,list , mActivityId, items.get(position), "", MarketSignListPresenter.SIGN_IN);
                    }
                });
                mConfirmDialog.show();
			}
		});
		mPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pay has no confirmation step and is the only action that passes mChargeMode.
				MarketActInfo marketActInfo = items.get(position);
				marketActInfo.setChecked(true);
				list.clear();
				list.add(marketActInfo);
				marketSignListPresenter.dealJumpAction(mContext,list ,mActivityId, items.get(position), mChargeMode, MarketSignListPresenter.SIGN_PAY);
			}
		});
	}

	/**
	 * Set only when a submit confirmation in handleShowDialogAndDelete is accepted; otherwise it
	 * holds the default 0.
	 */
	public long getCurrentSummitApprovalMarketId() {
		return currentSummitApprovalMarketId;
	}

	/**
	 * Starts with all three buttons visible and hides some by state. For example, SIGN_UP_NOT_PAY
	 * hides sign-up and sign-in and leaves a "付费" pay button, while PAY_NOT_SIGN_IN keeps sign-in
	 * and relabels pay "修改付费". A state matching none of the four checks keeps all three visible.
	 */
	private void handleButtonShowOrHiddenNeedApply(View sumbitForApproval, TextView mPay,View mSignIn,MarketActInfo  marketActInfo){
		if (mIsNeedAply){
			sumbitForApproval.setVisibility(View.VISIBLE);
			mPay.setVisibility(View.VISIBLE);
			mSignIn.setVisibility(View.VISIBLE);
			String stateCode = marketActInfo.getStateCode();
			if (MarketActStateEnum.NOT_SIGN_UP.getValue().equals(stateCode)) {//未报名
				mSignIn.setVisibility(View.GONE);
				mPay.setText("付费");
			} else if (MarketActStateEnum.SIGN_UP_NOT_PAY.getValue().equals(stateCode)) {//已报名未付费
				sumbitForApproval.setVisibility(View.GONE);
				mSignIn.setVisibility(View.GONE);
                mPay.setText("付费");
			} else if (MarketActStateEnum.PAY_NOT_SIGN_IN.getValue().equals(stateCode)) {//已付费未签到
				sumbitForApproval.setVisibility(View.GONE);
                mPay.setText("修改付费");
			} else if (MarketActStateEnum.SIGN_IN.getValue().equals(stateCode)) {//已签到
				sumbitForApproval.setVisibility(View.GONE);
				mSignIn.setVisibility(View.GONE);
                mPay.setText("修改付费");
			}
		}
	}

	private boolean getCurrentViewVisibleState(View view) {
		return view.getVisibility() ==  View.VISIBLE ? true  :false ;
	}

	/**
	 * In this rule set pay is always hidden. NOT_SIGN_UP and APPROVAL_NOT_PASS keep sign-up and
	 * sign-in, SIGN_UP_NOT_PAY keeps only sign-in, and APPROVAL_SUMMITING and SIGN_IN hide
	 * everything.
	 */
	private void handleButtonShowOrHidden(View sumbitForApproval, View mPay,View mSignIn,MarketActInfo  marketActInfo){
        sumbitForApproval.setVisibility(View.VISIBLE);
		mPay.setVisibility(View.GONE);
		mSignIn.setVisibility(View.VISIBLE);
		String stateCode = marketActInfo.getStateCode();
		if (MarketActStateEnum.NOT_SIGN_UP.getValue().equals(stateCode)) {//未报名
			mPay.setVisibility(View.GONE);
		} else if (MarketActStateEnum.APPROVAL_SUMMITING.getValue().equals(stateCode)) {//审批中
			sumbitForApproval.setVisibility(View.GONE);
			mPay.setVisibility(View.GONE);
			mSignIn.setVisibility(View.GONE);
		} else if (MarketActStateEnum.APPROVAL_NOT_PASS.getValue().equals(stateCode)) {//审批不通过
			mPay.setVisibility(View.GONE);
		} else if (MarketActStateEnum.SIGN_IN.getValue().equals(stateCode)) {//已签到
			sumbitForApproval.setVisibility(View.GONE);
			mPay.setVisibility(View.GONE);
			mSignIn.setVisibility(View.GONE);
		} else if (MarketActStateEnum.SIGN_UP_NOT_PAY.getValue().equals(stateCode)) {//已报名未付费
			sumbitForApproval.setVisibility(View.GONE);
			mPay.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens a confirm dialog for MARKET_LIST_DELETE or MARKET_LIST_SUBMIT. Confirming a submit
	 * stores the row's id for getCurrentSummitApprovalMarketId. Any other action code shows a
	 * dialog with no message or confirm handler.
	 */
	private void handleShowDialogAndDelete(final int action, final int position) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(mActitiy);
		if (action == MARKET_LIST_DELETE) {//删除
			confirmDialog.setMessageText("确认要删除该活动吗？");
			confirmDialog.setShowConfirm(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmDialog.dismiss();
				}
			});
		} else if (action == MARKET_LIST_SUBMIT) { //提交审批操作
			confirmDialog.setMessageText("确认把该市场活动提交审批？");
			confirmDialog.setShowConfirm(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmDialog.dismiss();
					long mId = items.get(position).getId();
					currentSummitApprovalMarketId = mId;//提交审批
				}
			});
		}
		confirmDialog.show();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public MarketActInfo getItem(int i) {
		return items == null ? null : items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports the same id, 0.
		return 0;
	}

	/**
	 * Appends into the same list object held since construction, then redraws.
	 */
	public void addData(List<MarketActInfo> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void clearData() {
		if (items != null) {
			items.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public void setContentView(View view, final int position, HorizontalScrollView hScrollView) {
		// The superclass binds first, and then the name and status views are filled from the row's
		// item.
		super.setContentView(view, position, hScrollView);

		TextView itemTv = (TextView) view.findViewById(R.id.market_act_list_item_name);
		ImageView mArrowIv = (ImageView) view.findViewById(R.id.market_act_list_item_arrow);
		TextView mActSelectStatus = (TextView) view.findViewById(R.id.market_act_list_item_status);

		MarketActInfo info = items.get(position);
		handleDataInfo(itemTv, mArrowIv, mActSelectStatus, info);
	}

	/**
	 * A tap in the popup is handled only when the user holds the MarketActivity update privilege
	 * and the item's delete permissions are null or lack "update"; otherwise a toast reports that
	 * there is no edit permission. The popup is shown anchored to the list view.
	 */
	private void showPopwindow(TextView view, final MarketActInfo marketActInfo, String[] titles) {
		mPopupWindow = new CommPopWindow(mContext, titles, new CommPopWindow.onCommPopItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, final String mTitle) {
				if (DataUtils.isPrivileged("MarketActivity", "update", DataUtils.getUserId())
						&& (marketActInfo.getDeletePermissions() == null || !marketActInfo.getDeletePermissions().contains("update"))) {
					"终止".equals(mTitle);
				} else {
					Utils.showToast("没有编辑权限");
				}
			}
		},mWindow);
		mPopupWindow.showDialog(mListView);
	}

	/**
	 * The confirm text wraps mTitle; confirming with "终止" records it in currentTextViewState.
	 */
	private void handleDialogTips(TextView view ,final MarketActInfo marketActInfo,String caseTips,final String mTitle) {
		final ConfirmDialog mConfirmDialog = new ConfirmDialog(mActitiy);
		mConfirmDialog.setMessageText("您确认"+mTitle+"此条活动吗?");
		mConfirmDialog.setShowConfirm(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mConfirmDialog.dismiss();
				if("终止".equals(mTitle)){
					currentTextViewState = "终止";
				}
			}
		});
		mConfirmDialog.show();
	}

	/**
	 * Unlike the edit list there is no check box here. The status text shows statusVal, or an
	 * empty string when statusVal is null or empty, and its color and clickability are reset on
	 * each bind.
	 */
	private void handleDataInfo(TextView itemTv, ImageView mArrowIv, TextView mActSelectStatus, MarketActInfo info) {
		mActSelectStatus.setTextColor(mContext.getResources().getColor(R.color.call_dialing_system_pressed));
		mActSelectStatus.setClickable(false);
		mArrowIv.setVisibility(View.GONE);

		if (info != null) {
			if (info.getOriginName() != null) {
				itemTv.setText(info.getOriginName());
			} else {
				itemTv.setText("");
			}
			if("createdDate".equals(currentSortType)){
				info.getCreatedDate();
			}
			if (!TextUtils.isEmpty(info.getStatusVal())) {
				info.getStateCode();
				mActSelectStatus.setText(info.getStatusVal());
			} else {
				mActSelectStatus.setText("");
			}
		}
	}

	/**
	 * Null until showPopwindow has run at least once.
	 */
	public CommPopWindow getPopupWindow(){
		return mPopupWindow;
	}

}

/*
 * Shows the related records of a market activity (tasks, schedule, documents, leads, customers,
 * opportunities, contracts, statistics, participants and sign-ups) and opens the matching screen
 * when a row is tapped. onCreateView binds the rows, reads the sign-up and charge settings from
 * the fragment arguments, then wires the click listeners. Because of that order, the arguments
 * decide whether the sign-up row starts visible. Most ids passed on come from the host activity at
 * click time, while the sign-up screen uses the id, amount and charge mode held from the
 * arguments.
 */
package com.elvania.crm.mvp.market.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.Count.CountListActivity;
import com.elvania.crm.activity.calendar.CalendarActivity;
import com.elvania.crm.activity.contract.ContractListActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.activity.customer.PaticipantActivity;
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.activity.opportunity.OppoListActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.mvp.market.view.activity.MarketActSignUpActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActiveDetailActivity;
import com.elvania.crm.mvp.market.view.activity.NewTrailActivity;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;

import org.jetbrains.annotations.Nullable;

public class MarketDetailRelativeFragment extends MarketDetailBaseFragment implements
		View.OnClickListener {

	public static final String TAG = "MarketDetailRelativeFragment.tag";
	@BindView(R.id.market_act_detail_relative_task_layout)
	RelativeLayout mTaskLayout;
	@BindView(R.id.market_act_detail_relative_day_layout)
	RelativeLayout mDayLayout;
	@BindView(R.id.market_act_detail_relative_document_layout)
	RelativeLayout mDocumentLayout;
	@BindView(R.id.market_act_detail_trail_layout)
	RelativeLayout mTrailLayout;
	@BindView(R.id.market_act_detail_customer_layout)
	RelativeLayout mCustomerLayout;
	@BindView(R.id.market_act_detail_oppo_layout)
	RelativeLayout mOppoLayout;
	@BindView(R.id.market_act_detail_contract_layout)
	RelativeLayout mContractLayout;
	@BindView(R.id.market_act_detail_statistic_layout)
	RelativeLayout mStatisticLayout;
	@BindView(R.id.market_act_detail_member_layout)
	RelativeLayout mMemberLayout;
	@BindView(R.id.market_act_detail_sign_layout)
	RelativeLayout mSignLayout;
	
	/**
	 * Decides whether the sign-up row is shown and clickable; set from the "needApply" argument or
	 * by setNeedApply.
	 */
	private boolean mNeedApply = false;
	
	/**
	 * Passed to the sign-up screen as intent_param_need_pay.
	 */
	private boolean mNeedCharge = false;
	
	/**
	 * Read only from the arguments and used only by the sign-up row.
	 */
	private String mMarketId;
	
	private String mAmount;
	
	private String mChargeMode;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = LayoutInflater.from(inflater.getContext()).inflate(
				R.layout.market_act_detail_relative_layout, null);
		ButterKnife.bind(this, v);
		// Must run before initView so the argument values decide the sign-up row's visibility.
		handleIntent();
		initView();
		return v;
	}

	@Override
	public void onFlingOver(int y, long duration) {
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return false;
	}
	
	private void handleIntent() {
		Bundle bundle = getArguments();
		// newInstance sets no arguments, so unless the caller supplies a Bundle, both flags stay
		// false and the three strings stay null.
		if (bundle != null) {
			this.mNeedApply = bundle.getBoolean("needApply");
			this.mNeedCharge = bundle.getBoolean("needCharge");
			this.mMarketId = bundle.getString("intent_param_activity_id");
			this.mAmount = bundle.getString("intent_param_charge_amount");
			this.mChargeMode = bundle.getString("intent_param_charge_mode");
		}
    }

	private void initView() {
		mTaskLayout.setOnClickListener(this);
		mDayLayout.setOnClickListener(this);
		mDocumentLayout.setOnClickListener(this);
		mTrailLayout.setOnClickListener(this);
		mCustomerLayout.setOnClickListener(this);
		mOppoLayout.setOnClickListener(this);
		mContractLayout.setOnClickListener(this);
		mStatisticLayout.setOnClickListener(this);
		mMemberLayout.setOnClickListener(this);
		// When sign-up is not needed, the row keeps the visibility set in the layout and gets no
		// click listener.
		if (mNeedApply) {
			mSignLayout.setVisibility(View.VISIBLE);
			mSignLayout.setOnClickListener(this);
		}
	}
	/**
	 * The views must already be bound, since this touches mSignLayout. Hiding the row leaves its
	 * listener attached, but a GONE view cannot be tapped.
	 */
	public void setNeedApply(boolean needApply, boolean needCharge) {
		this.mNeedApply = needApply;
		this.mNeedCharge = needCharge;
		if (mNeedApply) {
			mSignLayout.setVisibility(View.VISIBLE);
			mSignLayout.setOnClickListener(this);
		} else {
			mSignLayout.setVisibility(View.GONE);
		}
	}
	public static MarketDetailRelativeFragment newInstance() {
		return new MarketDetailRelativeFragment();
	}

	@Override
	public void onClick(View v) {
		// The sign-up, lead, contract, customer and opportunity rows share one rule: the user
		// needs the named MarketActivity privilege, and the host's getDeletePermissions list must
		// not contain that name, with a null list counting as empty. The other five rows open
		// their screen without a check.
		switch (v.getId()) {
		case R.id.market_act_detail_relative_task_layout: {
			Intent intent = new Intent(getActivity(),
					RelatedInfoActivity.class);
			// The task and document rows both open RelatedInfoActivity; the "type" extra tells
			// them apart, 11 here and 13 for documents.
			intent.putExtra("module", Common.Module.MARKET_ACT.getName());// 传入模块CODE
			// Appending an empty string sends the id as a String extra, whatever its type.
			intent.putExtra("itemId", mActivity.getMarketActId() + ""); // 传入ID
			intent.putExtra("itemName", mActivity.getCurrentActInfo().getName()); // 传入
																				  // 活动名称
			intent.putExtra("name", "活动任务");
			intent.putExtra("type", 11);
			intent.putExtra("marketId", mActivity.getMarketActId() + ""); // 传入活动ID
			startActivity(intent);
		}
			break;
		case R.id.market_act_detail_sign_layout: {
			// 根据权限进行控制
			if (DataUtils.isPrivileged("MarketActivity", "entryList", DataUtils.getUserId()) && (mActivity.getDeletePermissions()==null || !mActivity.getDeletePermissions().contains("entryList"))) {
	            // Uses the values read from the arguments, not from the host activity, so they are
	            // null if no arguments were supplied.
	            startActivity(new Intent(getActivity(), MarketActSignUpActivity.class)
            	.putExtra("intent_param_activity_id", this.mMarketId)
            	.putExtra("intent_param_charge_amount", this.mAmount)
            	.putExtra("intent_param_charge_mode", this.mChargeMode)
            	.putExtra("intent_param_need_pay", this.mNeedCharge)
	            );
	        } else {
	        	   Utils.showToast("没有查看权限");
	        }
			break;
		}
			// 市场活动日程
			case R.id.market_act_detail_relative_day_layout:
				// Passes no extras.
				startActivity(new Intent(mActivity, CalendarActivity.class));
				break;

			// 相关线索
			case R.id.market_act_detail_trail_layout:
			if (DataUtils.isPrivileged("MarketActivity", "queryLeads",
					DataUtils.getUserId())
					&& (mActivity.getDeletePermissions() == null || !mActivity
							.getDeletePermissions().contains("queryLeads"))) {
				// Started from the host activity, so the REQ_TO_NEW_TRAIL result reaches the
				// host's onActivityResult rather than this fragment.
				getActivity()
						.startActivityForResult(
								new Intent(getActivity(),
										NewTrailActivity.class)
										.putExtra("marketActId",
												mActivity.getMarketActId() + "")
										.putExtra("outTime",
												mActivity.isOutTime())
										.putExtra("isTermination",
												mActivity.isTermanition()).putExtra("actState", mActivity.getState())
										.putExtra("marketDetailData",
												mActivity.getCurrentActInfo()),
								MarketActiveDetailActivity.REQ_TO_NEW_TRAIL);
			} else {
				Utils.showToast("没有查看权限");
			}
			break;

			// 参与者
			case R.id.market_act_detail_member_layout:
				// No privilege check; the host's two role flags are passed on instead, and request
				// code 2 returns to the host activity. The "module" extra is the enum value
				// itself, where the task and document rows send its name.
				getActivity().startActivityForResult(
				new Intent(getActivity(), PaticipantActivity.class)
				.putExtra("id", mActivity.getMarketActId() + "")
				.putExtra("module", Common.Module.MARKET_ACT)
				.putExtra("isOwnerOrOwnerLeader", mActivity
								.isOwnerOrOwnerLeader())
								.putExtra(
										"isMiddleOrMiddleLeader",
										mActivity
												.isMiddleOrMiddleLeader()), 2);
				break;

			// 市场活动相关文档
			case R.id.market_act_detail_relative_document_layout:
				startActivity(new Intent(mActivity,
						RelatedInfoActivity.class)
						.putExtra("itemId", mActivity.getMarketActId() + "")
						.putExtra("module",
								Common.Module.MARKET_ACT.getName())
						.putExtra("name", "活动文档").putExtra("type", 13));
			break;

		case R.id.market_act_detail_statistic_layout:
			 // Uses getMarketId rather than getMarketActId, and forwards mNeedApply under the
			 // extra name "mNeedApply".
			 startActivity(new Intent(getActivity(),
					 CountListActivity.class).putExtra("isFromMarket", true)
					 .putExtra("activityId", mActivity.getMarketId())
					 .putExtra("mNeedApply", mNeedApply));
			break;
		case R.id.market_act_detail_contract_layout:// 关联合同
			 if (DataUtils.isPrivileged("MarketActivity", "queryContact",
						DataUtils.getUserId()) && (mActivity.getDeletePermissions()==null || !mActivity.getDeletePermissions().contains("queryContact"))) {
			 Intent intent = new Intent(getActivity(),
			 ContractListActivity.class);
			 intent.putExtra("is_from_market", true);
			 // Sent as a Long, while most other rows send the id as a String.
			 intent.putExtra("marketId",
			 Long.valueOf(mActivity.getMarketActId()));
			 startActivity(intent);
			 } else {
		        	   Utils.showToast("没有查看权限");
		        }
			break;
		case R.id.market_act_detail_customer_layout:// 关联客户
			 if (DataUtils.isPrivileged("MarketActivity",
					"queryCustomer", DataUtils.getUserId()) && (mActivity.getDeletePermissions()==null || !mActivity.getDeletePermissions().contains("queryCustomer"))) {
			 // Besides the id, this row forwards the current activity info, its out-of-time and
			 // termination flags and its state.
			 Intent intent1 = new Intent(getActivity(),
			 CustomerListActivity.class);
			 intent1.putExtra("is_from_market", true);
			 intent1.putExtra("marketId",
			 Long.valueOf(mActivity.getMarketActId()));
			 intent1.putExtra("marketData", mActivity.getCurrentActInfo());
			 intent1.putExtra("outTime", mActivity.isOutTime());
			 intent1.putExtra("mType", 0);
			 intent1.putExtra("actState", mActivity.getState());
				intent1.putExtra("isTermination", mActivity.isTermanition());
			 startActivity(intent1);
			 } else {
		        	   Utils.showToast("没有查看权限");
		        }
			break;
		case R.id.market_act_detail_oppo_layout:// 关联商机
			 if (DataUtils.isPrivileged("MarketActivity",
					"queryOpportunity", DataUtils.getUserId())&& (mActivity.getDeletePermissions()==null || !mActivity.getDeletePermissions().contains("queryOpportunity"))) {
			 // Same pattern as the customer row, but only the id, "mType" 0 and the market flag
			 // are sent.
			 Intent intent3 = new Intent(getActivity(),
			 OppoListActivity.class);
			 intent3.putExtra("is_from_market", true);
			 intent3.putExtra("mType", 0);
			 intent3.putExtra("marketId",
			 Long.valueOf(mActivity.getMarketActId()));
			 startActivity(intent3);
			 } else {
		        	   Utils.showToast("没有查看权限");
		        }
			 break;
		}
	}

}

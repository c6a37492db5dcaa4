/*
 * Shows the home page of one contract and runs its status and approval actions. onCreate takes the
 * contract id from the intent, then starts three requests: the contract detail, the approval
 * document for that contract, and the flag saying whether approval is on ("N" means off). The
 * detail response fills the shared entity map, the status options and the header views, and the
 * base class builds the four tabs from that data. Menu actions set checkstatus first and then
 * either submit a status change directly or open ContractApprovalActivity. Its result comes back
 * through onActivityResult and is submitted as an approval document. Each successful submit
 * refreshes the header and the menu and broadcasts the new status to other screens.
 */
package com.elvania.crm.activity.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.BaseHomePageActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.approval.ApprovalProcessActivity;
import com.elvania.crm.activity.document.DocumentUploadActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.adapter.customer.RightMenuListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.contract.ContractFormInfo;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.fragment.DynamicFragment;
import com.elvania.crm.fragment.contract.PayMentsFragment;
import com.elvania.crm.fragment.customer.RelatedInfoFragment;
import com.elvania.crm.fragment.opportunity.OppoDetailFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.ContractApiWrapper;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.OperationListener;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.SlidingTabIndicator;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.Subscription;

/**
 * Hosts four tab fragments and a right-side drawer menu; it also keeps the employee selection
 * returned by the transfer picker, which the SearchDataSetAccessible methods give access to.
 */
public class ContractHomePageActivity extends BaseHomePageActivity  implements View.OnClickListener ,SearchDataSetAccessible<Employee> { 
	/**
	 *Tab页中添加的页面
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Switches between content, error and loading; an error view click shows loading and calls
	 * loadData again.
	 */
	private BaseEmptyView emptyView;

	/**
	 * Approval document id, taken from the intent extra, from a detail response with a positive
	 * id, or from a resubmitted approval document; the approval label opens the process screen
	 * only while it is positive.
	 */
	private long aprvDocumentId;

	/**
	 * The fragment fields are filled by getFragments; mDetailFragment gets fresh data on each
	 * detail response once it exists.
	 */
	private DynamicFragment mDynamicFragment;

	private PayMentsFragment mPayMentsFragment;

	private OppoDetailFragment mDetailFragment;
	
	/**
	 * Cancelled before each reload and in onDestroy, so a late response cannot reach the activity
	 * once it is gone.
	 */
	private RequestResult<CustomerBase> loadDynamicRequestResult;
	/**
	 * Contract id from the intent "id" extra; onCreate finishes when it is empty, because many
	 * methods parse it with Long.valueOf.
	 */
	private String mContractId;

	/**客户/商机/合同的名称 保存处理*/
	private String mName;
	/**
	 * Id carried by a contract broadcast; when set, loadData requests this id instead of
	 * mContractId.
	 */
	private String mContractNewId;

	private RequestResult<Object> attentRequestResult;

	/**
	 * Holds the pending property-update request as well as the transfer request;
	 * transferContract(String) cancels it before sending.
	 */
	private RequestResult<Object> moveRequestResult;
	
	/**合同状态选项*/
	private List<Map<String, Object>> stageMap = null;


	/**是否进行审批，如果为 N 表示不进行审批*/
	private String mApprovelStates;
    /**
     * Contract status code as a string. It is read from entity, overwritten by menu actions just
     * before a submit, and written back into entity by updateApprovalUI. Values "1" and "9" make
     * the contract editable and offer submit-for-approval.
     */
    private String checkstatus; 
    
    /**
     * Each subscription below is unsubscribed before a new one starts, so only the latest request
     * of each kind can deliver. All of them are also added to mCompositeSubscription.
     */
    private Subscription withoutContractApproveSubscription;

    private Subscription getCheckApprovelSubscription;
    private Subscription getDocumentSubscription;
    private Subscription editContractApproveSubscription;
    private Subscription newContractApproveSubscription;
    /**
     * Approval document loaded for this contract; when present it is passed to the approval
     * screen, and a 910 result resubmits this document instead of creating a new one.
     */
    private DocumentDetail documentDetailAsEdit;

    /**
     * Value of mApprovelStates meaning approval is off; loadCheckApproval also falls back to it
     * when the check fails.
     */
    private String NO_APPROVEL_STATES = "N";
	 
	/* ****** 基本控件 **/
	private TextView tvName;
	private TextView tvCustomerName;
	private TextView tvTime;
	private TextView tvApproval;
	private TextView stageStatusTv;
	private View stageLayout;
	private View llAttentStatus;
	private View ApprovalLayout;
	private RequestResult<Object> updateStatusReques = null;
	private RequestResult<ContractFormInfo> fromReques = null;
	private String ownerId;
	private ConfirmDialog confirmDialog;
	private RelatedInfoFragment relatedInfFragmentS;
	/**
	 * Field map of the contract from the detail response, keyed by names such as "subject",
	 * "status", "checkstatus", "payment" and "ownerId".
	 */
	private Map<String, String> entity;
	/**
	 * mType is set from the "name" extra of the approval result ("abolish", "terminal" or
	 * "modify") and chooses operateflag and whether a description is sent; mReason holds the
	 * reason for the same result.
	 */
	private String mType;
	private String mReason;
	private  CustomerBase mCustomerBase;
	/**
	 * Filled by ContactsActivity through the SearchDataSetAccessible methods; its selected set is
	 * read when the transfer picker returns with request code 9014.
	 */
	private SearchDataSetHolder searchDataSetHolder = new SearchDataSetHolder<Employee>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		setTvRightNextDraw(R.mipmap.catalog);
		getTopbarTitle().setText(R.string.contract_main);
		Intent intent = getIntent();
		mContractId = intent.getStringExtra("id");
		// A missing extra reads as 0, which is not stored, so aprvDocumentId keeps its default
		// until the detail response gives a positive id.
		long aprvId = intent.getLongExtra("intent_param_document_id", 0);
		if (aprvId > 0) {
			this.aprvDocumentId = aprvId;
		}
		// Finishing before any request is made stops every Long.valueOf(mContractId) call that
		// would follow.
		if(!StringUtils.hasLength(mContractId)){
			finish();
			return;
		}
		loadData();
		if (StringUtils.hasLength(mContractId)) {

			// The check repeats the guard above, so this always runs here; the id is parsed to a
			// Long for the document request.
			loadEditDocumentInfos(Long.valueOf(mContractId));
		}
		loadCheckApproval();
	}
	/**
	 * Asks the server whether contract approval is on and stores the string result. On failure it
	 * shows an error toast and stores "N", so later actions take the no-approval path and submit
	 * status changes directly.
	 */
	private void loadCheckApproval() {
		if(getCheckApprovelSubscription!=null &&!getCheckApprovelSubscription.isUnsubscribed()){
			getCheckApprovelSubscription.unsubscribe();
		}
		getCheckApprovelSubscription = ContractApiWrapper.getInstance().getCheckApproval(null).subscribe(new Subscriber<String>() {
			@Override
			public void onCompleted() {
            
			}

			@Override
			public void onError(Throwable e) {
				ApprovalUtils.showExceptionToast(e, false);
				mApprovelStates = NO_APPROVEL_STATES;
			}


			@Override
			public void onNext(String result) {
				mApprovelStates = result;
			}
		});

		mCompositeSubscription.add(getCheckApprovelSubscription);
	}

	/**
	 * Loads the approval document for the contract id; only a successful response sets
	 * documentDetailAsEdit, and errors show a toast and leave it as it was.
	 */
	private void loadEditDocumentInfos(Long id) {
		if(getDocumentSubscription !=null && !getDocumentSubscription.isUnsubscribed()){
			getDocumentSubscription.unsubscribe();
		}
		getDocumentSubscription = ContractApiWrapper.getInstance().getDocumentInfos(Long.valueOf(id),null).subscribe(new Subscriber<DocumentDetail>() {
			@Override
			public void onCompleted() {
            
			}

			@Override
			public void onError(Throwable e) {
				ApprovalUtils.showExceptionToast(e, false);
			}

			@Override
			public void onNext(DocumentDetail documentDetail) {
				documentDetailAsEdit = documentDetail;
			}
		});

		mCompositeSubscription.add(getDocumentSubscription);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending detail request after the base teardown so no callback touches views
		// that are being destroyed.
		if (loadDynamicRequestResult != null) {
			loadDynamicRequestResult.cancle();
			loadDynamicRequestResult = null;
		}
		
		if (attentRequestResult != null) {
			attentRequestResult.cancle();
			attentRequestResult = null;
		}

	}
	
	/**
	 * Requests the contract detail view, with the owner set to the current employee. On success it
	 * stores the response, updates the approval id and the detail fragment, sets the global unit,
	 * strips the payment items and fills the header. An HTTP login-not-found or forbidden code
	 * finishes the activity; other errors only show the error view.
	 */
	private void loadData() {
		if (loadDynamicRequestResult != null) {
			loadDynamicRequestResult.cancle();
			loadDynamicRequestResult = null;
		}
		// After a contract broadcast the newer id wins; before that the intent id is used.
		String id = TextUtils.isEmpty(mContractNewId) ? mContractId : mContractNewId;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("CONSTANT_OWNERID", employeeId+"");
		loadDynamicRequestResult = HttpRequestProxy.getInstance().request(CustomerBase.class, R.string.action_contract_detailView, params, new SubRequestCallback<CustomerBase>() {
            
			@Override
			public void success(final CustomerBase cb) {
				emptyView.showContent();
				mCustomerBase = cb;
				if(cb.getAprvDocumentId()>0){
					aprvDocumentId = cb.getAprvDocumentId();
				}
				// If the detail fragment cannot take the new data, the activity finishes and
				// starts a new copy of itself with the same contract id and approval document id.
				try {
					if (null != mDetailFragment) {
						mDetailFragment.setData(mCustomerBase);
					
					}
				} catch (Exception e) {
					e.printStackTrace();
					finish();
					Intent in = new Intent(ContractHomePageActivity.this, ContractHomePageActivity.class);
					in.putExtra("id", mContractId);
					in.putExtra("intent_param_document_id", aprvDocumentId);//传id
					startActivity(in);
					
				}
				// UserInfoUtil.unit is static, so the unit from this response is what any other
				// code reading it will see.
				UserInfoUtil.unit = cb.getUnit();
				// Runs before showDetail, so payment items are gone from the list before the
				// header is filled.
				removeItem();
				entity = mCustomerBase.getEntity();
				showDetail();
			}
            
			@Override
			public void responseError(int httpCode, String error) {
				emptyView.showError();
				if (httpCode == Common.HttpStatusCode.LOGIN_USER_NOT_FOUND.getValue() || httpCode == Common.HttpStatusCode.CLIENT_ERROR_FORBIDDEN.getValue()) {
					finish();

					return;
				}
				
			}
            
			@Override
			public void serverFailure(RetrofitError error) {
				emptyView.showError();
			}
		},new Boolean[]{true});
	}
	/**
	 * 移除合同 回款 相关和开票回款相关的字段
	 */
	private void removeItem() {
		// Removes, in place, every item whose mapping name is "payment" or "invoicePayment". The
		// index moves on only when nothing was removed, because a removal shifts the next item
		// into the same slot. Example: for [subject, payment, invoicePayment, total], index 1 is
		// removed twice and index 2 then lands on total.
		if(mCustomerBase==null ||mCustomerBase.getItems()==null){
			return;
		}
		List<CustomItem> mData = mCustomerBase.getItems();
		//获取当前 回款信息 移除 其他实体不需要显示
		CustomItem itemCustomItem ;
		int i=0;
		while ( i< mData.size()){
			itemCustomItem = mData.get(i);
			if("payment".equals(itemCustomItem.getMappingName())||"invoicePayment".equals(itemCustomItem.getMappingName())){
				mData.remove(itemCustomItem);
			}else{
				i++;
				continue;
			}
		}
		
	}

	/**
	 * Fills the header from entity: name, customer name, date range, status label and approval
	 * status. Nothing happens until both the detail and its entity map exist.
	 */
	private void initDataView() {
		if (mCustomerBase != null && entity != null) {
			//设置 负责人 id
			ownerId = entity.get("ownerId");
			// 合同名称
			mName = entity.get("subject");
			tvName.setText(mName);
			// 客户名称
			tvCustomerName.setText(entity.get("customName"));
			String startDate = entity.get("begindate");
			String endDate = entity.get("enddate");
			// Both dates empty gives the fixed text; otherwise each missing side uses the unfilled
			// string. Example: begindate "2020-01-01" with no enddate shows the start date, " 至 "
			// and the unfilled text.
			String wei_tian = TextUtils.isEmpty(startDate)&& TextUtils.isEmpty(endDate) ? "未填写":
				(TextUtils.isEmpty(startDate)?getResources().getString(R.string.unfilled):startDate)+" 至 "+(TextUtils.isEmpty(endDate)?getResources().getString(R.string.unfilled):endDate);
			tvTime.setText(wei_tian);
			// 默认显示第一个阶段
			setStageName(entity.get("status"));
			checkstatus = entity.get("checkstatus");
			if (StringUtils.hasLength(checkstatus)) {
				//审批状态
				tvApproval.setText(ContractUtil.getCheckStatus(Integer.valueOf(checkstatus)));
			}
			// The stage listener is attached only once detail data exists, so the status picker
			// cannot open with no options.
			stageLayout.setOnClickListener(this);
		}
	}
	
	
	/**
	 * 显示已回款金额和合同总金额
	 */

	private void setMoney() {
		
		// Shows paid and total amounts in tvTime in place of the date range. A missing "payment"
		// key and an empty "total" both become "0", each value is formatted from a BigDecimal and
		// then followed by the contract unit. Example: payment "1500" and total "" show the
		// payments label, the formatted 1500 with the unit, "/", the total label and the formatted
		// 0 with the unit.
		String strPayment = "payment",strTotal = "total"; 
		String payMentString = entity.containsKey(strPayment) ? entity.get(strPayment) : "0";
		payMentString = (OppoUtil.numberFormat(new BigDecimal(payMentString), "") + mCustomerBase.getUnit());
		String totalMoneyString = entity.get(strTotal);
		totalMoneyString = TextUtils.isEmpty(totalMoneyString) ? "0" : totalMoneyString;
		totalMoneyString = (OppoUtil.numberFormat(new BigDecimal(totalMoneyString), "") + mCustomerBase.getUnit());
		tvTime.setText(getString(R.string.contract_payments)  + payMentString + ("/"+getString(R.string.contract_total_money) + totalMoneyString) );
	}

	/**
	 * 默认显示合同状态名称
	 *
	 */
	private void setStageName(String id) {
		// Sets the status label from a status id. An empty id shows the select-status prompt; an
		// id not found among the options leaves the text unchanged.
		setStageMap();
		
		if(StringUtils.hasLength(id)){
			if(stageMap!=null){
				for (Map<String, Object> map : stageMap) {
					// Option ids are normalised through BigDecimal to whole numbers, so an option
					// id of 3.0 matches the status "3".
					if(id.equals(String.valueOf(new BigDecimal(String.valueOf(map.get("id"))).longValue()))){
						stageStatusTv.setText(String.valueOf(map.get("lable")));
					}
				}
			}
		}else{
			stageStatusTv.setText(getString(R.string.contract_tip_sel_status));
		}
	}

	/**
	 * Fills stageMap on the first call only, from the "status" item of the detail, and removes
	 * that item from the item list. Since stageMap is not rebuilt, later detail responses keep
	 * their status item in the list.
	 */
	private void setStageMap() {
		if(stageMap== null){
			if (mCustomerBase != null && mCustomerBase.getItems() != null ){

				List<CustomItem> mData = mCustomerBase.getItems();
				CustomItem itemCustomItem = null;
				//获取当前
				for (CustomItem customItem : mData)
				{
					if ("status".equals(customItem.getMappingName()))
					{
						stageMap = customItem.getValues();
						itemCustomItem = customItem;
					}
				}
				if(itemCustomItem!=null){
					mData.remove(itemCustomItem);
				}
			}}
	}

	/**
	 *合同状态 的弹窗
	 */
	public void showContractStatus() {
		// The user needs the update privilege on Contract; without it only a toast is shown.
		if(!DataUtils.isPrivileged("Contract","update",employeeId)){
			Utils.showToast("没有编辑权限");
			return;
		}
		// No status options were found in the detail, so there is nothing to pick from.
		if ( stageMap == null) {
			return;
		}
		// One row per status option, in the same order as stageMap, so the clicked position
		// indexes stageMap directly.
		List<DialogItemWithColorAdapter.ItemWithColor> adapterlist = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();
		for (Map<String, Object> map : stageMap) {
			String stageName = String.valueOf(map.get("lable"));
			//可以自定义任意的颜色
			DialogItemWithColorAdapter.ItemWithColor item = new DialogItemWithColorAdapter.ItemWithColor(stageName, R.color.dialog_bg_normal);
			adapterlist.add(item);
		}
		final ListDialog mDialog = new ListDialog(this);
		mDialog.setAdapter(new DialogItemWithColorAdapter(this, adapterlist));
		mDialog.setTitleText(getResources().getString(R.string.contract_status));
		mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 mDialog.dismiss();
				//选中状态后调用接口进行更新
				Map<String, Object> map = stageMap.get(position);
				// The option id is normalised the same way as in setStageName, for example 4.0 is
				// sent as "4".
				final String stageId =  String.valueOf(new BigDecimal(String.valueOf(map.get("id"))).longValue());
				/*  进行 调用相关的接口 */
				final String label = String.valueOf(map.get("lable")) ;
				updateContractStatus(stageId, label);
			}
		});
		mDialog.show();
	}

	/**
	 * 更新 合同状态
	 *
	 * @param stageId
	 */
	public void updateContractStatus(final String stageId, final String label) {
		/*  进行 调用相关的接口 */
		if (updateStatusReques != null) {
			updateStatusReques.cancle();
			updateStatusReques = null;
		}
		showDialog();
		Map params = new HashMap<String, Object>();
		params.put("id", mContractId);
		params.put("value", stageId);
		params.put("propertyName", "status");
		params.put("CONSTANT_OWNERID", employeeId);
		moveRequestResult = HttpRequestProxy.getInstance().request(Result.class, R.string.action_contract_updateProperty, params,new SubRequestCallback<Object>() {
			@Override
			public void success(Object t) {
				dismissDialog();
				showToast(R.string.contract_tip_update_success);
				stageStatusTv.setText(label);

			}

			@Override
			public void responseError(int httpCode, String errorMsg) {
				dismissDialog();
			}


			@Override
			public void serverFailure(RetrofitError arg0) {
				Utils.dismissDialog();
			}
		}, new Boolean[]{true});
	}
	
	/**
	 * 获取审批的类型 及Id
	 */
	public void getFormByTypeId() {
		/*  调用 合同审批单 */
		if ( TextUtils.equals(NO_APPROVEL_STATES, mApprovelStates)) {

			// Both values are parsed to numbers next, so an empty status or id stops the submit
			// silently.
			if (TextUtils.isEmpty(checkstatus) || TextUtils.isEmpty(mContractId)) {
				return;
			}
			//提交
			submitContractWithoutApproal(Long.valueOf(mContractId), Integer.valueOf(checkstatus));
		} else {
			Intent newIntent = new Intent(this, ContractApprovalActivity.class);
			newIntent.putExtra("id", 100000L);
			newIntent.putExtra("type", Common.ItemTypeEnum.Contract.getValue());
			newIntent.putExtra("hasRight", true);
			if (documentDetailAsEdit != null) {
				newIntent.putExtra("intent_approval_document_detail", documentDetailAsEdit);
			}
			// The approval screen returns processId, cc and notify flags; onActivityResult handles
			// request code 910.
			this.startActivityForResult(newIntent, 910);
		}
	}
	
	
	/********
	 * 数据填充部分
	 * *************************/
	
	private void showDetail() {
		// Fills the header first, then shows the content area through the base class.
		initDataView();
		showContent();
	}
	
	
	/**
	 * 需要获取 合同编辑保存 消息
	 */
	@Override
	protected List<String> getActionsLocal() {
		// Actions this page listens for on the local broadcast path: a saved edit of the contract.
		List<String> actions = new ArrayList<String>();
		actions.add("com.action.contract.info.update");
		return actions;
	}

	/**
	 * 需要获取 回款信息
	 */
	@Override
	protected List<String> getActions() {
		// Payment changes made on other pages, which also trigger a reload of the detail here.
		List<String> actions = new ArrayList<String>();
		actions.add("com.action.contract.payment.update");
		actions.add("com.action.contract.payment.remove");
		return actions;
	}
	@Override
	protected void onBroadcastReceive(String action, Bundle data) {
		ContractInfo contractInfo;
		switch (action) {
			case "com.action.contract.info.update":
			case "com.action.contract.payment.update":
			case "com.action.contract.payment.remove":
				// Only a positive contract id replaces the requested id; in every case the detail
				// is loaded again.
				if (data != null) {
					contractInfo = (ContractInfo) data.getSerializable("data");			
					if (null != contractInfo && null != contractInfo.getId()
							&& contractInfo.getId() > 0) {
						mContractNewId = contractInfo.getId() + "";
					}
				}
				loadData();
				break;
			
		}

	}

	@Override
	protected List<Fragment> getFragments() {
		// Builds the four tabs in the order dynamic, payments, detail and related info; the
		// positions 0-3 must match the titles from getTitles. entity and mContractId are read
		// here, so both must be set before the base class calls this.
		mDynamicFragment = new DynamicFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putLong("id", Long.valueOf(mContractId));
		bundle1.putString("name", mName);
		bundle1.putInt("mDynamicType", 26);
		bundle1.putInt("mGroupTypeId", Common.ItemTypeEnum.Contract.getValue());
		bundle1.putLong("employeeId", employeeId);
		mDynamicFragment.setArguments(bundle1);
		mDynamicFragment.setScrollTabHolder(this);
		mDynamicFragment.setFragmentPosition(0);
		fragments.add(mDynamicFragment);


		String strPayment = "payment",strTotal = "total"; 
		// Amounts are parsed as doubles here but as BigDecimal in setMoney; a missing payment or
		// empty total counts as 0.
		double money = entity.containsKey(strPayment) ? Double.valueOf(entity.get(strPayment)) : 0;
		String totalMoneyTemp = entity.get(strTotal);
		mPayMentsFragment = PayMentsFragment.newInstance(Double.valueOf(TextUtils.isEmpty(totalMoneyTemp) ? "0" : totalMoneyTemp), money, mContractId);
		mPayMentsFragment.setScrollTabHolder(this);
		mPayMentsFragment.setFragmentPosition(1);
		fragments.add(mPayMentsFragment);


		// The detail tab is editable only when the status is "1" or "9", the same statuses that
		// offer submit-for-approval.
		mDetailFragment = OppoDetailFragment.newInstance(employeeId,mCustomerBase, mContractId, Common.ItemTypeEnum.Contract.getValue(),
				"1".equals(checkstatus) || "9".equals(checkstatus));
		mDetailFragment.setScrollTabHolder(this);
		mDetailFragment.setFragmentPosition(2);
		fragments.add(mDetailFragment);

		relatedInfFragmentS = RelatedInfoFragment.newInstance(employeeId,mContractId, mName, Common.Module.CONTRACT);
		relatedInfFragmentS.setScrollTabHolder(this);
		relatedInfFragmentS.setFragmentPosition(3);
		fragments.add(relatedInfFragmentS);
		return fragments;
	}

	@Override
	protected String[] getTitles() {
		// Title order must match the fragment order built in getFragments.
		String arrTemp[] = {
			   getResources().getString(R.string.contract_homepage_dynamic),
			   getResources().getString(R.string.contract_homepage_payments),
			   getResources().getString(R.string.contract_homepage_data),
			   getResources().getString(R.string.contract_homepage_info)
		};

		return arrTemp;
	}

	@Override
	public void onRefreshing() {

	}

	@Override
	public void onRefreshComplete() {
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
		return (DrawerLayout) this.findViewById(R.id.drawer_layout);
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
	protected List<RightMenuListAdapter.RightMenuListItem> getMenuItemsTop() {
		// Builds the top menu from checkstatus. "1" or "9" offer submit-for-approval (910). "1",
		// "9" or "7" offer delete (912). Every status except "7" offers transfer (911). "5" adds
		// modify (916), terminate (915) and abolish (914).
		List<RightMenuListAdapter.RightMenuListItem> menuItemsTop;
		menuItemsTop = new ArrayList<>();
		//提交审批
		if("1".equals(checkstatus) || "9".equals(checkstatus)){
			menuItemsTop.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.contract_operation_submit_to_approval), R.mipmap.contract_img_commit_approval, 910));
		}
		//删除
		if("1".equals(checkstatus) || "9".equals(checkstatus) ||"7".equals(checkstatus) ){
			menuItemsTop.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.oppo_del), R.mipmap.rightmenu_cust_delete, 912));
		}
		//转移
		if(!"7".equals(checkstatus)){
			menuItemsTop.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.contract_operation_transfer), R.mipmap.rightmenu_contract_translate, 911));
		}

		// Created once so that the expiry check below can remove this same object from the list.
		RightMenuListAdapter.RightMenuListItem item =new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.contract_operation_terminate), R.mipmap.rightmenu_contract_terminal, 915);

		// 5 执行中：可以修改、终止和废弃
		if("5".equals(checkstatus)){
			//修改
			menuItemsTop.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.contract_operation_modify), R.mipmap.rightmenu_contract_modify, 916));
			//终止
			menuItemsTop.add(item);
			//废弃
			menuItemsTop.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.contract_operation_abolish), R.mipmap.rightmenu_contract_abolish, 914));
		}
		// 5 执行中：结束日期过去一天后，以过期关闭替换终止
		if("5".equals(checkstatus)){
			long curr = getCurrentTime();
			if(!TextUtils.isEmpty(entity.get("endDBDate"))){
				// The end date plus one day in milliseconds. Example: endDBDate 1,000,000 gives
				// 87,401,000, and once the current time is later, terminate is replaced by
				// expire-close (917).
				long expireTime = Long.valueOf(Long.valueOf(entity.get("endDBDate"))+86400*1000);
				if((curr-expireTime) > 0){
					menuItemsTop.remove(item);
					menuItemsTop.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.contract_confirm_expire_close), R.mipmap.rightmenu_contract_expice_close, 917));
				}
			}
		}
		return menuItemsTop;
	}

	/**
	 * Current wall-clock time in milliseconds, used by the expiry check in the menu.
	 */
	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	@Override
	protected List<RightMenuListAdapter.RightMenuListItem> getMenuItemsBottom() {
		// Add-task is always shown; file upload appears only when DataUtils.isPrivileged passes
		// for the current user.
		List<RightMenuListAdapter.RightMenuListItem> menuItemsBottom = new ArrayList<>();
		menuItemsBottom.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.trail_add_task), R.mipmap.rightmenu_cust_addtask, 40012));
		if(DataUtils.isPrivileged("Competitor", "add", DataUtils.getUserId())){
			menuItemsBottom.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.upload_file), R.mipmap.rightmenu_oppo_upload, 9003));
		}
		return menuItemsBottom;
	}

	@Override
	protected void onMenuItemClick(final RightMenuListAdapter.RightMenuListItem item, AdapterView<?> parent, long id) {
		// Built up front for any click, so mContractId must parse as a long even for bottom-menu
		// items.
		ContractInfo contractInfo = new ContractInfo(Long.valueOf(mContractId));
		switch (parent.getId()) {
			case R.id.right_menu_list1:
				switch (item.getType()) {
					case 912:
						ContractUtil.deleteContract(this,contractInfo,employeeId, new OperationListener() {
							@Override
							public void successful() {
                               //关闭当前页面
								finish();
							}
						});
						break;
					case 913://编辑
						String contractId = mContractId;
						ContractUtil.editContract(this,contractId);
						break;

					case 916://修改
						// Status 6 is set before the modify form opens; the form's result arrives
						// with request code 916.
						checkstatus = String.valueOf(6);
						modify();
						break;

					case 911:
						// Records an analytics event before opening the contact picker.
						MobclickAgent.onEvent(this, "af_transfer");
						transferContract(this,contractInfo);
						break;

					case 915://终止
					case 914://废弃
						// Abolish sets status 3 and terminate sets 4 before the choice below. With
						// approval off, a confirm dialog is shown first; otherwise the action runs
						// at once and goes through the approval screen.
						loadCheckApproval();
						//废弃
						if(item.getType() == 914){
							checkstatus = String.valueOf(3);
						} else if(item.getType() == 915){
							checkstatus = String.valueOf(4);
						}
						// The confirm dialog is created on first use and then reused; its confirm
						// button runs the action and closes it.
						if(confirmDialog == null){
							confirmDialog = new ConfirmDialog(this);
							confirmDialog.setShowConfirm(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onConfirmClick(item.getType());
									confirmDialog.dismiss();
								}
							});
						}
						if(NO_APPROVEL_STATES.equals(mApprovelStates)){
							setTipText(item.getType());
							confirmDialog.show();
						}else {
							onConfirmClick(item.getType());
						}
						break;
					case 917:
						if(confirmDialog == null){
							confirmDialog = new ConfirmDialog(this);
							confirmDialog.setShowConfirm(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onConfirmClick(item.getType());
									confirmDialog.dismiss();
								}
							});
						}
						// Expire-close always asks for confirmation, whatever the approval
						// setting.
						setTipText(item.getType());
						confirmDialog.show();
						break;
					case 910:
						loadCheckApproval();
						//合同申请提交审批 

						if(TextUtils.equals(NO_APPROVEL_STATES, mApprovelStates)){
							//无审批时提交直接改为执行中
							checkstatus = String.valueOf(5);
						}else{
							//其他 变成待审批
							checkstatus = String.valueOf(2);
						}
						getFormByTypeId();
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
					case 9003:
						MobclickAgent.onEvent(this, "ab_Upload_files");
						// Opens the upload screen for this contract at the top folder level (pid
						// 0), tagged with the contract module name.
						Intent intent = new Intent(this, DocumentUploadActivity.class);
						intent.putExtra("itemid", Long.valueOf(mContractId));
						intent.putExtra("pid", Long.valueOf(0));
						intent.putExtra("module", Common.Module.CONTRACT.getName());
						startActivity(intent);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

	}
	
	/**
	 * 添加任务
	 */
	private void addTasks() {
		// The contract id, name and module are passed so the new task is linked to this contract.
		Intent intent =new Intent(this, TaskCreateActivity.class);
		intent.putExtra("itemid", Long.valueOf(mContractId));
		intent.putExtra("itemName", mName);
		intent.putExtra("module", Common.ItemTypeEnum.Contract.name());
		startActivityForResult(intent, 40012);
	}

	/**
	 * Maps the confirmed menu type to its action: 914 abolish, 915 terminate, 917 expire-close;
	 * other types do nothing.
	 */
	private void onConfirmClick(int type){
		if (type == 914) {
			abolish();
		} else if(type == 915) {
			terminate();
		} else if(type == 917) {
			expireClose();
		}
	}


	/**
	 * 合同修改
	 */
	private void modify(){

		// The flag is true when approval is on. The customer fields are added only when detail
		// data was loaded.
		Intent intent =new Intent(getApplicationContext(),ContractCreatActivity.class);
		intent.putExtra("type","modify");
		intent.putExtra("id",mContractId);
		intent.putExtra("flag",!NO_APPROVEL_STATES.equals(mApprovelStates));
		if (entity != null) {
			intent.putExtra("customerId",entity.get("customerid"));
			intent.putExtra("customerName",entity.get("customName"));
		}
		startActivityForResult(intent, 916);
	}
	
	/**
	 * 废弃
	 */
	private void abolish() {
		// With approval off, status 7 is submitted directly; otherwise the approval screen opens
		// with the name "abolish" and request code 914. The empty-value checks guard the number
		// parsing.
		if(NO_APPROVEL_STATES.equals(mApprovelStates)){
			if(!TextUtils.isEmpty(checkstatus) && !TextUtils.isEmpty(mContractId)){
				checkstatus = String.valueOf(7);
				//无审批时直接提交为废弃
				submitContractWithoutApproal(Long.valueOf(mContractId), Integer.valueOf(checkstatus));
			}else {
				showToast("合同状态异常，请重试！");
			}
		}else {
			Intent newIntent = new Intent(getApplicationContext(), ContractApprovalActivity.class);
			newIntent.putExtra("id", 100000L);
			String contractId = mContractId;
			newIntent.putExtra("contractId", Long.valueOf(contractId==null ? "" : contractId));
			newIntent.putExtra("type", Common.ItemTypeEnum.Contract.getValue());
			newIntent.putExtra("hasRight", true);
			if (documentDetailAsEdit != null) {
				newIntent.putExtra("intent_approval_document_detail", documentDetailAsEdit);
			}
			newIntent.putExtra("name","abolish");
			startActivityForResult(newIntent, 914);
		}
	}

	/**
	 * 终止
	 */
	private void terminate() {
		// The same flow as abolish, but the direct status is 8 and the approval screen gets the
		// name "terminal" with request code 915.
		if(NO_APPROVEL_STATES.equals(mApprovelStates)){
			if(!TextUtils.isEmpty(checkstatus) && !TextUtils.isEmpty(mContractId)){
				checkstatus = String.valueOf(8);
				submitContractWithoutApproal(Long.valueOf(mContractId), Integer.valueOf(checkstatus));
			}else {
				showToast("合同状态异常，请重试！");
			}
		}else {
			Intent newIntent = new Intent(getApplicationContext(), ContractApprovalActivity.class);
			newIntent.putExtra("id", 100000L);
			String contractId = mContractId;
			newIntent.putExtra("contractId", Long.valueOf(contractId==null ? "" : contractId));
			newIntent.putExtra("type", Common.ItemTypeEnum.Contract.getValue());
			newIntent.putExtra("hasRight", true);
			if (documentDetailAsEdit != null) {
				newIntent.putExtra("intent_approval_document_detail", documentDetailAsEdit);
			}
			newIntent.putExtra("name","terminal");
			startActivityForResult(newIntent, 915);
		}
	}
    
	/**
	 * 过期关闭
	 */
	private void expireClose() {
		// Always submits status 10 directly, without an approval step, and stores it first so the
		// refreshed header and menu show it.
		if(null != mContractId){
			checkstatus = "10";
			submitContractWithoutApproal(Long.valueOf(mContractId), 10);
		}
		
	}

	/**
	 * Picks the confirm message for 914, 915 or 917; any other type gives an empty message.
	 */
	private void setTipText(int type) {
		String tip = "";
		if(type == 914){
			tip = getString(R.string.contract_operation_tip_abolish);
		}else if(type == 915){
			tip = getString(R.string.contract_operation_tip_terminate);
		}else if(type == 917){
			tip = getString(R.string.contract_operation_tip_expire_close);
		}
		confirmDialog.setMessageText(tip);
	}

	@Override
	public void onClick(View v) {
		// The stage row opens the status picker. The approval label opens the process screen only
		// with a positive aprvDocumentId and status 2, 3, 4 or 6.
		int id = v.getId();
		switch (id) {
			case R.id.ll_contract_homepage_stage:
				MobclickAgent.onEvent(this, "af_Demand_determination");
				showContractStatus();
				break;
			case R.id.contract_homepage_tv_approval:
				if (!StringUtils.hasLength(checkstatus)) {
					break;
				}
				Integer mSaleStatus = Integer.valueOf(checkstatus);
				if (aprvDocumentId > 0 && (mSaleStatus == 2 || mSaleStatus == 3 || mSaleStatus == 4 || mSaleStatus == 6)) {
					Intent intent = new Intent(this, ApprovalProcessActivity.class);
					intent.putExtra("intent_param_document_id", aprvDocumentId);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void changPage(int position){
		// Only the first two tab positions record analytics events.
		switch (position){
			case 0:
				MobclickAgent.onEvent(this, "af_dynamic");
				break;

			case 1:
				MobclickAgent.onEvent(this, "af_data");
				break;
			default:

				break;
		}
	}

	@Override
	protected void findView() {
		super.findView();
		// These views must be found here, before setListener attaches their click handlers.
		emptyView = (BaseEmptyView) findViewById(R.id.cust_empty);
		tvName = (TextView) findViewById(R.id.contract_homepage_name);
		stageStatusTv = (TextView) findViewById(R.id.contract_homepage_stage_tv);
		tvApproval = (TextView) findViewById(R.id.contract_homepage_tv_approval);
		stageLayout = this.findViewById(R.id.ll_contract_homepage_stage);
		ApprovalLayout = this.findViewById(R.id.contract_homepage_ll_approval);
		llAttentStatus = this.findViewById(R.id.ll_oppo_homepage_attent);
		tvCustomerName = (TextView) this.findViewById(R.id.contract_homepage_tv_customer_name);
		tvTime = (TextView) this.findViewById(R.id.contract_homepage_tv_time);
		// The status bar view is adjusted for a translucent status bar.
		TextView textView = (TextView)findViewById(R.id.right_common_status);
		 DisplayUtil.translucentStatus(this, textView);
	}

	@Override
	protected void setListener() {
		super.setListener();
		llAttentStatus.setOnClickListener(this);
		emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

			@Override
			public void onErrorViewClick(BaseEmptyView emptyView) {
				// Retrying shows loading and requests the detail again.
				ContractHomePageActivity.this.emptyView.showLoading();
				loadData();
			}
		});
		tvApproval.setOnClickListener(this);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.contract_activity_home_page;
	}

	@Override
	protected void onTvLeftClick() {
		// Broadcasts the updated summary, then a checkstatus broadcast whose data is null, and
		// then closes the page.
		setReultBack();
		Bundle bundle = new Bundle();
		ContractInfo contractInfo=null;
		bundle.putSerializable("data", contractInfo);
		Intent intent = new Intent();
		intent.setAction("com.action.contract.info.checkstatus");
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		super.finish();
	}

	@Override
	protected void onTvRightNextClick() {
		showDrawerLayout();
	}

	/********
	 * 工具类
	 **************************/
	private void setReultBack() {
		// Builds an OppoInfo from entity keys "name", "custName" and "salesAmount" plus the shown
		// status label. It puts it on this activity's own intent and broadcasts it; without detail
		// data nothing is sent.
		OppoInfo oppoInfo = new OppoInfo(Long.valueOf(mContractId));
		if (entity != null) {
			Intent intent = getIntent();
			oppoInfo.setName(entity.get("name"));
			oppoInfo.setCustName(entity.get("custName"));
			oppoInfo.setSalesAmount(entity.get("salesAmount"));
			oppoInfo.setStageName(stageStatusTv.getText().toString());
			intent.putExtra("data", oppoInfo);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", oppoInfo);
			sendBroadcastLocal("com.action.oppo.info.update", bundle);
		}
	}
	
	/**
	 * 分配合同
	 */	
	public void transferContract(Context context, ContractInfo contractInfo){	
		// Opens the single-choice contact picker for the contract module with request code 9014.
		// The chosen employees come back through searchDataSetHolder, not the result intent.
		Intent intent = new Intent(context, ContactsActivity.class);
		intent.putExtra("module", Common.Module.CONTRACT.getValue());
		intent.putExtra("radio", true);
		intent.putExtra("data", contractInfo);
		((FragmentActivity) context).startActivityForResult(intent, 9014);
	}

	/**
	 * Moves the contract to the selected user ids. On success it broadcasts a remove for this
	 * contract so lists can drop it, then finishes. Errors only close the progress dialog.
	 */
	private void transferContract(String userId) {
		if (moveRequestResult != null) {
			moveRequestResult.cancle();
			moveRequestResult = null;
		}
		showDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("CONSTANT_OWNERID", employeeId + "");
		params.put("contractId",

			   mContractId);
		moveRequestResult = HttpRequestProxy.getInstance().request(Result.class,
			   R.string.action_contract_move, params, new SubRequestCallback<Object>() {
				   @Override
				   public void success(Object t) {
					   dismissDialog();
					   //分配成功后通知列表移除
					   ContractInfo contractInfo = new ContractInfo(Long.valueOf(mContractId));
					   Bundle bundle = new Bundle();
					   bundle.putSerializable("data", contractInfo);
					   Intent intent = new Intent();
					   intent.setAction("com.action.contract.info.remove");
					   intent.putExtras(bundle);
					   LocalBroadcastManager.getInstance(ContractHomePageActivity.this).sendBroadcast(intent);
					   finish();
				   }

				   @Override
				   public void responseError(int httpCode, String errorMsg) {
					   dismissDialog();
				   }

				   @Override
				   public void serverFailure(RetrofitError arg0) {
					   dismissDialog();
				   }
			   }, new Boolean[]{true});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//返回之后关闭右边菜单栏
		super.onActivityResult(requestCode, resultCode, data);
		// The drawer closes for any result, even a cancelled one.
		closeDrawerLayout();
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 916://修改
				case 914://废弃
				case 915://终止
					if (data != null) {
						// -1 means no approval process was chosen, and then nothing is submitted.
						Long processId = data.getLongExtra("processId", -1L);
						String opNotificate =  data.getStringExtra("notifyExecuted");
						boolean isNotify = "1".equals(opNotificate);
						String notifyInfo  = data.getStringExtra("cc");
						String reason = data.getStringExtra("reason");
						// Stored for the submit methods, which use it to choose operateflag and
						// whether to send the description.
						mType = data.getStringExtra("name");
						mReason = reason;
						if (processId != -1L) {
							submitContractApproveDocument(Long.valueOf(mContractId), processId, notifyInfo, isNotify,reason);
						}
					}
					break;
				case 910:
					if (data != null) {
						Long processId = data.getLongExtra("processId", -1L);
						//是否知会
						String opNotificate =  data.getStringExtra("notifyExecuted");
						boolean isNotify = "1".equals(opNotificate);

						//知会人
						String notifyInfo  = data.getStringExtra("cc");
						if (processId != -1L) {
							// If the contract already has an approval document it is resubmitted
							// by document id; otherwise a new document is created for the contract
							// id with an empty reason.
							if (documentDetailAsEdit != null) {
								submitModifyContractApproveDocument(documentDetailAsEdit.getId(), processId, notifyInfo, isNotify);
							} else {
								submitContractApproveDocument(Long.valueOf(mContractId), processId, notifyInfo, isNotify,"");
							}
						}
					}
					break;
				case 9014:
					// The transfer picker writes its choice into searchDataSetHolder; the list is
					// joined into a user-id string for the move request.
					List<Employee> list = searchDataSetHolder.getSelectedDataSet();
					if (list != null) {
						String userId = DataUtils.employeeListToString(list);
						transferContract(userId);
					}
					break;
			
				default:
					break;
			}
		}
	}


	/**
	 * Submits a status code without an approval step. The progress dialog opens in onStart. On
	 * completion the header, menu and broadcast are refreshed from the current checkstatus, which
	 * callers set before calling.
	 */
	private void submitContractWithoutApproal(Long oppId, final int stageName2) {
		if(withoutContractApproveSubscription !=null && !withoutContractApproveSubscription.isUnsubscribed()){
			withoutContractApproveSubscription.unsubscribe();
		}
		withoutContractApproveSubscription = ContractApiWrapper.getInstance().submitContractWithoutApproal(oppId, stageName2).subscribe(new Subscriber<Object>() {
			
			@Override
			public void onStart() {
				super.onStart();
				showDialog();
			}

			@Override
			public void onCompleted() {
				dismissDialog();
				updateApprovalData();
			}

			@Override
			public void onError(Throwable e) {
				ApprovalUtils.showExceptionToast(e, true);
				dismissDialog();
			}

			@Override
			public void onNext(Object o) {
				// Only abolish (7) and terminate (8) show a toast here; other statuses sent this
				// way complete without one.
				if (stageName2 == 7) {
					showToast(R.string.contract_abolish_submit_success);
				} else if (stageName2 ==8){
					showToast(R.string.contract_terminal_submit_success);
				}
			}
		});

		mCompositeSubscription.add(withoutContractApproveSubscription);
	}

	/**
	 * Resubmits an existing approval document. operateflag is 0 by default, 1 for abolish, 2 for
	 * terminal and 3 for modify. The description is sent only for abolish and terminal. ownerId
	 * comes from entity, so the detail must have loaded.
	 */
	private void submitModifyContractApproveDocument(Long documentId, Long flowId, String cc, boolean notify) {
		if(editContractApproveSubscription !=null && !editContractApproveSubscription.isUnsubscribed()){
			editContractApproveSubscription.unsubscribe();
		}
		Map<String, Object> body = new HashMap<>();
		body.put("CONSTANT_OWNERID", employeeId);
		body.put("flowId", flowId);
		body.put("isConfirm", notify);
		if ("abolish".equals(mType) || "terminal".equals(mType)) {
			body.put("description", mReason);
		}
		body.put("cc", cc);
		//0表示新增合同 1、废弃合同 2、终止合同 3、修改合同
		String operate = "0";
		if("abolish".equals(mType)){
			operate = "1";
		} else if("terminal".equals(mType)){
			operate = "2";
		} else if("modify".equals(mType)){
			operate = "3";
		}
		body.put("operateflag", operate);
		body.put("ownerId", entity.get("ownerId"));
		editContractApproveSubscription = ContractApiWrapper.getInstance().submitModifyContractApproveDocument(documentId, body).subscribe(new Subscriber<Integer>() {
			@Override
			public void onStart() {
				super.onStart();
				showDialog();
			}

			@Override
			public void onCompleted() {
				dismissDialog();
			}

			@Override
			public void onError(Throwable e) {
				ApprovalUtils.showExceptionToast(e, true);
				dismissDialog();
				showToast(R.string.contract_tip_modify_approval_fail);
			}

			@Override
			public void onNext(Integer documentIdResult) {
				// The UI refresh runs here on the result, not in onCompleted; a non-null result
				// becomes the new approval document id.
				showToast(R.string.contract_tip_modify_approval_success);
				updateApprovalData();
				if (documentIdResult != null) {
					aprvDocumentId = documentIdResult.intValue();
				}
			}
		});

		mCompositeSubscription.add(editContractApproveSubscription);
	}
	//reason 对应接口的 description 字段（废弃合同和终止合同时传输）
	private void submitContractApproveDocument(Long oppId, Long value, String cc, boolean notify,String reson) {
		// Creates a new approval document for the contract and process. The body is built as in
		// the modify variant, but the reason comes from the argument and the process id is passed
		// separately.
		if(newContractApproveSubscription !=null && !newContractApproveSubscription.isUnsubscribed()){
			newContractApproveSubscription.unsubscribe();
		}
		Map<String, Object> body = new HashMap<>();
		body.put("CONSTANT_OWNERID", employeeId);
		body.put("isConfirm", notify);
		if ("abolish".equals(mType) || "terminal".equals(mType)) {
			body.put("description", reson);
		}
		body.put("cc", cc);
		String operate = "0";
		if("abolish".equals(mType)){
			operate = "1";
		} else if("terminal".equals(mType)){
			operate = "2";
		} else if("modify".equals(mType)){
			operate = "3";
		}
		body.put("operateflag", operate);
		body.put("ownerId", entity.get("ownerId"));
		newContractApproveSubscription = ContractApiWrapper.getInstance().submitContractApproveDocument(oppId, value, body).subscribe(new Subscriber<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				showDialog();
			}

			@Override
			public void onCompleted() {
				dismissDialog();
				updateApprovalData();
			}

			@Override
			public void onError(Throwable e) {
				ApprovalUtils.showExceptionToast(e, true);
				dismissDialog();
			}

			@Override
			public void onNext(Object o) {
				// The header and menu refresh in onCompleted, after this success toast.
				showToast(R.string.contract_tip_sent_approval_success);
			}
		});

		mCompositeSubscription.add(newContractApproveSubscription);
	}

	/**
	 * Writes the status into entity and the header before broadcasting, so the rebuilt top menu
	 * already reflects the new status.
	 */
	private void updateApprovalData() {
		updateApprovalUI();
		updateApprovalState();
	}

	private void updateApprovalUI() {
		// entity is written first because the header and menu read the status from checkstatus and
		// entity.
		entity.put("checkstatus", checkstatus+"");
		if (checkstatus != null) {
			tvApproval.setText(ContractUtil.getCheckStatus(Integer.valueOf(checkstatus)));
		}
		RightMenuListAdapter mRightMenuAdapter1 = getMenuAdapterTop();
		if (mRightMenuAdapter1 != null) {
			// Rebuilding the top menu applies the status rules from getMenuItemsTop to the new
			// status.
			mRightMenuAdapter1.setListData(getMenuItemsTop());
		}
	}

	/**
	 * Broadcasts the new status for this contract. An empty status is sent as 0 and stored back
	 * into checkstatus. This action is also one of those returned by getActionsLocal.
	 */
	private void updateApprovalState() {
		ContractInfo newContract = new ContractInfo(Long.valueOf(mContractId));
		//通知列表审批状态改变

		if(TextUtils.isEmpty(checkstatus)){
			checkstatus="0";
		}
		newContract.setCheckstatus(Integer.valueOf(checkstatus));
		Bundle bundle = new Bundle();
		bundle.putSerializable("data",newContract);
		Intent intent = new Intent();
		intent.setAction("com.action.contract.info.update");
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public List<Employee> getFilterDataSet() {
		// The SearchDataSetAccessible methods all hand off to searchDataSetHolder, which keeps the
		// picker's filter and selection.
		return searchDataSetHolder.getFilterDataSet();
	}

	@Override
	public void setFilterDataSet(List<Employee> data) {
		searchDataSetHolder.setFilterDataSet(data);
	}

	@Override
	public List<Employee> getSelectedDataSet() {
		return searchDataSetHolder.getSelectedDataSet();
	}

	@Override
	public void setSelectedDataSet(List<Employee> data) {
		searchDataSetHolder.setSelectedDataSet(data);
	}

	@Override
	public void clear() {
		searchDataSetHolder.clear();
	}

}

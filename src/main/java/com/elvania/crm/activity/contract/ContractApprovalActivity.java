/*
 * Hosts one of two fragments in contract_layout_approval, chosen by the intent's "name" extra. An
 * empty name leads to ApplyFlowPathFragment, "abolish" or "terminal" leads to
 * AbolishOrTerminalFragment, and any other name adds no fragment. When the activity is recreated,
 * it reuses the fragment the manager restored and points the matching field at it. It registers
 * with MainApplication in onCreate, removes itself in onDestroy, and exposes a holder of Employee
 * lists through the SearchDataSetAccessible methods.
 */
package com.elvania.crm.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.fragment.approval.ApplyFlowPathFragment;
import com.elvania.crm.fragment.contract.AbolishOrTerminalFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.storage.MainApplication;

import java.util.List;

public class ContractApprovalActivity extends FragmentActivity implements SearchDataSetAccessible<Employee> {
	/**
	 * Last transaction started, only assigned in addFragment.
	 */
	private FragmentTransaction			mTransaction;

	/**
	 * -1 when the "contractId" extra is absent.
	 */
	private long						mContractId;
	public String						mName;
	private long						mFormId;
	private int							mType;
	private String						mReason;
	private boolean						mHasRight;
	/**
	 * From the "ContractModify" extra, passed on unchanged to the flow-path fragment.
	 */
	private boolean						modifyFlag;
	private DocumentDetail				mSourceDocumentDetail;
	/**
	 * Set when created or restored; getReason reads its mReason field.
	 */
	public AbolishOrTerminalFragment	mAbolishOrTerminalFragment;
	/**
	 * Each instance starts with an empty holder; the filter and selection lists are not kept
	 * across recreation, and every SearchDataSetAccessible method delegates here.
	 */
	private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();
	public ApplyFlowPathFragment applyFlowPathFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, which matches by class name and hash code.
		MainApplication.getInstance().addActivity(this);
		setContentView(R.layout.contract_activity_approval);

		Intent intent = getIntent();
		mName = intent.getStringExtra("name");
		mFormId = intent.getLongExtra("id", -1);
		mContractId = intent.getLongExtra("contractId", -1);
		mType = intent.getIntExtra("type", -1);
		mReason = intent.getStringExtra("reason");
		mHasRight = intent.getBooleanExtra("hasRight", false);
		modifyFlag = intent.getBooleanExtra("ContractModify", false);
        mSourceDocumentDetail = (DocumentDetail) intent.getSerializableExtra("intent_approval_document_detail");
		// Fragments are looked up only after recreation, when the manager has already re-added
		// them; adding a new one then would replace the restored fragment and its state.
		Fragment restored = savedInstanceState == null ? null
				: getSupportFragmentManager().findFragmentById(R.id.contract_layout_approval);
		if (restored instanceof AbolishOrTerminalFragment) {
			mAbolishOrTerminalFragment = (AbolishOrTerminalFragment) restored;
		} else if (restored instanceof ApplyFlowPathFragment) {
			applyFlowPathFragment = (ApplyFlowPathFragment) restored;
		} else if (TextUtils.isEmpty(mName)) {
			addFragment(toApplyFlowPathFragment());
		} else if ("abolish".equals(mName) || "terminal".equals(mName)) {
			addFragment(toAbolishOrTerminalFragment());
		}
	}

	/**
	 * Stores the new fragment in the field before returning it, so getReason can reach it.
	 */
	public Fragment toAbolishOrTerminalFragment() {
		mAbolishOrTerminalFragment = new AbolishOrTerminalFragment();
		Bundle bundle = new Bundle();
		bundle.putString("name", mName);
		bundle.putLong("contractId", mContractId);
		mAbolishOrTerminalFragment.setArguments(bundle);
		return mAbolishOrTerminalFragment;
	}

	public Fragment toApplyFlowPathFragment() {
		applyFlowPathFragment = new ApplyFlowPathFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("id", mFormId);
		bundle.putInt("type", mType);
		bundle.putBoolean("hasRight", mHasRight);
		bundle.putBoolean("ContractModify", modifyFlag);
		// From onCreate this is always true, since that path is taken only for an empty name.
		if(TextUtils.isEmpty(mName)) {
			bundle.putBoolean("flag",true);
		}
        bundle.putSerializable("intent_approval_document_detail", mSourceDocumentDetail);
		applyFlowPathFragment.setArguments(bundle);
		return applyFlowPathFragment;
	}

	public void addFragment(Fragment contractApprovalFragment) {
		mTransaction = getSupportFragmentManager().beginTransaction();
		// replace leaves this fragment as the only one in the container.
		mTransaction.replace(R.id.contract_layout_approval, contractApprovalFragment);
		mTransaction.commit();
	}

	/**
	 * Any exception, such as a null fragment when no abolish or terminal screen was created,
	 * yields the empty string.
	 */
	public String getReason(){
		String reason = "";
		try {
			reason = mAbolishOrTerminalFragment.mReason.getText().toString();
		} catch (Exception e) {
		}
		return reason;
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
	public void clear(){
		searchDataSetHolder.clear();
	}

	/**
	 * Removes the same instance registered in onCreate, identified by class name and hash code.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this.getClass().getName(), this.hashCode());
	}
	
}

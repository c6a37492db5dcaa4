/*
 * Shows the customers that a lead conflicts with in the high seas, and lets the user pass the lead
 * on to a colleague. onActivityCreated reads the transfer info and employee id from the arguments
 * and lists the conflicts in a TrailRepeatSeasAdapter. Confirm opens TrailTranfersMemberActivity
 * with the lead id, type 300 and the full transfer info. When that screen returns RESULT_OK, the
 * host activity is finished with RESULT_OK as well.
 */
package com.elvania.crm.fragment.Trail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.Trail.TrailTranfersMemberActivity;
import com.elvania.crm.adapter.trail.TrailRepeatSeasAdapter;
import com.elvania.crm.data.model.trail.TrailConflictInfo;
import com.elvania.crm.data.model.trail.TrailTransferInfo;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.widget.NoScrollListView;

import java.io.Serializable;
import java.util.List;

public class TrailRepeatSeasCustomerFragment extends CommonFragment implements
		View.OnClickListener {
	NoScrollListView listView;
	TrailTransferInfo trailTransferInfo;
	TrailRepeatSeasAdapter adapter;
	TextView tipTv;
	TextView mCompanyName;
	TextView mSureBtn;

	/**
	 * Request code for the member-picker screen; onActivityResult does not check it.
	 */
	private final int TRANSFER_TRAIL_TYPE = 10000;
	int type = 0;

	public static TrailRepeatSeasCustomerFragment newInstance() {
		return new TrailRepeatSeasCustomerFragment();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.trail_repeat_ower_customer_frag;
	}

	@Override
	protected void findView(View view) {
		super.findView(view);
		listView = (NoScrollListView) view
				.findViewById(R.id.trail_repeat_ower_customer_listview);
		tipTv = (TextView) view
				.findViewById(R.id.trail_repeat_ower_customer_tip);
		mCompanyName = (TextView) view
				.findViewById(R.id.trail_repeat_ower_customer_company_name);
		view.findViewById(R.id.trail_transfer_cancel_btn)
				.setOnClickListener(this);
		mSureBtn = (TextView) view.findViewById(R.id.trail_transfer_sure_btn);
		// The confirm label is replaced here, so whatever the layout sets is not shown.
		mSureBtn.setText(getResources().getString(R.string.trail_translate));
		mSureBtn.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arguments = getArguments();
		Serializable obj = arguments.getSerializable("trailCustomerInfo");
		List<TrailConflictInfo> conflictInfo = null;
		type = arguments.getInt("type");
		employeeId = arguments.getLong("employeeId");
		tipTv.setText("该线索与以下客户冲突,你可以选择把线索转移");
		if (obj != null) {
			trailTransferInfo = (TrailTransferInfo) obj;
			conflictInfo = trailTransferInfo.getInfoConflict();
			mCompanyName.setText(trailTransferInfo.getLeads().getCompName());

		}

		// Gets a null list when the arguments carry no transfer info.
		adapter = new TrailRepeatSeasAdapter(getActivity(), conflictInfo);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.trail_transfer_cancel_btn:
			getActivity().finish();
			break;
		case R.id.trail_transfer_sure_btn:

			Intent intent = new Intent(getActivity(),
					TrailTranfersMemberActivity.class);// 转移跳转相对应的页面
			intent.putExtra("trail_id", trailTransferInfo.getLeads().getId()
					+ "");
			intent.putExtra("type", 300);
			intent.putExtra("trailTrailInfo", trailTransferInfo);
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult.
			startActivityForResult(intent, TRANSFER_TRAIL_TYPE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result of RESULT_OK, whatever its request code, passes success up to the caller and
		// closes the screen; other results leave it open.
		if (getActivity().RESULT_OK == resultCode) {
			getActivity().setResult(getActivity().RESULT_OK);
			getActivity().finish();
		}
	}
}

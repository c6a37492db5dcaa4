/*
 * Shows one customer contact record in a list that cannot be pulled to refresh, and reports that
 * list's scrolling to a shared ScrollTabHolder so a tabbed header can follow it. newInstance
 * stores the customer, edit flag and employee id as arguments; onActivityCreated reads them back
 * and passes the customer to setData, which needs listView already found by findView. The edit
 * button checks the employee's "Contact" update privilege before opening the contact edit screen.
 * Any pending requests are cancelled in onStop.
 */
package com.elvania.crm.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ContactDetialsFragment extends CommonFragment implements
View.OnClickListener, IScrollList {
	private TextView tvEdit;
	private PullToRefreshListView listView;
	private MyAdapter myAdapter;
	private CustomerBase mCustomer;
	private ScrollTabHolder mHolder;
	private int fragmentPosition;
	private boolean canEdit = true;
	private RequestResult<CustomerContact> customerContactRequestResult;
	private RequestResult<Object> deleteRequestResult;

	/**
	 * 创建一个新的实例 ContactDetialsFragment.
	 */
	public static ContactDetialsFragment newInstance(Long employeeId, CustomerBase customerBase, boolean canEdit) {
		// Arguments go into a Bundle, so the customer must be Serializable; employeeId is unboxed
		// by putLong, so a null id throws NullPointerException.
		ContactDetialsFragment f = new ContactDetialsFragment();
		Bundle b = new Bundle();
		b.putSerializable("mCustomer", customerBase);
		b.putBoolean("canEdit", canEdit);
		b.putLong("employeeId", employeeId);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		mCustomer = (CustomerBase) b.getSerializable("mCustomer");
		// A missing "canEdit" defaults to true, so editing is allowed unless it is turned off on
		// purpose.
		canEdit = b.getBoolean("canEdit", true);
		employeeId = b.getLong("employeeId");
		setData(mCustomer);
	}

	/**
	 * A null customer is ignored and the earlier data stays. The record is wrapped in a
	 * one-element list: the first call creates the adapter and attaches it, and later calls
	 * refresh that same adapter.
	 */
	public void setData(CustomerBase customer) {
		if (customer == null) {
			return;
		}
		mCustomer = customer;
		List<CustomerBase> list = new ArrayList<CustomerBase>();
		list.add(customer);
		if (myAdapter == null) {
			myAdapter = new MyAdapter(getActivity(), list);
			listView.setAdapter(myAdapter);
		} else {
			myAdapter.refreshListData(list);
		}
	}

	@Override
	public void adjustScroll(int paramInt) {
		// Only a request to go back to the top is handled, and the selection is posted 10 ms later
		// instead of applied at once.
		if (paramInt == 0) {
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.getRefreshableView().setSelection(0);
				}
			}, 10);
		}

	}

	@Override
	public void setFragmentPosition(int fragmentPosition) {
		this.fragmentPosition = fragmentPosition;

	}

	@Override
	public int getFragmentPosition() {
		return fragmentPosition;
	}

	@Override
	public void setScrollTabHolder(ScrollTabHolder holder) {
		this.mHolder = holder;

	}

	@Override
	public void setListHeader() {
		// Adds a blank header whose height is the holder's header height plus the side spacing, so
		// the first row starts below the shared tab header. For example, 200 px plus 16 px gives a
		// 216 px spacer. Without a holder no spacer is added.
		if (mHolder != null) {
			LinearLayout  view  = new LinearLayout(getActivity());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (mHolder.getHeaderHeight() + getResources().getDimension(
					R.dimen.space_right_left_size)));
			view.setLayoutParams(params);
			listView.getRefreshableView().addHeaderView(view);
		}
	}

	@Override
	public int getFirstVisiblePosition() {
		return listView.getRefreshableView().getFirstVisiblePosition();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.customer_detail;
	}

	@Override
	protected void findView(View view) {
		super.findView(view);
		tvEdit = (TextView) view.findViewById(R.id.cust_edit);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		// The pull gesture is disabled, so the widget only shows the list and reports header
		// scrolls.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		// The header spacer is added here, before setData attaches the adapter.
		setListHeader();
		canEdit = getArguments().getBoolean("canEdit", true);
		// Read-only callers get the whole edit bar hidden, not just the button.
		if (!canEdit) {
			view.findViewById(R.id.cust_edit_layout).setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		tvEdit.setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Each scroll is passed on with this fragment's position so the holder can tell
				// which tab moved.
				if (mHolder != null)
					mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());
			}
		});
		listView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {

			@Override
			public void onHeaderScroll(boolean isShowHeader, boolean scrollOrTouch, int scrollValue) {
				// Header scrolls are passed on only when scrollOrTouch is true.
				if (mHolder != null && scrollOrTouch) {
					mHolder.onHeaderScroll(isShowHeader, scrollValue, getFragmentPosition());
				}
			}
		});
	}

	/**
	 * Adapter over the one-record list. Each row uses the contacts_detials layout, and its
	 * CustomDataView is filled from the record's items and entity.
	 */
	public class MyAdapter extends BaseListAdapter<CustomerBase> {
		private List<CustomerBase> listData;

		public List<CustomerBase> getListData() {
			return listData;
		}

		public MyAdapter(Context context, List<CustomerBase> listData) {
			super(context, listData);
			this.listData = listData;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			CustomDataView customView = (CustomDataView) holder.getView(R.id.customer_item);
			CustomerBase item = getItem(position);
			// A null item leaves the row view as it was.
			if (item != null) {
				customView
						.addFromItem(item.getItems(), item.getEntity(), getActivity(), 3);
			}
			return convertView;
		}

		@Override
		public int getItemResource() {
			return R.layout.contacts_detials;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cust_edit:
			editContact();
			break;
		default:
			break;
		}
	}

	/**
	 * 编辑联系人
	 */
	public void editContact() {
		// 判断是否有编辑权限
		if (!DataUtils.isPrivileged("Contact", "update", employeeId)) {
			Utils.showNoPrivilegesTips();
			return;
		}
		if (mCustomer == null) {
			showToast(R.string.contacts_cannot_edit);
		} else {
			// The screen is started from the activity, so its result (request code 30003) goes to
			// the host activity's onActivityResult.
			Intent intent = new Intent(getActivity(), CustomerContactCreateActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("isEdit", true);
			mBundle.putSerializable("mCustomer", mCustomer);
			intent.putExtras(mBundle);
			getActivity().startActivityForResult(intent, 30003);
		}
	}


	@Override
	public void onStop() {
		// Pending requests are cancelled and cleared when the fragment stops; fields that are null
		// are skipped.
		if (customerContactRequestResult != null){
			customerContactRequestResult.cancle();
			customerContactRequestResult = null;
		}
		if (deleteRequestResult != null){
			deleteRequestResult.cancle();
			deleteRequestResult = null;
		}
		super.onStop();
	}
}

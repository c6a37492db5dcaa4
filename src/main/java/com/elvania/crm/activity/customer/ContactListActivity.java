/*
 * Hosts the contact list. It first loads the contact search filter definitions. On success it
 * hides the common top bar and puts a ContactFragment, built from those filter items, into the
 * frame layout; on failure the empty view shows an error, and clicking it retries the load. A
 * receiver for "customer_update_action", registered in onCreate and unregistered in onDestroy,
 * makes the fragment reload. Activity results, back presses and employee-selection bundles are
 * passed to the fragment once it exists.
 */
package com.elvania.crm.activity.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.fragment.ContactFragment;
import com.elvania.crm.listener.SelEmpSetAccessible;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends CommonActivity implements SelEmpSetAccessible {

	private BasicEmptyView emptyView;
	private View commonLayout;
	private FilterUtil filterUtil;
	private ContactFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		loadDate();
		regiestBroadcast();
	}

	private void regiestBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("customer_update_action");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void findView() {
		super.findView();
		emptyView = (BasicEmptyView) findViewById(R.id.emptyview);
		commonLayout = findViewById(R.id.common_top_bar_layout);
		emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

			@Override
			public void onErrorViewClick(BaseEmptyView emptyView) {
				loadDate();
			}
		});
	}

	private void loadDate() {
		// A single FilterUtil is created and reused when the error view retries.
		if (filterUtil == null) {
			filterUtil = new FilterUtil();
		}
		filterUtil.loadFilterData(this, R.string.action_contact_createSearchView, null, new FilterUtil.FilterResult() {

			@Override
			public void success(List<FilterItem> items, List<Tag> entityList) {
				commonLayout.setVisibility(View.GONE);
				emptyView.showContent();
				init(items);
			}

			@Override
			public void fail() {
				emptyView.showError();
			}
		}, false);
	}

	private void init(List<FilterItem> items) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		fragment = new ContactFragment();
		Bundle b = new Bundle();
		// The cast needs the filter result to be an ArrayList; any other List type throws
		// ClassCastException.
		b.putSerializable("data", (ArrayList<FilterItem>) items);
		fragment.setArguments(b);
		transaction.replace(R.id.frame_layout, fragment);
		// commitAllowingStateLoss lets the fragment be placed even if the filter result arrives
		// after the activity state was saved, but this transaction is then lost on restore.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The current fragment gets each result before the default handling; until it exists,
		// results reach only super.
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (fragment != null) {
			// Back is consumed when the bottom bar's hideEmpList returns true; otherwise the
			// default back behaviour runs.
			if (fragment.getBottomBar() != null && fragment.getBottomBar().hideEmpList()) {
				fragment.getBottomBar().hideEmpList();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any filter load still running is cancelled and the util is released.
		if (filterUtil != null) {
			filterUtil.cancelHttp();
			filterUtil = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void setEmpBundle(Bundle bundle) {
		// Before the fragment exists, a set bundle is dropped and getEmpBundle returns null.
		if (fragment != null) {
			fragment.setEmpBundle(bundle);
		}
	}

	@Override
	public Bundle getEmpBundle() {
		if (fragment != null) {
			return fragment.getEmpBundle();
		}
		return null;
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.debug("receiver update contact data :" + intent.getAction());
			// A reload happens only when the action matches and the fragment has been created.
			if ("customer_update_action".equals(intent.getAction()) && fragment != null) {
				fragment.loadData(true, true);
			}
		}
	};

	@Override
	protected int getLayoutResID() {
		return R.layout.contact_list_activity;
	}
}

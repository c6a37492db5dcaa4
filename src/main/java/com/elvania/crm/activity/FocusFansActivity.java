/*
 * Lists either the users a given user follows or the users following that user, chosen by the
 * isFocus extra. It supports pull-to-refresh, and tapping the error view retries. loadData picks
 * the matching server action, sends userId, and passes the result to showData, which creates the
 * adapter once and afterwards swaps its items.
 */
package com.elvania.crm.activity;

import android.os.Bundle;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.FocusFansAdapter;
import com.elvania.crm.data.model.FocusFans;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class FocusFansActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener {
	private PullToRefreshListView listView;

	private FocusFansAdapter adapter;

	private Long userId;

	private boolean isFocus;

	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// userId defaults to 0 when the extra is missing, and that 0 is sent as the parameter.
		userId = getIntent().getLongExtra("userId", 0L);
		isFocus = getIntent().getBooleanExtra("isFocus", false);
		userName = getIntent().getStringExtra("userName");

		// The title and the server action both follow isFocus: following versus followers.
		if (isFocus) {
			getTopbarTitle().setText("关注");
		} else {
			getTopbarTitle().setText("粉丝");
		}

		setTvLeft(userName, R.mipmap.common_back);
		loadData();
	}

	@Override
	protected void findView() {
		super.findView();
		listView = (PullToRefreshListView) findViewById(R.id.listView);

		listView.setDefaultEmptyView();
	}

	@Override
	protected void setListener() {
		super.setListener();
		listView.setOnRefreshListener(this);
		// Tapping the error view runs the same load as a pull-to-refresh.
		listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

			@Override
			public void onErrorViewClick(BaseEmptyView view) {
				loadData();
			}
		});
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	/**
	 * 获取数据
	 */
	private void loadData() {
		// Every load shows the loading state, and each callback ends the refresh animation before
		// showing data or the error view.
		listView.showLoading(null);

		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("userId", String.valueOf(userId));

		int actionResId = 0;
		if (isFocus) {
			actionResId = R.string.action_feed_findMyAttentionUsers;
		} else {
			actionResId = R.string.action_feed_findAttentionMeUsers;
		}

		HttpRequestProxy.getInstance().request(new TypeToken<Result<List<FocusFans>>>() {
		}.getType(), actionResId, parameterMap, new SubRequestCallback<List<FocusFans>>() {

			@Override
			public void success(List<FocusFans> data) {
				listView.onRefreshComplete();
				showData(data);
				listView.showEmpty(null);
			}

			@Override
			public void responseError(int errorCode, String message) {
				listView.onRefreshComplete();
				listView.showError(null);
			}

			@Override
			public void serverFailure(RetrofitError error) {
				listView.onRefreshComplete();
				listView.showError(null);
			}
		}, true);
	}

	/**
	 * 显示
	 * 
	 * @param data
	 */
	private void showData(List<FocusFans> data) {
		// The first result creates the adapter; later results replace its items and redraw the
		// list.
		if (adapter == null) {
			adapter = new FocusFansAdapter(this, data);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(data);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		loadData();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.focus_fans;
	}
}

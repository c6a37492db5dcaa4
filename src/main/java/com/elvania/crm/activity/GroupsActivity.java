/*
 * Lists the user's normal teams so a file passed in the launching intent under "fileInfo" can be
 * forwarded to the team the user taps. initData reads that file, registers a TeamDataCache
 * observer and starts an asynchronous team query whose result showData puts into a GroupsAdapter.
 * The observer patches the adapter's list in place when the cache reports updated or removed
 * teams, and onDestroy unregisters it. A tap forwards the file through IMManager and closes both
 * this screen and an open ContactsActivity. The search data-set methods only delegate to a
 * SearchDataSetHolder of employees.
 */
package com.elvania.crm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sytalin.saas.icrm.R;
import com.netease.cache.TeamDataCache;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.notification.FileUploaded;
import com.elvania.crm.adapter.GroupsAdapter;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * Implements SearchDataSetAccessible for Employee even though the list holds Team objects; the
 * employee sets live only in searchDataSetHolder.
 */
public class GroupsActivity extends CommonActivity implements AdapterView.OnItemClickListener, SearchDataSetAccessible<Employee> {

	private PullToRefreshListView xListView;
	private GroupsAdapter adapter;

	/**
	 * Set from the intent in initData and attached to every forward in onItemClick; it stays null
	 * if the intent carried no "fileInfo".
	 */
	private FileUploaded fileInfo;

	/**
	 * Kept as a field so onDestroy can unregister the same instance that initData registered.
	 */
	private TeamDataCache.TeamDataChangedObserver teamDataChangedObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTvLeft(0, R.mipmap.common_back);
		getTopbarTitle().setText(getResources().getString(R.string.common_groups));

		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the cache would keep calling the observer, and through it this destroyed
		// activity's adapter.
		TeamDataCache.getInstance().unregisterTeamDataChangedObserver(teamDataChangedObserver);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.custom_folder;
	}

	@Override
	protected void findView() {
		super.findView();

		xListView = (PullToRefreshListView) findViewById(R.id.custom_folder_list);
		xListView.setDefaultEmptyView();
	}

	@Override
	protected void setListener() {
		super.setListener();

		xListView.setOnItemClickListener(this);
		xListView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
			@Override
			public void onErrorViewClick(BaseEmptyView emptyView) {
			}
		});
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		onTvLeftClick();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is cast straight to Team, so the adapter must return Team objects; a null item
		// makes the tap do nothing.
		Team team = (Team) parent.getAdapter().getItem(position);
		if (team != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("fileInfo", fileInfo);
			IMManager.transpond(this, team.getId(), team.getName(), SessionTypeEnum.Team, bundle);
			// ContactsActivity.instance is a static reference, null when that screen is not open;
			// finishing it too returns the user past both pickers.
			if (ContactsActivity.instance != null) {
				ContactsActivity.instance.finish();
			}
			finish();
		}
	}

	private void initData() {
		fileInfo = (FileUploaded) getIntent().getSerializableExtra("fileInfo");

		teamDataChangedObserver = new TeamDataCache.TeamDataChangedObserver() {

			@Override
			public void onUpdateTeams(List<Team> teams) {
				// Each updated team replaces the entry with the same id at the same index, so its
				// position in the list is kept; teams not yet in the adapter are ignored.
				for (Team team : teams) {
					if (adapter != null && adapter.getItems() != null) {
						for (int i = 0; i < adapter.getItems().size(); i++) {
							Team odlTean = adapter.getItems().get(i);
							if (team.getId().equals(odlTean.getId())) {
								adapter.getItems().remove(i);
								adapter.getItems().add(i, team);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}

			@Override
			public void onRemoveTeam(Team team) {
				// The adapter may still be null if the cache reports a change before the first
				// query result arrives.
				if (adapter != null && adapter.getItems() != null) {
					for (Team team2 : adapter.getItems()) {
						if (team.getId().equals(team2.getId())) {
							// Removing from the list inside a for-each loop is only sound because
							// the method returns at once; continuing to iterate would throw
							// ConcurrentModificationException.
							adapter.getItems().remove(team2);
							adapter.notifyDataSetChanged();
							// Besides dropping the row, the local chat history of the removed team
							// is cleared.
							NIMClient.getService(MsgService.class).clearChattingHistory(team2.getId(), SessionTypeEnum.Team);
							return;
						}
					}
				}
			}

		};

		TeamDataCache.getInstance().registerTeamDataChangedObserver(teamDataChangedObserver);

		loadData();
	}

	private void loadData() {
		// The callback arrives later; its result is passed to showData whatever the result code
		// is.
		NIMClient.getService(TeamService.class).queryTeamListByType(TeamTypeEnum.Normal).setCallback(new RequestCallbackWrapper<List<Team>>() {
			@Override
			public void onResult(int code, List<Team> result, Throwable exception) {
				showData(result);
			}
		});
	}

	private void showData(List<Team> data) {
		// The first result creates the adapter and attaches it; later results replace the items of
		// that same adapter.
		if (adapter == null) {
			adapter = new GroupsAdapter(this, data);
			xListView.setAdapter(adapter);
		} else {
			adapter.setItems(data);
			adapter.notifyDataSetChanged();
		}
	}

	private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();
	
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
	public void clear() {
		searchDataSetHolder.clear();
	}
}

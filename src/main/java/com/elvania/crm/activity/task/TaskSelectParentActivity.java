/*
 * Lets the user search tasks by title and pick a parent for the task whose id arrived as the "id"
 * extra. The chosen task's id, rootid and title are returned with RESULT_OK. The search button
 * stores the trimmed query in title and calls loadData. Pull-to-refresh and a tap on the error
 * view repeat loadData with the stored title. loadData keeps at most one request alive: it cancels
 * the previous one, posts id and title, and either replaces the list or merges new tasks by id.
 * Merged tasks are also cached in the local database on a background thread. The pending request
 * is cancelled in onStop.
 */
package com.elvania.crm.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.task.TaskSelectParentAdapter;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TaskSelectParentActivity extends CommonActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

    private PullToRefreshListView listView;

    private TaskSelectParentAdapter adapter;

    private List<ScheduleTask> tasktList;

    /**
     * Id of the task being edited. It is -1 when the extra is missing and is sent to the server as
     * "-1" in that case.
     */
    private long id;

    /**
     * Handle of the in-flight search, kept so that it can be cancelled by a new search or by
     * onStop.
     */
    private RequestResult<ParentTasks> parentTasksRequestResult;

    private ScheduleTaskDaoImpl taskDao;

    private XClearEditText xSearch;

    private Button btnCacel;

    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText("选择父级任务");
        id = getIntent().getLongExtra("id", -1);

        try {
            // If the DAO cannot be obtained, taskDao stays null and saveOrUpdateLocalData skips
            // caching instead of failing.
            taskDao = (ScheduleTaskDaoImpl) DBHelper.getInstance().getDao(ScheduleTask.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list creates and attaches the adapter before any search. tasktList itself stays
        // null until results arrive.
        showData(new ArrayList<>());
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.task_list);
        listView.setDefaultEmptyView();
        xSearch = (XClearEditText) findViewById(R.id.xSearch);
        btnCacel = (Button) findViewById(R.id.btn_cancel);
        btnCacel.setText("搜索");
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnRefreshListener(this);
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData(true);
            }
        });
        listView.getRefreshableView().setOnItemClickListener(this);
        btnCacel.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (tasktList == null || listView == null) {
            return;
        }
        // Header rows shift positions. For example, with one header, a tap at position 3 selects
        // tasktList index 2.
        position = position - listView.getRefreshableView().getHeaderViewsCount();
        // Taps on headers or on rows beyond the data are ignored.
        if (position < 0 || position >= tasktList.size()) {
            return;
        }
        ScheduleTask task = tasktList.get(position);
        if (task != null) {
            Intent intent = new Intent();
            intent.putExtra("id", task.getId());
            intent.putExtra("rootid", task.getRootid());
            intent.putExtra("title", task.getTitle());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    public void loadData(final boolean isFresh) {
        // Without search text no request is sent; the refresh indicator is only stopped so that a
        // pull does not spin forever.
        if (!StringUtils.hasLength(title)) {
            listView.onRefreshComplete();
            return;
        }
        // Cancelling the earlier request keeps a slower earlier response from overwriting newer
        // results.
        if (parentTasksRequestResult != null) {
            parentTasksRequestResult.cancle();
            parentTasksRequestResult = null;
        }

        listView.showLoading(null);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        params.put("title", title);
        parentTasksRequestResult = HttpRequestProxy.getInstance().request(ParentTasks.class, R.string.action_task_get_parents,
                params, new SubRequestCallback<ParentTasks>() {

                    @Override
                    public void success(ParentTasks t) {
                        if (null != t) {
                            // A fresh load replaces the whole list with the server result and
                            // warns when it is empty.
                            if (isFresh) {
                                tasktList = t.getParentTasks();
                                showData(tasktList);
                                if (tasktList == null || tasktList.size() <= 0) {
                                    TaskSelectParentActivity.this.showToast("搜索不到结果");
                                }
                            } else {
                                List<ScheduleTask> parentTasks = t.getParentTasks();
                                if (parentTasks != null && parentTasks.size() > 0) {
                                    if (tasktList == null) {
                                        tasktList = new ArrayList<ScheduleTask>();
                                    }
                                    // The merge keeps existing rows and appends only unseen ids.
                                    // For example, with current ids 1 and 2 and received ids 2 and
                                    // 3, only task 3 is added.
                                    List<Long> ids = new ArrayList<Long>();
                                    for (ScheduleTask task : tasktList) {
                                        ids.add(task.getId());
                                    }
                                    for (ScheduleTask task : parentTasks) {
                                        if (!ids.contains(task.getId())) {
                                            tasktList.add(task);
                                        }
                                    }
                                    showData(tasktList);
                                    // Only the tasks from this response are cached, not the whole
                                    // merged list.
                                    saveOrUpdateLocalData(parentTasks);
                                } else {
                                    showToast(R.string.common_no_more_data);
                                }
                            }
                        }
                        listView.onRefreshComplete(true);
                        listView.showEmpty(null);
                        // After a successful load, pulling is limited to the start of the list.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        // Both error callbacks behave the same way: a toast, the refresh is
                        // stopped, and the error view is shown, whose tap retries.
                        showToast(R.string.common_load_fail);
                        listView.onRefreshComplete();
                        listView.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        showToast(R.string.common_load_fail);
                        listView.onRefreshComplete();
                        listView.showError(null);
                    }
                }, new Boolean[] { true });

    }

    /**
     * The first call creates and attaches the adapter; later calls swap its data. The parameter
     * shadows the field of the same name.
     */
    private void showData(List<ScheduleTask> tasktList) {
        if (listView == null) {
            return;
        }
        if (adapter == null) {
            adapter = new TaskSelectParentAdapter(this, tasktList);
            listView.setAdapter(adapter);
        } else {
            adapter.setTaskList(tasktList);
            adapter.notifyDataSetChanged();
        }
    }

    private void saveOrUpdateLocalData(final List<ScheduleTask> taskList) {
        if (taskDao == null) {
            return;
        }
        // Database writes run on a plain background thread so that they stay off the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (ScheduleTask task : taskList) {
                    taskDao.saveOrUpdate(task);
                }
            }
        }).start();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            title = xSearch.getText().toString().trim();
            loadData(true);
        }
    }

    @Override
    protected void onStop() {
        // Any pending search is cancelled when the activity stops; a later search or refresh
        // starts a new request.
        if (this.parentTasksRequestResult != null) {
            parentTasksRequestResult.cancle();
            parentTasksRequestResult = null;
        }
        super.onStop();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.task_select_parent;
    }

    /**
     * Response type handed to the request call. Only parentTasks is read in this activity; result
     * and resultCode are carried along unread.
     */
    class ParentTasks {
        List<ScheduleTask> parentTasks;

        String result;

        int resultCode;

        public List<ScheduleTask> getParentTasks() {
            return parentTasks;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

    }

}

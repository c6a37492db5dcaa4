/*
 * Shows a task's log entries in a pull-to-refresh list, first from the local database cache and
 * then from a network query keyed by the task id. A background task reads cached entries with
 * their streams and fills the shared list; loadData sends the request and, on success, clears that
 * task's cached rows, stores the new entries on a worker thread and redraws. The request handle
 * and the loading flag let onStop cancel a pending request and onStart resend it. Both paths write
 * into the same list, so whichever finishes last decides what is shown.
 */
package com.elvania.crm.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.task.TaskLogAdapter;
import com.elvania.crm.data.model.task.TaskDynamic;
import com.elvania.crm.data.model.task.TaskStream;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.task.TaskDynamicDaoImpl;
import com.elvania.crm.storage.dao.task.TaskStreamDaoImpl;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 工作日志
 */
public class TaskLogFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    private final Logger logger = LoggerFactory.getLogger(TaskLogFragment.class);
    Long id;
    private TaskDynamicDaoImpl taskDynamicDao;
    private TaskStreamDaoImpl taskStreamDao;
    private PullToRefreshListView taskDymamicList;
    private TaskLogAdapter adapter;
    /**
     * Handle of the request in flight; it is null when none is pending or after onStop cancels it.
     */
    private RequestResult<List<TaskDynamic>> taskDynamicsRequestResult;

    /**
     * Set true by loadData and false by each of the three callbacks, so it stays true only while a
     * request has not answered.
     */
    private boolean loading;
    /**
     * Shared by the cache path and the network path; showData is always handed this same instance.
     */
    private List<TaskDynamic> taskDymamic = new ArrayList<TaskDynamic>();

    /**
     * The id is unboxed by putLong, so passing null throws a NullPointerException here.
     */
    public static TaskLogFragment newInstance(Long id) {
        TaskLogFragment TaskLogFragment = new TaskLogFragment();
        Bundle args = new Bundle();
        args.putLong("id", id);
        TaskLogFragment.setArguments(args);
        return TaskLogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.task_comments, null);
        findView(view);
        setListener();
        return view;
    }

    /**
     * Installs the default empty view up front so setListener can fetch it and attach the retry
     * handler.
     */
    private void findView(View view) {
        taskDymamicList = (PullToRefreshListView) view.findViewById(R.id.task_comment_list);
        taskDymamicList.setDefaultEmptyView();
    }

    private void setListener() {
        taskDymamicList.setOnRefreshListener(this);
        BaseEmptyView baseEmptyView = taskDymamicList.getEmptyView();
        baseEmptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadData();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to -1 when no id was supplied, and that value is still sent as "-1" in the
        // request.
        id = getArguments().getLong("id", -1);

        // Runs the cached read in the background and starts a network request at once. The DAOs
        // used by success() and saveData() are assigned inside LoadLocalData, or by initDaos()
        // when they are still missing.
        new LoadLocalData().execute();
        loadData();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData();

    }

    /**
     * Creates the adapter on the first call only; later calls swap its items and notify it instead
     * of building a new one.
     */
    private void showData(List<TaskDynamic> taskDynamicList) {
        if (adapter == null) {
            adapter = new TaskLogAdapter(getActivity(), taskDynamicList);
            taskDymamicList.setAdapter(adapter);
        }else {
            adapter.setItems(taskDynamicList);
            adapter.notifyDataSetChanged();
        }
     
    }

    private void loadData() {
        // Skips loading once the fragment is detached, because the request and the views need a
        // live activity.
        if (getActivity() == null) {
            return;
        }
        taskDymamicList.showLoading(null);
        loading = true;

        // Only the newest request may deliver a result, so any earlier one is cancelled before its
        // handle is replaced.
        if (null != taskDynamicsRequestResult) {
            taskDynamicsRequestResult.cancle();
            taskDynamicsRequestResult = null;
        }

        Map<String, String> params = new HashMap<String, String>();
        // The task id goes out as the calendarId parameter, e.g. id 42 becomes "42".
        params.put("calendarId", String.valueOf(id));
        taskDynamicsRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<com.elvania.crm.data.model.Result<List<TaskDynamic>>>() {
                }.getType(), R.string.action_query_log, params, new SubRequestCallback<List<TaskDynamic>>() {

                    @Override
                    public void success(List<TaskDynamic> data) {
                        loading = false;
                        taskDymamic.clear();
                        // Old cached rows for this task are removed even when the server returns
                        // nothing, so an empty reply also empties the cache; if the DAOs cannot be
                        // opened the cache is left untouched.
                        if (initDaos()) {
                            taskDynamicDao.deleteByTaskId(id);
                            taskStreamDao.deleteByTaskId(id);
                        }
                        if(data!=null&&data.size()>0){
                            taskDymamic.addAll(data);
                            saveData();
                        }
                        
                        // Runs for empty results too, so the list is cleared on screen rather than
                        // keeping stale cached entries.
                        showData(taskDymamic);
                            taskDymamicList.onRefreshComplete(true);
                            taskDymamicList.showEmpty(null);
                            taskDymamicList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            
                        
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        loading = false;
                        taskDymamicList.onRefreshComplete();
                        taskDymamicList.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        loading = false;
                        taskDymamicList.onRefreshComplete();
                        taskDymamicList.showError(null);
                    }
                }, true);
    }

    /**
     * Opens the two DAOs lazily and reports false on SQLException, letting callers skip database
     * work instead of failing.
     */
    private boolean initDaos() {
        if (taskDynamicDao == null || taskStreamDao == null) {
            try {
                DBHelper helper = DBHelper.getInstance();
                taskDynamicDao = (TaskDynamicDaoImpl) helper.getDao(TaskDynamic.class);
                taskStreamDao = (TaskStreamDaoImpl) helper.getDao(TaskStream.class);
            } catch (SQLException e) {
                logger.error("SQLException" + Utils.getStackTrace(e));
                return false;
            }
        }
        return true;
    }

    private void saveData() {
        if (taskDymamic != null && taskDymamic.size() > 0 && taskDynamicDao != null && taskStreamDao != null) {
            // Copies the list so the worker thread iterates a snapshot; a later clear() of the
            // shared list would otherwise change it mid-loop.
            final List<TaskDynamic> toSave = new ArrayList<TaskDynamic>(taskDymamic);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    for (TaskDynamic taskDynamic : toSave) {
                        taskDynamic.setTaskId(id);
                        taskDynamicDao.saveData(taskDynamic);

                        // The stream is linked through getId(), read after the entry is saved, and
                        // tagged with the same task id so deleteByTaskId removes both.
                        TaskStream taskStream = taskDynamic.getStream();
                        taskStream.setTaskDynamicId(taskDynamic.getId());
                        taskStream.setTaskId(id);
                        taskStreamDao.saveData(taskStream);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load that onStop cancelled starts again.
        if (loading && null == taskDynamicsRequestResult) {
            loadData();
        }
    }

    @Override
    public void onStop() {
        // The handle is dropped but loading stays true, which is the state onStart checks to
        // resend the request.
        if (null != taskDynamicsRequestResult) {
            taskDynamicsRequestResult.cancle();
            taskDynamicsRequestResult = null;
        }
        super.onStop();
    }

    class LoadLocalData extends AsyncTask<String, String, List<TaskDynamic>> {

        @Override
        protected List<TaskDynamic> doInBackground(String... params) {
            // Returns an empty list, never null, on a database error, so onPostExecute treats
            // failure like an empty cache.
            List<TaskDynamic> cached = new ArrayList<TaskDynamic>();
            try {
                DBHelper helper = DBHelper.getInstance();
                taskDynamicDao = (TaskDynamicDaoImpl) helper.getDao(TaskDynamic.class);
                taskStreamDao = (TaskStreamDaoImpl) helper.getDao(TaskStream.class);
                List<TaskDynamic> es = taskDynamicDao.getDataByTaskId(id);
                if (null != es && es.size() > 0) {
                    for (TaskDynamic e : es) {
                        // Each cached entry gets its stored stream back; entries with no stored
                        // stream keep the stream they already had.
                        TaskStream cs = taskStreamDao.getByDynamicId(e.getId());
                        if (cs != null) {
                            e.setStream(cs);
                        }
                    }
                    cached.addAll(es);
                }
            } catch (SQLException e) {
                logger.error("SQLException" + Utils.getStackTrace(e));
            }
            return cached;
        }

        @Override
        protected void onPostExecute(List<TaskDynamic> data) {
            // With no cached entries it calls loadData again, which cancels the request started in
            // onActivityCreated and sends a new one.
            if (data != null && data.size() > 0) {
                taskDymamic.clear();
                taskDymamic.addAll(data);
                showData(taskDymamic);
                taskDymamicList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                loadData();
            }
        }

    }

}

/*
 * Shows the comments of one task or calendar item in a pull-to-refresh list, backed by a local
 * database cache keyed by the item's id. Cached comments are read first on a background task, and
 * the server is asked only when the cache is empty, on pull-to-refresh or on an error-view retry.
 * A successful fetch wipes this id's cached rows and writes the new ones on a worker thread.
 * Replying opens a comment bar filled with a saved draft or a reply prefix; closing it by touching
 * the list stores the draft, and posting sends the text, drops the draft, caches the new comment
 * and reloads from the cache.
 */
package com.elvania.crm.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.elvania.crm.ITaskDynamic;
import com.elvania.crm.activity.task.TaskChildrenFragment;
import com.elvania.crm.adapter.task.TaskCommentAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.dynamic.CommentContent;
import com.elvania.crm.data.model.task.Content;
import com.elvania.crm.data.model.task.TaskComment;
import com.elvania.crm.data.model.task.TaskCommentInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.dynamic.CommentContentDaoImpl;
import com.elvania.crm.storage.dao.task.TaskCommentContentDaoImpl;
import com.elvania.crm.storage.dao.task.TaskCommentDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.XCommentBar;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Its own showCommentBar, removeDynamic and onCommitComment are the entry points for replying,
 * deleting and posting; the adapter is built with a reference to this fragment.
 */
public class TaskCommentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, ITaskDynamic, XCommentBar.OnAddAttachmentListener {

    private final Logger logger = LoggerFactory.getLogger(TaskCommentFragment.class);

    /**
     * Read from the arguments in onActivityCreated, defaulting to -1 when absent; it is sent as
     * the request's id parameter and stamped on every cached comment and content row.
     */
    long id;

    private PullToRefreshListView taskCommentList;
    private XCommentBar xCommentBar;
    EditText mCommentEt;
    /**
     * The adapter is handed this same list on first display and again on every later refresh, so
     * it is sorted, cleared and refilled in place on the UI thread.
     */
    private List<TaskComment> taskComments = new ArrayList<TaskComment>();
    private TaskCommentAdapter adapter;
    private TaskCommentDaoImpl taskCommentDao;
    private TaskCommentContentDaoImpl taskCommentContentDao;
    private CommentContentDaoImpl commentContentDao;
    /**
     * Held so that a new post or onStop can cancel a request still in flight.
     */
    private RequestResult<TaskComment> taskCommentRequestResult;
    /**
     * Same role for the fetch; onStop nulls it, which onStart uses to tell that a fetch was
     * cancelled.
     */
    private RequestResult<TaskCommentInfo> taskCommentInfoRequestResult;

    /**
     * Set when a fetch starts and cleared by each of its three callbacks, so it stays true across
     * a cancel in onStop.
     */
    private boolean loading;

    /**
     * The comment being replied to; its id keys the draft text that is saved on close and deleted
     * after a post.
     */
    private TaskComment lastComment;

    private TaskChildrenFragment.OnEditChangeListener onEditChangeListener;

    public void setOnEditChangeListener(TaskChildrenFragment.OnEditChangeListener onEditChangeListener) {
        this.onEditChangeListener = onEditChangeListener;
    }

    /**
     * When it equals the calendar module name, the calendar actions replace the task actions in
     * both requests.
     */
    String moudle = "";

    /**
     * Stores both values under the keys that onActivityCreated reads back, so they survive the
     * fragment being recreated.
     */
    public static TaskCommentFragment newInstance(Long id, String moudle) {
        TaskCommentFragment f = new TaskCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putString("moudle", moudle);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_comments, null);
        findView(view);
        setListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments are read here, before any load starts, because LoadLocalData and loadData
        // both depend on id and moudle.
        id = bundle.getLong("id", -1L);
        moudle = bundle.getString("moudle");
        DBHelper dbHelper = DBHelper.getInstance();
        // A failure while getting the DAOs is only logged; the fragment carries on.
        try {
            taskCommentDao = (TaskCommentDaoImpl) dbHelper.getDao(TaskComment.class);
            taskCommentContentDao = (TaskCommentContentDaoImpl) dbHelper.getDao(Content.class);
            commentContentDao = (CommentContentDaoImpl) dbHelper.getDao(CommentContent.class);
        } catch (SQLException e) {
            logger.error("SQLException" + Utils.getStackTrace(e));
        }
        // Started last, after id and the DAOs are set, since the background read uses both.
        new LoadLocalData().execute();
    }

    private void findView(View view) {
        taskCommentList = (PullToRefreshListView) view.findViewById(R.id.task_comment_list);
        taskCommentList.setDefaultEmptyView();
        xCommentBar = (XCommentBar) view.findViewById(R.id.ll_comment_bar);
        xCommentBar.initData(this);
        mCommentEt = xCommentBar.getmCommentEt();
        // Only the text row of the comment bar is used here, so its bottom part stays hidden.
        xCommentBar.getCommentBottom().setVisibility(View.GONE);
    }

    private void setListener() {
        taskCommentList.setOnRefreshListener(this);
        // Tapping the error view retries the server fetch.
        taskCommentList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData();
            }
        });

        xCommentBar.setOnAddAttachListener(this);
    }

    private void showData(List<TaskComment> taskComments) {
        // newest first
        Collections.sort(taskComments, new Comparator<TaskComment>() {

            @Override
            public int compare(TaskComment lhs, TaskComment rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }
                String date1 = lhs.getCreateDate();
                String date2 = rhs.getCreateDate();
                if (date1 != null && date2 != null) {
                    return date2.compareTo(date1);
                }
                return 0;
            }
        });
        // The first call binds the adapter to the list; later calls hand over the same list again
        // and ask the view to redraw.
        if (adapter == null) {
            adapter = new TaskCommentAdapter(this, taskComments, id);
            taskCommentList.setAdapter(adapter);
            adapter.setMoudle(moudle);
        } else {
            adapter.setItems(taskComments);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData();
    }

    private void loadData() {
        // Any earlier fetch is cancelled first, so only the latest request's callbacks change the
        // list and the cache.
        if (taskCommentInfoRequestResult != null) {
            taskCommentInfoRequestResult.cancle();
            taskCommentInfoRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        int apiName = R.string.action_task_get_comment;
        if (moudle.equals(Common.Module.CALENDAR.getName())) {
            apiName = R.string.action_query_issues;
        }
        Log.e("moudle-->", moudle + ":--->" + getString(apiName));
        params.put("id", String.valueOf(id));
        // The list shows its loading state until a callback replaces it with the empty or error
        // state.
        taskCommentList.showLoading(null);
        loading = true;
        taskCommentInfoRequestResult = HttpRequestProxy.getInstance().request(TaskCommentInfo.class, apiName, params,
                new SubRequestCallback<TaskCommentInfo>() {

                    @Override
                    public void success(TaskCommentInfo data) {
                        loading = false;
                        // The old comments for this id are cleared from memory and deleted from
                        // both cache tables on the UI thread, before saveData starts its writer
                        // thread, so the deletes always come before the new writes; a reply with
                        // no comments leaves the cache empty.
                        taskComments.clear();
                        taskCommentDao.deleteByTaskId(id);
                        taskCommentContentDao.deleteByTaskId(id);
                        if (data != null) {
                            List<TaskComment> taskCommentList2 = data.getComments();
                            System.out.println("comments:" + new Gson().toJson(taskCommentList2));
                            if ((taskCommentList2 != null) && (taskCommentList2.size() > 0)) {
                                taskComments.addAll(taskCommentList2);
                                saveData(data.getUserInfo());
                            }
                        }
                        taskCommentList.onRefreshComplete(true);
                        // Only pulling from the top refreshes this list.
                        taskCommentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        // The empty view leaves its loading state, so an empty result shows as
                        // empty rather than as still loading.
                        taskCommentList.showEmpty(null);
                        showData(taskComments);
                    }

                    @Override
                    public void responseError(int status, String message) {
                        // Both failure paths clear the flag and show the error view, whose tap
                        // retries the fetch.
                        loading = false;
                        taskCommentList.onRefreshComplete();
                        taskCommentList.showError(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        loading = false;
                        taskCommentList.onRefreshComplete();
                        taskCommentList.showError(null);
                    }
                }, true);
    }

    private void saveData(List<Employee> userInfo) {
        // The snapshot is taken here, on the UI thread, because the UI thread sorts (showData),
        // clears or refills taskComments (pull refresh, LoadLocalData) while this thread is saving.
        final CopyOnWriteArrayList<TaskComment> taskComments2 = new CopyOnWriteArrayList<TaskComment>();
        taskComments2.addAll(taskComments);
        // Comments are saved one by one on a new thread, with no callback when it ends, so a read
        // that starts at once may see only part of them.
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (TaskComment taskComment : taskComments2) {
                    saveCommentData(taskComment);
                }
            }
        }).start();
    }

    /**
     * Links a comment and its content to this id, and the content to the comment's id, so
     * LoadLocalData can find them again; it runs on the writer thread from saveData and on the UI
     * thread from addComment.
     */
    private void saveCommentData(TaskComment taskComment) {
        taskComment.setTaskId(id);
        taskCommentDao.saveData(taskComment);
        Content content = taskComment.getContent();
        if (content != null) {
            content.setTaskId(id);
            content.setTaskCommentId(taskComment.getId());
            taskCommentContentDao.saveData(taskComment.getContent());
        }
    }

    @Override
    public void showCommentBar(TaskComment taskComment) {
        // A null comment leaves the bar closed.
        if (taskComment == null) {
            return;
        }
        lastComment = taskComment;
        if (onEditChangeListener != null) {
            onEditChangeListener.beforeEdit();
        }
        xCommentBar.setVisibility(View.VISIBLE);
        mCommentEt.requestFocus();
        Handler handler = new Handler();
        // The keyboard is asked for 100 ms later, after the bar has been made visible and the
        // field has taken focus.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ViewHelper.showKeyboard(mCommentEt);
            }
        }, 100);
        // The field is cleared first so the reply prefix below is appended to empty text rather
        // than to an earlier draft.
        mCommentEt.setText("");
        String commentContent = null;
        // A draft is looked up only when the comment has an id; a found, non-empty draft takes
        // precedence over the reply prefix built from the author's name.
        if (StringUtils.hasLength(lastComment.getId())) {
            commentContent = commentContentDao.getContentByUserId(DataUtils.getUserId(), lastComment.getId(), true);
        }
        if (StringUtils.hasLength(commentContent)) {
            mCommentEt.setText(commentContent);
        } else if (lastComment.getCreateBy() != null) {
            mCommentEt.append("回复" + DataUtils.getEmployeeName(lastComment.getCreateBy()));
            mCommentEt.append(" : ");
        }
        // Any touch on the list closes the bar and saves the field's text as the draft for this
        // comment; returning false lets the list still take the touch and scroll.
        taskCommentList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hideCommentBar(true, lastComment.getId());
                return false;
            }
        });
    }

    @Override
    public void removeDynamic(TaskComment taskComment) {
        taskComments.remove(taskComment);
        showData(taskComments);
        deleteData(taskComment);
    }

    public void hideCommentBar(final boolean saved, final String commentId) {
        // Does nothing once the fragment is detached, since the keyboard call needs the activity.
        if (getActivity() == null) {
            return;
        }
        xCommentBar.setVisibility(View.GONE);
        ViewHelper.retractKeyboard(getActivity());
        // The touch listener set by showCommentBar is removed so later touches on the list don't
        // close the bar again.
        taskCommentList.setOnTouchListener(null);
        if (onEditChangeListener != null) {
            onEditChangeListener.afterCancelEdit();
        }
        if (saved) {
            saveCommentContent(commentId);
        }
    }

    private void saveCommentContent(final String commentId) {
        // The text is read on the UI thread before the worker starts; the worker only writes it to
        // the database.
        final String content = mCommentEt.getText().toString();
        new Thread(new Runnable() {

            @Override
            public void run() {
                CommentContent commentContent = new CommentContent();
                commentContent.setContent(content);
                commentContent.setDynamicId(commentId);
                commentContent.setUserId(DataUtils.getUserId());
                commentContent.setComment(true);
                // Each draft is stored under the comment id and the current user, flagged as a
                // comment draft.
                commentContentDao.saveOrUpdate(commentContent);

            }
        }).start();

    }

    /**
     * Removes the current user's comment draft for that id on a worker thread.
     */
    private void deleteCommentContent(final String commentId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                commentContentDao.deleteCommentContent(commentId, DataUtils.getUserId(), true);
            }
        }).start();
    }


    /**
     * Posts the field's text under this id, cancelling any post still in flight, with a progress
     * dialog that every callback dismisses.
     */
    private void comment() {
        Utils.showDialog(getActivity());
        if (taskCommentRequestResult != null) {
            taskCommentRequestResult.cancle();
            taskCommentRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        int apiName = R.string.action_task_add_comment;
        if (moudle.equals(Common.Module.CALENDAR.getName())) {
            apiName = R.string.action_add_issues;
        }
        Log.e("moudle-->", moudle + ":--->" + getString(apiName));
        params.put("id", String.valueOf(id));
        params.put("content", mCommentEt.getText().toString());
        taskCommentRequestResult = HttpRequestProxy.getInstance().request(TaskComment.class, apiName, params,
                new SubRequestCallback<TaskComment>() {

                    @Override
                    public void success(TaskComment data) {
                        if (data != null) {
                            // Only a reply with a non-empty id counts as posted; otherwise just
                            // the dialog is closed.
                            if (!TextUtils.isEmpty(data.getId())) {
                                // Tells the calling activity that its data changed.
                                getActivity().setResult(Activity.RESULT_OK);
                                deleteCommentContent(lastComment.getId());
                                // Passing false closes the bar without saving a draft, so the
                                // draft just deleted is not written back.
                                hideCommentBar(false, data.getId());
                                Utils.showToast(R.string.customer_comment_success);
                                xCommentBar.setVisibility(View.GONE);
                                Content content = new Content();
                                // The field still holds the posted text because hideCommentBar
                                // doesn't clear it, so the local copy gets the same content that
                                // was sent.
                                content.setContent(mCommentEt.getText().toString());
                                data.setContent(content);
                                addComment(data);
                            }

                        }
                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int status, String message) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Marks the comment as made by the current user, writes it to the cache on the UI thread and
     * reloads the list from the cache so it shows up.
     */
    public void addComment(TaskComment taskComment) {
        taskComment.setCreateBy(DataUtils.getUserId());
        saveCommentData(taskComment);
        new LoadLocalData().execute();
    }

    /**
     * Deletes the comment row, its content row and the current user's draft, all keyed by the
     * comment's id.
     */
    private void deleteData(TaskComment taskComment) {
        taskCommentDao.deleteByCommentId(taskComment.getId());
        taskCommentContentDao.deleteByTaskCommentId(taskComment.getId());
        commentContentDao.deleteCommentContent(taskComment.getId(), DataUtils.getUserId(), true);
    }

    @Override
    public void onCommitComment() {
        comment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load that onStop cancelled starts again.
        if (loading && taskCommentInfoRequestResult == null) {
            loadData();
        }
    }

    @Override
    public void onStop() {
        if (taskCommentInfoRequestResult != null) {
            taskCommentInfoRequestResult.cancle();
            taskCommentInfoRequestResult = null;
        }
        if (taskCommentRequestResult != null) {
            taskCommentRequestResult.cancle();
            taskCommentRequestResult = null;
        }
        super.onStop();
    }

    /**
     * Reads this id's cached comments on a background thread and attaches each one's content
     * before handing the list to the UI thread.
     */
    class LoadLocalData extends AsyncTask<String, String, List<TaskComment>> {

        @Override
        protected List<TaskComment> doInBackground(String... params) {
            // Reads into its own list; the shared taskComments list is refilled on the UI thread.
            List<TaskComment> datas = taskCommentDao.getDataByTaskId(id);
            if (datas != null && datas.size() > 0) {
                for (TaskComment taskComment : datas) {
                    Content content = taskCommentContentDao.getByTaskCommentId(taskComment.getId());
                    if (content != null) {
                        taskComment.setContent(content);
                    }
                }
            }
            return datas;
        }

        @Override
        protected void onPostExecute(List<TaskComment> result) {
            // A non-empty result replaces the shown list; a null or empty one falls back to a
            // server fetch.
            if (result != null && result.size() > 0) {
                taskComments.clear();
                taskComments.addAll(result);
                showData(taskComments);
                taskCommentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else if (isAdded()) {
                // A screen already left (the fragment detached) fetches nothing.
                loadData();
            }
        }
    }

}

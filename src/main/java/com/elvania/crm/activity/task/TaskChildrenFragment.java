/*
 * Narrows the shared task list fragment to the sub-tasks of one parent task. The id from the
 * arguments becomes the only request parameter, the action points at the sub-task request, and the
 * top bar is hidden. It also declares the edit-state callback that TaskActivity implements and
 * TaskFragment2 accepts through setOnEditListener.
 */
package com.elvania.crm.activity.task;

import android.os.Bundle;
import android.view.View;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.fragment.TaskFragment2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 子任务FRAGMENT
 *
 * @ClassName: TaskChildrenFragment
 */
public class TaskChildrenFragment extends TaskFragment2 {
    private long id;

    public static TaskChildrenFragment newInstance(Long id) {
        TaskChildrenFragment fragment = new TaskChildrenFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both values are read before super.onActivityCreated, so the base class work in that
            // call already sees them. Without an id argument, id falls back to -1 but parentId to
            // 0.
            id = bundle.getLong("id", -1);
            parentId = bundle.getLong("id");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        view.findViewById(R.id.common_top_bar).setVisibility(View.GONE);
    }

    /**
     * Overridden with no body, so no current type is set for this list.
     */
    @Override
    protected void setCurrentType() {

    }

    /**
     * Both parameter builders ignore their flags and send only the id as text; for example, id 42
     * gives id=42.
     */
    @Override
    public Map<String, String> getFieldParams(boolean isShowLoadingDlg) {
        Map<String, String> grids = new HashMap<>();
        grids.put("id", String.valueOf(id));
        return grids;
    }

    @Override
    public List<NameValuePair> getParams(boolean isRefresh) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(id)));
        return params;
    }

    @Override
    protected int getAction() {
        return R.string.action_task_get_subtask;
    }

    @Override
    protected void tipsNoData() {
        showToast(R.string.common_no_data_tips);
    }

    public interface OnEditChangeListener {
        /**
         * 准备编辑
         */
        void beforeEdit();
        /**
         * 取消编辑
         */
        void afterCancelEdit();
    }

}

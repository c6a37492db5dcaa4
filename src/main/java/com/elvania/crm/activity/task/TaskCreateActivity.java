/*
 * Hosts the form for creating a task. onCreate reads the prefilled values from the intent: root
 * and parent ids, title, alert and end times, the related item and module, assigned employees, and
 * the related dynamic. It passes them all to a TaskDetailFragment, which does the editing and
 * saving. The activity only forwards the top bar's save button and back navigation to that
 * fragment. A highsea customer module is rewritten to the customer module, and isNotHighseaModule
 * is passed as false. Employee filter and selection lists live in a SearchDataSetHolder exposed
 * through SearchDataSetAccessible.
 */
package com.elvania.crm.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建任务
 */
public class TaskCreateActivity extends CommonActivity implements SearchDataSetAccessible<Employee> {
    /**
     * Comes from the "createTime" extra, 0 when absent, and is passed on to the fragment.
     */
    private long createTime;

    private TaskDetailFragment taskDetailFragment;

    /**
     * The "itemName" extra, or null when it is absent.
     */
    public String mItemName;

    /**
     * Backing store for the five SearchDataSetAccessible methods at the end of the class, each of
     * which delegates here.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(getString(R.string.task_new));
        setTvRightNextText(R.string.common_save);

        Intent intent = getIntent();
        // Missing id, time and item extras default to -1.
        long rootId = intent.getLongExtra("rootid", -1L);
        long parentId = intent.getLongExtra("parentid", -1L);
        String title = intent.getStringExtra("title");
        long itemId = intent.getLongExtra("itemid", -1L);
        mItemName = intent.getStringExtra("itemName");
        long alertTime = intent.getLongExtra("alertTime", -1L);
        long endTime = intent.getLongExtra("endTime", -1L);
        String module = intent.getStringExtra("module");
        createTime = intent.getLongExtra("createTime", 0);
        ArrayList<Employee> emps = (ArrayList<Employee>) intent.getSerializableExtra("emps");
        String dynamicId = intent.getStringExtra("dynamic_id");
        String dynamicContent = intent.getStringExtra("dynamic_content");
        // The employee defaults to the inherited employeeId; a missing or empty name falls back to
        // DataUtils.getDisplayName().
        long empId = intent.getLongExtra("employeeId", employeeId);
        String employeeName = intent.getStringExtra("employeeName");
        if (!StringUtils.hasLength(employeeName)) {
            employeeName = DataUtils.getDisplayName();
        }
        boolean isNotHighseaModule = false;
        // Example: a highsea module becomes the customer module name with the flag left false; any
        // other value, null included, stays as is and sets the flag true.
        if (Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)) {
            /**
             * 公海客户转换为客户模块,同时传递是否是公海模块.
             */
            module = Common.Module.CUSTOMER.getName();
        } else {
            isNotHighseaModule = true;
        }
        taskDetailFragment = TaskDetailFragment.newInstance(empId, employeeName, rootId, parentId, title, dynamicContent, alertTime, endTime, emps,
                itemId, mItemName, dynamicId, module, isNotHighseaModule, createTime, 0);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_task_create, taskDetailFragment);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.task_create;
    }

    @Override
    protected void onTvLeftClick() {
        // The top-left button always asks for confirmation, while the system back key closes at
        // once.
        createDialog();
    }


    @Override
    public void onBackPressed() {
        if (taskDetailFragment != null) {
            // Lets the fragment cancel its save before the screen closes.
            taskDetailFragment.cancelSaveTask();
        }
        finish();
    }

    private void createDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText(getString(R.string.task_tag_exit_new));
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(getString(R.string.cancel));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls this class's onBackPressed, so confirming also cancels the fragment's save
                // and finishes.
                onBackPressed();
                confirmDialog.dismiss();
            }

        });
        confirmDialog.show();
    }

    @Override
    protected void onTvRightNextClick() {

        // Saving is done entirely by the fragment.
        if (taskDetailFragment != null) {
            taskDetailFragment.onTvRightNextClick();
        }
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
    public void clear() {
        searchDataSetHolder.clear();
    }
}

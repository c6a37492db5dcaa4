/*
 * Shows a read-only list of the employees passed in the launching intent under the key "start",
 * through ParticpantAccessAdapter. The empty-state view starts in its loading state in onCreate,
 * and initData then switches it to content or to empty. mEmptyView and mList are assigned in
 * findView, so they must already be set when the body of onCreate runs after super.onCreate.
 */
package com.elvania.crm.activity.task;

import android.os.Bundle;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.task.ParticpantAccessAdapter;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class TaskParticipantAccessActivity extends CommonActivity
{
    private PullToRefreshListView mList;

    private ParticpantAccessAdapter mAccessAdapter;

    private ArrayList<Employee> list;

    private BaseEmptyView mEmptyView;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.task_participants_access);
        mEmptyView.showLoading();
        initData();
    }

    private void initData()
    {
        // The extra is null when the launcher did not put a "start" list. The adapter is still
        // created with that null list.
        list = (ArrayList<Employee>)getIntent().getSerializableExtra("start");
        mAccessAdapter = new ParticpantAccessAdapter(list,this);
        mList.setAdapter(mAccessAdapter);
        // The content state is shown only when at least one employee arrived. A null or empty list
        // shows the empty state instead.
        if (list!=null&&list.size()>0){
            mEmptyView.showContent();
        }else {
            mEmptyView.showEmpty();
        }
    }

    protected void findView()
    {
        super.findView();
        mEmptyView = (BaseEmptyView)findViewById(R.id.emptyview);
        mList = (PullToRefreshListView)findViewById(R.id.participant_list);
    }

    @Override
    protected void onTvLeftClick()
    {
        finish();
    }

    protected int getLayoutResID()
    {
        return R.layout.activity_task_participant_access;
    }
}

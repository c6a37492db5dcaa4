/*
 * Shows the log of one task by placing a TaskLogFragment for the "id" extra under a titled top bar
 * with a back button.
 */
package com.elvania.crm.activity.task;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.fragment.TaskLogFragment;

public class TaskLogActivity extends CommonActivity
{
    
    @Override
    protected int getLayoutResID()
    {
        return R.layout.base_dynamic;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.task_log);
        // Without an "id" extra the fragment is built with -1.
        Long taskId = getIntent().getLongExtra("id", -1L);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A restored activity keeps its restored fragment, so none is added on top of it.
        if (savedInstanceState == null) {
            transaction.add(R.id.dynamic_main, TaskLogFragment.newInstance(taskId));
        }
        // Commits in every case; after a restore the transaction is empty, so the commit changes
        // nothing.
        transaction.commit();
    }
    
    @Override
    protected void onTvLeftClick()
    {
        finish();
    }
    
}

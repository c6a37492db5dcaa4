/*
 * Hosts a TaskFragment2 full screen, passing it a taskType of 0 and turning off its no-data tips.
 */
package com.elvania.crm.activity.task;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.fragment.TaskFragment2;

public class TaskListActivity extends FragmentActivity
{
    TaskFragment2 taskFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);
        
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        taskFragment = new TaskFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("taskType", 0);
        bundle.putBoolean("isShowNoDataTips", false);
        taskFragment.setArguments(bundle);
        // Replaces whatever is in the container, including a fragment restored after recreation.
        // commitAllowingStateLoss lets the commit run even after state has been saved, at the cost
        // of that transaction possibly being lost.
        transaction.replace(R.id.frame_layout, taskFragment);
        transaction.commitAllowingStateLoss();
    }
}

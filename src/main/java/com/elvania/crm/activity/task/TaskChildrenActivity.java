/*
 * Shows the sub-tasks of one task in a TaskChildrenFragment with its filter bar hidden, taking the
 * parent task id from the intent (-1 when absent).
 */
package com.elvania.crm.activity.task;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;

/**
 * 子任务(其他任务)activity
 *
 * @ClassName: TaskChildrenActivity
 */
public class TaskChildrenActivity extends CommonActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.task_children);
        Long id = getIntent().getLongExtra("id", -1);
        TaskChildrenFragment fragment = TaskChildrenFragment.newInstance(id);
        fragment.hideFilterBar(true);
        // This bundle replaces the arguments newInstance already set and carries the same id, so
        // the fragment reads one value either way.
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.convert_view, fragment);
        // commitAllowingStateLoss still runs the transaction if the activity state was already
        // saved, but such a change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onTvLeftClick() {
        onBackPressed();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.task_detail_base;
    }
}

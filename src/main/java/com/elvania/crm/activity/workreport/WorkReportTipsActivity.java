/*
 * Hosts a single WorkReportTipsFragment: onCreate saves the "currentPageTag" extra and puts a new
 * fragment into the work_report_tips_list container. Back press goes first to the fragment's
 * getListBottom().hideEmpList(), and normal back handling runs only when that returns false or the
 * fragment or its list is null.
 */
package com.elvania.crm.activity.workreport;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;

public class WorkReportTipsActivity extends CommonActivity {
    WorkReportTipsFragment workReportTipsFragment;
    /**
     * Static, so it is shared by all instances of this activity and is overwritten on each
     * onCreate.
     */
    static String currentPageTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentInfo(getIntent());
        workReportTipsFragment = new WorkReportTipsFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transation = fragmentManager.beginTransaction();
        transation.replace(R.id.work_report_tips_list, workReportTipsFragment);
        // This commits even if the activity state was already saved, but the change can then be
        // lost when the activity is restored.
        transation.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_work_report_tips_layout;
    }

    @Override
    public void onBackPressed() {
        if (workReportTipsFragment != null && workReportTipsFragment.getListBottom() != null && workReportTipsFragment.getListBottom().hideEmpList()) {
            workReportTipsFragment.getListBottom().hideEmpList();
        } else {
            super.onBackPressed();
        }
    }

    public void getIntentInfo(Intent intent) {
        currentPageTag = intent.getStringExtra("currentPageTag");
    }

}

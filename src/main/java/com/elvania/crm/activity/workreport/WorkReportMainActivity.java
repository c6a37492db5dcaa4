/*
 * Hosts WorkReportMainFragment in the work_report_tips_list container. It routes the back key to
 * the fragment's bottom list before closing.
 */
package com.elvania.crm.activity.workreport;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;

public class WorkReportMainActivity extends CommonActivity {
    WorkReportMainFragment workReportMainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workReportMainFragment = new WorkReportMainFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.work_report_tips_list, workReportMainFragment);
        // Unlike commit, this does not throw if the state has already been saved, but the
        // transaction can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // hideEmpList is called as part of the test. When it returns true, the back press is
        // consumed and the screen stays open.
        if (workReportMainFragment != null && workReportMainFragment.getListBottom() != null && workReportMainFragment.getListBottom().hideEmpList()) {
            workReportMainFragment.getListBottom().hideEmpList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.work_report_main;
    }
}

/*
 * Hosts WorkReportSearchFragment: it copies the search filters from the launching intent into the
 * fragment's arguments and, on back, returns the fragment's delete flag to the caller with
 * RESULT_OK.
 */
package com.elvania.crm.activity.workreport;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;

/** 工作汇报检索界面 */
public class WorkReportSearchActivity extends CommonActivity {
    WorkReportSearchFragment workReportSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // Missing range, type or user extras become -1, and curUser defaults to true.
        bundle.putInt("reportRange", intent.getIntExtra("reportRange", -1));
        bundle.putInt("reportType", intent.getIntExtra("reportType", -1));
        bundle.putString("reportStartTime", intent.getStringExtra("reportStartTime"));
        bundle.putString("reportEndTime", intent.getStringExtra("reportEndTime"));
        bundle.putLong("userId", intent.getLongExtra("userId", -1l));
        bundle.putBoolean("curUser", intent.getBooleanExtra("curUser", true));

        workReportSearchFragment = WorkReportSearchFragment.newInstance();
        workReportSearchFragment.setArguments(bundle);
        FragmentTransaction transaciton = getSupportFragmentManager().beginTransaction();
        transaciton.replace(R.id.work_report_tips_list, workReportSearchFragment);
        // The commit still goes through even if the activity's state has already been saved.
        transaciton.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Sent on every back press, whatever value the fragment's delete field holds.
        intent.putExtra("delete", workReportSearchFragment.delete);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.work_report_main;
    }
}

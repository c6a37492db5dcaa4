package com.elvania.crm.activity.approval;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;

/**
 * Hosts the approval screen; everything it shows comes from the approval_main layout.
 */
public class ApprovalActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_main);
    }

}

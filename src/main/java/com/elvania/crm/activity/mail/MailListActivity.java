/*
 * Shows a MailListFragment in the layout's content container and sends the Back key to the
 * fragment's bottom bar first.
 */
package com.elvania.crm.activity.mail;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.fragment.MailListFragment;

public class MailListActivity extends FragmentActivity {
    private MailListFragment mailListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_list_content);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mailListFragment = new MailListFragment();
        transaction.replace(R.id.mail_content_layout, mailListFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back calls hideEmpList on the bottom bar; only if it returns false, or the fragment or
        // bar is null, does the default handling run, otherwise hideEmpList is called a second
        // time.
        if (mailListFragment == null || mailListFragment.getBottomBar() == null
                || !mailListFragment.getBottomBar().hideEmpList()) {
            super.onBackPressed();
        } else {
            mailListFragment.getBottomBar().hideEmpList();
        }
    }
}

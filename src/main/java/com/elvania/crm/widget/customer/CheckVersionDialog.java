/*
 * Builds and shows the version-update dialog from an activity. Callers set the version, the
 * auto-detected flag and a click listener, then call show(). show() copies them into a fresh
 * CheckVersionDialogFragment and adds it under the tag "CheckVersionDialog", so at most one is
 * attached through this tag. dismiss() closes the fragment that the last show() created.
 */
package com.elvania.crm.widget.customer;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elvania.crm.data.model.Version;
import com.elvania.crm.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckVersionDialog {
    Logger logger = LoggerFactory.getLogger(CheckVersionDialog.class);

    FragmentActivity mActivity;

    View.OnClickListener mClickListener;

    CheckVersionDialogFragment mdf;

    Version mVersion;

    boolean autoDetected;

    public CheckVersionDialog(FragmentActivity activity){
        mActivity = activity;
    }

    public void setAutoDetected(boolean autoDetected) {
        this.autoDetected = autoDetected;
    }

    public void setVersion(Version version){
        this.mVersion = version;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    /** 显示方法
     * 
     */
    public synchronized void show(){
        // Setters must run before this, because values reach the fragment only here; changing them
        // later does not alter a dialog already shown. setCancelable(false) stops the back key
        // from closing the dialog.
        try {
            mdf = CheckVersionDialogFragment.newInstance();
            mdf.setAutoDetected(autoDetected);
            mdf.setClickListener(mClickListener);
            mdf.setVersion(mVersion);
            mdf.setCancelable(false);
            
            FragmentTransaction mFragTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            // The old tagged dialog is removed and the new one added in one transaction.
            // commitAllowingStateLoss still runs after the activity has saved its state, where
            // commit() would throw.
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("CheckVersionDialog");
            if (fragment != null) {
                mFragTransaction.remove(fragment);
            }
            mFragTransaction.add(mdf, "CheckVersionDialog");
            mFragTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }

    /** 关闭方法
     * 
     */
    public void dismiss(){
        try {
            // If show() never ran, mdf is null, and the resulting exception is caught and only
            // logged.
            mdf.dismissAllowingStateLoss();
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }
}

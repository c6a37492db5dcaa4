/*
 * Shows a non-cancelable attachment-download dialog from an activity. Callers set the file name,
 * size, icon, progress values and a cancel listener, then call show(). show() copies them into a
 * new DownAttachDialogFragment under the tag "DownAttachDialog" and replaces any fragment already
 * there. upDatePb() and dismiss() act on the fragment from the last show().
 */
package com.elvania.crm.widget.customer;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elvania.crm.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownAttachDialog {
    Logger logger = LoggerFactory.getLogger(DownAttachDialog.class);

    FragmentActivity mActivity;

    View.OnClickListener mCancelClickListener;

    DownAttachDialogFragment mdf;

    //文件名
    String mAttachNameText;
    //文件大小
    String mAttachSizeText;
    //附件图标
    int mAttachPath;
    //进度条
    int mAttactPb;
    
    int pbVisible;
    
    int pbMax;

    public DownAttachDialog(FragmentActivity activity){
        mActivity = activity;
    }

    public void setmCancelClickListener(View.OnClickListener cancelClickListener) {
        this.mCancelClickListener = cancelClickListener;
    }

    public void setmAttachNameText(String attachNameText) {
        this.mAttachNameText = attachNameText;
    }

    public void setmAttachSizeText(String attachSizeText) {
        this.mAttachSizeText = attachSizeText;
    }

    public void setmAttachPath(int attachPath) {
        this.mAttachPath = attachPath;
    }

    public void setmAttactPb(int attactPb) {
        this.mAttactPb = attactPb;
    }

    public void setPbVisible(int pbVisible) {
        this.pbVisible = pbVisible;
    }

    public void setPbMax(int pbMax) {
        this.pbMax = pbMax;
    }

    /**
     * Values are copied only here, so progress changes after show() must go through upDatePb().
     */
    public synchronized void show(){
        try {
            mdf = DownAttachDialogFragment.newInstance();
            mdf.setmAttachPath(mAttachPath);
            mdf.setmAttachNameText(mAttachNameText);
            mdf.setmAttachSizeText(mAttachSizeText);
            mdf.setmAttactPb(mAttactPb);
            mdf.setPbVisible(pbVisible);
            mdf.setPbMax(pbMax);
            // Without a cancel listener, the user can only leave through the caller's own logic,
            // because setCancelable(false) blocks back-key cancellation.
            mdf.setCancelable(false);
            mdf.setmCancelClickListener(mCancelClickListener);
            
            FragmentTransaction mFragTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            // Replacing the tagged fragment in the same transaction keeps a single download dialog
            // attached through this tag.
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("DownAttachDialog");
            if (fragment != null) {
                mFragTransaction.remove(fragment);
            }
            mFragTransaction.add(mdf, "DownAttachDialog");
            mFragTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }

    public void dismiss(){
        try {
            // Before any show(), mdf is null, and the exception is only logged.
            mdf.dismissAllowingStateLoss();
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }

    public void upDatePb(int num) {
        // Forwards straight to the current fragment without a try block, so calling this before
        // show() throws instead of logging.
        mdf.upDatePb(num);
    }
}

/*
 * Shows and hides a waiting spinner dialog for an activity, optionally cancellable and with a tip
 * text. Each show() builds a new WaitDialogFragment and, in the same transaction, removes any
 * earlier fragment tagged "WaitDialog2". dismiss() closes only the most recent fragment. Any
 * exception is logged and swallowed.
 */
package com.elvania.crm.widget.customer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitDialog2 {

    WaitDialogFragment mdf;

    Logger logger = LoggerFactory.getLogger(WaitDialog2.class);

    /**
     * Defaults to true, and the tip constructor leaves it unchanged.
     */
    boolean canCancle = true;

    FragmentActivity mActivity;

    private String tip;

    /**
     * 默认构造器
     * 
     * @param activity
     */
    public WaitDialog2(FragmentActivity activity) {
        this(activity, true);
    }

    /**
     * 带提示语的构造器
     * 
     * @param activity
     * @param tip
     */
    public WaitDialog2(FragmentActivity activity, String tip) {
        // This constructor sets only the tip, so cancellation keeps its default.
        this.mActivity = activity;
        this.tip = tip;
    }

    /**
     * 带相应模式的构造器
     * 
     * @param activity
     * @param canCancle
     */
    public WaitDialog2(FragmentActivity activity, boolean canCancle) {
        this.mActivity = activity;
        this.canCancle = canCancle;
    }

    public synchronized void show() {
        try {
            // With a null activity, show() does nothing.
            if (mActivity != null) {
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                Fragment prev = mActivity.getSupportFragmentManager().findFragmentByTag("WaitDialog2");
                if (prev != null) {
                    ft.remove(prev);
                }
                mdf = WaitDialogFragment.newInstance();
                // This setting decides whether a back press closes the dialog; a touch outside
                // never does, because the fragment turns that off.
                mdf.setCancelable(canCancle);
                // A null or empty tip leaves the fragment's tip line hidden.
                if (StringUtils.hasLength(tip)) {
                    mdf.setSpinnerTip(tip);
                }
                ft.add(mdf, "WaitDialog2");
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }

    /**
     * Does nothing before the first show(), and acts only on the fragment created by the latest
     * show().
     */
    public void dismiss() {
        try {
            if (mdf != null) {
                mdf.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }
}

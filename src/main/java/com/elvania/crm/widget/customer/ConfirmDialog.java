/*
 * Configures and shows a confirm-style dialog from an activity. Callers set texts, listeners,
 * layout and placement on this helper, then call show(). show() copies everything into a new
 * ConfirmDialogFragment and adds it under the tag "ConfirmDialog". getMessageTextView() and
 * setContentInitialCompleted() act on the fragment from the last show(), so they need show()
 * first. dismiss() closes that same fragment.
 */
package com.elvania.crm.widget.customer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfirmDialog {
    Logger logger = LoggerFactory.getLogger(ConfirmDialog.class);

    FragmentActivity mActivity;

    CharSequence mMessageText;
    CharSequence mConfirmText;
    CharSequence mCancelText;
    CharSequence mTitleText;
    
    // 显示在 底部的 一个退出按钮
    CharSequence mExitText;

    View.OnClickListener mConfirmClickListener;
    View.OnClickListener mCancelClickListener;
    
    // 底部的退出按钮
    View.OnClickListener mExitClickListener;

    ConfirmDialogFragment mdf;

    // 设置，显示dialog在屏幕中间还是在底部
    private boolean isCenter = true;

    // 是否可以自动消失
    private boolean cancelable = true;

    /**
     * -1 means "leave the layout's colour". Any other value is handed to the fragment, which
     * passes it to setTextColor.
     */
    private int cancelBtnColorId = -1;

    /**
     * 0 tells the fragment to use its default confirm_dialog layout.
     */
    private int contentView;
    
    ListAdapter mAdapter;

    AdapterView.OnItemClickListener mOnItemClickListener;

    DialogInterface.OnDismissListener dismissListener;

    public ConfirmDialog(FragmentActivity activity) {
        mActivity = activity;

        // Cancel and confirm start with localized defaults. In centred mode, the fragment hides
        // the cancel button only when its text is empty, so a caller must set an empty or null
        // cancel text to hide it.
        mCancelText = MainApplication.getInstance().getContext().getResources().getString(R.string.cancel);
        mConfirmText = MainApplication.getInstance().getContext().getResources().getString(R.string.confirm);
    }

    public void setMessageText(CharSequence msg) {
        this.mMessageText = msg;
    }

    public void setmConfirmText(String confirmText) {
        this.mConfirmText = confirmText;
    }

    public void setmCancelText(String cancelText) {
        this.mCancelText = cancelText;
    }

    public void setmCancelText(String cancelText, int cancelBtnColorId) {
        this.mCancelText = cancelText;
        this.cancelBtnColorId = cancelBtnColorId;
    }

    public void setmTitleText(String titleText) {
        this.mTitleText = titleText;
    }
    
    public void setmExitText(String exitText) {
        this.mExitText = exitText;
    }

    public void setShowConfirm(View.OnClickListener confirmClickListener) {
        this.mConfirmClickListener = confirmClickListener;
    }

    public void setmCancelClickListener(View.OnClickListener cancelClickListener) {
        this.mCancelClickListener = cancelClickListener;
    }

    public void setmExitClickListener(View.OnClickListener exitClickListener) {
        this.mExitClickListener = exitClickListener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setAdapter(ListAdapter adapter) {
        this.mAdapter = adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setCenter(boolean isCenter) {
        this.isCenter = isCenter;
    }

    public void setContentView(int contentView) {
        this.contentView = contentView;
    }

    public TextView getMessageTextView() {
        // mMessage is assigned only when the fragment builds its dialog. Before that this returns
        // null, and before any show() mdf itself is null.
        return mdf.getmMessage();
    }

    /**
     * 显示方法
     */
    public synchronized void show() {
        // Each call creates a new fragment, so settings changed after show() need another show()
        // to take effect.
        try {
            ConfirmDialogFragment previous = mdf;
            mdf = ConfirmDialogFragment.newInstance();

            mdf.setCenter(isCenter);
            mdf.setCancelable(cancelable);

            mdf.setMessageText(mMessageText);

            mdf.setConfirmListener(mConfirmClickListener);
            mdf.setmCancelClickListener(mCancelClickListener);
            mdf.setmExitClickListener(mExitClickListener);

            mdf.setmConfirmText(mConfirmText);
            mdf.setmCancelText(mCancelText, cancelBtnColorId);
            mdf.setmTitleText(mTitleText);
            mdf.setmExitText(mExitText);

            mdf.setContentView(contentView);

            mdf.setDismissListener(dismissListener);

            FragmentTransaction mFragTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            // Both the fragment found under the tag and the one this helper last showed are
            // removed. The identity check avoids removing the same instance twice when they are
            // one and the same.
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("ConfirmDialog");
            if (fragment != null) {
                mFragTransaction.remove(fragment);
            }
            if (previous != null && previous != fragment) {
                mFragTransaction.remove(previous);
            }
            mFragTransaction.add(mdf, "ConfirmDialog");
            mFragTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }

    /**
     * 关闭方法
     */
    public void dismiss() {
        try {
            // Before any show(), mdf is null; the exception is caught and logged.
            mdf.dismissAllowingStateLoss();
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface ContentInitialCompleted {
        void callback(TextView messageView);
    }

    public void setContentInitialCompleted(ContentInitialCompleted contentInitialCompleted) {
        // Forwards to the current fragment, so show() must have run. The callback fires only if
        // that fragment builds its dialog after this call.
        mdf.setContentInitialCompleted(contentInitialCompleted);
    }
}

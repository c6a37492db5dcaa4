/*
 * Wraps one ListDialogFragment so an activity can configure and show a scrolling list dialog
 * without handling fragment transactions itself. Each setter forwards straight to the held
 * fragment and must be called before show(), because the fragment reads its settings only when it
 * builds the dialog. show() puts the held fragment in place of any fragment already tagged
 * "ListDialog", and dismiss() closes it. Both methods log and swallow any exception.
 */
package com.elvania.crm.widget.customer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvania.crm.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class ListDialog {

    private Logger mLogger = LoggerFactory.getLogger(ListDialog.class);

    private ListDialogFragment.ResetDialog resetDialogListener;

    /**
     * Set only by show() and dismiss() on this object, so it does not change when the dialog
     * closes through its own cancel button or an outside tap.
     */
    private boolean isShowing;

    private FragmentManager mFragmentManager;

    /**
     * Created once per wrapper and reused by every show() call.
     */
    private ListDialogFragment mLdf;

    /**
     * 默认构造器
     * 
     * @param activity
     */
    public ListDialog(FragmentActivity activity) {
        mFragmentManager = activity.getSupportFragmentManager();
        mLdf = ListDialogFragment.newInstance();
    }

    /**
     * 带最大行数的构造器
     * 
     * @param activity
     * @param maxLine
     */
    public ListDialog(FragmentActivity activity, int maxLine) {
        mFragmentManager = activity.getSupportFragmentManager();
        mLdf = ListDialogFragment.newInstance();
        // The fragment later treats zero or less as the default of 4 rows.
        mLdf.setMaxLine(maxLine);
    }

    public ListDialogFragment getmLdf() {
        return mLdf;
    }

    public void setMobileId(String mobileId) {
        if (mLdf != null) {
            mLdf.setMobileId(mobileId);
        }
    }


    /**
     * 取消按钮的文字
     * 
     * @param cancelText
     */
    public void setCancelText(String cancelText) {
        mLdf.setCancelText(cancelText);
    }

    /**
     * 设置确认按钮
     * 
     * @param isShowConfirm 是否显示
     * @param confirmClickListener 监听者
     */
    public void setShowConfirm(boolean isShowConfirm, View.OnClickListener confirmClickListener) {
        mLdf.setShowConfirm(isShowConfirm, confirmClickListener);
    }

    /**
     * 设置适配器
     * 
     * @param adapter
     */
    public void setAdapter(ListAdapter adapter) {
        mLdf.setAdapter(adapter);
    }

    /**
     * 设置点击列表监听器
     * 
     * @param listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mLdf.setOnItemClickListener(listener);
    }

    /**
     * 设置标题
     * 
     * @param title
     */
    public void setTitleText(String title) {
        mLdf.setTitleText(title);
    }

    public synchronized void show() {
        try {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // Removing the previously tagged fragment in the same transaction means repeated calls
            // replace the dialog rather than stack a second one.
            Fragment prev = mFragmentManager.findFragmentByTag("ListDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.add(mLdf, "ListDialog");
            // Committing while allowing state loss lets show() run after the activity has saved
            // its state. The flag is set right away, although the transaction itself is applied
            // later.
            ft.commitAllowingStateLoss();
            isShowing = true;
        } catch (Exception e) {
            mLogger.error("Exception: " + Utils.getStackTrace(e));
        }
    }

    public void dismiss() {
        try {
            isShowing = false;
            mLdf.dismissAllowingStateLoss();
        } catch (Exception e) {
            mLogger.error("Exception: " + Utils.getStackTrace(e));
        }

    }

    /**
     * 判断显示状态
     * 
     * @return 显示返回true
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * 判断取消状态
     * 
     * @return 取消返回true
     */
    public boolean isDismiss() {
        return !isShowing;
    }

    /**
     * Kept here and also handed to the fragment, which calls it with each Dialog it builds.
     */
    public void setResetDiglogListener(ListDialogFragment.ResetDialog resetDiglogListener) {
        this.resetDialogListener = resetDiglogListener;
        if (mLdf != null) {
            mLdf.setResetDiglogListener(resetDiglogListener);
        }
    }
}

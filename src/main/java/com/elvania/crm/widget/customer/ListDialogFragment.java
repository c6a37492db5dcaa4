/*
 * Shows an optional title, a list of adapter items, a cancel button and an optional confirm button
 * in a custom dialog window. Callers set the texts, adapter, listeners, maximum row count and
 * analytics id through setters before showing. onCreateDialog reads these once, setting up the
 * title, then the buttons, then the list, and finally hands the finished Dialog to the optional
 * ResetDialog callback for further changes. Cancel sends an analytics event when an id is set and
 * then dismisses the dialog.
 */
package com.elvania.crm.widget.customer;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;

/**
 * 带就滚动列表的弹出框
 * 
 */
@SuppressWarnings("rawtypes")
public class ListDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Holds the Dialog from the latest onCreateDialog call and is null before the first one.
     */
    private Dialog listDialog;

    private ResetDialog resetDialogListener;

    /**
     * Used as the analytics event id sent when cancel is tapped; a null or empty value sends
     * nothing.
     */
    private String mobileId;

    // 标题
    private String mTitleText;

    // 取消按钮的字
    private String mCancelText;

    // 是否显示确认按钮
    private boolean mIsShowConfirm;

    // 确认按钮
    private View.OnClickListener mConfirmClickListener;

    private ListAdapter mAdapter;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    // 默认列表最大行数
    private final int DEFULT_DIALOG_MAX_LINE = 4;

    // 列表最大高度
    private final int DIALOG_MAX_HEIGHT = 210;

    // 最大行数
    private int mMaxLine;

    private TextView mDialogTitle;

    public ListDialogFragment() {

    }

    public static final ListDialogFragment newInstance() {
        return new ListDialogFragment();
    }

    public void setMaxLine(int maxLine) {
        this.mMaxLine = maxLine;
    }

    /**
     * 设置取消按钮的文字
     * 
     * @param cancelText
     */
    public void setCancelText(String cancelText) {
        this.mCancelText = cancelText;
    }

    /**
     * 设置标题
     * 
     * @param title
     */
    public void setTitleText(String title) {
        this.mTitleText = title;
    }

    /**
     * 设置确认按钮
     * 
     * @param isShowConfirm 是否显示
     * @param confirmClickListener 监听者
     */
    public void setShowConfirm(boolean isShowConfirm, View.OnClickListener confirmClickListener) {
        // The listener is optional: with isShowConfirm true and a null listener, the confirm
        // button is shown but has no click listener set here.
        this.mIsShowConfirm = isShowConfirm;
        this.mConfirmClickListener = confirmClickListener;
    }

    /**
     * 设置适配器
     * 
     * @param adapter
     */
    public void setAdapter(ListAdapter adapter) {
        this.mAdapter = adapter;
    }
    
    public ListAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * 设置点击列表监听器
     * 
     * @param listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new Dialog is built on each call, so setter values take effect only for dialogs
        // created after they are set.
        listDialog = new Dialog(getActivity(), R.style.customDialog);
        listDialog.setContentView(R.layout.customer_dialog);
        listDialog.setCanceledOnTouchOutside(true);
        setDialogLocation(listDialog);
        settDialogTitle(listDialog);
        setDialogClickListner(listDialog);
        setDialogAdapter(listDialog);
        // Runs after the title, buttons and list are set up, so the callback sees the finished
        // views and can override them.
        if (resetDialogListener != null) {
            resetDialogListener.callBackDialog(listDialog);
        }
        mDialogTitle = (TextView) listDialog.findViewById(R.id.dialog_title);
        return listDialog;

    }

    /**
     * 给按钮设置对应的点击事件
     * 
     * @param Dialog
     */
    private void setDialogClickListner(Dialog Dialog) {
        Button cancel = (Button) Dialog.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(this);
        // A null or empty text keeps the label defined in the layout.
        if (!TextUtils.isEmpty(mCancelText)) {
            cancel.setText(mCancelText);
        }
        if (mIsShowConfirm) {
            Button confirm = (Button) Dialog.findViewById(R.id.dialog_confirm);
            confirm.setVisibility(View.VISIBLE);
            // While the confirm button is visible, the cancel button's background is switched to a
            // different drawable.
            cancel.setBackgroundResource(R.drawable.ic_preference_last);
            if (mConfirmClickListener != null) {
                confirm.setOnClickListener(mConfirmClickListener);
            }
        }
    }

    private void settDialogTitle(Dialog Dialog) {
        TextView dialogListTitle = (TextView) Dialog.findViewById(R.id.dialog_list_title);
        // The title view keeps the visibility it has in the layout unless the text has length.
        if (StringUtils.hasLength(mTitleText)) {
            dialogListTitle.setVisibility(View.VISIBLE);
            dialogListTitle.setText(mTitleText);
        }
    }

    private void setDialogAdapter(Dialog Dialog) {
        ListView dialogLv = (ListView) Dialog.findViewById(R.id.dialog_list);
        if (mAdapter != null) {
            // The height is settled before the adapter is attached; with no adapter, the list is
            // left empty and unsized.
            setListHeight(dialogLv);
            dialogLv.setAdapter(mAdapter);
            dialogLv.setCacheColorHint(0);
            if (mOnItemClickListener != null) {
                dialogLv.setOnItemClickListener(mOnItemClickListener);
            }
        }
    }

    private void setListHeight(ListView dialogLv) {
        if (mMaxLine <= 0) {
            mMaxLine = DEFULT_DIALOG_MAX_LINE;
        }

        // Compares the item count directly with the row limit. With the default of 4, five items
        // pin the list to 210dp, while four leave the layout's own height.
        if (mAdapter.getCount() > mMaxLine) {
            ViewGroup.LayoutParams layoutParams = dialogLv.getLayoutParams();
            layoutParams.height = DisplayUtil.dip2px(DIALOG_MAX_HEIGHT);
            dialogLv.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置窗口的位置
     * 
     * @param listDialog
     */
    private void setDialogLocation(Dialog listDialog) {
        WindowManager.LayoutParams lp = listDialog.getWindow().getAttributes();
        lp.x = 0;
        // Offsets the window vertically by half the display height in pixels, while x stays 0 and
        // the width spans the screen.
        lp.y = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        listDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_cancel:
            // The analytics event is sent before dismissal and only when a mobile id has been set.
            if (StringUtils.hasLength(mobileId)) {
                MobclickAgent.onEvent(MainApplication.getInstance().getContext(), mobileId);
            }
            dismissAllowingStateLoss();
            break;

        default:
            break;
        }
    }

    public void setResetDiglogListener(ResetDialog resetDiglogListener) {
        this.resetDialogListener = resetDiglogListener;
    }

    /**
     * Lets callers adjust the Dialog after this fragment has built it and before it is returned to
     * the fragment framework.
     */
    public interface ResetDialog {
        void callBackDialog(Dialog dialog);
    }

}

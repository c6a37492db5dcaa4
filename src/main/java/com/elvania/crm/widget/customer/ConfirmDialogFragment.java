/*
 * Builds the confirm dialog that ConfirmDialog configures through setters. onCreateDialog()
 * chooses a style and layout, shows or hides the title, message, confirm, cancel and exit views
 * based on which texts and listeners are set, and sizes the window for centred or bottom
 * placement. The fragment also acts as the default cancel handler, and it forwards every dismissal
 * to an optional OnDismissListener.
 */
package com.elvania.crm.widget.customer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sytalin.saas.icrm.R;

public class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    CharSequence mMessageText;
    CharSequence mConfirmText;
    CharSequence mCancelText;
    CharSequence mTitleText;
    CharSequence mExitText;

    View.OnClickListener mConfirmClickListener;
    View.OnClickListener mCancelClickListener;
    View.OnClickListener mExitClickListener;

    DialogInterface.OnDismissListener dismissListener;

    // 底部弹出默认是false，中间显示为true
    private boolean isCenter = true;

    private TextView mMessage;

    private Button mConfirm;

    private Button mCancel;

    private Button mExit;
    
    private View mLine;

    private View mLine2;

    private TextView mTitle;

    private int cancelBtnColorId = -1;

    private int contentView;

    private ConfirmDialog.ContentInitialCompleted contentInitialCompleted;

    public static final ConfirmDialogFragment newInstance() {
        return new ConfirmDialogFragment();
    }

    public void setCenter(boolean isCenter) {
        this.isCenter = isCenter;
    }

    public void setContentView(int contentView) {
        this.contentView = contentView;
    }

    public TextView getmMessage() {
        return mMessage;
    }

    public void setMessageText(CharSequence msg) {
        this.mMessageText = msg;
    }

    public void setmConfirmText(CharSequence confirmText) {
        this.mConfirmText = confirmText;
    }

    public void setmCancelText(CharSequence cancelText, int cancelBtnColorId) {
        this.mCancelText = cancelText;
        this.cancelBtnColorId = cancelBtnColorId;
    }

    public void setmTitleText(CharSequence titleText) {
        this.mTitleText = titleText;
    }
    
    public void setmExitText(CharSequence exitText) {
        this.mExitText = exitText;
    }

    public void setConfirmListener(View.OnClickListener confirmClickListener) {
        this.mConfirmClickListener = confirmClickListener;
    }
    
    public void setmCancelClickListener(View.OnClickListener cancelClickListener) {
        this.mCancelClickListener = cancelClickListener;
    }

    public void setmExitClickListener(View.OnClickListener exitClickListener) {
        this.mExitClickListener = exitClickListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Texts and listeners come from the ConfirmDialog that shows it, not from arguments, so
        // one the system recreates (rotation, process death) can't be rebuilt: it closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // 是否是中间的弹窗
        if (isCenter) {
            // The centred mode uses style customDialog3, and bottom mode uses customDialog.
            dialog = new Dialog(getActivity(), R.style.customDialog3);
        } else {
            dialog = new Dialog(getActivity(), R.style.customDialog);
        }
        // A custom layout must still provide dialog_message, dialog_confirm, dialog_cancel,
        // dialog_line2 and dialog_exit, because those views are used below without null checks.
        // Only the title and its divider may be absent.
        if (contentView != 0) {
            dialog.setContentView(contentView);
        } else {
            dialog.setContentView(R.layout.confirm_dialog);
        }
   
        if (isCenter) {
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCanceledOnTouchOutside(true);
        }

        mTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        mLine =  dialog.findViewById(R.id.dialog_line);
        
        // A title that is null or empty hides both the title and its divider line.
        if (!TextUtils.isEmpty(mTitleText)) {
            if (mTitle != null) {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(mTitleText);
            }
            if (mLine != null) {
                mLine.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTitle != null) {
                mTitle.setVisibility(View.GONE);
            }
            if (mLine != null) {
                mLine.setVisibility(View.GONE);
            }
        }
        mMessage = (TextView) dialog.findViewById(R.id.dialog_message);
        // Empty texts leave whatever text the layout defines; the same rule applies to the
        // confirm, cancel and exit buttons below.
        if (!TextUtils.isEmpty(mMessageText)) {
            mMessage.setText(mMessageText);
        }
        // The callback receives the message view after its text is set and before the buttons are
        // wired, so it can restyle or replace that text.
        if (contentInitialCompleted != null) {
            contentInitialCompleted.callback(mMessage);
        }
        
        mConfirm = (Button) dialog.findViewById(R.id.dialog_confirm);
        if (!TextUtils.isEmpty(mConfirmText)) {
            mConfirm.setText(mConfirmText);
        }
        
        if (mConfirmClickListener != null) {
            mConfirm.setOnClickListener(mConfirmClickListener);
        }
        
        mCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        mLine2 = dialog.findViewById(R.id.dialog_line2);
        if (!TextUtils.isEmpty(mCancelText)) {
            mCancel.setText(mCancelText);
        }
        // The stored int goes straight to setTextColor, which treats it as a colour value.
        if (cancelBtnColorId != -1) {
            mCancel.setTextColor(cancelBtnColorId);
        }
        
        mExit = (Button) dialog.findViewById(R.id.dialog_exit);
        if (!TextUtils.isEmpty(mExitText)) {
            mExit.setText(mExitText);
        }
        if (mExitClickListener != null) {
            mExit.setOnClickListener(mExitClickListener);
        }
        
        // Cancel and its divider are hidden only in centred mode with empty cancel text; in bottom
        // mode they always stay visible.
        if (isCenter && TextUtils.isEmpty(mCancelText)) {
            mCancel.setVisibility(View.GONE);
            mLine2.setVisibility(View.GONE);
        }
        // Without a caller listener, cancel falls back to this fragment's onClick, which just
        // closes the dialog.
        if (mCancelClickListener != null) {
            mCancel.setOnClickListener(mCancelClickListener);
        } else{
            mCancel.setOnClickListener(this);
        }

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        if (isCenter) {
            p.x = 0;
            // The division runs before the multiplication, so a 1080 px display gives 1080 / 5 * 4
            // = 864 px of width.
            p.width = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 5 * 4;
            p.y = 0;
        } else {
            p.x = 0; // 新位置X坐标
            p.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            // In bottom mode the width fills the screen and the y offset is half the display
            // height, for example 960 on a 1920 px display.
            p.y = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2; // 新位置Y坐标
        }
        dialog.onWindowAttributesChanged(p);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Used only as the default cancel handler: it closes the dialog without any further
        // action.
        dismissAllowingStateLoss();

        v.getId();
    }

    public void onDismiss(DialogInterface dialog) {
        // Runs for every way the dialog closes, including the default cancel, and only then
        // notifies the caller's listener.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void setContentInitialCompleted(ConfirmDialog.ContentInitialCompleted contentInitialCompleted) {
        this.contentInitialCompleted = contentInitialCompleted;
    }
}

/*
 * Shows a dialog for an attachment download with an icon, a name, a size text, a round progress
 * bar and a cancel view. Callers set the fields through the setters before the dialog is created.
 * onCreateDialog then copies whichever fields are set onto the inflated views. After that,
 * upDatePb pushes later progress values into the bar. The dialog is not cancelled by outside taps,
 * and its window width is five sixths of the screen.
 */
package com.elvania.crm.widget.customer;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.RoundProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownAttachDialogFragment extends DialogFragment {

    private final Logger logger  = LoggerFactory.getLogger(DownAttachDialogFragment.class);
    private ImageView    ivAttach;

    /**
     * Assigned only in onCreateDialog, so upDatePb works only after the dialog has been created.
     */
    private RoundProgressBar      attactPb;      // 下载进度条

    private TextView     cancelText;

    // 附件类型
    int            mAttachPath;
    // 附件名
    String               mAttachNameText;
    // 附件大小
    String               mAttachSizeText;

    // 下载进度

    int                   mAttactPb;

    View.OnClickListener   mCancelClickListener;

    private TextView  attachName;

    private TextView attachSize;

    /**
     * A View visibility constant (VISIBLE, INVISIBLE or GONE) for the progress bar; like pbMax, it
     * takes effect only when a nonzero starting progress was set.
     */
    int pbVisible;

    int pbMax;

    public void setPbVisible(int pbVisible) {
        this.pbVisible = pbVisible;
    }

    public void setPbMax(int pbMax) {
        this.pbMax = pbMax;
    }

    public void setmCancelClickListener(View.OnClickListener mCancelClickListener) {
        this.mCancelClickListener = mCancelClickListener;
    }

    public void setmAttachNameText(String mAttachNameText) {
        this.mAttachNameText = mAttachNameText;
    }

    public void setmAttactPb(int mAttactPb) {
        this.mAttactPb = mAttactPb;
    }

    public void setmAttachPath(int mAttachPath) {
        this.mAttachPath = mAttachPath;
    }

    public void setmAttachSizeText(String mAttachSizeText) {
        this.mAttachSizeText = mAttachSizeText;
    }

    public final static DownAttachDialogFragment newInstance() {
        return new DownAttachDialogFragment();
    }


    /**
     * Requires onCreateDialog to have run first, since attactPb is null until then; the value is
     * measured against the bar's current max.
     */
    public void upDatePb(int progress){
        attactPb.setProgress(progress);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.customDialog);
        dialog.setContentView(R.layout.down_attach_dialog);
        ivAttach = (ImageView) dialog.findViewById(R.id.attach_image);
        // Zero means no drawable resource was given, so the layout's own background stays.
        if(mAttachPath!=0) {
            ivAttach.setBackgroundResource(mAttachPath);
        }
        attachName = (TextView) dialog.findViewById(R.id.attach_name);
        if(!TextUtils.isEmpty(mAttachNameText)) {
            attachName.setText(mAttachNameText);
        }
        attachSize = (TextView) dialog.findViewById(R.id.attach_size);
        if(!TextUtils.isEmpty(mAttachSizeText)) {
            attachSize.setText(mAttachSizeText);
        }
        attactPb = (RoundProgressBar) dialog.findViewById(R.id.attach_pb);
        // A zero starting progress skips all three calls, so pbVisible and pbMax are then ignored
        // even if they were set, and the bar keeps its layout state.
        if(mAttactPb!=0) {
            attactPb.setProgress(mAttactPb);
            attactPb.setVisibility(pbVisible);
            attactPb.setMax(pbMax);
        }
        cancelText = (TextView) dialog.findViewById(R.id.attach_cancel);
        // The listener must be set before the dialog is created; setting it later never reaches
        // this view.
        if(mCancelClickListener!=null) {
            cancelText.setOnClickListener(mCancelClickListener);
        }

        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.x = 0;
        // Integer math in long: a 1080-pixel display gives 1080 / 6 = 180, times 5 = 900 pixels; a
        // 1000-pixel one gives 166 * 5 = 830, because the division truncates first.
        p.width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() / 6L * 5L);
        p.y = 0;
        dialog.getWindow().setAttributes(p);
        return dialog;
    }
}

/*
 * Builds the spinner dialog for a waiting state: a custom layout whose logo animation starts as
 * soon as the dialog is built, with an optional tip line. Any Exception or OutOfMemoryError during
 * setup is logged, the half-built dialog is dismissed, and the base DialogFragment's default
 * dialog is returned instead. onDismiss, onDestroy and onLowMemory each stop or hide the spinner
 * and dismiss the dialog, whichever of them runs first.
 */
package com.elvania.crm.widget.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.pulltorefresh.library.internal.LoadingLogoView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitDialogFragment extends DialogFragment {

    private Dialog dialog;

    private Logger logger = LoggerFactory.getLogger(WaitDialogFragment.class);

    /**
     * Null until the dialog is built, so every cleanup method checks it first.
     */
    public LoadingLogoView progress;

    private TextView spinnerTip;

    /**
     * Read only in onCreateDialog, so it must be set before the fragment is shown.
     */
    private String tip;

    private Context mContext;

    public WaitDialogFragment() {

    }

    public static final WaitDialogFragment newInstance() {
        return new WaitDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            mContext = getActivity();
            dialog = new Dialog(mContext, R.style.progress_hud);
            dialog.setContentView(R.layout.progress_hud);
            progress = (LoadingLogoView) dialog.findViewById(R.id.spinner_progress);
            progress.setVisibility(View.VISIBLE);
            progress.start();
            spinnerTip = (TextView) dialog.findViewById(R.id.spinner_tip);
            // The drawing cache enabled here is destroyed again in onDestroy and onLowMemory.
            progress.setDrawingCacheEnabled(true);
            progress.buildDrawingCache(true);
            dialog.setCanceledOnTouchOutside(false);
            // The tip stays hidden when the layout has no tip view or the text is empty.
            if (spinnerTip != null && StringUtils.hasLength(tip)) {
                spinnerTip.setVisibility(View.VISIBLE);
                spinnerTip.setText(tip);
            }
        } catch (OutOfMemoryError e) {
            logger.error(Utils.getStackTrace(e));
            if (dialog != null) {
                dialog.dismiss();
            }
            this.dismissAllowingStateLoss();
            // Falls back to the base class dialog after the fragment has been asked to dismiss, so
            // onCreateDialog still returns a Dialog.
            return super.onCreateDialog(savedInstanceState);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            if (dialog != null) {
                dialog.dismiss();
            }
            this.dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }

        if (dialog != null) {
            return dialog;
        } else {
            this.dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }

    }

    public void setSpinnerTip(String tip) {
        this.tip = tip;
    }

    @Override
    public void onDestroy() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
            // Releases the drawing cache built in onCreateDialog before stopping the animation.
            progress.destroyDrawingCache();
            progress.stop();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        mContext = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stopping the animation here as well covers dismissal by a back press or by
        // WaitDialog2.dismiss, which run before onDestroy.
        if (progress != null) {
            progress.setVisibility(View.GONE);
            progress.stop();
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onLowMemory() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
            // Under low memory the spinner is hidden and its cache dropped, but the animation is
            // not stopped here.
            progress.destroyDrawingCache();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onLowMemory();
    }
}

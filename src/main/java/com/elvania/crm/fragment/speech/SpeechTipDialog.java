/*
 * Shows a tip dialog in a FragmentActivity and reports its closing to a pre-check listener. show()
 * creates a new SpeechTipDialogFragment, routes that fragment's dismissal back to dismiss(), and
 * swaps out any fragment already tagged "SpeechTipDialog". dismiss() closes the fragment and calls
 * onChecked(2, true). Errors in either method are logged, not thrown.
 */
package com.elvania.crm.fragment.speech;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elvania.crm.listener.OnPreCheckListener;
import com.elvania.crm.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeechTipDialog {
	Logger logger = LoggerFactory.getLogger(SpeechTipDialog.class);
	FragmentActivity mActivity;
	SpeechTipDialogFragment speechTipDialogFragment;
	OnPreCheckListener onPreCheckListener;

	public SpeechTipDialog(FragmentActivity mActivity, OnPreCheckListener onPreCheckListener) {
		this.mActivity = mActivity;
		this.onPreCheckListener = onPreCheckListener;
	}

	public synchronized void show() {

		try {
			speechTipDialogFragment = SpeechTipDialogFragment.newInstance();
			speechTipDialogFragment.setDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dismiss();
				}
			});
			// The old tagged fragment is removed and the new one is added in the same transaction,
			// so calling show() again replaces the tip instead of stacking a second one.
			FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
			Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("SpeechTipDialog");
			if (fragment != null) {
				fragmentTransaction.remove(fragment);
			}
			fragmentTransaction.add(speechTipDialogFragment, "SpeechTipDialog");
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
			logger.error("Exception: " + Utils.getStackTrace(e));
		}
	}

	public void dismiss() {
		try {
			// Before show() has run, this field is null. The resulting exception is caught and
			// logged, and the listener is not called.
			speechTipDialogFragment.dismissAllowingStateLoss();
			if (onPreCheckListener != null) {
				onPreCheckListener.onChecked(2, true);
			}
		} catch (Exception e) {
			logger.error("Exception: " + Utils.getStackTrace(e));
		}
	}
}

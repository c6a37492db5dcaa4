/*
 * Builds the tip dialog as a full-width window, and a tap on its content view or outside it closes
 * the dialog. During onCreateDialog the listener passed to setDismissListener is wrapped. Each
 * dismissal then writes false under "speechTipFlag" plus the app's current version in the
 * "speechTip" preferences, and only then forwards to that listener. So setDismissListener must be
 * called before the dialog is created, as SpeechTipDialog does right after newInstance().
 */
package com.elvania.crm.fragment.speech;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;

public class SpeechTipDialogFragment extends DialogFragment implements View.OnClickListener {

	private DialogInterface.OnDismissListener dismissListener;

	public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public static final SpeechTipDialogFragment newInstance() {
		return new SpeechTipDialogFragment();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(), R.style.customDialog);

		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.speech_tip_dialog, null);

		dialog.setContentView(dialogView);
		dialogView.setOnClickListener(this);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.x = 0;
		// -1 is MATCH_PARENT, so the window spans the full screen width.
		params.width = -1;
		params.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		dialog.onWindowAttributesChanged(params);

		// Remembers that the tip has been shown for the current app version
		final DialogInterface.OnDismissListener callerListener = dismissListener;
		dismissListener = new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences("speechTip",
						Context.MODE_PRIVATE);
				int currentVersion = MainApplication.getInstance().getCurrentVersion();
				// For version 12 the key is "speechTipFlag12". commit() writes synchronously, so
				// the flag is stored before the caller's listener runs.
				preferences.edit().putBoolean("speechTipFlag" + currentVersion, false).commit();
				if (callerListener != null) {
					callerListener.onDismiss(dialog);
				}
			}
		};

		dialog.setOnDismissListener(dismissListener);

		return dialog;
	}

	@Override
	public void onClick(View v) {
		dismissAllowingStateLoss();
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// After onCreateDialog this field holds the wrapper, so a dismissal of the fragment goes
		// through the preference write and then the caller's listener.
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

}

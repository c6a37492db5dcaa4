// Stand-in for the time picker dialog of the flavienlaurent datetimepicker library
// (com.sleepbot.datetimepicker.time.TimePickerDialog). The served 0.0.2 is built on the old support
// library, whose DialogFragment takes no androidx FragmentManager. This one shows the platform's
// time picker (in a RadialPickerLayout) in an androidx DialogFragment and hands the chosen time to
// the listener when OK is pressed.
package com.sleepbot.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;

import androidx.fragment.app.DialogFragment;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mCallback;

    private int mInitialHourOfDay;

    private int mInitialMinute;

    private boolean mIs24HourMode;

    private boolean mVibrate = true;

    private boolean mCloseOnSingleTapMinute;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode,
            boolean vibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        dialog.mInitialHourOfDay = hourOfDay;
        dialog.mInitialMinute = minute;
        dialog.mIs24HourMode = is24HourMode;
        dialog.mVibrate = vibrate;
        return dialog;
    }

    public void setVibrate(boolean vibrate) {
        mVibrate = vibrate;
    }

    /**
     * Whether picking the minute closes the dialog at once. The platform picker always asks for
     * the OK button, so this is kept only.
     */
    public void setCloseOnSingleTapMinute(boolean closeOnSingleTapMinute) {
        mCloseOnSingleTapMinute = closeOnSingleTapMinute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout layout = new RadialPickerLayout(requireContext());
        layout.initialize(mInitialHourOfDay, mInitialMinute, mIs24HourMode);
        return new AlertDialog.Builder(requireContext())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mVibrate) {
                            layout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        }
                        if (mCallback != null) {
                            mCallback.onTimeSet(layout, layout.getHours(), layout.getMinutes());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

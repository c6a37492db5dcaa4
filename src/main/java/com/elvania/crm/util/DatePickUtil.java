/*
 * Shows date and time picker dialogs and reports the picked value through DatePickListener.
 * showAndPickTime chooses a flow from DateType: DATE opens only a date dialog, TIME opens only a
 * time dialog, and DT opens a date dialog whose callback then opens a time dialog. Every flow
 * seeds the shared mDialogDate Calendar from the incoming string, lets the dialog callbacks
 * overwrite its fields, and passes the listener the resulting Date, a formatted string and the
 * DateType it stands for. Because mDialogDate lives on the instance, a reused DatePickUtil carries
 * its fields from one pick into the next.
 */
package com.elvania.crm.util;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class DatePickUtil {
    private DatePickerDialog  datePickerDialog;
    private TimePickerDialog  timePickerDialog;
    /**
     * Created lazily on the first show and then reused, this is the working value both dialogs
     * write into; fields a flow does not set (such as hour and minute in the DATE flow) keep
     * whatever the seed gave them.
     */
    private Calendar          mDialogDate;

    public void showAndPickTime(DateType type,
                                String timeStr,
                                DatePickListener listener,
                                FragmentManager manager) {
        switch (type) {
        case DATE:
            showAndSetDate(false, timeStr, listener, manager);
            break;
        case TIME:
            showAndSetTime(timeStr, listener, manager);
            break;
        case DT:
            showAndSetDate(true, timeStr, listener, manager);
            break;
        }
    }

    /**
     * When hasTime is true the seed string is parsed as "yyyy-MM-dd HH:mm:ss", otherwise as
     * "yyyy-MM-dd"; DateUtils returns the current moment for null or unparseable input, so the
     * dialog then opens on now.
     */
    private void showAndSetDate(boolean hasTime,
                                String timeStr,
                                final DatePickListener listener,
                                final FragmentManager manager) {
        if (mDialogDate == null) {
            mDialogDate = Calendar.getInstance();
        }
        if (hasTime) {
            Date date = DateUtils.stringDateTimeToDate(timeStr);
            if (date != null) {
                mDialogDate.setTime(date);
            }
            // The time dialog is built here with the seeded hour and minute but is only shown from
            // the date callback below, so the user always picks the day first and the time second.
            timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                    // The year, month and day already written by onDateSet are kept and only hour
                    // and minute replaced; seconds and milliseconds are zeroed so the Date matches
                    // its string, e.g. picking 14:30 gives a string ending in "14:30:00". The
                    // listener must be non-null on this path.
                    mDialogDate.set(mDialogDate.get(Calendar.YEAR), mDialogDate.get(Calendar.MONTH),
                            mDialogDate.get(Calendar.DATE), hourOfDay, minute);
                    mDialogDate.set(Calendar.SECOND, 0);
                    mDialogDate.set(Calendar.MILLISECOND, 0);
                    listener.onDatePick(mDialogDate.getTime(),
                            DateUtils.getDateTimeString(mDialogDate.getTime()), DateType.DT);
                }
            }, mDialogDate.get(Calendar.HOUR_OF_DAY), mDialogDate.get(Calendar.MINUTE), false, true);
            datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePickerDialog datePickerDialog,
                                      int iYear,
                                      int iMonth,
                                      int iDay) {
                    // The month from the dialog goes straight into Calendar.set, so it is
                    // zero-based like Calendar.MONTH, which is also what the dialog was opened
                    // with; hour and minute are carried over until the time dialog replaces them.
                    mDialogDate.set(iYear, iMonth, iDay, mDialogDate.get(Calendar.HOUR_OF_DAY),
                            mDialogDate.get(Calendar.MINUTE));
                    // Opening the time dialog from inside the date callback is what chains the two
                    // steps; manager is the one captured from the original call.
                    timePickerDialog.setVibrate(true);
                    timePickerDialog.setCloseOnSingleTapMinute(false);
                    timePickerDialog.show(manager, "TimePickerDialog");
                }
            }, mDialogDate.get(Calendar.YEAR), mDialogDate.get(Calendar.MONTH),
                    mDialogDate.get(Calendar.DATE), true);
        } else {
            Date date = DateUtils.stringDateToDate(timeStr);
            if (date != null) {
                mDialogDate.setTime(date);
            }
            datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePickerDialog datePickerDialog,
                                      int iYear,
                                      int iMonth,
                                      int iDay) {
                    // Hour and minute stay as seeded (midnight when the seed came from a
                    // "yyyy-MM-dd" string), and only the date part is reported, as "yyyy-MM-dd".
                    mDialogDate.set(iYear, iMonth, iDay, mDialogDate.get(Calendar.HOUR_OF_DAY),
                            mDialogDate.get(Calendar.MINUTE));
                    if (listener != null) {
                        listener.onDatePick(mDialogDate.getTime(),
                                DateUtils.getDateString(mDialogDate.getTime(), DateUtils.FORMAT_DEFAULT_DATE),
                                DateType.DATE);
                    }
                }
            }, mDialogDate.get(Calendar.YEAR), mDialogDate.get(Calendar.MONTH),
                    mDialogDate.get(Calendar.DATE), true);
        }
        // Settings here apply to whichever date dialog the branch above created; the year range
        // bounds what the user can scroll to.
        datePickerDialog.setVibrate(true);
        datePickerDialog.setYearRange(1900, 2050);
        datePickerDialog.setCloseOnSingleTapDay(false);
        datePickerDialog.show(manager, "DatePickerDialog");

    }

    /**
     * A null or empty string seeds the current moment; otherwise the "HH:mm" parse gives that time
     * of day on the epoch day, which replaces any date the Calendar held before.
     */
    private void showAndSetTime(String timeStr,
                                final DatePickListener listener,
                                final FragmentManager manager) {
        if (mDialogDate == null) {
            mDialogDate = Calendar.getInstance();
        }
        Date date = new Date();
        if (!TextUtils.isEmpty(timeStr)) {
            date = DateUtils.stringTimeToTime(timeStr);
        }
        mDialogDate.setTime(date);
        timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                // Only hour and minute change, so seconds and milliseconds stay from the seed:
                // zero after a parsed string, the current ones when seeded from now. The listener
                // gets an "HH:mm" string.
                mDialogDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mDialogDate.set(Calendar.MINUTE, minute);
                listener.onDatePick(mDialogDate.getTime(),
                        DateUtils.getTimeString(mDialogDate.getTime()), DateType.TIME);
            }
        }, mDialogDate.get(Calendar.HOUR_OF_DAY), mDialogDate.get(Calendar.MINUTE), false, true);
        timePickerDialog.setVibrate(true);
        timePickerDialog.setCloseOnSingleTapMinute(false);
        timePickerDialog.show(manager, "TimePickerDialog");
    }

    /**
     * 选择日期
     */
    public interface DatePickListener {
        public void onDatePick(Date date, String dateStr, DateType dateType);
    }

    /**
     * Each constant carries a lowercase key exposed through getValue.
     */
    public enum DateType {
        DATE("date"), DT("dt"), TIME("time");
        private String value;

        private DateType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}

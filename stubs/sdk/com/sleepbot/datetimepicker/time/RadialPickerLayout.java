/*
 * Stand-in for the datetimepicker library's RadialPickerLayout: only named in OnTimeSetListener's
 * signature; the stand-in TimePickerDialog hands null for it.
 */
package com.sleepbot.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}

/*
 * Static helpers for attendance screens: turning a sign-in status code into a label, cutting
 * strings to a prefix or a range, and formatting the year and a sign-in time.
 */
package com.elvania.crm.util.attendance;

import android.content.res.Resources;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.StringUtils;

import java.util.Date;

public class AttendanceUtil {
    /**
     * 考勤签到状态
     */
    public static String getAttendanceStatus(int signIn) {
        // Codes 1 to 6 map to string resources read through the application; 0 and any other code
        // give an empty string.
        Resources res = MainApplication.getInstance().getResources();
        String signString = "";
        switch (signIn) {
            case 0:
                signString = "";
                break;
            case 1:
                signString = res.getString(R.string.attendance_sign_late);
                break;
            case 2:
                signString = res.getString(R.string.attendance_sign_leave_early);
                break;
            case 3:
                signString = res.getString(R.string.attendance_not_sign);
                break;
            case 4:
                signString = res.getString(R.string.attendance_sign_late_and_early);
                break;
            case 5:
                signString = res.getString(R.string.attendance_sign_late_not);
                break;
            case 6:
                signString = res.getString(R.string.attendance_sign_not_and_early);
                break;
        }
        return signString;
    }

    /**
     * 字符串截取，取前num个字符
     */
    public static String subSting(String dnsName, int num) {
        // Null, empty or already short input comes back unchanged; for example ("abcdef", 4) gives
        // "abcd" and ("abc", 4) gives "abc".
        String value = dnsName;
        if (StringUtils.hasLength(dnsName)) {
            if (dnsName.length() > num) {
                value = dnsName.substring(0, num);
            }
        }
        return value;
    }

    /**
     * 字符串截取，取begin到end之间的字符
     */
    public static String subSting(String dnsName, int begin, int end) {
        String value = dnsName;
        if (StringUtils.hasLength(dnsName)) {
            // Only end is checked against the length, so a string shorter than end comes back
            // whole, for example ("abc", 1, 5) returns "abc".
            if (dnsName.length() >= end) {
                value = dnsName.substring(begin, end);
            }
        }
        return value;
    }

    public static String getYear() {
        // Takes the first four characters of the current date as formatted by DateUtils.getDateEN.
        return subSting(DateUtils.getDateEN(new Date()), 4);
    }

    public static String getSignInTime(Long time) {
        // Four spaces are returned when time is null; otherwise the value is formatted as HH:mm by
        // DateUtils.
        String signInTime = "    ";
        if (time != null) {
            signInTime = DateUtils.convert2String((long) time, "HH:mm");
        }
        return signInTime;
    }

}

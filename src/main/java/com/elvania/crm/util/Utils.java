/*
 * App-wide helpers: stack traces as strings for logging, toasts through the application's
 * ToastUtil, and a single shared wait dialog. They also cover version and brand checks, number
 * formatting and parsing, file URIs, cache and data deletion, double-click throttling and ListView
 * height. Static state is shared by all callers. waitDialog holds at most one open dialog, swapped
 * under the class lock. lastClickTime feeds isFastDoubleClick, and every getList caller gets the
 * same sharedList. Methods that need a context take it from MainApplication unless one is passed
 * in.
 */
package com.elvania.crm.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.widget.customer.WaitDialog2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用工具：异常堆栈、Toast、等待框、版本判断、文件Uri、缓存清理等
 */
public class Utils {

    private static final Logger logger = LoggerFactory.getLogger(Utils.class);

    /** FileProvider的authority，与清单中声明的一致 */
    public static final String FILE_PROVIDER_AUTHORITY = "com.sytalin.saas.icrm.fileprovider";

    /** 数值输入允许的最大整数位数 */
    private static final int MAX_NUMBER_LENGTH = 10;

    /** 多个界面共享的列表（合同产品） */
    @SuppressWarnings("rawtypes")
    private static final List sharedList = new ArrayList();

    private static WaitDialog2 waitDialog;

    /**
     * Updated on every isFastDoubleClick call, whether or not that click counts as a repeat.
     */
    private static long lastClickTime;

    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        // Printing into a StringWriter captures the whole trace, causes included, as one string.
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static void showToast(String message) {
        // The toast is dropped silently when the application has no ToastUtil.
        ToastUtil toastUtil = MainApplication.getInstance().getToastUtil();
        if (toastUtil != null) {
            toastUtil.showToast(message);
        }
    }

    public static void showToast(int resId) {
        ToastUtil toastUtil = MainApplication.getInstance().getToastUtil();
        if (toastUtil != null) {
            toastUtil.showToast(resId);
        }
    }

    public static void showNoPrivilegesTips() {
        showToast("您没有该操作的权限");
    }

    public static synchronized void showDialog(FragmentActivity activity) {
        showDialog(activity, true);
    }

    /**
     * 显示等待框；同一时间只有一个，新的替换旧的
     */
    public static synchronized void showDialog(FragmentActivity activity, boolean cancelable) {
        // Dismissing first keeps at most one dialog open. The synchronized methods share the class
        // lock, so a show and a dismiss cannot interleave.
        dismissDialog();
        waitDialog = new WaitDialog2(activity, cancelable);
        waitDialog.show();
    }

    /**
     * 显示带提示文字的等待框
     */
    public static synchronized void showDialog(FragmentActivity activity, String tip) {
        dismissDialog();
        waitDialog = new WaitDialog2(activity, tip);
        waitDialog.show();
    }

    public static synchronized void dismissDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            // Clearing the field makes a second dismissDialog do nothing.
            waitDialog = null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList() {
        // The cast is unchecked, so callers asking for different element types all get the same
        // list.
        return sharedList;
    }

    /** 系统版本是否不低于sdkInt */
    public static boolean isVersion(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public static boolean isBrand(String brand) {
        // Matches Build.BRAND or Build.MANUFACTURER, ignoring case.
        return brand != null && (brand.equalsIgnoreCase(Build.BRAND) || brand.equalsIgnoreCase(Build.MANUFACTURER));
    }

    /** 千分位：1234567 -> 1,234,567 */
    public static String thousandBitSep(Number number) {
        if (number == null) {
            return "0";
        }
        // Groups the integer part and keeps at most two decimals, so 1234567.891 becomes
        // 1,234,567.89. Going through toString and BigDecimal formats a double by its printed
        // digits.
        return new DecimalFormat("#,##0.##").format(new BigDecimal(number.toString()));
    }

    public static Uri getFileUri(File file) {
        Context context = MainApplication.getInstance().getApplicationContext();
        // From API 24 a FileProvider content URI is used. The file must lie under a path the
        // provider declares, or getUriForFile throws.
        if (isVersion(Build.VERSION_CODES.N)) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /** 数据库版本即应用的versionCode */
    public static int getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Never below 1, and a lookup failure also returns 1.
            return Math.max(1, info.versionCode);
        } catch (Exception e) {
            logger.error(getStackTrace(e));
            return 1;
        }
    }

    /** 清除缓存目录 */
    public static void clearCache() {
        Context context = MainApplication.getInstance().getApplicationContext();
        deleteChildren(context.getCacheDir());
        // getExternalCacheDir can return null; deleteChildren skips a null directory.
        deleteChildren(context.getExternalCacheDir());
    }

    /** 清除应用数据：本地数据库与文件 */
    public static void clearAppData() {
        Context context = MainApplication.getInstance().getApplicationContext();
        // The database file is deleted by name. For the directories, only their contents are
        // removed and the directories themselves remain.
        context.deleteDatabase(Common.DATABASE_NAME);
        deleteChildren(context.getFilesDir());
        deleteChildren(context.getExternalFilesDir(null));
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children go first because File.delete fails on a non-empty directory.
            deleteChildren(f);
            if (!f.delete()) {
                logger.warn("cannot delete " + f);
            }
        }
    }

    public static double parseDouble(String s) {
        try {
            // Null, blank or malformed input returns 0, so a real 0 cannot be told apart from a
            // failure.
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String s) {
        try {
            // Same rule as parseDouble: null, malformed text or a value beyond the long range
            // returns 0.
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 数字的整数部分是否超出允许的位数 */
    public static boolean isOverLength(String value) {
        if (value == null) {
            return false;
        }
        // Commas and one sign are ignored before counting. For example, "-12,345,678,901.5" has 11
        // integer digits, which is over the limit of 10.
        String s = value.trim().replace(",", "");
        if (s.startsWith("-") || s.startsWith("+")) {
            s = s.substring(1);
        }
        int dot = s.indexOf('.');
        String integer = dot >= 0 ? s.substring(0, dot) : s;
        return integer.length() > MAX_NUMBER_LENGTH;
    }

    /** 500毫秒内的第二次点击视为重复点击 */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long delta = now - lastClickTime;
        lastClickTime = now;
        // Two calls 300 ms apart make the second return true. The delta >= 0 test keeps a clock
        // set backwards from counting as a double click.
        return delta >= 0 && delta < 500;
    }

    /** 嵌套在ScrollView里的ListView按子项撑开高度 */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, 3 rows of 100 px with a 2 px
        // divider give 304.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}

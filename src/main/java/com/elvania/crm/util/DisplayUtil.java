/*
 * Converts between dp and pixels, reports screen and status bar sizes, and lays out views under a
 * translucent status bar. Metrics come from the application's resources on each call.
 * translucentStatus and resetViewHeight both size their space with getStatusHeight, and both fall
 * back before KitKat, the first API with a translucent status flag.
 */
package com.elvania.crm.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elvania.crm.storage.MainApplication;

/**
 * 屏幕尺寸、dp换算与沉浸式状态栏
 */
public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return MainApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int dip2px(float dipValue) {
        // Adds 0.5 before truncating so the result rounds, e.g. 10dp at density 2.75 gives 27.5 +
        // 0.5 = 28px.
        return (int) (dipValue * metrics().density + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / metrics().density + 0.5f);
    }

    public static int getWindowWidth() {
        return metrics().widthPixels;
    }

    public static int getWindowHight() {
        return metrics().heightPixels;
    }

    /** 状态栏高度（像素） */
    public static int getStatusHeight(Context context) {
        // Looks up the platform dimen by name and gives 0 when the resource is not found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 状态栏透明；statusView（可为null）占住状态栏的位置
     */
    public static void translucentStatus(Activity activity, View statusView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (statusView != null) {
                statusView.setVisibility(View.GONE);
            }
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (statusView != null) {
            // Without layout params the height stays unchanged, but the view is still made
            // visible.
            ViewGroup.LayoutParams params = statusView.getLayoutParams();
            if (params != null) {
                params.height = getStatusHeight(activity);
                statusView.setLayoutParams(params);
            }
            statusView.setVisibility(View.VISIBLE);
        }
    }

    /** 状态栏透明时，视图顶部留出状态栏的高度 */
    public static void resetViewHeight(Activity activity, View view) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Replaces the top padding rather than adding to it, so repeated calls don't accumulate.
        view.setPadding(view.getPaddingLeft(), getStatusHeight(activity), view.getPaddingRight(), view.getPaddingBottom());
    }

    /** 软键盘是否弹出：可见区域比根视图矮出状态栏以外的一截 */
    public static boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // This is the gap between the root view's bottom and the visible frame's bottom. The
        // threshold is 100dp, e.g. 300px at density 3.
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * metrics().density;
    }
}

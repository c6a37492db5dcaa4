/*
 * Static helpers that build, configure and immediately show the popup windows in this package at
 * an anchor. Each returns the shown window so the caller can add listeners or dismiss it. Every
 * helper creates the window and loads its items, makes it focusable and dismissible by outside
 * touches, and sets an empty bitmap background and an animation style. showAsDropDown is always
 * called last. The normal list's side follows isLeft; the other kinds use a fixed placement.
 */
package com.elvania.crm.widget.popupwindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.PopChild;
import com.elvania.crm.data.model.PopGroup;
import com.elvania.crm.data.model.PopModel;

import java.util.List;

/**
 * 
 * <p>
 * <b>工厂方法</b><br>
 * 
 */
public class PopupWindowFactory {
    public static ExpandableListPopupWindow createExpandableListPopupWindow(View view, List<PopGroup> items, List<PopChild> webboards,
            List<PopChild> weboffices, String activeTab, boolean isIndexScreen) {
        // The extra lists, tab and flag reach the adapter only because this first setItems call on
        // a fresh window creates it.
        ExpandableListPopupWindow popWindow = new ExpandableListPopupWindow();

        popWindow.setItems(items, webboards, weboffices, activeTab, isIndexScreen);

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        // A background lets outside touches dismiss the popup. This empty drawable draws nothing,
        // and the show method may replace it with a side-specific one.
        popWindow.setBackgroundDrawable(new BitmapDrawable());

        popWindow.setAnimationStyle(R.style.Animation_top_center_scale);

        // The plain overload uses the centred, non-left placement.
        popWindow.showAsDropDown(view);

        return popWindow;
    }

    /**
     * 生成带expandablelist的popwindow
     * 
     * @param view
     * @param items
     * @return
     */
    public static ExpandableListPopupWindow createExpandableListPopupWindow(View view, List<PopGroup> items) {
        // Same set-up as above, but the adapter is created without the extra lists, tab or flag.
        ExpandableListPopupWindow popWindow = new ExpandableListPopupWindow();

        popWindow.setItems(items);

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        popWindow.setBackgroundDrawable(new BitmapDrawable());

        popWindow.setAnimationStyle(R.style.Animation_top_center_scale);

        popWindow.showAsDropDown(view);

        return popWindow;
    }

    /**
     * 
     * <b>createNormalListPopupWindow</b>（方法的注释）<br>
     * 
     * @param anchor
     *            依附的控件
     * @param items
     *            list数据
     * @param isLeft
     *            true 向左弹出
     * @return
     */
    public static NormalListPopupWindow createNormalListPopupWindow(Activity mContext, View anchor, List<PopModel> items, boolean isLeft) {

        NormalListPopupWindow popWindow = new NormalListPopupWindow(mContext);

        // Items are loaded before showing and no title is set, so the adapter is created without
        // one.
        popWindow.setItems(items);

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        popWindow.setBackgroundDrawable(new BitmapDrawable());

        // The animation side matches the placement passed below: right-scale for the left
        // placement, centre-scale otherwise.
        if (isLeft) {
            popWindow.setAnimationStyle(R.style.Animation_top_right_scale);
        }
        else {
            popWindow.setAnimationStyle(R.style.Animation_top_center_scale);
        }

        popWindow.showAsDropDown(anchor, isLeft);

        return popWindow;
    }

    /**
     * 底部显示listView,标题需要指定
     *
     * @param mContext
     * @param anchor
     * @param items
     * @param title
     * @return
     */
    public static NormalListPopupWindow createCenterListPopupWindow(Activity mContext, View anchor, List<PopModel> items, String title) {

        NormalListPopupWindow popWindow = new NormalListPopupWindow(mContext);

        // The title is stored before the adapter is created, so the adapter receives it.
        popWindow.setItems(items, title);

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setAnimationStyle(R.style.Animation_top_center_scale);
        // Always the centred placement, which also applies the list divider styling.
        popWindow.showAsDropDown(anchor, false);

        return popWindow;
    }

    /**
     * 
     * <b>createNormalListPopupWindow</b>（方法的注释）<br>
     * 
     * @param anchor
     *            依附的控件
     * @param items
     *            list数据
     * @return
     */
    public static NormalListPopupWindow createNormalListPopupWindow(Activity mContext, View anchor, List<PopModel> items) {
        // Defaults to the left placement with the right-scale animation.
        return PopupWindowFactory.createNormalListPopupWindow(mContext, anchor, items, true);
    }

    /**
     * 
     * <b>createGridViewPopupWindow</b>（gridview的popwindow）<br>
     * 
     * @param anchor
     * @param items
     * @return
     */
    public static GridViewPopupWindow createGridViewPopupWindow(Activity mContext, View anchor, List<PopModel> items) {

        GridViewPopupWindow popWindow = new GridViewPopupWindow();

        popWindow.setItems(items);

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        popWindow.setBackgroundDrawable(new BitmapDrawable());

        // Uses its own slide animation; showAsDropDown then offsets the popup toward the right
        // screen edge and up over the anchor.
        popWindow.setAnimationStyle(R.style.PopupAnimation_top_in_out);

        popWindow.showAsDropDown(anchor);

        return popWindow;
    }
}

/*
 * Shows a one-time tip overlay for either the attendance list or the work report list, chosen by
 * an int type. showView picks a preferences key and a layout from the type, records the key as
 * seen, inflates the tip page and attaches this view to the activity's decor view. The page's
 * acknowledge button detaches the overlay again through onClick. Any type other than
 * TYPE_ATTENDANCE_LIST selects the work report variant.
 */
package com.elvania.crm.widget.guide;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;

/**
 * 类描述：考勤列表或工作汇报列表的向导
 *
 */
public class AttendanceListGuideView extends RelativeLayout implements View.OnClickListener {

    /**
     * Top of the window's visible display frame, recorded in showView.
     */
    private int statusBarHeight;

    /**
     * Type value selecting the attendance list key and layout.
     */
    public final int TYPE_ATTENDANCE_LIST = 1;

    /**
     * Type value for the work report list; showView treats any value other than 1 the same way, so
     * 0 or 3 also give this variant.
     */
    public final int TYPE_WORKREPORT_LIST = 2;

    public AttendanceListGuideView(Context context) {
        super(context);
    }

    public AttendanceListGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttendanceListGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AttendanceListGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 显示列表向导，type为TYPE_ATTENDANCE_LIST时显示考勤列表向导，否则显示工作汇报列表向导
     */
    public void showView(Context context, int type) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getContext()
                .getSharedPreferences("GuideShare", Context.MODE_PRIVATE);
        String share = "";
        // Each type has its own key in "GuideShare", so having seen one tip does not suppress the
        // other.
        if (type == TYPE_ATTENDANCE_LIST) {
            share = "attendance_list_guide";
        } else {
            share = "guide_workreport_list";
        }
        boolean showGuide = sharedPreferences.getBoolean(share, false);
        if (showGuide) {
            return;
        }
        // Marked seen before display; commit writes synchronously.
        sharedPreferences.edit().putBoolean(share, true).commit();
        View view = null;
        if (type == TYPE_ATTENDANCE_LIST) {
            view = LayoutInflater.from(context).inflate(R.layout.guide_addendance_list_layout, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.guide_workreport_list_layout, null);
        }
        // getWindowVisibleDisplayFrame fills rect with the window's visible area, whose top edge
        // lies below the status bar, and is 0 when no status bar is shown.
        Rect rect = new Rect();
        Activity activity = (Activity) context;
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarHeight = rect.top;
        // Match-parent params so the tip page fills this overlay.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        view.findViewById(R.id.guide_attendance_address_know_btn).setOnClickListener(this);
        // A null listener still makes the page clickable, so touches stop here instead of reaching
        // the list beneath.
        view.setOnClickListener(null);
        addView(view);
        show(activity);
    }

    /**
     * 显示在Window
     */
    public void show(Activity activity) {
        // Adding to the decor view places the overlay above the activity content; a second call
        // while attached throws because the view already has a parent.
        ViewGroup win = (ViewGroup) activity.getWindow().getDecorView();
        win.addView(this);
    }

    /**
     * 移除从Window
     */
    private void removeMaterialView() {
        // Does nothing if the overlay was already detached.
        if (this.getParent() != null) {
            ViewGroup parent = (ViewGroup) this.getParent();
            parent.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.guide_attendance_address_know_btn:
            removeMaterialView();
            break;
        default:
            break;
        }
    }

}

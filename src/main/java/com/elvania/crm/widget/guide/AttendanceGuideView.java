/*
 * Shows a one-time, three-step attendance walkthrough as a full-screen overlay on the hosting
 * activity's window decor view. showAttendance checks and sets a flag in the "GuideShare"
 * preferences, inflates the first page and attaches this view. The page buttons then go through
 * onClick, which swaps in the rule page, then the sign page, or detaches the whole overlay. Each
 * page is added as a child of this layout and the previous one is removed first. The constructor
 * context must be an Activity, since it is cast to one for measuring the status bar and for
 * attaching.
 */
package com.elvania.crm.widget.guide;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;

/**
 *
 * 类描述：考勤功能的向导
 *
 */
public class AttendanceGuideView extends RelativeLayout implements View.OnClickListener {

    /**
     * Constructor context, later cast to Activity, so a non-Activity context fails with
     * ClassCastException once the guide is shown.
     */
    private Context mContext;

    /**
     * Status bar height in pixels, measured once in showAttendance and reused as top padding by
     * the rule and sign pages so their content starts below the status bar.
     */
    private int statusBarHeight;

    /**
     * First page, kept so showRule can detach it.
     */
    private View settingLayout;

    /**
     * Second page, kept so showSign can detach it.
     */
    private View ruleRootLayout;

    public AttendanceGuideView(Context context) {
        super(context);
        init(context);
    }

    public AttendanceGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttendanceGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AttendanceGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Only stores the context; nothing is inflated until showAttendance.
     */
    private void init(Context context) {
        mContext = context;
    }

    public void showAttendance() {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getContext()
                .getSharedPreferences("GuideShare", Context.MODE_PRIVATE);
        // A stored true means the guide was already shown, so the method returns before inflating
        // or attaching anything.
        boolean showGuide = sharedPreferences.getBoolean("attendance_guide", false);
        if (showGuide) {
            return;
        }
        // The flag is committed synchronously before display, so the guide counts as seen even if
        // the user never reaches the last page.
        sharedPreferences.edit().putBoolean("attendance_guide", true).commit();
        statusBarHeight = DisplayUtil.getStatusHeight((Activity) mContext);
        settingLayout = LayoutInflater.from(mContext).inflate(R.layout.guide_attendance_set_layout, null);
        settingLayout.setPadding(0, statusBarHeight, 0, 0);
        settingLayout.findViewById(R.id.guide_attendance_set_next).setOnClickListener(this);
        settingLayout.findViewById(R.id.guide_attendance_set_setup).setOnClickListener(this);
        // setOnClickListener makes the view clickable even with a null listener, so taps on the
        // page are consumed instead of reaching the activity beneath.
        settingLayout.setOnClickListener(null);
        addView(settingLayout);
        // Attaching to the decor view puts the overlay above all of the activity's content.
        show((Activity) mContext);
    }

    /**
     * 显示考勤规则说明
     */
    private void showRule() {
        if (settingLayout != null) {
            removeView(settingLayout);
        }
        // Uses statusBarHeight from showAttendance, so this step is only valid after
        // showAttendance has run.
        ruleRootLayout = LayoutInflater.from(mContext).inflate(R.layout.guide_attendance_rule_layout, null);
        ruleRootLayout.setPadding(0, statusBarHeight, 0, 0);
        ruleRootLayout.findViewById(R.id.guide_attendance_rule_next).setOnClickListener(this);
        settingLayout.findViewById(R.id.guide_attendance_set_setup).setOnClickListener(this);
        ruleRootLayout.setOnClickListener(null);
        addView(ruleRootLayout);
    }

    /**
     * 显示考勤打卡说明
     */
    private void showSign() {
        if (ruleRootLayout != null) {
            removeView(ruleRootLayout);
        }
        // The last page is not kept in a field; it goes away only when the whole overlay is
        // detached.
        View view = LayoutInflater.from(mContext).inflate(R.layout.guide_attendance_sign_layout, null);
        view.setPadding(0, statusBarHeight, 0, 0);
        view.findViewById(R.id.guide_attendance_sign_experience_btn).setOnClickListener(this);
        view.setOnClickListener(null);
        addView(view);
    }

    /**
     * A view can have only one parent, so calling this again while the overlay is still attached
     * throws IllegalStateException.
     */
    public void show(Activity activity) {
        ViewGroup win = (ViewGroup) activity.getWindow().getDecorView();
        win.addView(this);
    }

    /**
     * Does nothing when the overlay is already detached, so a repeated tap on a close button is
     * harmless.
     */
    private void removeMaterialView() {
        if (this.getParent() != null) {
            ViewGroup parent = (ViewGroup) this.getParent();
            parent.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Next on the setting page leads to the rules, next on the rules leads to the sign page;
        // the setup and experience buttons both close the whole guide.
        switch (id) {
        case R.id.guide_attendance_set_next:// 规则说明
            showRule();
            break;
        case R.id.guide_attendance_set_setup:
            removeMaterialView();
            break;
        case R.id.guide_attendance_rule_next:// 规则说明-下一步
            showSign();
            break;
        case R.id.guide_attendance_sign_experience_btn:// 立即体验
            removeMaterialView();
            break;
        default:
            break;
        }
    }
}

/*
 * Shows a one-time tip overlay for the settings screen, with a top spacer sized to line up with a
 * given view. showCallHistory checks and sets the "guide_seting" flag, inflates the tip page and
 * sets its top layout height from topView's position. It then attaches this view to the activity's
 * decor view, and the acknowledge button detaches it through onClick. The context passed in must
 * be an Activity.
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
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 类描述：设置界面的向导类
 *
 */

public class SettingGuideView extends RelativeLayout implements View.OnClickListener {

    /**
     * slf4j logger that traces the steps of showing the guide.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Status bar height from DisplayUtil, added to the spacer only below KitKat.
     */
    private int statusBarHeight;

    public SettingGuideView(Context context) {
        super(context);
    }

    public SettingGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 显示设置界面向导，顶部留白高度取自topView
     */
    public void showCallHistory(Context context, View topView) {
        logger.debug("SettingGuideView---->showCallHistory");
        SharedPreferences sharedPreferences = MainApplication.getInstance().getContext()
                .getSharedPreferences("GuideShare", Context.MODE_PRIVATE);
        // Returns before any inflation once the tip has been seen.
        boolean showGuide = sharedPreferences.getBoolean("guide_seting", false);
        if (showGuide) {
            return;
        }
        // Written synchronously so the tip is not shown twice, even if this call fails later on.
        sharedPreferences.edit().putBoolean("guide_seting", true).commit();
        Activity activity = (Activity) context;
        statusBarHeight = DisplayUtil.getStatusHeight(activity);
        View view = LayoutInflater.from(context).inflate(R.layout.guide_setting_layout, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        view.findViewById(R.id.guide_setting_know_btn).setOnClickListener(this);
        view.setOnClickListener(null);
        // This spacer pushes the tip content down so that it lines up with topView.
        LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.guide_setting_topLayout);
        int topLayHeight = 0;
        // From KitKat on, topView.getTop() is used alone; below KitKat the status bar height is
        // added, e.g. top 120 and status bar 50 give 120 and 170. getTop() is 0 if topView has not
        // been laid out yet, which collapses the spacer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topLayHeight = topView.getTop();
        } else {
            topLayHeight = topView.getTop() + statusBarHeight;
        }
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, topLayHeight);
        topLayout.setLayoutParams(layoutParam);
        addView(view);
        logger.debug("SettingGuideView --->addView");
        // Attaching to the decor view places the overlay above the settings content.
        show(activity);
    }

    /**
     * 显示在Window
     */
    public void show(Activity activity) {
        logger.debug("SettingGuideView --->show");
        // A second call while attached throws, since a view can have only one parent.
        ViewGroup win = (ViewGroup) activity.getWindow().getDecorView();
        win.addView(this);
    }

    /**
     * 移除从Window
     */
    private void removeMaterialView() {
        // Does nothing when already detached.
        if (this.getParent() != null) {
            ViewGroup parent = (ViewGroup) this.getParent();
            parent.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.guide_setting_know_btn:
            removeMaterialView();
            break;
        default:
            break;
        }
    }

}

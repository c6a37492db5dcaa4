/*
 * Shows a one-time, two-step guide on the user screen as an overlay on the activity's decor view:
 * first a company-switch tip, then a friends tip. showComTip checks and sets the "guide_user"
 * flag, stores the anchor view and bar height that the second step needs, sizes the first page's
 * top spacer from topView and attaches this view. onClick then swaps in the friends page through
 * showFriend, or detaches the overlay. showFriend reads fields that only showComTip sets, so it
 * must not run before it.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DisplayUtil;

/**
 *
 * 类描述：切换公司向导
 *
 */
public class UserFragmentGuideView extends RelativeLayout implements View.OnClickListener {

    /**
     * Constructor context, used by showFriend for inflation.
     */
    private Context mContext;

    /**
     * Status bar height, added to both spacer heights only below KitKat.
     */
    private int statusBarHeight;

    /**
     * Extra offset added to both spacers on top of the anchor view's getTop().
     */
    private int topBarHight;

    /**
     * Anchor for the second page's spacer, stored by showComTip and read when showFriend runs.
     */
    private View friendLayout;

    /**
     * First page, kept so showFriend can detach it.
     */
    View changeCompLayout;

    public UserFragmentGuideView(Context context) {
        super(context);
        init(context);
    }

    public UserFragmentGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserFragmentGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserFragmentGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * topView anchors the first page and friendLayout the second; topBarHight is added to both
     * offsets, and context must be an Activity.
     */
    public void showComTip(Context context, View topView, View friendLayout, int topBarHight) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getContext()
                .getSharedPreferences("GuideShare", Context.MODE_PRIVATE);
        boolean showGuide = sharedPreferences.getBoolean("guide_user", false);
        if (showGuide) {
            return;
        }
        // Committed before display, so skipping the guide still marks it seen.
        sharedPreferences.edit().putBoolean("guide_user", true).commit();
        Activity activity = (Activity) context;
        statusBarHeight = DisplayUtil.getStatusHeight(activity);
        this.topBarHight = topBarHight;
        this.friendLayout = friendLayout;
        changeCompLayout = LayoutInflater.from(context).inflate(R.layout.guide_user_change_comp_layout, null);
        changeCompLayout.findViewById(R.id.guide_user_comp_next).setOnClickListener(this);
        changeCompLayout.findViewById(R.id.guide_user_comp_setup).setOnClickListener(this);
        // A null listener still makes the page clickable, so taps don't fall through to the user
        // screen.
        changeCompLayout.setOnClickListener(null);
        LinearLayout topLayout = (LinearLayout) changeCompLayout.findViewById(R.id.guide_user_comp_topLayout);
        int topLayHeight = 0;
        // Example: topView top 200, topBarHight 96 and status bar 50 give 296 on KitKat and later,
        // and 346 on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topLayHeight = topView.getTop() + topBarHight;
        } else {
            topLayHeight = topView.getTop() + topBarHight + statusBarHeight;
        }
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, topLayHeight);
        topLayout.setLayoutParams(layoutParam);
        addView(changeCompLayout);
        show(activity);
    }

    /**
     * 显示好友向导
     */
    private void showFriend() {
        // Removes the company-switch page so only the friends page is shown.
        if (changeCompLayout != null) {
            removeView(changeCompLayout);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.guide_user_friend_layout, null);
        view.findViewById(R.id.guide_user_friend_experience_btn).setOnClickListener(this);
        view.setOnClickListener(null);
        LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.guide_user_friend_topLayout);
        int topLayHeight = 0;
        // Same formula as the first page, but friendLayout.getTop() is read now, at click time, so
        // it reflects friendLayout's position after any layout since showComTip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topLayHeight = friendLayout.getTop() + topBarHight;
        } else {
            topLayHeight = friendLayout.getTop() + topBarHight + statusBarHeight;
        }
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, topLayHeight);
        topLayout.setLayoutParams(layoutParam);
        addView(view);
    }

    /**
     * 显示在Window
     */
    public void show(Activity activity) {
        ViewGroup win = (ViewGroup) activity.getWindow().getDecorView();
        // Throws if the overlay is already attached, since a view can have only one parent.
        win.addView(this);
    }

    /**
     * 移除从Window
     */
    private void removeMaterialView() {
        // Does nothing once the overlay is already off the window.
        if (this.getParent() != null) {
            ViewGroup parent = (ViewGroup) this.getParent();
            parent.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Next on the first page advances to the friends tip; the setup button and the experience
        // button both close the guide.
        switch (id) {
        case R.id.guide_user_comp_next:
            showFriend();
            break;
        case R.id.guide_user_friend_experience_btn:
            removeMaterialView();
            break;
        case R.id.guide_user_comp_setup:
            removeMaterialView();
            break;
        default:
            break;
        }
    }

}

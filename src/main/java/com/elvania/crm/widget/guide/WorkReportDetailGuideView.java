/*
 * Shows a one-time tip for the work report detail screen, scrolling the list so the target area is
 * visible while the tip is up. showView checks and sets the "guide_workreport_detail" flag,
 * scrolls the list's inner view by a distance derived from listHeight, and inflates the tip page
 * with a fixed-height top spacer. It then attaches this view to the activity's decor view. When
 * the acknowledge button is tapped, onClick detaches the overlay and scrolls the list back by the
 * same stored distance. The constructor context must be an Activity.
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
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 类描述：工作汇报详情向导
 *
 */
public class WorkReportDetailGuideView extends RelativeLayout implements View.OnClickListener {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Status bar height, added to the fixed spacer height.
     */
    private int statusBarHeight;

    /**
     * Constructor context, cast to Activity in showView.
     */
    private Context mContext;

    /**
     * List scrolled when the tip is shown, kept so onClick can scroll it back; null until showView
     * passes the seen check.
     */
    private PullToRefreshListView prListView;

    /**
     * Pixel distance scrolled on show; onClick scrolls by its negation to undo it. This is
     * negative when listHeight is below the converted 265 offset, and then the first scroll moves
     * up.
     */
    private int scrollHeight;

    public WorkReportDetailGuideView(Context context) {
        super(context);
        init(context);
    }

    public WorkReportDetailGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkReportDetailGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WorkReportDetailGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * 汇报详情向导显示，列表先向下滚动，关闭向导时再滚回
     */
    public void showView(PullToRefreshListView listView, int listHeight) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getContext()
                .getSharedPreferences("GuideShare", Context.MODE_PRIVATE);
        boolean showGuide = sharedPreferences.getBoolean("guide_workreport_detail", false);
        // Returns without scrolling or attaching once the tip has been seen.
        if (showGuide) {
            return;
        }
        sharedPreferences.edit().putBoolean("guide_workreport_detail", true).commit();
        // Example: a listHeight of 1500 and a converted offset of 800 give a downward scroll of
        // 700.
        scrollHeight = listHeight - DisplayUtil.dip2px(265.0F);
        // Scrolls the list inside the pull-to-refresh wrapper, not the wrapper itself.
        listView.getRefreshableView().scrollBy(0, scrollHeight);
        statusBarHeight = DisplayUtil.getStatusHeight((Activity) mContext);
        prListView = listView;
        // A fixed offset plus the status bar height, not read from any view, unlike the spacers of
        // the other guides.
        int topLayHeight = DisplayUtil.dip2px(308.0F) + statusBarHeight;
        View view = LayoutInflater.from(mContext).inflate(R.layout.guide_workreport_detail_layout, null);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        // Match-parent params so the tip page fills the overlay.
        view.setLayoutParams(layoutParams);
        view.findViewById(R.id.guide_workreport_detail_know_btn).setOnClickListener(this);
        // A null listener still makes the page clickable, so taps stop at the overlay instead of
        // reaching the list.
        view.setOnClickListener(null);
        LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.guide_workreport_detail_topLayout);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, topLayHeight);
        topLayout.setLayoutParams(layoutParam);
        addView(view);
        show((Activity) mContext);
    }

    public void show(Activity activity) {
        ViewGroup win = (ViewGroup) activity.getWindow().getDecorView();
        win.addView(this);
    }

    /**
     * 移除从Window
     */
    private void removeMaterialView() {
        // Does nothing if the overlay is already detached.
        if (this.getParent() != null) {
            ViewGroup parent = (ViewGroup) this.getParent();
            parent.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.guide_workreport_detail_know_btn:
            removeMaterialView();
            // The scroll is undone only if showView got past the seen check; otherwise prListView
            // is null and nothing was scrolled.
            if (prListView != null) {
                prListView.getRefreshableView().scrollBy(0, -scrollHeight);
            }
            break;
        default:
            break;
        }
    }

}

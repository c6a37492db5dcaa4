/*
 * Shows a one-time tip overlay on the work report creation screen. showView checks and sets the
 * "guide_creat_workreport" flag, inflates the tip page and attaches this view directly to the
 * activity's decor view. The tip's button hides and detaches the overlay through an inline
 * listener, so no onClick routing is needed.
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

public class CreateWorkReportGuideView extends RelativeLayout {

    public CreateWorkReportGuideView(Context context) {
        super(context);
        init(context);
    }

    public CreateWorkReportGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreateWorkReportGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CreateWorkReportGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Empty; no state has to be prepared before showView.
     */
    private void init(Context context) {
    }

    public void showView(Activity activity) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getContext()
                .getSharedPreferences("GuideShare", Context.MODE_PRIVATE);
        // Returns early once the tip has been seen, so repeated calls add nothing.
        boolean showGuide = sharedPreferences.getBoolean("guide_creat_workreport", false);
        if (showGuide) {
            return;
        }
        // Committed before the overlay appears, so the tip counts as seen even if the activity
        // closes right away.
        sharedPreferences.edit().putBoolean("guide_creat_workreport", true).commit();

        // The page is added without any top padding, so it starts at the very top of the decor
        // view.
        View view = LayoutInflater.from(activity).inflate(R.layout.guide_create_workreport_layout, null);
        // A null listener still makes the page clickable, so touches stop at the overlay instead
        // of reaching the form beneath.
        view.setOnClickListener(null);
        view.findViewById(R.id.guide_create_workreport_know_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                removeMaterialView();
            }
        });
        addView(view);
        ViewGroup win = (ViewGroup) activity.getWindow().getDecorView();
        win.addView(this);
    }

    /**
     * Detaches from the current parent, and does nothing when the overlay has no parent.
     */
    private void removeMaterialView() {
        if (this.getParent() != null) {
            ViewGroup parent = (ViewGroup) this.getParent();
            parent.removeView(this);
        }
    }
}

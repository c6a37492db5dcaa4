/*
 * Shows one work report tip: it binds four text views for the title, subtitle, content and time,
 * and calls loadData every time the screen resumes.
 */
package com.elvania.crm.activity.workreport;

import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;

public class WorkReportTipsDetailActivity extends CommonActivity {
    private TextView mTitlteTv;
    private TextView mSubTitlteTv;
    private TextView mContentTv;
    private TextView mTimeTv;

    @Override
    protected int getLayoutResID() {
        return R.layout.work_report_tips_detail_layout;
    }

    @Override
    protected void findView() {
        super.findView();
        mTitlteTv = (TextView) findViewById(R.id.work_report_tips_title_tv);
        mSubTitlteTv = (TextView) findViewById(R.id.work_report_tips_subtitle_tv);
        mContentTv = (TextView) findViewById(R.id.work_report_tips_content_tv);
        mTimeTv = (TextView) findViewById(R.id.work_report_tips_time_tv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {

    }
}

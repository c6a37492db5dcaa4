/*
 * Shows the details of one approval request handed over in the launching Intent. The static
 * launcher stores the entity under the "approval" key. onCreate sets the back icon and the title.
 * findMyView then binds the six TextViews and reads the entity back. initData copies its name,
 * state text, creation, start and end times and display name into those views.
 */
package com.elvania.crm.activity.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.util.DateUtils;

import java.util.Date;

public class ApplyInfoActivity extends CommonActivity implements View.OnClickListener {

    private TextView applyTypetv;

    private TextView applyStateTv;

    private TextView applytimetv;

    private TextView applystartTimetv;

    private TextView applyEndTimeTv;

    private TextView applyByTv;

    private ApprovalEntity entity;

    /**
     * Stores the entity under "approval", the same key findMyView reads back with
     * getSerializableExtra, so the two keys must stay in sync.
     */
    public static void createApplyInfoActivity(Context context, ApprovalEntity entity) {
        Intent intent = new Intent(context, ApplyInfoActivity.class);
        intent.putExtra("approval", entity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.approval_apply_detail);
        findMyView();
    }

    protected void findMyView() {
        applyTypetv = (TextView) findViewById(R.id.applyTypetv);
        applytimetv = (TextView) findViewById(R.id.applytimetv);
        applyStateTv = (TextView) findViewById(R.id.applyStateTv);
        applystartTimetv = (TextView) findViewById(R.id.applystartTimetv);
        applyEndTimeTv = (TextView) findViewById(R.id.applyEndTimeTv);
        applyByTv = (TextView) findViewById(R.id.applyByTv);
        // The extra is read only after the views are bound, because initData writes straight into
        // them; if the extra is absent, initData is skipped and the labels keep whatever the
        // layout gives them.
        entity = (ApprovalEntity) getIntent().getSerializableExtra("approval");
        if (entity != null) {
            initData();
        }

    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.approval_info;
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        onBackPressed();

    }

    private void initData() {
        applyTypetv.setText(entity.getName());
        applyStateTv.setText(entity.getStateDes());
        // All three timestamps go to new Date as epoch milliseconds and are formatted to the
        // minute with the same yyyy-MM-dd HH:mm pattern.
        applytimetv.setText(DateUtils.getDateString(new Date(entity.getCreateon()), "yyyy-MM-dd HH:mm"));
        applystartTimetv.setText(DateUtils.getDateString(new Date(entity.getStartTime()), "yyyy-MM-dd HH:mm"));
        applyEndTimeTv.setText(DateUtils.getDateString(new Date(entity.getEndTime()), "yyyy-MM-dd HH:mm"));
        applyByTv.setText(entity.getDisplay_name());

    }

    @Override
    public void onClick(View arg0) {

    }

}

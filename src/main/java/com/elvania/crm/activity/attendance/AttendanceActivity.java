/*
 * Shows the attendance menu screen. The back control closes it, and each of two entries starts
 * another screen, one for checking in and one for the attendance record, with no extras passed.
 * The layout comes from getLayoutResID, and the click handlers are registered in findView.
 */
package com.elvania.crm.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;

public class AttendanceActivity extends CommonActivity implements View.OnClickListener {
    @Override
    protected int getLayoutResID() {
        return R.layout.attendance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopbarTitle().setText(R.string.attendance);
        setTvLeft(0, R.mipmap.common_back);
    }

    @Override
    protected void findView() {
        super.findView();
        findViewById(R.id.attendance_check).setOnClickListener(this);
        findViewById(R.id.attendance_check_record).setOnClickListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in findView use this listener here; any other id falls
        // through with no action.
        switch (v.getId()) {
            case R.id.attendance_check:
                Intent intent = new Intent(this, AttendanceCheckingInActivity.class);
                startActivity(intent);
                break;
            case R.id.attendance_check_record:
                intent = new Intent(this, AttendanceRecordActivity.class);
                startActivity(intent);
                break;
        }
    }
}

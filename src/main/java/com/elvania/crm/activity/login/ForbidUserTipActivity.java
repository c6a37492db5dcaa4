/*
 * Shows a static tip screen from the forbid_user_tip_activity layout under a common tip title; its
 * right-hand top-bar button is labelled close and finishes the activity.
 */
package com.elvania.crm.activity.login;

import android.os.Bundle;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;

public class ForbidUserTipActivity extends CommonActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopbarTitle().setText(R.string.common_tip);
        setTvRightNextText(R.string.common_close);
    }

    @Override protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        finish();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.forbid_user_tip_activity;
    }
}

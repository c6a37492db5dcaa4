/*
 * A settings screen with a single row for contract message notifications. Tapping that row opens
 * ContractNotificationSettingActivity, and the back icon in the top bar closes this screen.
 * findView and setListener override base-activity hooks to look up the row and make this activity
 * its click listener. onCreate sets the back icon and the title.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.sytalin.saas.icrm.R;

public class BusinessNotificationSettingActivity extends CommonActivity implements View.OnClickListener {
    private RelativeLayout mContractMsgNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        initData();
    }

    @Override
    protected void findView() {
        super.findView();
        // setListener reads this field to attach the click listener, so this lookup has to run
        // before it.
        mContractMsgNotification = (RelativeLayout) findViewById(R.id.rl_contract_msg_notification);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mContractMsgNotification.setOnClickListener(this);
    }

    private void initTitle() {
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.setting_item_business_notification_setting);
    }

    private void initData() {

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_business_notification_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_contract_msg_notification:
                // Opens the contract notification screen on top of this one without asking for a
                // result.
                Intent intent = new Intent(this, ContractNotificationSettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

}

/*
 * Shows a login verification prompt. Tapping its button opens EquipmentBindActivity with an
 * account: the mobile number from the UserDeviceBean passed in as "data" when it has one,
 * otherwise the logged-in user name. The right topbar action closes the screen.
 */
package com.elvania.crm.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.checkoutinfo.beans.UserDeviceBean;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;

public class LoginVerifyActivity extends CommonActivity implements View.OnClickListener {

    Button loginVerifyBtn;

    UserDeviceBean userDeviceBean;

    private String userAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTvRightNextText(R.string.common_close);
        getTopbarTitle().setText(R.string.login_verify_name);
        userDeviceBean = (UserDeviceBean) getIntent().getSerializableExtra("data");
        // 优先使用设备信息中的手机号，否则使用登录用户名
        if (userDeviceBean != null && StringUtils.hasLength(userDeviceBean.getMobile())) {
            userAccount = userDeviceBean.getMobile();
        } else {
            userAccount = DataUtils.getLogin().getUserName();
        }
    }

    @Override
    protected void findView() {
        super.findView();

        loginVerifyBtn = (Button) findViewById(R.id.login_verify_login);
    }

    @Override
    protected void setListener() {
        super.setListener();

        loginVerifyBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the verify button uses this listener, so any click goes straight to binding.
        intentEquipmentBind();
    }

    /**
     * topbar right click listener
     */
    @Override
    protected void onTvRightNextClick() {
        finish();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.login_verify_activity;
    }

    private void intentEquipmentBind() {
        Intent intent = new Intent(LoginVerifyActivity.this, EquipmentBindActivity.class);
        // Sends the chosen account under the same "data" key this screen reads its bean from.
        intent.putExtra("data", userAccount);
        // 负数 requestCode：不回传结果
        startActivityForResult(intent, -1);
    }
}

/*
 * Defines the trial-edition login screen, which only supplies the experience_login layout;
 * findView defers to the base class and clicks are ignored.
 */
package com.elvania.crm.activity.login;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonNoTopBarActivity;

/**
 * 体验版 登录界面
 */
@SuppressLint("NewApi")
public class ExperienceLoginActivity extends CommonNoTopBarActivity implements View.OnClickListener
{
    private TextView userNameEd;

    private EditText passwordEd;

    private ImageView mbackImag;

    private ImageView clearUser;

    /**
     * Looks up no views beyond the base class, so the fields declared here are never assigned in
     * this class.
     */
    @Override
    protected void findView()
    {
        super.findView();

    }

    @Override
    public void onClick(View view)
    {

    }

    @Override
    protected int getLayoutResID()
    {
        return R.layout.experience_login;
    }
}

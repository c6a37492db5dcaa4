/*
 * Shows the welcome page with buttons for register, login and quick experience. Each button sets
 * the active operation on PreLoginActivity and resizes the pager. It then puts the matching
 * fragment at pager position 1, moves the pager there and pushes that position onto the activity's
 * page index stack.
 */
package com.elvania.crm.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.adapter.login.LoginViewPagerAdapter;
import com.elvania.crm.widget.LoginViewPager;

import org.jetbrains.annotations.Nullable;

/**
 * <p>欢迎界面</p>
 */
public class WelcomeFragment extends BaseLoginFragment implements View.OnClickListener {

    /** 立即注册 */
    private Button btnRegister;

    /** 立即登陆 */
    private Button btnLogin;

    /** 快速体验 */
    private TextView tvExperience;

    /** Activity */
    private PreLoginActivity activity;

    /** Adapter */
    private LoginViewPagerAdapter adapter;

    /** ViewPager */
    private LoginViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login_welcome, container, false);

        btnRegister = (Button) view.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

        btnLogin = (Button) view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        tvExperience = (TextView) view.findViewById(R.id.btn_experience);
        tvExperience.setOnClickListener(this);
        //如果是UAT或VIP环境隐藏快速体验按钮（当前构建环境为PRD）
        if ("PRD".equals("UAT") || "PRD".equals("VIP")) {
            tvExperience.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The cast requires a PreLoginActivity host. Adapter and pager are taken from it, so the
        // click handlers depend on this method having run first.
        activity = (PreLoginActivity) getActivity();
        adapter = activity.getAdapter();

        LoginViewPager viewPager = (LoginViewPager) activity.findViewById(R.id.view_pager_login);
        this.viewPager = viewPager;

    }

    @Override
    public void refreshData(Bundle args) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_experience:
                // The same operation number, 3 here, goes to setOperatItem, swpFragmentIndex and
                // getTheFragment, and the fragment index swap comes before setCurrentItem(1).
                activity.setOperatItem(3, null);
                activity.setmLoginPagerAction(false);
                activity.setViewPagerDIFHeight(0.38f, 0.68f, true);
                activity.swpFragmentIndex(1, 3);
                // After the move, getTheFragment(3) must return an ExperienceFragment or the cast
                // that follows throws ClassCastException; that fragment then loads its image code.
                viewPager.setCurrentItem(1);
                ((ExperienceFragment) activity.getTheFragment(3)).loadImagCode();
                // Pushes the position read back after the move, which is 1 once setCurrentItem has
                // taken effect.
                activity.getPagerIndexStack().push(viewPager.getCurrentItem());
                break;
            case R.id.btn_register:

                // Register runs the same sequence with operation 2 and requires getTheFragment(2)
                // to be a RegisterFragment for its image code load.
                activity.setOperatItem(2, null);
                activity.setmLoginPagerAction(false);
                activity.setViewPagerDIFHeight(0.38f, 0.68f, true);
                activity.swpFragmentIndex(1, 2);
                viewPager.setCurrentItem(1);
                ((RegisterFragment) activity.getTheFragment(2)).loadImagCode();
                activity.getPagerIndexStack().push(viewPager.getCurrentItem());

                break;
            case R.id.btn_login:

                activity.setOperatItem(1, null);
                activity.setmLoginPagerAction(false);
                // Login passes 0.63f instead of 0.68f as the second height and loads no image
                // code.
                activity.setViewPagerDIFHeight(0.38f, 0.63f, true);
                activity.swpFragmentIndex(1, 1);
                viewPager.setCurrentItem(1);
                activity.getPagerIndexStack().push(viewPager.getCurrentItem());

                break;
            default:
                break;
        }
    }

}

/*
 * Fills the user tab from DataUtils each time showUser runs: the name, an initial in the
 * placeholder icon, the avatar, the company name and the switch-company entry. It runs once when
 * the activity is created, again when the profile screen returns RESULT_OK, and on the user-info
 * broadcast using the name from its extras. Clicks open the profile, company chooser, settings or
 * feedback screens.
 */
package com.elvania.crm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.ChooseTenantActivity;
import com.elvania.crm.activity.FeedBackActivity;
import com.elvania.crm.activity.SettingActivity;
import com.elvania.crm.activity.UserDetailActivity;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The "me" tab: the logged-in user's avatar, name and company, with the profile, switching
 * company (when the account belongs to several), settings and feedback.
 */
public class UserFragment extends CommonFragment implements View.OnClickListener {

	/**
	 * The main screen forwards its results to this tab, so the request is made on the activity.
	 */
	public static final int REQUEST_USER_DETAIL = 2001;

	/**
	 * These views are set in findView and read by showUser, so showUser must not run before
	 * findView.
	 */
	private ImageView ivUserIcon;
	private TextView tvUserIcon;
	private TextView tvUserName;
	private TextView tvUserCompany;
	private View switchCompany;

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_user;
	}

	@Override
	protected void findView(View view) {
		super.findView(view);
		ivUserIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
		tvUserIcon = (TextView) view.findViewById(R.id.tv_user_icon);
		tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
		tvUserCompany = (TextView) view.findViewById(R.id.tv_user_company);
		switchCompany = view.findViewById(R.id.tv_user_switch_company);
		view.findViewById(R.id.ll_user_info).setOnClickListener(this);
		switchCompany.setOnClickListener(this);
		view.findViewById(R.id.tv_user_setting).setOnClickListener(this);
		view.findViewById(R.id.tv_user_feedback).setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getTopbarTitle().setText(R.string.user);
		showUser(DataUtils.getDisplayName());
	}

	/**
	 * Takes the name as a parameter so the broadcast can pass the name straight from its extras
	 * instead of the stored one.
	 */
	private void showUser(String displayName) {
		tvUserName.setText(displayName);
		// Shows the last character of the name, so "Ann Lee" gives "e"; a null or empty name gives
		// an empty label instead of failing in substring.
		tvUserIcon.setText(StringUtils.hasLength(displayName) ? displayName.substring(displayName.length() - 1) : "");
		UserIconUtil.getUserIcon(DataUtils.getUserId(), displayName, ivUserIcon, tvUserIcon);
		Tenant tenant = DataUtils.getTenant();
		// A missing tenant clears the company label.
		tvUserCompany.setText(tenant != null ? tenant.getServicesname() : null);
		Login login = DataUtils.getLogin();
		// The entry shows only for a login with more than one service; with zero or one service,
		// or no login at all, it is GONE.
		boolean severalCompanies = login != null && login.getServices() != null && login.getServices().size() > 1;
		switchCompany.setVisibility(severalCompanies ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.ll_user_info:
				intent = new Intent(getActivity(), UserDetailActivity.class);
				intent.putExtra("userId", DataUtils.getUserId());
				// Calling the activity's startActivityForResult keeps REQUEST_USER_DETAIL
				// unmodified, so it still matches when the result comes back here.
				getActivity().startActivityForResult(intent, REQUEST_USER_DETAIL);
				break;
			case R.id.tv_user_switch_company:
				intent = new Intent(getActivity(), ChooseTenantActivity.class);
				intent.putExtra(ChooseTenantActivity.FORM_TAGS, ChooseTenantActivity.FORM_TAGS_USER);
				// Passes the whole current Login as an extra, so Login must stay Parcelable or
				// Serializable for this call to compile.
				intent.putExtra("login", DataUtils.getLogin());
				startActivity(intent);
				break;
			case R.id.tv_user_setting:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;
			case R.id.tv_user_feedback:
				startActivity(new Intent(getActivity(), FeedBackActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The tvUserName check skips the refresh when the view has not been built yet or has
		// already been torn down.
		if (requestCode == REQUEST_USER_DETAIL && resultCode == Activity.RESULT_OK && tvUserName != null) {
			showUser(DataUtils.getDisplayName());
		}
	}

	@Override
	protected List<String> getActionsLocal() {
		List<String> actions = new ArrayList<String>();
		// The same action string is checked in onBroadcastReceive, so the two must be changed
		// together.
		actions.add("com.elvania.crm.ACTION_USER_INFO");
		return actions;
	}

	@Override
	protected void onBroadcastReceive(String action, Bundle extras) {
		// Needs both extras and a built view; a missing displayName reaches showUser as null and
		// blanks the name label and the initial.
		if ("com.elvania.crm.ACTION_USER_INFO".equals(action) && extras != null && tvUserName != null) {
			showUser(extras.getString("displayName"));
		}
	}
}

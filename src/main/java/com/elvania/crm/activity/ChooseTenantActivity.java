/*
 * Shows the tenants from the stored login in a list, and when one is tapped saves it to
 * preferences, copies its display name into the login and asks CheckoutInfoModule for the
 * equipment code. initData reads the tenant list and the "login" and FORM_TAGS extras. mFormTags
 * decides whether a tap first logs out of IM and shuts down the request thread pool, and whether
 * back only finishes or returns to PreLoginActivity. executeGetBaseDataTask requests base data and
 * on success replaces any running MainPagerIndicatorActivity.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.netease.helper.IMManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.calendar.DateUtil;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.adapter.TenantAdapter;
import com.elvania.crm.checkoutinfo.CheckoutInfoModule;
import com.elvania.crm.data.model.BaseData;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.GetBaseDataCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class ChooseTenantActivity extends CommonActivity implements AdapterView.OnItemClickListener {

	public static String FORM_TAGS = "from_tags";
	/**
	 * When the FORM_TAGS extra holds 1, a tap logs out of IM first and back only finishes; any
	 * other value, including a missing extra (read as 0), takes the PreLoginActivity path.
	 */
	public static int FORM_TAGS_USER = 1;

	private ListView list;
	private TenantAdapter adapter;
	private Login login;
	private RequestResult<BaseData> baseDataRequestResult;

	private int mFormTags = 0;
	private CheckoutInfoModule checkoutInfoModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		
		getTopbarTitle().setText(R.string.tenant_choose);
		// Runs after super.onCreate, which has already inflated the layout and found the list
		// view, so initData can set the adapter.
		initData();
	}

	@Override
	protected void findView() {
		super.findView();
		list = (ListView) findViewById(R.id.lv_tenants);
	}

	@Override
	protected void setListener() {
		super.setListener();

		list.setOnItemClickListener(this);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.role;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mFormTags == FORM_TAGS_USER) {
			IMManager.logoutIM();
			HttpRequestProxy.getInstance().shutdownThreadPool();
		}
		if (adapter == null)
			return;
		// The dialog opened here is not dismissed anywhere in this method.
		showDialog();
		Tenant tenant = adapter.getItem(position);
        PrefercesService prefercesService = MainApplication.getInstance().getPreferces();
		// The chosen tenant is stored twice: as Gson JSON under "SERVICE_TENANT" and through
		// setTenant.
		String json = new Gson().toJson(tenant);
		prefercesService.put("SERVICE_TENANT", json);
		prefercesService.setTenant(tenant);
		// login is null when the intent had no "login" extra. A tenant with an empty display name
		// leaves the login's name unchanged.
		if (login != null && StringUtils.hasLength(tenant.getDisplayName())) {
			login.setDisplayName(tenant.getDisplayName());
		}
		// Created on the first tap and reused for later taps.
		if(checkoutInfoModule == null)
			checkoutInfoModule = new CheckoutInfoModule(this);
		checkoutInfoModule.getCheckoutEquipmentCode(true);

		setUpdownLog();
	}

	@Override
	public void onBackPressed() {
		doBackward();
	}

	@Override
	protected void onTvLeftClick() {
		doBackward();
	}

	private void doBackward() {
		if (mFormTags == FORM_TAGS_USER) {
			finish();
		} else {
			// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing PreLoginActivity
			// in the task. The "operation" extra is set to 1.
			Intent intent = new Intent(this, PreLoginActivity.class);
			intent.putExtra("operation", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	private void initData() {
		// This local list shadows the ListView field, which is reached through this.list below.
		List<Tenant> list = null;
		if (MainApplication.getInstance().getPreferces() != null
				&& MainApplication.getInstance().getPreferces().getLogin() != null) {
			list = MainApplication.getInstance().getPreferces().getLogin().getServices();
		}
		// No preferences, no login or no service list leaves adapter null, so the list stays empty
		// and taps are ignored.
		if (list != null) {
			adapter = new TenantAdapter(list);
			this.list.setAdapter(adapter);
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			login = (Login) bundle.getSerializable("login");
			mFormTags = bundle.getInt(FORM_TAGS);
		}
	}

	private void executeGetBaseDataTask(Tenant tenant) {

		PrefercesService preferces = MainApplication.getInstance().getPreferces();
		Intent intent = getIntent();
		if(intent != null){

			String callingActivityName = intent.getStringExtra("calling_activity");
			if(StringUtils.hasLength(callingActivityName) && callingActivityName.equals(PreLoginActivity.class.getName())){
				// The key has the current day's start time appended, so each day gets its own
				// flag. The flag is true only when the "calling_activity" extra names
				// PreLoginActivity.
				preferces.putBoolean("logined-today_"+DateUtil.getCurrenteDayStartTime(), true);
			}else{
				preferces.putBoolean("logined-today_"+DateUtil.getCurrenteDayStartTime(), false);
			}
		}

		Utils.showDialog(ChooseTenantActivity.this, false);

		// An earlier request is cancelled first, so only the newest request is in flight.
		if (baseDataRequestResult != null) {
			baseDataRequestResult.cancle();
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", String.valueOf(DataUtils.getUserId()));
		// The anonymous TypeToken subclass keeps the generic type Result<BaseData> so the response
		// can be parsed into it.
		baseDataRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<BaseData>>(){}.getType(),
				R.string.act_get_base_data, param, new GetBaseDataCallback.OnResultCheckListener() {

                    @Override
                    public void error() {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void success() {
                        Utils.dismissDialog();
                        // Any existing main screen is finished before a new one starts, so only
                        // one instance stays open. This screen then closes.
                        if (MainPagerIndicatorActivity.getInstance() != null) {
                            MainPagerIndicatorActivity.getInstance().finish();
                        }

                        Intent intent = new Intent(ChooseTenantActivity.this,
                                MainPagerIndicatorActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void success(BaseData result) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int result, String msg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending base-data request is cancelled when the screen is destroyed.
		if (baseDataRequestResult != null) {
			baseDataRequestResult.cancle();
		}
	}

	/**
	 * Writes the same day-keyed login flag as executeGetBaseDataTask, with the same rule.
	 */
	private void setUpdownLog() {
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
		Intent intent = getIntent();
		if(intent != null){

			String callingActivityName = intent.getStringExtra("calling_activity");
			if(StringUtils.hasLength(callingActivityName) && callingActivityName.equals(PreLoginActivity.class.getName())) {
				preferces.putBoolean("logined-today_" + DateUtil.getCurrenteDayStartTime(), true);
			} else {
				preferces.putBoolean("logined-today_" + DateUtil.getCurrenteDayStartTime(), false);
			}
		}
	}

}

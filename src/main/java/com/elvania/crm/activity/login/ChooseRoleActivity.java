/*
 * Lets a user pick one of three demo roles and then signs in to an experience account as that
 * role. The choice lives in rolId, which changeImagStatus updates together with the selected
 * images, the title image and whether the entry button is enabled. Pressing entry chains three
 * requests: selecting the role for the account returns a userId, logging in with that userId
 * decides where to go next, and on the main-screen path a base-data request must succeed before
 * the role and account are saved to preferences and the main screen starts. Each request's handle
 * is cancelled before it is reissued and in onDestroy, and every error or failure callback
 * dismisses the loading dialog shown at the start.
 */
package com.elvania.crm.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.ChooseTenantActivity;
import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.data.model.BaseData;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.login.TryRoles;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.GetBaseDataCallback;
import com.elvania.crm.retrofit.callback.LoginCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 选择身份页面
 * 
 */
public class ChooseRoleActivity extends CommonNoTopBarActivity implements OnClickListener {
	/**
	 * Role codes sent to the server as roleId and stored as experience_roleId; any value below 1
	 * means no role is chosen and keeps the entry button disabled.
	 */
	private final int CHOOSE_ROLE_BOSS = 1;
	private final int CHOOSE_ROLE_DIRECTOR = 2;
	private final int CHOOSE_ROLE_SALSE = 3;
	/**
	 * Currently selected role; it starts from the roleId extra (default -1, meaning none) and is
	 * overwritten by each image tap.
	 */
	private int rolId;
	private String account;
	/**
	 * Read from the isBackKeyVisible extra; false hides the back button and also closes any
	 * running main screen instance on creation.
	 */
	private boolean backKeyVisible;

	private ImageView salseImg, bossImg, directorImg, chooseRoleTitleImg;
	private Button entryBtn;
	private ImageButton backBtn;

    /**
     * Handles of the in-flight requests, kept so that a new attempt or onDestroy can cancel the
     * previous one.
     */
    private RequestResult<TryRoles> tryRolesRequestResult;
    private RequestResult<Login> loginRequestResult;
    private RequestResult<BaseData> baseDataRequestResult;
	@Override
	protected int getLayoutResID() {
		return R.layout.choose_role_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = getIntent().getStringExtra("account");
		rolId = getIntent().getIntExtra("roleId", -1);
		// changeImagStatus uses entryBtn and the image views, so it must run after findView has
		// bound them.
		changeImagStatus(rolId);
		backKeyVisible = getIntent().getBooleanExtra("isBackKeyVisible", false);
		backBtn.setVisibility(backKeyVisible ? View.VISIBLE : View.GONE);
		
		// Without a back button, any existing main screen instance is finished, so nothing earlier
		// remains to return to from here.
		if(!backKeyVisible) {
            MainPagerIndicatorActivity mainPagerIndicatorActivity = MainPagerIndicatorActivity.getInstance();
            if(mainPagerIndicatorActivity != null) {
                mainPagerIndicatorActivity.finish();
            }
        }
	}

	@Override
	protected void findView() {
		super.findView();
		salseImg = (ImageView) findViewById(R.id.choose_role_sales_img);
		bossImg = (ImageView) findViewById(R.id.choose_role_boss_img);
		directorImg = (ImageView) findViewById(R.id.choose_role_director_img);
		chooseRoleTitleImg = (ImageView) findViewById(R.id.choose_role_default_name_img);
		entryBtn = (Button) findViewById(R.id.choose_role_entry_btn);
		backBtn = (ImageButton) findViewById(R.id.choose_role_back_btn);
	}

	@Override
	protected void setListener() {
		super.setListener();
		salseImg.setOnClickListener(this);
		bossImg.setOnClickListener(this);
		directorImg.setOnClickListener(this);
		entryBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_role_sales_img:
			changeImagStatus(CHOOSE_ROLE_SALSE);
			break;

		case R.id.choose_role_boss_img:
			changeImagStatus(CHOOSE_ROLE_BOSS);
			break;

		case R.id.choose_role_director_img:
			changeImagStatus(CHOOSE_ROLE_DIRECTOR);
			break;

		case R.id.choose_role_entry_btn:// 进入
			// Uses the current rolId, so the last image tapped decides the role that is sent.
			changeRoles(rolId, account);
			break;

		case R.id.choose_role_back_btn:// 返回
			finish();
			break;
		}
	}

    /**
     * Returns silently, with only a debug log and no dialog, for a roleId below 1 or an empty
     * account; for example, opening without a roleId extra gives -1, so entry does nothing until
     * an image is tapped.
     */
    private void changeRoles(int roleId, final String account) {
        if(roleId < 1) {
            logger.debug("changeRoles roleId error -> " + roleId);
            return;
        }

        if(!StringUtils.hasLength(account)) {
            logger.debug("changeRoles account error -> " + account);
            return;
        }

        // The dialog shown here is closed by whichever callback ends the chain, across all three
        // requests.
        Utils.showDialog(this);

        // Cancelling the earlier request keeps a second tap from running two role selections side
        // by side.
        if (tryRolesRequestResult != null) {
            tryRolesRequestResult.cancle();
            tryRolesRequestResult = null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("roleId", String.valueOf(roleId));
        tryRolesRequestResult = HttpRequestProxy.getInstance().request(TryRoles.class, R.string.action_experience_selectRoleMobile, params, new SubRequestCallback<TryRoles>() {
            @Override
            public void success(TryRoles result) {
                // A null body or a missing userId ends the chain with only the dialog dismissed;
                // only a non-empty userId moves on to login.
                if(result == null) {
                    Utils.dismissDialog();
                    return;
                }

                String userId = result.getUserId();
                if(StringUtils.hasLength(userId)) {
                    doExperienceLogin(userId, account);
                } else {
                    Utils.dismissDialog();
                    logger.error("Service response data error, miss userId");
                }
            }

            @Override
            public void responseError(int errorCode, String errorMessage) {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError failure) {
                Utils.dismissDialog();
            }
        }, true);
    }

    /**
     * Logs in with the userId returned by role selection; mobile is the account passed through so
     * it can be saved on success. The outcome arrives through one of the listener's forward
     * methods.
     */
    private void doExperienceLogin(String userId, final String mobile) {
        if(loginRequestResult != null) {
            loginRequestResult.cancle();
            loginRequestResult = null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);

        // The TypeToken keeps the generic Result<Login> type at runtime, which a plain class
        // literal cannot express.
        loginRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<Login>>() {
        }.getType(), R.string.action_experience_login, params, new LoginCallback.OnResultCheckListener() {
            @Override
            public void error() {
                Utils.dismissDialog();
            }

            @Override
            public void forwardMain() {
                // Base data is fetched only on the main-screen path, and it is keyed by
                // DataUtils.getUserId() rather than by the userId argument above.
                if (baseDataRequestResult != null) {
                    baseDataRequestResult.cancle();
                    baseDataRequestResult = null;
                }
                Map<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(DataUtils.getUserId()));

                baseDataRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<BaseData>>() {
                }.getType(), R.string.act_get_base_data, params, new GetBaseDataCallback.OnResultCheckListener() {
                    @Override
                    public void error() {
                        Utils.dismissDialog();
                        Utils.showToast(R.string.login_get_base_data_error);
                    }

                    @Override
                    public void success() {
                        Utils.dismissDialog();
                        MainPagerIndicatorActivity activity = MainPagerIndicatorActivity.getInstance();
                        if (activity != null) {
                            activity.finish();
                        }
                        PrefercesService prefercesService = MainApplication.getInstance().getPreferces();
                        prefercesService.put("loginType", "experience");
                        prefercesService.put("experience_account", mobile);
                        // rolId is read when the response arrives, so it is the role selected at
                        // that moment, which can differ from the one sent if an image was tapped
                        // meanwhile.
                        prefercesService.putInt("experience_roleId", rolId);
                        Intent intent = new Intent(ChooseRoleActivity.this, MainPagerIndicatorActivity.class);
                        intent.putExtra("experience_account", mobile);
                        intent.putExtra("experience_roleId", rolId);
                        startActivity(intent);
                        ChooseRoleActivity.this.finish();
                    }

                    // Only dismisses the dialog; the move to the main screen happens in the
                    // no-argument success above.
                    @Override
                    public void success(BaseData result) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError failure) {
                        Utils.dismissDialog();
                    }
                }, true);
            }

            @Override
            public void forwardRegister() {
                // Moves on to company registration with a title extra and closes this screen.
                Utils.dismissDialog();
                Intent intent = new Intent(ChooseRoleActivity.this, RegisterSubmitActivity.class);
                intent.putExtra("title", getString(R.string.company_info));
                startActivity(intent);
                finish();
            }

            @Override
            public void forwardChooseTenant(Login login) {
                Utils.dismissDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("login", login);
                Intent intent = new Intent(ChooseRoleActivity.this, ChooseTenantActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing ChooseTenantActivity in the task is
                // brought forward and the activities above it are removed; the Login travels as a
                // Serializable extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }

            @Override
            public void success(Login result) {
                Utils.dismissDialog();
            }

            @Override
            public void responseError(int errorCode, String errorMessage) {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError failure) {
                Utils.dismissDialog();
            }
        }, true);
    }

	/**
	 * 修改角色图片显示
	 * 
	 * @param status
	 */
	private void changeImagStatus(int status) {
		// This is the one place where the selection changes. Any status, even an unknown one,
		// becomes rolId, the entry button is enabled only for positive values, and each image is
		// selected only when its code matches. Example: status 2 selects the director image,
		// enables entry and shows the director title; status -1 clears all three images and leaves
		// the title image unchanged.
		rolId = status;
		entryBtn.setEnabled(rolId > 0);
		bossImg.setSelected(status == CHOOSE_ROLE_BOSS);
		directorImg.setSelected(status == CHOOSE_ROLE_DIRECTOR);
		salseImg.setSelected(status == CHOOSE_ROLE_SALSE);
		switch (status) {

		case CHOOSE_ROLE_SALSE:
			chooseRoleTitleImg.setImageResource(R.mipmap.choose_role_sales_title_name);
			break;

		case CHOOSE_ROLE_BOSS:
			chooseRoleTitleImg.setImageResource(R.mipmap.choose_role_boss_title_img);
			break;

		case CHOOSE_ROLE_DIRECTOR:
			chooseRoleTitleImg.setImageResource(R.mipmap.choose_role_director_title_img);
			break;
		}
	}

    @Override
    protected void onDestroy() {
        // Cancels each request of the chain that still has a handle; null handles are skipped.
        if(tryRolesRequestResult != null) {
            tryRolesRequestResult.cancle();
            tryRolesRequestResult = null;
        }
        if(loginRequestResult != null) {
            loginRequestResult.cancle();
            loginRequestResult = null;
        }
        if(baseDataRequestResult != null) {
            baseDataRequestResult.cancle();
            baseDataRequestResult = null;
        }
        super.onDestroy();
    }

    /**
     * The only ways out are therefore the back button, shown only when isBackKeyVisible was true,
     * or one of the login paths that finish this screen.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}

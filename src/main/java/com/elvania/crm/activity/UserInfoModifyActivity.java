/*
 * Lets the user edit one field of their own profile, chosen by the integer "type" extra: 0 gender,
 * 1 display name, 2 home address, 3 work phone, 4 mobile, 5 remark. onCreate sets up either the
 * two gender rows or the single text box from the extras. The save action, or a tap on a gender
 * row, checks the value and calls saveUserInfo. That method posts the full profile, with the
 * edited field taken from the input and the rest copied from the passed-in UserDetail. On success
 * the same UserDetail is patched, stored, broadcast and returned to the caller as the
 * "etModifyInfo" extra before the screen closes.
 */
package com.elvania.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.storage.dao.ManageUserDaoImpl;
import com.elvania.crm.storage.dao.UserDetailDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.customer.XClearEditText;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Description:修改用户信息
 */
public class UserInfoModifyActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Single text input used for types 1 to 5; it is hidden in gender mode.
     */
    private XClearEditText etModifyInfo;
    /**
     * Field selector read from the "type" extra, defaulting to -1; any value outside 0 to 5 falls
     * into the default branches, so only userId is put in the request.
     */
    private int type;
    /**
     * Handle of the latest save request, kept so that a repeated save cancels the earlier one
     * first.
     */
    private RequestResult<UserDetail> saveUserInfoRequestResult;
    /**
     * Value the field held on entry; in gender mode it is compared with the male label to pick the
     * initial check mark and the one restored after a failed save.
     */
    private String initData;
    /**
     * Profile snapshot from the caller. It supplies the unchanged fields of every request and is
     * patched in place after a successful save; when it is null, saveUserInfo sends nothing.
     */
    private UserDetail userDetail;
    private LinearLayout llMale;
    private LinearLayout llFemale;
    /**
     * Selection is shown by the check marks' visibility, not by their checked state.
     */
    private CheckBox ckMale;
    private CheckBox ckFemale;
    /**
     * Looked up from DBHelper in onCreate and used only in the success callback.
     */
    private UserDetailDaoImpl userDetaildao;
    private EmployeeDaoImpl employeeDao;
    private ManageUserDaoImpl manageUserDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(R.string.cancel, 0);
        getTopbarTitle().setText(getIntent().getStringExtra("topBarName"));
        type = getIntent().getIntExtra("type", -1);
        initData = getIntent().getStringExtra("initData");
        userDetail = (UserDetail) getIntent().getSerializableExtra("userDetail");
        // Gender mode: any initData other than the male label, null included, marks the female
        // row.
        if (type == 0) {
            etModifyInfo.setVisibility(View.GONE);
            llMale.setVisibility(View.VISIBLE);
            llFemale.setVisibility(View.VISIBLE);
            if ("男".equals(initData)) {
                ckMale.setVisibility(View.VISIBLE);
            } else {
                ckFemale.setVisibility(View.VISIBLE);
            }
        } else {
            // Phone types get a numeric keypad, and the watcher is given 1 for work phone and 0
            // for mobile; its spacing is stripped again by StringUtils.getCleanNumber on save.
            if (type == 3 || type == 4) {
                //输入电话号码时需加入空格
                etModifyInfo.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (type == 3) {
                    etModifyInfo.addTextChangedListener(new PhoneNumberTextWatcher(etModifyInfo, 1));
                } else if (type == 4) {
                    etModifyInfo.addTextChangedListener(new PhoneNumberTextWatcher(etModifyInfo, 0));
                }
            }
            // Only text modes get a save button, because a gender save starts from the row tap
            // itself.
            setTvRightNextText(R.string.save);
            if (!TextUtils.isEmpty(initData)) {
                etModifyInfo.setText(initData);
                // Phone types skip moving the caret to the end after setText.
                if (type != 3 && type != 4) {
                    etModifyInfo.setSelection(initData.length());
                }
            }
        }

        // A SQLException here is only logged, and the DAO fields stay null.
        DBHelper instance = DBHelper.getInstance();
        try {
            userDetaildao = (UserDetailDaoImpl) instance.getDao(UserDetail.class);
            employeeDao = (EmployeeDaoImpl) instance.getDao(Employee.class);
            manageUserDao = (ManageUserDaoImpl) instance.getDao(ManageUser.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void findView() {
        super.findView();
        etModifyInfo = (XClearEditText) findViewById(R.id.et_modify_info);

        llMale = (LinearLayout) findViewById(R.id.ll_male);
        llFemale = (LinearLayout) findViewById(R.id.ll_female);

        ckMale = (CheckBox) findViewById(R.id.ck_male);
        ckFemale = (CheckBox) findViewById(R.id.ck_female);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Only the gender rows get click listeners; in text modes the save button drives saving.
        llMale.setOnClickListener(this);
        llFemale.setOnClickListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        // Cancel closes without setting a result, so the caller gets RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // Per-type checks run before saving, and a failed check returns without any request.
        String etString = etModifyInfo.getText().toString();
        switch (type) {
            case 1:
                // A name that isNameNorm rejects is not saved.
                if (!UserInfoUtil.isNameNorm(etString)) {
                    return;
                }
                break;
            case 2:
                try {
                    // Length is counted in GB2312 bytes, so 60 bytes fit 30 two-byte Chinese
                    // characters or 60 ASCII ones; for example, 31 Chinese characters give 62
                    // bytes and are refused. If the charset is missing, the check is skipped and
                    // the value is saved.
                    if (!TextUtils.isEmpty(etString) && etString.getBytes("gb2312").length > 60) {
                        Utils.showToast("不允许超过30个字符");
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
            case 4:
                //去除分割的空格
                etString = StringUtils.getCleanNumber(etModifyInfo.getText().toString());
                break;
            case 5:
                try {
                    // Same byte rule with a 200-byte cap, so 100 Chinese characters pass and 101
                    // give 202 bytes and are refused.
                    if (!TextUtils.isEmpty(etString) && etString.getBytes("gb2312").length > 200) {
                        Utils.showToast("不允许超过100个字符");
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        saveUserInfo(etString);
    }

    private void saveUserInfo(final String etString) {
        // Without a snapshot the other fields cannot be filled, so nothing is sent and no dialog
        // is shown.
        if (userDetail == null) {
            return;
        }
        if (saveUserInfoRequestResult != null) {
            saveUserInfoRequestResult.cancle();
        }
        showDialog();

        Map<String, String> map = new HashMap<String, String>();
        // userId is always sent. Each case then puts the edited field from etString and copies the
        // other five fields from userDetail, so the server gets the whole profile; for example,
        // type 2 sends addHome from the input but displayName, gender, telWork, mobile and remark
        // unchanged.
        map.put("userId", "" + DataUtils.getUserId());
        switch (type) {
            case 0:
                // Gender is sent as "0" for the male label and "1" for anything else, the same
                // mapping the success path applies.
                if ("男".equals(etString)) {
                    map.put("gender", "0");
                } else {
                    map.put("gender", "1");
                }
                map.put("displayName", userDetail.getDisplayName());
                map.put("addHome", userDetail.getHomeAddress());
                map.put("telWork", userDetail.getWorkTel());
                map.put("mobile", userDetail.getMobile());
                map.put("remark", userDetail.getRemark());
                break;
            case 1:
                map.put("displayName", etString);
                map.put("gender", "" + userDetail.getGender());
                map.put("addHome", userDetail.getHomeAddress());
                map.put("telWork", userDetail.getWorkTel());
                map.put("mobile", userDetail.getMobile());
                map.put("remark", userDetail.getRemark());
                break;
            case 2:
                map.put("addHome", etString);
                map.put("displayName", userDetail.getDisplayName());
                map.put("gender", "" + userDetail.getGender());
                map.put("telWork", userDetail.getWorkTel());
                map.put("mobile", userDetail.getMobile());
                map.put("remark", userDetail.getRemark());
                break;
            case 3:
                map.put("telWork", etString);
                map.put("displayName", userDetail.getDisplayName());
                map.put("addHome", userDetail.getHomeAddress());
                map.put("gender", "" + userDetail.getGender());
                map.put("mobile", userDetail.getMobile());
                map.put("remark", userDetail.getRemark());
                break;
            case 4:
                map.put("mobile", etString);
                map.put("displayName", userDetail.getDisplayName());
                map.put("addHome", userDetail.getHomeAddress());
                map.put("telWork", userDetail.getWorkTel());
                map.put("gender", "" + userDetail.getGender());
                map.put("remark", userDetail.getRemark());
                break;
            case 5:
                map.put("remark", etString);
                map.put("displayName", userDetail.getDisplayName());
                map.put("addHome", userDetail.getHomeAddress());
                map.put("telWork", userDetail.getWorkTel());
                map.put("mobile", userDetail.getMobile());
                map.put("gender", "" + userDetail.getGender());
                break;
            default:
                break;
        }
        // Each of the three paths dismisses the dialog opened above.
        SubRequestCallback<UserDetail> callBack = new SubRequestCallback<UserDetail>() {

            @Override
            public void success(UserDetail data) {
                UserInfoModifyActivity.this.dismissDialog();
                UserInfoModifyActivity.this.showToast("修改成功");
                // Mirrors the saved change into userDetail, using the same per-type mapping as the
                // request.
                switch (type) {
                    case 0:
                        if ("男".equals(etString)) {
                            userDetail.setGender(0);
                        } else {
                            userDetail.setGender(1);
                        }
                        break;
                    case 1:
                        userDetail.setDisplayName(etString);
                        // A name change also updates the cached Tenant, both in memory and as JSON
                        // under "SERVICE_TENANT", and the current user's name rows in the employee
                        // and manage-user tables.
                        Gson gson = new Gson();
                        Tenant tenant = DataUtils.getTenant();
                        tenant.setDisplayName(etString);
                        PrefercesService prefercesService = MainApplication.getInstance().getPreferces();
                        prefercesService.setTenant(tenant);
                        prefercesService.put("SERVICE_TENANT", gson.toJson(tenant));
                        employeeDao.updateUserName(DataUtils.getUserId(), etString);
                        manageUserDao.updateUserName(DataUtils.getUserId(), etString);
                        break;
                    case 2:
                        userDetail.setHomeAddress(etString);
                        break;
                    case 3:
                        userDetail.setWorkTel(etString);
                        break;
                    case 4:
                        userDetail.setMobile(etString);
                        break;
                    case 5:
                        userDetail.setRemark(etString);
                        break;
                    default:
                        break;
                }
                // Stores the patched profile in preferences, both as an object and as JSON, and in
                // the local table.
                PrefercesService prefercesService = MainApplication.getInstance().getPreferces();
                prefercesService.setUserDetail(userDetail);
                prefercesService.put("SERVICE_USER_DETAIL", new Gson().toJson(userDetail));
                userDetaildao.saveOrUpdateData(userDetail);
                // The broadcast carries the display name whichever field changed.
                userInfoChangeBroadcast(userDetail.getDisplayName());
                // The launching intent is reused as the result, so the caller gets its own extras
                // back plus "etModifyInfo", which is the chosen label in gender mode.
                Intent data1 = getIntent();
                data1.putExtra("etModifyInfo", etString);
                UserInfoModifyActivity.this.setResult(Activity.RESULT_OK, data1);
                UserInfoModifyActivity.this.finish();
            }

            @Override
            public void responseError(int code, String msg) {
                UserInfoModifyActivity.this.dismissDialog();
                // A message from the server is already shown by the request layer.
                if (TextUtils.isEmpty(msg)) {
                    UserInfoModifyActivity.this.showToast("修改失败");
                }
                // Undoes the check-mark switch that onClick made before the request.
                restoreGenderCheck();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                UserInfoModifyActivity.this.dismissDialog();
                UserInfoModifyActivity.this.showToast("修改失败");
                restoreGenderCheck();
            }
        };
        saveUserInfoRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<UserDetail>>() {
        }.getType(), R.string.act_save_user_info, map, callBack, true);
    }

    /**
     * Re-marks the row that matches initData; for any type other than 0 it does nothing.
     */
    private void restoreGenderCheck() {
        if (type == 0) {
            boolean male = "男".equals(initData);
            ckMale.setVisibility(male ? View.VISIBLE : View.GONE);
            ckFemale.setVisibility(male ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 更新用户信息后_广播
     */
    private void userInfoChangeBroadcast(String displayName) {
        // Sent through LocalBroadcastManager, so only receivers registered with it for this
        // action, inside this process, get the new name.
        Intent intent = new Intent("com.elvania.crm.ACTION_USER_INFO");
        intent.putExtra("displayName", displayName);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }


    @Override
    protected int getLayoutResID() {
        return R.layout.modify_user_info;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The tapped row is marked before the request and reverted by restoreGenderCheck if it
            // fails; saveUserInfo receives the label, which case 0 turns into the gender code.
            case R.id.ll_male:
                ckMale.setVisibility(View.VISIBLE);
                ckFemale.setVisibility(View.GONE);
                saveUserInfo("男");
                break;
            case R.id.ll_female:
                ckMale.setVisibility(View.GONE);
                ckFemale.setVisibility(View.VISIBLE);
                saveUserInfo("女");
                break;
        }
    }

}

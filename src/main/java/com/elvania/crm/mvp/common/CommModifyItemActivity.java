/*
 * Edits one numeric field of a marketing activity (invited count, actual attendance or cost),
 * chosen by the jumpTag extra, and saves it to the server. onCreate binds the views and reads the
 * type, the current display value and the activity id from the intent. initView then derives the
 * title, the request key, the allowed characters and the unit from the type. Saving sends the id
 * and the cleaned value; on success it returns the new value with its unit as result extra "data"
 * and closes.
 */
package com.elvania.crm.mvp.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import retrofit.RetrofitError;

public class CommModifyItemActivity extends CommonActivity {
    // 销售线索-营销活动修改邀请人数
    public static final int INVITED_NUM = 0;
    // 销售线索-营销活动修改实到人数
    public static final int ACTUAL_NUM = 1;
    // 销售线索-营销活动修改活动成本
    public static final int COST = 2;

    // 跳转type
    public static final String JUMPTAG = "jumpTag";
    // 跳转值
    public static final String JUMP_VALUE = "jumpValue";
    // 营销活动id
    public static final String MARKET_ID = "marketId";

    /**
     * Display value from the caller, expected to end in a one-character unit such as "12个".
     */
    public String currentValue;

    /**
     * One of INVITED_NUM, ACTUAL_NUM or COST, or -1 when the extra is missing, in which case no
     * title, request key or unit is set.
     */
    public int currentType;

    public String currentMarketId;
    public String currentUnit;

    /**
     * Server field name for the edited value; handleTitleShow sets it and createParamsParams uses
     * it as the map key.
     */
    public String currentReqParams;

    @BindView(R.id.comm_modify_item_et)
    EditText mEditText;

    // 右边单位位置
    @BindView(R.id.comm_modify_item_right)
    TextView mUnitTv;

    @BindView(R.id.comm_modify_item_left_name)
    TextView mTitleTv;


    @Override
    protected int getLayoutResID() {
        return R.layout.comm_modify_item_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        handleIntent(getIntent());
        initView();
    }

    private void handleIntent(Intent intent) {
        currentType = intent.getIntExtra(JUMPTAG, -1);
        currentValue = intent.getStringExtra(JUMP_VALUE);
        currentMarketId = intent.getStringExtra(MARKET_ID);
    }

    /**
     * handleTitleShow must run before any save because it sets currentReqParams. handleUnitShow
     * runs after handleDemialShow and sets the digits-only listener again for the two count types.
     */
    private void initView() {
        handleTitleShow();
        setTvRightNextText(R.string.common_save);
        setTvLeft(0, R.mipmap.common_back);
        handleValueShow();
        handleDemialShow();
        handleUnitShow();
    }

    private void handleDemialShow() {
        // Only cost accepts a decimal point; the counts accept digits only.
        if (currentType == COST) {
            mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        } else {
            mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }
    }

    private void handleTitleShow() {
        String actionTitle = null;

        if (currentType == INVITED_NUM) {
            // 营销活动标题
            actionTitle = "邀请人数";
            currentReqParams = "inviteNum";
        } else if (currentType == ACTUAL_NUM) {
            actionTitle = "实到人数";
            currentReqParams = "actualNum";
        } else if (currentType == COST) {
            actionTitle = "活动成本";
            currentReqParams = "cost";
        }

        getTopbarTitle().setText(actionTitle);
        mTitleTv.setText(actionTitle);
    }

    private void handleValueShow() {
        // A zero value shows an empty field, so the user types a new number instead of editing
        // "0".
        if (TextUtils.isEmpty(currentValue) || currentValue.equals("0个") || currentValue.equals("0元")) {
            mEditText.setText("");
        } else {
            // 去掉末尾的单位
            String substring = currentValue.substring(0, currentValue.length() - 1);
            mEditText.setText(substring);
            mEditText.setSelection(substring.length());
        }


    }

    private void handleUnitShow() {
        if (currentType == INVITED_NUM || currentType == ACTUAL_NUM) {
            currentUnit = "个";
            mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        } else if (currentType == COST) {
            currentUnit = "元";
        }
        mUnitTv.setText(currentUnit);

    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        String valueEt = mEditText.getText().toString();
        if (!TextUtils.isEmpty(valueEt)) {
            // Empty input is refused with a toast, and over-long input is rejected before any
            // request is made.
            if (Utils.isOverLength(valueEt)) {
                Utils.showToast("活动成本数字太大，请修改后再提交");
                return;
            }
            handleSaveReq();
        } else {
            Utils.showToast("请填写要修改信息");
        }
    }

    private void handleSaveReq() {
        showDialog();
        Map<String, String> createParamsParams = createParamsParams();
        HttpRequestProxy.getInstance().request(new TypeToken<Result>() {}.getType(), R.string.action_market_detail_update,
                createParamsParams, new SubRequestCallback<Result>() {
                    @Override
                    public void success(Result result) {
                        dismissDialog();
                        // Result code 0 carries the edited text plus the unit; for cost, input
                        // "1,200" returns "1200元". The field is read again here, after the request
                        // completes.
                        setResult(0, new Intent().putExtra("data", modifyFormat(mEditText.getText().toString()) +
                                currentUnit));
                        Utils.showToast("修改成功");
                        finish();
                    }

                    @Override
                    public void responseError(int errorNo, String msg) {
                        // On either failure only the progress dialog closes, so the screen stays
                        // open for another attempt.
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError failure) {
                        dismissDialog();
                    }
                }, true);
    }

    @NonNull
    private String modifyFormat(String str) {
        return str.replace(",", "");
    }

    private Map<String, String> createParamsParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", currentMarketId);
        // Commas are stripped, so grouped input such as "1,200" is sent as "1200".
        params.put(currentReqParams, modifyFormat(mEditText.getText().toString()).replace(",", ""));
        return params;
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }
}

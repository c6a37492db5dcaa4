/*
 * Shows one dynamic by id. onCreate requires a non-empty "dynamicId" extra and otherwise closes at
 * once. toDynamicFrament puts a DynamicFragment in R.id.dynamic_main with that id as relDynamic,
 * type 16 and the caller's refresh flag.
 */
package com.elvania.crm.activity.dynamic;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.fragment.DynamicFragment;
import com.elvania.crm.util.StringUtils;

public class DynamicDetailActivity extends CommonActivity {
    DynamicFragment dynamicFragment;
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopbarTitle().setText(R.string.dynamic_detail);
        setTvLeft(0, R.mipmap.common_back);
        String dynamicId = getIntent().getStringExtra("dynamicId");
        isRefresh = getIntent().getBooleanExtra("isRefresh", false);
        if(StringUtils.hasLength(dynamicId)){
            toDynamicFrament(dynamicId);
        }else{
            finish();
        }

    }

    @Override
    protected void onTvLeftClick() {
        // The back button always reports RESULT_OK, so the caller gets a successful result
        // whenever the user leaves this way.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.base_dynamic;
    }

    public void toDynamicFrament(String dynamicId) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        dynamicFragment = new DynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("relDynamic", dynamicId);
        bundle.putInt("mDynamicType", 16);
        bundle.putBoolean("isRefresh", isRefresh);
        dynamicFragment.setArguments(bundle);
        // This uses replace rather than add. Calling it again, or after recreation when onCreate
        // runs once more, swaps out the existing fragment instead of stacking a second one.
        beginTransaction.replace(R.id.dynamic_main, dynamicFragment);
        beginTransaction.commit();
    }
}

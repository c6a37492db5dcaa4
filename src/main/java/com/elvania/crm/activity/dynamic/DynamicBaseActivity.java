/*
 * Hosts a single DynamicFragment in R.id.dynamic_main and configures it from the launching intent.
 * onCreate reads the topic id, title, type, relDynamic and refresh flags, optionally switches the
 * screen to a slide-up style with its own toolbar, and passes those values to the fragment as
 * arguments. The add button on the right is shown only for type 8 and opens DynamicCreateActivity
 * with the same title, type and topic id.
 */
package com.elvania.crm.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.fragment.DynamicFragment;
import com.elvania.crm.util.StringUtils;

public class DynamicBaseActivity extends CommonActivity implements View.OnClickListener {
    /**
     * These values are read from the intent in onCreate and reused when building the fragment
     * arguments and the create-page intent.
     */
    private int mDynamicType;
    private String relDynamic, topicId, topBarName;
    private boolean isRefresh;
    DynamicFragment dynamicFragment;
    private LinearLayout llTooBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);

        // 获取动态话题id
        topicId = getIntent().getStringExtra("topicId");
        topBarName = getIntent().getStringExtra("topBarName");
        getTopbarTitle().setText(topBarName);
        // 获取动态类型
        mDynamicType = getIntent().getIntExtra("mDynamicType", 0);
        relDynamic = getIntent().getStringExtra("relDynamic");
        isRefresh = getIntent().getBooleanExtra("isRefresh", false);
        // When true, the screen slides in from the bottom, the back button is hidden, and tapping
        // the common toolbar closes the screen with the matching slide-out in onClick.
        Boolean b=getIntent().getBooleanExtra("toolbarVisible", false);

        if (b) {
            overridePendingTransition(R.anim.push_bottom_in_emp, 0);
            getTvLeft().setVisibility(View.GONE);
            llTooBar = (LinearLayout) findViewById(R.id.common_toobar);
            llTooBar.setVisibility(View.VISIBLE);
            llTooBar.setOnClickListener(this);
        }

        // 如果是话题则加入+
        if (mDynamicType == 8) {
            setTvRightNextDraw(R.mipmap.common_add);
        }
        // After recreation the FragmentManager restores the fragment itself, so returning here
        // keeps a second DynamicFragment from being added on top of it.
        if (savedInstanceState != null) {
            dynamicFragment = (DynamicFragment) getSupportFragmentManager().findFragmentById(R.id.dynamic_main);
            if (dynamicFragment != null) {
                return;
            }
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        dynamicFragment = new DynamicFragment();
        // Starts from all intent extras so that other keys also reach the fragment. It then sets
        // the known keys explicitly, and these overwrite same-named extras.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mBundle.putString("relDynamic", relDynamic);
        mBundle.putInt("mDynamicType", mDynamicType);
        mBundle.putBoolean("isRefresh", isRefresh);
        // topicId must parse as a long, because a non-numeric value makes Long.valueOf throw and
        // onCreate fails. A missing or empty topicId leaves "id" unset.
        if (StringUtils.hasLength(topicId)) {
            mBundle.putLong("id", Long.valueOf(topicId));
        }
        dynamicFragment.setArguments(mBundle);
        beginTransaction.add(R.id.dynamic_main, dynamicFragment);
        beginTransaction.commit();

    }


    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        toDynamicCreateActivity();
    }


    /**
     * 跳转动态创建页面
     */
    private void toDynamicCreateActivity() {
        // Does nothing until onCreate has created or restored the fragment.
        if (dynamicFragment != null) {
            Intent intent = new Intent();
            intent.setClass(this, DynamicCreateActivity.class);
            intent.putExtra("topicName", topBarName);
            intent.putExtra("mDynamicType", mDynamicType);
            // Outside type 8, or without a topic id, the create page gets only the title and type,
            // with none of the option flags.
            if (mDynamicType == 8 && StringUtils.hasLength(topicId)) {
                intent.putExtra("id", Long.valueOf(topicId));
                intent.putExtra("isBtnAtVisible", true);
                intent.putExtra("isBtnTopicVisible", true);
                intent.putExtra("isBtnFaceVisible", true);
                intent.putExtra("isPositionVisible", true);
                intent.putExtra("isPrivilegeSettingVisible", true);
            }
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.base_dynamic;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_toobar) {
            finish();
            // Runs after finish so that the exit uses the slide-out matching the entrance set in
            // onCreate.
            overridePendingTransition(0,R.anim.push_bottom_out_emp);
        }

    }
}

package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.fragment.approval.ApprovalContactFragment;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a contact for an approval form: it first loads the contact filter
 * definitions, then hands them to ApprovalContactFragment.
 */
public class ApprovalContactListActivity extends CommonActivity {
   
    private List<CombboxValue> items;
    private boolean isRadio;
    private Common.Module module;
    private String title;
    private BasicEmptyView emptyView;
    private FilterUtil filterUtil;
    private View commonLayout;
    private ApprovalContactFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        Intent intent = getIntent();
        if (intent != null) {
            isRadio = intent.getBooleanExtra("isRadio", false);
            title = intent.getStringExtra("label");
            items = (ArrayList<CombboxValue>) intent.getSerializableExtra("data");
            module = (Common.Module) intent.getSerializableExtra("module");
        }
        // The title and the search icon appear only when the caller passed a non-empty label.
        if (!TextUtils.isEmpty(title)) {
            getTopbarTitle().setText(title);
            setTvRightNextDraw(R.mipmap.common_search);
        }
        // emptyView must already be bound by findView, because loadDate shows the loading state on
        // it straight away.
        loadDate();
    }

    @Override
    protected void findView() {
        super.findView();
        emptyView = (BasicEmptyView) findViewById(R.id.emptyview);
        commonLayout = findViewById(R.id.common_top_bar_layout);
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadDate();

            }
        });
    }
    private void loadDate() {
        emptyView.showLoading();
        // Reused when the error view triggers a retry, so each retry does not create another
        // FilterUtil.
        if (filterUtil == null) {
            filterUtil = new FilterUtil();
        }
        filterUtil.loadFilterData(ApprovalContactListActivity.this, R.string.action_contact_createSearchView, null, new FilterUtil.FilterResult() {

            @Override
            public void success(List<FilterItem> filterItems, List<Tag> tags) {
                commonLayout.setVisibility(View.GONE);
                emptyView.showContent();
                init(filterItems);
            }

            @Override
            public void fail() {
                emptyView.showError();
            }
        }, false);
    }

    private void init(List<FilterItem> filterItems) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fragment = new ApprovalContactFragment();
        Bundle bundle = new Bundle();
        bundle.putString("label", title);
        // Stored as Serializable, which needs an ArrayList; any other List type would throw
        // ClassCastException here.
        bundle.putSerializable("data", (ArrayList<FilterItem>) filterItems);
        fragment.setArguments(bundle);
        transaction.replace(R.id.frame_layout, fragment);
        // The callback can arrive after the activity has saved its state, so a plain commit could
        // throw; this transaction may instead be lost on restore.
        transaction.commitAllowingStateLoss();
    }
   
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick is passed on: the result and its data go back to this screen's
        // caller and the screen closes. A cancelled result leaves it open.
        if (resultCode != RESULT_OK) return;
        setResult(resultCode, data);
        finish();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending filter request so its callback does not reach views of a destroyed
        // activity.
        if (filterUtil != null) {
            filterUtil.cancelHttp();
            filterUtil = null;
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.approval_contact_list_activity;
    }

}

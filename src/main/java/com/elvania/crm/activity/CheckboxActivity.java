/*
 * Shows the checkbox list passed in the "data" extra under the "title" extra and lets the user
 * toggle all items at once. On confirm it sends the checked states back through RxBus rather than
 * as an activity result. The adapter holds the check states while the screen is open, and they are
 * copied into the items only on confirm.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.CheckboxAdapter;
import com.elvania.crm.data.model.CheckboxEvent;
import com.elvania.crm.data.model.CheckboxItem;
import com.elvania.crm.util.RxBus;

import java.util.List;

public class CheckboxActivity extends CommonActivity implements View.OnClickListener {

    @BindView(R.id.common_checkbox_list)
    RecyclerView mList;
    @BindView(R.id.count_filter_reset)
    TextView mAllSelectTv;
    @BindView(R.id.count_filter_sure)
    TextView mConfirmTv;
    @BindView(R.id.topbar_title)
    TextView mTopTitle;

    private List<CheckboxItem> mData;
    private CheckboxAdapter mAdapter;
    private String titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding comes first because initView and initData use the bound views. handleIntent must
        // run before initData, which hands mData to the adapter.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        handleIntent(intent);
        initView();
        initData();
    }

    private void initData() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mList.setLayoutManager(manager);
        mAdapter = new CheckboxAdapter(this, mData);
        mList.setAdapter(mAdapter);
        // The toggle label starts as uncheck-all when every item arrives already checked.
        if (mAdapter.isAllCheck()) {
            mAllSelectTv.setText(R.string.mail_center_bottom_uncheck);
        } else {
            mAllSelectTv.setText(R.string.common_all_select);
        }
    }

    private void initView() {
        getTopbarTitle().setText(titleName);
        setTvLeft(0, R.mipmap.common_back);
        mConfirmTv.setOnClickListener(this);
        mAllSelectTv.setOnClickListener(this);
    }

    private void handleIntent(Intent intent) {
        mData = (List<CheckboxItem>) intent.getSerializableExtra("data");
        titleName = intent.getStringExtra("title");
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.common_checkbox_layout;
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    @Override
    protected void onTvRightNextClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_filter_reset:
                // The toggle's direction is chosen from its current label text. When the label
                // matches this literal, all items are checked and the label flips; otherwise all
                // are cleared.
                if ("全选".equals(mAllSelectTv.getText().toString())) {
                    mAllSelectTv.setText(R.string.mail_center_bottom_uncheck);
                    mAdapter.setAllCheckOrAllRemove(true);
                } else {
                    mAllSelectTv.setText(R.string.common_all_select);
                    mAdapter.setAllCheckOrAllRemove(false);
                }
                break;
            case R.id.count_filter_sure:
                // Copies the adapter's states into the items by index, so the adapter's state list
                // needs at least mData.size() entries. The title is set as the event's flag so
                // subscribers can tell which list the event belongs to.
                for (int i = 0; i < mData.size(); i++) {
                    mData.get(i).setChecked(mAdapter.getBooleanState().get(i));
                }
                CheckboxEvent event = new CheckboxEvent();
                event.setmData(mData);
                event.setFlag(titleName);
                RxBus.getDefault().post(event);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the toggle label from an all-checked flag, using the same two strings as initData.
     */
    public void handleBtnText(boolean allChecked) {
        if (allChecked) {
            mAllSelectTv.setText(R.string.mail_center_bottom_uncheck);
        } else {
            mAllSelectTv.setText(R.string.common_all_select);
        }
    }
}

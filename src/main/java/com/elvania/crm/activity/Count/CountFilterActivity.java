/*
 * Hosts the performance filter screens in one container and keeps four current selections
 * (activity types, reporting users, professions, time sort) while the user moves between a summary
 * fragment and one fragment per criterion. Selections arrive as intent extras and are handed to
 * each criterion page when it is shown. They come back through the ChangeFilterFragmentLister
 * callbacks: sure stores a page's result and returns to the summary, cancel returns without
 * storing, and reset clears the stored values. Confirming on the summary packs the selections into
 * the result intent under the same keys read at start, then finishes. Back steps from a criterion
 * page to the summary before it leaves.
 */
package com.elvania.crm.activity.Count;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Count.ProfessionInfo;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.fragment.Count.ActiveTypeFragment;
import com.elvania.crm.fragment.Count.CountFilterFragment;
import com.elvania.crm.fragment.Count.CountSubordinateFragment;
import com.elvania.crm.fragment.Count.CountTimeFragment;
import com.elvania.crm.fragment.Count.ProfessionFragment;
import com.elvania.crm.listener.Count.ChangeFilterFragmentLister;
import com.elvania.crm.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的业绩页面-总筛选页面
 *
 */

public class CountFilterActivity extends CommonActivity implements
        ChangeFilterFragmentLister {
    /**
     * 活动记录
     */
    public static final int TYPE_ACTIVE = 1000;
    /**
     * 汇报人
     */
    public static final int TYPE_USER = 1001;
    /**
     * 称呼
     */
    public static final int TYPE_PROFESSION = 1002;
    /**
     * 时间计算方式
     */
    public static final int TYPE_TIME = 1003;
    /**
     * 总筛选页面
     */
    public static final int TYPE_FILTER = 1004;

    /**
     * Each criterion fragment is created on first use and then kept, so reopening a page reuses
     * the same instance with fresh selection data.
     */
    private ActiveTypeFragment activeTypeFragment;

    private CountSubordinateFragment subordinateFragment;

    private ProfessionFragment professionFragment;

    private CountTimeFragment countTimeFragment;

    /**
     * Summary fragment; its selections are set only when it is created, and later changes reach it
     * through setSortData.
     */
    private CountFilterFragment filterFragment;

    /**
     * Current selections are read from the intent in onCreate, replaced by sure and nulled by
     * reset; null means nothing is chosen for that criterion.
     */
    private List<CboValue> selActiveTypeInfoList;

    private ArrayList<ManageUser> selUserList;

    private List<ProfessionInfo> selProfessionList;

    private SortItem selSortItem;

    private SharedPreferences sharedPreferences;

    /**
     * True while the summary page is showing; mBack uses it to choose between returning to the
     * summary and finishing.
     */
    private boolean isCountFilterFragment = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.filter);

        Intent intent = getIntent();
        // Each extra is copied only when present, so a missing key leaves its selection null; the
        // keys match those written back in sure.
        if (intent.getSerializableExtra("type_active_string") != null) {
            selActiveTypeInfoList = (List<CboValue>) intent.getSerializableExtra("type_active_string");
        }
        if (intent.getSerializableExtra("type_user_string") != null) {
            selUserList = (ArrayList<ManageUser>) intent.getSerializableExtra("type_user_string");
        }
        if (intent.getSerializableExtra("type_professio_string") != null) {
            selProfessionList = (List<ProfessionInfo>) intent.getSerializableExtra("type_professio_string");
        }
        if (intent.getSerializableExtra("type_time_string") != null) {
            selSortItem = (SortItem) intent.getSerializableExtra("type_time_string");
        }

        // Must run after the extras are read, because this first call builds filterFragment and
        // gives it the selections only at creation.
        changeFilterContentLister(TYPE_FILTER);
    }




    @Override
    protected int getLayoutResID() {
        return R.layout.count_filter_activity;
    }


    @Override
    protected void findView() {
        super.findView();
    }







    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        // Shares the back-key path, so the top bar's back and the hardware back behave alike.
        mBack();
    }


    @Override
    public void changeFilterContentLister(int type) {
        // Cleared first and set back to true only in the TYPE_FILTER case, so every criterion
        // page, and any unknown type, leaves the flag false.
        isCountFilterFragment = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (type) {
            case TYPE_ACTIVE:
                getTopbarTitle().setText(R.string.count_active_record);
                if (activeTypeFragment == null) {
                    activeTypeFragment = new ActiveTypeFragment();
                }
                // Listener and selection are set on every show, not only on creation, so the page
                // reflects the latest value stored by sure.
                activeTypeFragment.setChangeFilterFragmentLister(this);
                activeTypeFragment.setSelData(selActiveTypeInfoList);
                // All pages replace one another in the same container, so only one is attached at
                // a time.
                fragmentTransaction.replace(R.id.count_active_record_filter_layout, activeTypeFragment);
                break;

            case TYPE_USER:
                getTopbarTitle().setText(R.string.count_commit_user);
                if (subordinateFragment == null) {
                    subordinateFragment = new CountSubordinateFragment();
                }
                subordinateFragment.setChangeFilterFragmentLister(this);
                subordinateFragment.setSelData(selUserList);
                fragmentTransaction.replace(R.id.count_active_record_filter_layout, subordinateFragment);
                break;

            case TYPE_PROFESSION:
                getTopbarTitle().setText(R.string.count_profession);
                if (professionFragment == null) {
                    professionFragment = new ProfessionFragment();
                }
                professionFragment.setChangeFilterFragmentLister(this);
                professionFragment.setSelData(selProfessionList);

                fragmentTransaction.replace(R.id.count_active_record_filter_layout, professionFragment);
                break;

            case TYPE_TIME:
                getTopbarTitle().setText(R.string.count_commit_time);

                if(countTimeFragment == null){
                    countTimeFragment = new CountTimeFragment();
                }
                countTimeFragment.setChangeFilterFragmentLister(this);
                countTimeFragment.setSelData(selSortItem);

                fragmentTransaction.replace(R.id.count_active_record_filter_layout, countTimeFragment);
                break;

            case TYPE_FILTER:
                getTopbarTitle().setText(R.string.filter);
                isCountFilterFragment = true;
                // Unlike the criterion pages, the summary gets selections only when first built;
                // after that sure updates it through setSortData.
                if (filterFragment == null) {
                    filterFragment = new CountFilterFragment();
                    filterFragment.setSelData(selActiveTypeInfoList,
                            selUserList, selProfessionList, selSortItem);
                }
                filterFragment.setChangeFilterFragmentLister(this);
                fragmentTransaction.replace(R.id.count_active_record_filter_layout, filterFragment);

                break;

            default:
                break;
        }
        fragmentTransaction.commit();
    }

    @Override
    public void cancel() {
        // Returns to the summary without touching the stored selections, so whatever the page
        // changed is dropped.
        isCountFilterFragment = true;
        changeFilterContentLister(TYPE_FILTER);
    }

    @Override
    public void sure(int type, Bundle bundle) {
        isCountFilterFragment = true;
        // TYPE_FILTER comes from the summary's confirm; any other type is a criterion page
        // confirming its own choice.
        if (type == TYPE_FILTER) {
            Intent intent = new Intent();
            // Null selections are left out of the intent, so the caller sees them as absent; the
            // ArrayList casts succeed only when the stored list is an ArrayList at runtime.
            if (selActiveTypeInfoList != null) {
                intent.putExtra("type_active_string",
                        (ArrayList<CboValue>) selActiveTypeInfoList);
            }
            if (selUserList != null) {
                intent.putExtra("type_user_string", selUserList);
            }
            if (selProfessionList != null) {
                intent.putExtra("type_professio_string", (ArrayList<ProfessionInfo>) selProfessionList);
            }
            if (selSortItem != null) {
                intent.putExtra("type_time_string", selSortItem);
            }
            // Result code 100 together with these extras is what the opening screen receives.
            setResult(100, intent);
            finish();
            return;
        } else {
            // The summary is shown before the bundle is read; with a null bundle the stored
            // selection stays as it was and setSortData is not called.
            changeFilterContentLister(TYPE_FILTER);
            if (bundle == null) {
                return;
            }
            switch (type) {
                case TYPE_ACTIVE:
                    // Every page returns its choice under "data_list"; for example a TYPE_USER
                    // confirm replaces selUserList with that list.
                    selActiveTypeInfoList = (List<CboValue>) bundle
                            .getSerializable("data_list");
                    break;

                case TYPE_USER:
                    selUserList = (ArrayList<ManageUser>) bundle
                            .getSerializable("data_list");
                    break;

                case TYPE_PROFESSION:
                    selProfessionList = (List<ProfessionInfo>) bundle
                            .getSerializable("data_list");
                    break;

                case TYPE_TIME:
                    selSortItem = (SortItem) bundle
                            .getSerializable("data_list");
                    break;
                default:
                    break;
            }

            // The summary gets the same type and bundle so its rows match the new choice;
            // filterFragment already exists because onCreate built it.
            filterFragment.setSortData(type, bundle);
        }
    }

    @Override
    public void reset() {
        // Only these fields are cleared; nothing is pushed to the fragments here, so they receive
        // null the next time they are shown or the filter is confirmed.
        selActiveTypeInfoList = null;
        selUserList = null;
        selProfessionList = null;
        selSortItem = null;
    }

    private void initSelData(){
        //从本地获取上一次已选的筛选条件
        sharedPreferences = getSharedPreferences("TaskListFilter", Context.MODE_PRIVATE);
        // The "TaskListFilter" preferences hold each selection as JSON; a missing key yields null,
        // and hasLength then skips it, keeping the current value.
        String typeJson = sharedPreferences.getString("typeJson", null);
        String userJson = sharedPreferences.getString("userJson", null);
        String professionJson = sharedPreferences.getString("professionJson", null);
        String sortJson = sharedPreferences.getString("sortJson", null);

        if(StringUtils.hasLength(typeJson)){
            selActiveTypeInfoList = new Gson().fromJson(typeJson,
                    new TypeToken<List<CboValue>>(){}.getType());
        }
        if(StringUtils.hasLength(userJson)){
            selUserList = new Gson().fromJson(userJson,
                    new TypeToken<List<ManageUser>>(){}.getType());
        }
        if(StringUtils.hasLength(professionJson)){
            selProfessionList = new Gson().fromJson(professionJson,
                    new TypeToken<List<ProfessionInfo>>(){}.getType());
        }
        if(StringUtils.hasLength(sortJson)){
            selSortItem = new Gson().fromJson(sortJson, SortItem.class);
        }
        // Pushes the restored values into the summary, so filterFragment must already exist when
        // this runs.
        filterFragment.setSelData(selActiveTypeInfoList,selUserList,selProfessionList,selSortItem);
    }

    private void mBack() {
        // On a criterion page back behaves like cancel; on the summary it finishes without setting
        // a result.
        if (!isCountFilterFragment) {
            cancel();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 reacts only to the first event of a held key; returning true stops
        // the default back handling from also finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}

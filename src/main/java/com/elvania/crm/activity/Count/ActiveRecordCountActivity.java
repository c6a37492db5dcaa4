/*
 * Shows activity-record counts grouped by activity type in an expandable list, filtered by
 * activity types, users, modules and a date setting. onCreate starts two requests. One fetches
 * managed users to build an id-to-name map that the adapter uses. The other, loadData, fetches the
 * counts using parameters that getParmasMap builds from the four sel* fields. Those fields are set
 * from CountFilterActivity's result or from filter fragments swapped into a container through the
 * ChangeFilterFragmentLister callbacks. Tapping a child row opens DynamicBaseActivity with the
 * same filters, narrowed to that row. Pending requests are cancelled before being reissued and
 * again in onDestroy.
 */
package com.elvania.crm.activity.Count;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.dynamic.DynamicBaseActivity;
import com.elvania.crm.adapter.Count.ActiveRecordCountAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Count.ActiveRecordCount;
import com.elvania.crm.data.model.Count.CountInfo;
import com.elvania.crm.data.model.Count.ProfessionInfo;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.fragment.Count.ActiveTypeFragment;
import com.elvania.crm.fragment.Count.CountFilterFragment;
import com.elvania.crm.fragment.Count.CountSubordinateFragment;
import com.elvania.crm.fragment.Count.CountTimeFragment;
import com.elvania.crm.fragment.Count.ProfessionFragment;
import com.elvania.crm.listener.Count.ChangeFilterFragmentLister;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 活动类型统计
 */
public class ActiveRecordCountActivity extends CommonActivity implements ChangeFilterFragmentLister,
        ExpandableListView.OnChildClickListener {


    /**
     * Groups are ActiveRecordCount items, one per activity type, and children are their CountInfo
     * rows; showData expands every group after each load.
     */
    private ExpandableListView listView;
    private BasicEmptyView emptyView;
    private ActiveRecordCountAdapter adapter;
    private List<ManageUser> subordinateUserList;
    private ActiveTypeFragment activeTypeFragment;
    private CountTimeFragment countTimeFragment;
    private ProfessionFragment professionFragment;
    private CountFilterFragment filterFragment;
    private CountSubordinateFragment subordinateFragment;
    private TextView tvSort;

    /**
     * The four selections below are null until the user picks something, and null sends no
     * parameter for that filter. A first element whose value, id or type is -1 means "all" and
     * also sends nothing.
     */
    private List<CboValue> selActiveTypeInfoList = null;
    private ArrayList<ManageUser> selUserList = null;
    private List<ProfessionInfo> selProfessionList = null;
    private SortItem selSortItem = null;

    /**
     * Codes passed to changeFilterContentLister and sure to pick which filter fragment to show and
     * which selection a confirmed bundle fills.
     */
    public static final int TYPE_ACTIVE = 1000;
    public static final int TYPE_USER = 1001;
    public static final int TYPE_PROFESSION = 1002;
    public static final int TYPE_TIME = 1003;
    public static final int TYPE_FILTER = 1004;
    private boolean isCountFilterFragment = true;// 是否是筛选项，是筛选项返回确定处理，不是则返回上筛选项
    // 根据保存数据回写
    private SharedPreferences sharedPreferences;

    /**
     * Intent extra keys used both when launching CountFilterActivity and when reading its result,
     * so both screens must agree on them.
     */
    public static final String TYPE_ACTIVE_STRING = "type_active_string";
    public static final String TYPE_USER_STRING = "type_user_string";
    public static final String TYPE_PROFESSIO_STRING = "type_professio_string";
    public static final String TYPE_TIME_STRING = "type_time_string";

    /**
     * Key under which a filter fragment puts its selection in the Bundle it passes to sure.
     */
    public static final String DATA_LIST = "data_list";
    /**
     * Handles kept so a running request can be cancelled before a new one starts and in onDestroy,
     * which stops stale callbacks from touching the views.
     */
    RequestResult<List<ActiveRecordCount>> activeRecordCountRequestResult;
    RequestResult<List<ManageUser>> mangeRequestResult;

    /**
     * Maps user id to display name, built from the managed-user response plus the current user.
     * The same map instance is handed to the adapter.
     */
    private HashMap<Long, String> userMap = new HashMap<Long, String>();

    @Override
    protected int getLayoutResID() {
        return R.layout.count_active_record_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.img_filter_title);
        getTopbarTitle().setText(R.string.count_active_record);
        // Either request may finish first. If the users arrive before the adapter exists, showData
        // passes the map when it creates the adapter; if they arrive later, success pushes the map
        // into the existing adapter.
        initSubordinateUserList();
        // Puts the root filter fragment in the container first, so filterFragment is not null by
        // the time sure forwards a selection to it.
        changeFilterContentLister(TYPE_FILTER);
        loadData();
    }

    private void initSubordinateUserList() {
        // Cancels any earlier user request so that only one response fills the map.
        if (mangeRequestResult != null) {
            mangeRequestResult.cancle();
            mangeRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(DataUtils.getUserId()));
        params.put("module", Common.ModuleName.CUSTOMER.getValue());

        mangeRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<ManageUser>>>() {}.getType(),
                R.string.action_crmRight_getManageredUsers, params,
                new SubRequestCallback<List<ManageUser>>() {

                    @Override
                    public void success(List<ManageUser> data) {
                        // A null response leaves the map and the list unchanged.
                        if (data != null) {
                            for (ManageUser user : data) {
                                userMap.put(user.getId(), user.getDisplayName());
                            }

                            // Adds the id from DataUtils with its display name, so rows created by
                            // that id also show a name.
                            if (DataUtils.getUserId() != null) {
                                userMap.put(DataUtils.getUserId(), DataUtils.getDisplayName());
                            }
                            if (adapter != null) {
                                adapter.setUserMap(userMap);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        // A failure here uses the same error view as the counts request; its retry
                        // handler refetches users only while the map is still empty.
                        emptyView.showError(getString(R.string.common_load_fail_tips));
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        emptyView.showError(getString(R.string.common_load_fail_tips));
                    }
                }, true);
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (ExpandableListView) findViewById(R.id.count_active_record_listview);
        emptyView = (BasicEmptyView) findViewById(R.id.emptyview);
        tvSort = (TextView) findViewById(R.id.filter_head_filter);
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Returning true consumes every group click, so groups cannot be collapsed and the
        // children stay visible.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i,
                    long l) {
                return true;
            }
        });
        listView.setOnChildClickListener(this);

        // 加载存在错误问题
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                // Retry always reloads the counts, but fetches users again only if no user was
                // ever loaded.
                if (userMap.size() == 0) {
                    initSubordinateUserList();
                }
                loadData();
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /**
     * Opens the full filter screen with the current selections pre-filled; null selections add no
     * extra. Request code 10 is not checked on return; onActivityResult reacts only to result code
     * 100.
     */
    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        Intent intent = new Intent(this, CountFilterActivity.class);
        if (selActiveTypeInfoList != null) {
            // The cast to ArrayList makes the list Serializable for putExtra; it throws
            // ClassCastException at runtime if the stored list is another List type.
            intent.putExtra(TYPE_ACTIVE_STRING, (ArrayList) selActiveTypeInfoList);
        }
        if (selUserList != null) {
            intent.putExtra(TYPE_USER_STRING, selUserList);
        }
        if (selProfessionList != null) {
            intent.putExtra(TYPE_PROFESSIO_STRING, (ArrayList) selProfessionList);
        }

        if (selSortItem != null) {
            intent.putExtra(TYPE_TIME_STRING, selSortItem);
        }
        startActivityForResult(intent, 10);
    }

    /**
     * Cancels the previous count request and clears the adapter, so no old rows stay visible
     * during loading. It then shows the loader and requests counts with the current filters;
     * success hands the list to showData.
     */
    private void loadData() {
        if (activeRecordCountRequestResult != null) {
            activeRecordCountRequestResult.cancle();
            activeRecordCountRequestResult = null;
        }
        if (adapter != null) {
            adapter.cleanData();
        }
        emptyView.showLoading();
        Map<String, String> params = getParmasMap();
        activeRecordCountRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<ActiveRecordCount>>>() {}.getType(),
                R.string.action_get_count_info, params,
                new SubRequestCallback<List<ActiveRecordCount>>() {

                    @Override
                    public void serverFailure(RetrofitError error) {
                        emptyView.showError(getString(R.string.common_load_fail_tips));
                    }

                    @Override
                    public void responseError(int errorCode, String errorMessage) {
                        emptyView.showError(getString(R.string.common_load_fail_tips));
                    }

                    @Override
                    public void success(List<ActiveRecordCount> listInfo) {
                        showData(listInfo);
                    }
                }, true);
    }

    /**
     * Builds the count query from the selections. For example, users with ids 12 and 34 give
     * createByIds "12,34". If the first user has id -1, createByIds is left out, whatever else the
     * list holds. dateStatus carries the sort item's id. When that id is 6, startDate and endDate
     * are also sent in yyyy-MM-dd form. onChildClick repeats the module and date rules.
     */
    public Map<String, String> getParmasMap() {
        Map<String, String> params = new HashMap<String, String>();

        if (selActiveTypeInfoList != null && selActiveTypeInfoList.size() > 0
                && !selActiveTypeInfoList.get(0).getValue().equals("-1")) {
            params.put("itemTypeIds", getActiveTypeIDString());
        }

        if (selUserList != null && selUserList.size() > 0 && selUserList.get(0).getId() != -1) {
            params.put("createByIds", getUserIDString());
        }

        // 不写默认就是全部
        if (selProfessionList != null && selProfessionList.size() > 0
                && selProfessionList.get(0).getType() != -1) {
            params.put("modules", getModulesString());
        }

        if (selSortItem != null) {
            params.put("dateStatus", selSortItem.getId() + "");
            if (selSortItem.getId() == 6) {
                params.put("startDate", DateUtils.convert2String(selSortItem.getStartDate(),
                        "yyyy-MM-dd"));
                params.put("endDate", DateUtils.convert2String(selSortItem.getEndDate(),
                        "yyyy-MM-dd"));
            }
        }
        return params;
    }

    /**
     * Joins each selected value with a trailing comma, then cuts at the last comma. Values "3" and
     * "5" give "3,5," and then "3,5". An empty list gives "", since there is no comma to cut.
     */
    private String getActiveTypeIDString() {
        String str = "";
        for (CboValue activeInfo : selActiveTypeInfoList) {
            str += activeInfo.getValue() + ",";
        }
        // 去掉最后一个逗号
        if (str.indexOf(",") != -1) {
            str = str.substring(0, str.lastIndexOf(","));
        }
        return str;
    }

    /**
     * Same joining as getActiveTypeIDString, using each user's numeric id.
     */
    private String getUserIDString() {
        String str = "";
        for (ManageUser user : selUserList) {
            str += user.getId() + ",";
        }
        // 去掉最后一个逗号
        if (str.indexOf(",") != -1) {
            str = str.substring(0, str.lastIndexOf(","));
        }
        return str;
    }

    /**
     * Same joining, using each profession's getTypeEngLish value. It is shared by getParmasMap and
     * onChildClick.
     */
    private String getModulesString() {
        String str = "";
        for (ProfessionInfo profession : selProfessionList) {
            str += profession.getTypeEngLish() + ",";
        }
        // 去掉最后一个逗号
        if (str.indexOf(",") != -1) {
            str = str.substring(0, str.lastIndexOf(","));
        }
        return str;
    }

    /**
     * A largest count of 0 covers a null list, an empty list and lists whose counts are all zero,
     * and all of these show the empty view. Otherwise the adapter is created once and reused on
     * later loads. It gets the largest count as its progress maximum: with child counts 2, 7 and
     * 4, each row is scaled against 7.
     */
    private void showData(List<ActiveRecordCount> countList) {
        int maxCount = getMaxProgress(countList);
        if (maxCount == 0)
            emptyView.showEmpty("没有符合条件的数据");
        else {
            emptyView.showContent();
            if (adapter == null) {
                adapter = new ActiveRecordCountAdapter(this, countList);
                adapter.setMaxProgress(maxCount);
                adapter.setUserMap(userMap);
                listView.setAdapter(adapter);
            } else {
                adapter.setMaxProgress(maxCount);
                adapter.setUserMap(userMap);
                adapter.setItems(countList);
                adapter.notifyDataSetChanged();
            }

            if (countList == null)
                return;
            for (int i = 0; i < countList.size(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Scans every child of every group for the largest count. Groups with a null or empty
     * CountInfo list are skipped, and the result stays 0 when nothing is found.
     */
    private int getMaxProgress(List<ActiveRecordCount> countList) {
        int maxCount = 0;
        if (countList != null && countList.size() > 0) {
            for (ActiveRecordCount count : countList) {
                List<CountInfo> list = count.getCountInfo();
                if (list != null && list.size() > 0) {
                    for (CountInfo countInfo : list) {
                        int count2 = countInfo.getCount();
                        if (maxCount < count2) {
                            maxCount = count2;
                        }
                    }
                }
            }
        }
        return maxCount;

    }

    /**
     * Swaps the chosen filter fragment into the container. Each fragment instance is cached after
     * first use and gets the current selection, so it reopens showing what was picked. The flag
     * becomes true only for TYPE_FILTER. An unknown type commits an empty transaction and leaves
     * the flag false.
     */
    @Override
    public void changeFilterContentLister(int type) {
        isCountFilterFragment = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (type) {
            case TYPE_ACTIVE:
                if (activeTypeFragment == null) {
                    activeTypeFragment = new ActiveTypeFragment();
                }
                activeTypeFragment.setChangeFilterFragmentLister(this);
                activeTypeFragment.setSelData(selActiveTypeInfoList);
                fragmentTransaction.replace(R.id.count_active_record_filter_layout,
                        activeTypeFragment);
                break;
            case TYPE_USER:
                if (subordinateFragment == null) {
                    subordinateFragment = new CountSubordinateFragment();
                }
                subordinateFragment.setChangeFilterFragmentLister(this);
                subordinateFragment.setSelData(selUserList);
                fragmentTransaction.replace(R.id.count_active_record_filter_layout,
                        subordinateFragment);
                break;
            case TYPE_PROFESSION:
                if (professionFragment == null) {
                    professionFragment = new ProfessionFragment();
                }
                professionFragment.setChangeFilterFragmentLister(this);
                professionFragment.setSelData(selProfessionList);
                fragmentTransaction.replace(R.id.count_active_record_filter_layout,
                        professionFragment);
                break;
            case TYPE_TIME:
                if (countTimeFragment == null) {
                    countTimeFragment = new CountTimeFragment();
                }
                countTimeFragment.setChangeFilterFragmentLister(this);
                countTimeFragment.setSelData(selSortItem);
                fragmentTransaction
                        .replace(R.id.count_active_record_filter_layout, countTimeFragment);
                break;
            case TYPE_FILTER:
                isCountFilterFragment = true;
                if (filterFragment == null) {
                    filterFragment = new CountFilterFragment();
                }
                filterFragment.setChangeFilterFragmentLister(this);
                fragmentTransaction.replace(R.id.count_active_record_filter_layout, filterFragment);
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * Goes back to the root filter fragment and keeps every selection unchanged.
     */
    @Override
    public void cancel() {
        isCountFilterFragment = true;
        changeFilterContentLister(TYPE_FILTER);
    }

    /**
     * TYPE_FILTER means the whole filter was confirmed, so the counts reload. Any other type first
     * returns to the root fragment, then stores the bundle's DATA_LIST value in the matching
     * field. It also passes the bundle to filterFragment so the root view can show the new choice.
     * A null bundle keeps the old selection.
     */
    @Override
    public void sure(int type, Bundle bundle) {
        isCountFilterFragment = true;
        tvSort.setSelected(false); // 点击确定的时候取消点击状态
        if (type == TYPE_FILTER) {
            loadData();
            return;
        } else {
            changeFilterContentLister(TYPE_FILTER);
        }

        if (bundle == null)
            return;
        switch (type) {
            case TYPE_ACTIVE: // 活动类型
                selActiveTypeInfoList = (List<CboValue>) bundle.getSerializable(DATA_LIST);
                break;
            case TYPE_USER: // 负责人
                selUserList = (ArrayList<ManageUser>) bundle.getSerializable(DATA_LIST);
                break;
            case TYPE_PROFESSION: // 对象职业
                selProfessionList = (List<ProfessionInfo>) bundle.getSerializable(DATA_LIST);
                break;
            case TYPE_TIME: // 更多排序
                selSortItem = (SortItem) bundle.getSerializable(DATA_LIST);
                break;
            default:
                break;
        }
        filterFragment.setSortData(type, bundle);
    }

    /**
     * Clears all four selections without reloading. Counts refresh only when sure is later called
     * with TYPE_FILTER.
     */
    @Override
    public void reset() {
        selActiveTypeInfoList = null;
        selUserList = null;
        selProfessionList = null;
        selSortItem = null;
    }

    /**
     * Opens the record list for one tapped row. The title is the group's type name, cut to 8
     * characters plus "..." when longer: a 10-character name keeps its first 8. createByIds is
     * only the row's own creator, not the selected users. Module and date extras follow
     * getParmasMap's rules. The method returns false after handling the click.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i2,
            long l) {
        if (adapter != null) {
            ActiveRecordCount group = adapter.getGroup(i);
            CountInfo model = adapter.getChild(i, i2);
            if (model != null) {
                Intent intent = new Intent(this, DynamicBaseActivity.class);
                if (group != null) {
                    String topBarName = group.getItemTypeName();
                    if (StringUtils.hasLength(topBarName) && topBarName.length() > 8)
                        topBarName = topBarName.substring(0, 8) + "...";
                    intent.putExtra("topBarName", topBarName);
                }
                intent.putExtra("mDynamicType", 24);// 统计页面进入
                if (group.getItemTypeId() != null) {
                    intent.putExtra("itemTypeId", group.getItemTypeId() + "");
                }
                intent.putExtra("createByIds", model.getCreateBy() + "");
                if (selProfessionList != null && selProfessionList.size() > 0
                        && selProfessionList.get(0).getType() != -1)

                {
                    intent.putExtra("modules", getModulesString());
                }

                if (selSortItem != null) {
                    intent.putExtra("dateStatus", selSortItem.getId() + "");
                    if (selSortItem.getId() == 6) {
                        intent.putExtra(
                                "startDate",
                                DateUtils.convert2String(selSortItem.getStartDate().longValue(), "yyyy-MM-dd"));
                        intent.putExtra("endDate",
                                DateUtils.convert2String(selSortItem.getEndDate().longValue(), "yyyy-MM-dd"));
                    }
                }
                startActivity(intent);
            }
        }
        return false;
    }

    private void show(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
    }

    /**
     * Saves each selection as JSON under its own key, and removes the key when the selection is
     * null or empty, so a later restore leaves that field null. commit() writes each change before
     * returning. sharedPreferences must already have been opened by initSelData.
     */
    private void saveSelFilter() {
        if (isDatalList(selActiveTypeInfoList)) {
            String typeJson = new Gson().toJson(selActiveTypeInfoList);
            sharedPreferences.edit().putString("typeJson", typeJson).commit();
        } else {
            sharedPreferences.edit().remove("typeJson").commit();
        }

        if (isDatalList(selUserList)) {
            String userJson = new Gson().toJson(selUserList);
            sharedPreferences.edit().putString("userJson", userJson).commit();
        } else {
            sharedPreferences.edit().remove("userJson").commit();
        }

        if (isDatalList(selProfessionList)) {
            String professionJson = new Gson().toJson(selProfessionList);
            sharedPreferences.edit().putString("professionJson", professionJson).commit();
        } else {
            sharedPreferences.edit().remove("professionJson").commit();
        }

        if (selSortItem != null) {
            String sortJson = new Gson().toJson(selSortItem);
            sharedPreferences.edit().putString("sortJson", sortJson).commit();
        } else {
            sharedPreferences.edit().remove("sortJson").commit();
        }

    }

    private boolean isDatalList(List list) {
        return list != null && list.size() > 0;
    }

    /**
     * Reads the four saved JSON strings from the "TaskListFilter" preferences and parses each
     * non-empty one back into its field. Gson builds an ArrayList for a List type, so the
     * cast-free assignment to selUserList works. It then pushes all four selections into
     * filterFragment, which therefore must already exist.
     */
    private void initSelData() {
        sharedPreferences = getSharedPreferences("TaskListFilter", Context.MODE_PRIVATE);

        String typeJson = sharedPreferences.getString("typeJson", null);
        String userJson = sharedPreferences.getString("userJson", null);
        String professionJson = sharedPreferences.getString("professionJson", null);
        String sortJson = sharedPreferences.getString("sortJson", null);
        if (StringUtils.hasLength(typeJson)) {
            selActiveTypeInfoList =
                    new Gson().fromJson(typeJson, new TypeToken<List<CboValue>>() {}.getType());
        }
        if (StringUtils.hasLength(userJson)) {
            selUserList =
                    new Gson().fromJson(userJson, new TypeToken<List<ManageUser>>() {}.getType());
        }
        if (StringUtils.hasLength(professionJson)) {
            selProfessionList =
                    new Gson().fromJson(professionJson,
                            new TypeToken<List<ProfessionInfo>>() {}.getType());
        }

        if (StringUtils.hasLength(sortJson)) {
            selSortItem = new Gson().fromJson(sortJson, SortItem.class);
        }

        filterFragment.setSelData(selActiveTypeInfoList, selUserList, selProfessionList,
                selSortItem);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cancels both pending requests, so their callbacks cannot reach the views of the destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activeRecordCountRequestResult != null) {
            activeRecordCountRequestResult.cancle();
            activeRecordCountRequestResult = null;
        }

        if (mangeRequestResult != null) {
            mangeRequestResult.cancle();
            mangeRequestResult = null;
        }
    }

    /**
     * Only result code 100 is handled, and data is read without a null check in that case. Each
     * missing extra sets its selection to null, so the returned filter fully replaces the old
     * state before the counts reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 100) {

            // 请求返回
            if (data.getSerializableExtra(TYPE_ACTIVE_STRING) != null) {
                selActiveTypeInfoList = (List<CboValue>) data.getSerializableExtra(TYPE_ACTIVE_STRING);
            } else {
                selActiveTypeInfoList = null;
            }

            if (data.getSerializableExtra(TYPE_USER_STRING) != null) {
                selUserList = (ArrayList<ManageUser>) data.getSerializableExtra(TYPE_USER_STRING);
            } else {
                selUserList = null;
            }

            if (data.getSerializableExtra(TYPE_PROFESSIO_STRING) != null) {
                selProfessionList =
                        (List<ProfessionInfo>) data.getSerializableExtra(TYPE_PROFESSIO_STRING);
            } else {

                selProfessionList = null;
            }

            if (data.getSerializableExtra(TYPE_TIME_STRING) != null) {
                selSortItem = (SortItem) data.getSerializableExtra(TYPE_TIME_STRING);
            } else {
                selSortItem = null;
            }
            loadData();
        }
    }
}

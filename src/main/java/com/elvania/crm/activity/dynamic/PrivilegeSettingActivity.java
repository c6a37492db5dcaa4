/*
 * Lets the user pick where a dynamic is visible (public, private, one department or one group) and
 * hands the choice back to the calling screen. loadData fetches departments and groups, rebuilds
 * allDatas with the fixed entries and section headers, and binds it through showDatas. Typing or
 * speaking into the search box filters allDatas into searchList. Only one request is kept in
 * privilegeSettingRequestResult: loadData cancels any older one, and onStop cancels it and sets
 * loadCancelled so that onRestart reloads. Tapping a row that is not a header returns its id, name
 * and isDept, then finishes.
 */
package com.elvania.crm.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.adapter.dynamic.PrivilegeSettingAadapter;
import com.elvania.crm.data.model.dynamic.DynamicGroup;
import com.elvania.crm.data.model.dynamic.PrivilegeSetting;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.FlyTekSpeechUtil;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class PrivilegeSettingActivity extends CommonNoTopBarActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener, View.OnClickListener, FlyTekSpeechUtil.FlyTekRecordListener {
    /**
     * Id given to section header rows; onItemClick and dealSearchGroup compare each row id against
     * it so headers are never returned or matched by search.
     */
    public static long DYNAMIC_GROUP_ID = -10000;

    /**
     * Read from the "isRepost" intent extra, default false; when true the private entry is left
     * out and the adapter receives the flag on every bind.
     */
    boolean isRepost;

    /** 数据列表 */
    private PullToRefreshListView mList;
    /** 适配器 */
    private PrivilegeSettingAadapter adapter;
    /** 请求回调 */
    private RequestResult<PrivilegeSetting> privilegeSettingRequestResult;
    /** 数据列表 */
    private List<DynamicGroup> allDatas = new ArrayList<>();
    private final int RECENT_LOAD_LOACAL_DATA_SUCCESS = 1;
    private final int RECENT_LOAD_LOACAL_DATA_FAILED = 2;
    
    private EditText xSearch;// 搜索框
    private String keyString;
    private ImageView btnCacel, btnClear, btnMicrophone;
    private FlyTekSpeechUtil speechUtil;
    /**
     * Set only when onStop cancels a request that was still running; onRestart clears it and
     * starts a new load.
     */
    private boolean loadCancelled;
    
    /**
     * The success code ends the refresh, restores pull-from-start mode and rebinds allDatas; the
     * failure code starts a new load.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case RECENT_LOAD_LOACAL_DATA_SUCCESS:
                mList.onRefreshComplete();
                mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                showDatas(allDatas);
                break;
            case RECENT_LOAD_LOACAL_DATA_FAILED:
                loadData();
                break;
            default:
                break;
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        isRepost = getIntent().getBooleanExtra("isRepost", false);
        loadData();
        
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.dynamic_privilege_setting;
    }

    @Override
    protected void findView() {
        super.findView();
        mList = (PullToRefreshListView) findViewById(R.id.privilege_list);
        mList.setDefaultEmptyView();
        ListView actualListView = mList.getRefreshableView();
        actualListView.setFooterDividersEnabled(false);
        actualListView.setCacheColorHint(0);
        
        xSearch = (EditText) findViewById(R.id.et_keywords);
        btnCacel = (ImageView) findViewById(R.id.btn_back);
        btnClear = (ImageView) findViewById(R.id.btn_clear);
        btnMicrophone = (ImageView) findViewById(R.id.btn_microphone);
        xSearch.setHint(R.string.dynamic_group_menu_search_hint);
        
        DisplayUtil.translucentStatus(this,(TextView)findViewById(R.id.dynamic_privilege_setting_status));
    }

    @Override
    protected void setListener() {
        super.setListener();
        mList.setOnItemClickListener(this);
        mList.setOnRefreshListener(this);

        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData();
            }
        });
        btnCacel.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnMicrophone.setOnClickListener(this);
        xSearch.addTextChangedListener(new OnKeywordsChangeListener());
    }
    
    @Override
    public void onResult(String results, RecognizerResult recognizerResult, boolean isEndSession) {
        // Inserts recognised text at the caret. A negative caret, or a caret at or past the end,
        // appends instead. For example, text "abc" with the caret at 1 and result "x" gives
        // "axbc". The edit also fires OnKeywordsChangeListener, which reruns the search.
        int pos = xSearch.getSelectionStart();
        Editable et = xSearch.getEditableText();
        if (pos < 0 || pos >= et.length()) {
            et.append(results);
        } else {
            et.insert(pos, results);
        }
        keyString = xSearch.getText().toString();
    }

    @Override
    public void onError(SpeechError err) {
        // required interface
    }

    @Override
    public void onInitError(final int code) {
        // required interface
    }
    
    /**
     * 描述：绑定数据
     */
    private void showDatas(List<DynamicGroup> models) {
        // The adapter is created on the first bind; later binds swap its items and notify, so the
        // same adapter backs both the full list and the filtered list.
        if (adapter == null) {
            adapter = new PrivilegeSettingAadapter(isRepost, models);
            mList.setAdapter(adapter);
        } else {
            adapter.setItems(isRepost, models);
            adapter.notifyDataSetChanged();
        }
        mList.showEmpty(null);
    }

    /**
     * 描述：请求网络数据
     */
    private void loadData() {
        // Cancels the previous request first so that a stale callback cannot clear and refill
        // allDatas after a newer load.
        if (privilegeSettingRequestResult != null) {
            privilegeSettingRequestResult.cancle();
            privilegeSettingRequestResult = null;
        }

        mList.showLoading(null);
        Map<String, String> params = new HashMap<String, String>();
        // Gives each request a different parameter value based on the current time.
        params.put("randomnumber", String.valueOf(System.currentTimeMillis()));
        SubRequestCallback<PrivilegeSetting> mRequestCallback = new SubRequestCallback<PrivilegeSetting>() {

            @Override
            public void success(PrivilegeSetting model) {
                // On success allDatas is rebuilt in this order: public (id 10000), private (id 0,
                // skipped when reposting), department header, departments, group header, groups.
                // Each department and group is stamped with the current user id and its isDept
                // flag.
                try {
                    // 清除缓存文件
                    ImageUtil.clearCacheImageDir();
                    allDatas.clear();
                    
                    addCreateDynamicGroup(getString(R.string.dynamic_public), 10000);
                    if (!isRepost) {
                        addCreateDynamicGroup(getString(R.string.dynamic_private), 0);
                    }
                    if (model != null) {
                        List<DynamicGroup> departmentList = model.getDepartmengList();
                        List<DynamicGroup> groupList = model.getCrmGroupList();

                        addCreateDynamicGroup(getString(R.string.dynamic_department), DYNAMIC_GROUP_ID);
                        if (departmentList != null && departmentList.size() > 0) {
                            for (DynamicGroup dynamicGroup : departmentList) {
                                dynamicGroup.setUserId(DataUtils.getUserId());
                                dynamicGroup.setDept(true);
                            }
                            allDatas.addAll(departmentList);
                        }

                        addCreateDynamicGroup(getString(R.string.dynamic_group), DYNAMIC_GROUP_ID);
                        if (groupList != null && groupList.size() > 0) {
                            for (DynamicGroup dynamicGroup : groupList) {
                                dynamicGroup.setUserId(DataUtils.getUserId());
                                dynamicGroup.setDept(false);
                            }
                            allDatas.addAll(groupList);
                        }
                    }
                    // When the model is null, only the fixed entries are in allDatas.
                    showDatas(allDatas);
                } catch (Exception e) {
                    // Any exception while building shows a toast and skips the bind. The finally
                    // block still ends the refresh and releases the request handle.
                    showToast(R.string.server_error);
                } finally {
                    mList.onRefreshComplete(true);
                    mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    privilegeSettingRequestResult = null;
                }
            }

            @Override
            public void responseError(int errorCode, String message) {
                // Both failure paths release the handle and show the error view; tapping that view
                // calls loadData again.
                privilegeSettingRequestResult = null;
                mList.onRefreshComplete();
                mList.showError(null);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                privilegeSettingRequestResult = null;
                mList.onRefreshComplete();
                mList.showError(null);
            }
        };
        // The returned handle is kept so that loadData and onStop can cancel this request.
        privilegeSettingRequestResult = HttpRequestProxy.getInstance().request(PrivilegeSetting.class,
                R.string.action_get_all_dept_group, params, mRequestCallback, new Boolean[] { true });
    }

    /**
     * 添加一个分组标题项
     */
    private void addCreateDynamicGroup(String publicName, long id) {
        // Builds both selectable fixed entries and header rows; all of them get isDept true, so
        // choosing public or private returns isDept true.
        DynamicGroup group = new DynamicGroup();
        group.setId(id);
        group.setName(publicName);
        group.setDept(true);
        allDatas.add(group);
        
    }

    /**
     * 描述：处理完成，设置返回
     */
    private void setResult(Long id, String name, boolean isDept) {
        // Returns deptId (boxed Long), deptName and isDept with RESULT_OK, then closes the screen.
        Intent intent = new Intent();
        intent.putExtra("deptId", id);
        intent.putExtra("deptName", name);
        intent.putExtra("isDept", isDept);
        setResult(RESULT_OK, intent);
        finish();
    }

    // ========================================listener========================================
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header views of the refreshable ListView, so they are
        // subtracted. For example, with one header, position 3 becomes index 2.
        position = position - this.mList.getRefreshableView().getHeaderViewsCount();
        if (position < 0 || adapter == null) {
            return;
        }
        // Reads from whatever list the adapter currently holds, which may be searchList, so the
        // index matches the filtered rows on screen.
        List<DynamicGroup> persons = adapter.getAllDatas();
        if (persons == null || position >= persons.size()) {
            return;
        }
        DynamicGroup mRecModel = persons.get(position);
        // Ids are compared as strings; a row whose id equals DYNAMIC_GROUP_ID is a header and is
        // ignored.
        if (String.valueOf(DYNAMIC_GROUP_ID).equals(mRecModel.getId() + "")) { // 跳过分组
            return;
        }
        setResult(mRecModel.getId(), mRecModel.getName(), mRecModel.isDept());
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉刷新
        loadData();
    }

    @Override
    protected void onStop() {
        // Cancels a load that is still running while the screen is hidden and remembers this for
        // onRestart.
        if (this.privilegeSettingRequestResult != null) {
            this.privilegeSettingRequestResult.cancle();
            this.privilegeSettingRequestResult = null;
            loadCancelled = true;
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads only when onStop actually cancelled a load; otherwise the list already shown is
        // kept.
        if (loadCancelled) {
            loadCancelled = false;
            loadData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_back:// 返回
            finish();
            break;
        case R.id.btn_clear:// 清除
            // Clearing the text also triggers the watcher, which rebinds allDatas; the explicit
            // showDatas call binds the same list again.
            xSearch.setText(null);
            showDatas(allDatas);
            break;
        case R.id.btn_microphone:// 语音
            // The speech helper is created once and reused, but it is re-initialised and given its
            // parameters before every start; results arrive in onResult.
            if (speechUtil == null) {
                speechUtil = new FlyTekSpeechUtil(this);
            }
            speechUtil.initFlyTechEngin();
            speechUtil.setParameter("vad_eos", "2000");
            speechUtil.setParameter("asr_ptt", "0");
            speechUtil.startSpeech(this);
            break;
        default:
            break;
        }

    }

    private List<DynamicGroup> searchList = new ArrayList<DynamicGroup>();
    /**
     * 根据关键字查找需要显示的分组
     */
    private void dealSearchGroup(String keyword) {
        // Matching is a case-sensitive substring test on the name. Header rows are skipped, while
        // the public and private entries can match. An empty keyword or an unnamed row matches
        // nothing. The shared searchList is cleared on each call.
        searchList.clear();
        if (allDatas != null) {
            for (DynamicGroup group : allDatas) {
                if (String.valueOf(DYNAMIC_GROUP_ID).equals(group.getId() + "")) { // 跳过分组
                    continue;
                }
                String searchName = group.getName();
                if (StringUtils.hasLength(searchName) && StringUtils.hasLength(keyword)
                        && searchName.contains(keyword)) {
                    searchList.add(group);
                }
            }
        }
        showDatas(searchList);
    }
    
    /** 搜索关键字改变 */
    private class OnKeywordsChangeListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The keyword is trimmed, so "  " counts as empty: the full list is shown and the
            // microphone button comes back. Any other text hides the microphone, shows the clear
            // button and filters the list.
            keyString = s.toString().trim();
            if (StringUtils.hasLength(keyString)) {
                btnClear.setVisibility(View.VISIBLE);
                btnMicrophone.setVisibility(View.GONE);
                
                /* 执行搜索分组操作 */
                dealSearchGroup(keyString);
            } else {
                btnClear.setVisibility(View.GONE);
                btnMicrophone.setVisibility(View.VISIBLE);
                /* 显示数据 */
                showDatas(allDatas);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}

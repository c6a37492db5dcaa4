/*
 * Shows a paged, filterable list of scheduled tasks loaded from the server, with sorting, a scope
 * menu, a filter screen, multi-select deletion and task creation. onActivityCreated opens the DAOs
 * and calls initData, which restores the saved filter from SharedPreferences, reads the fragment
 * arguments, builds the adapter and sort items, requests the tags and loads page one. The filter
 * state (viewType, progress, priority, tagId, orderBy) is shared by getFieldParams, by the filter
 * groups that initFilterData builds and sureOnclick reads back, and by saveFilter. loadData merges
 * each page into tasks and hands the list to the adapter. Edit mode, switched by toEdit and
 * cancelEdit, drives row selection and the delete bar, and the IScrollList methods let a host
 * ScrollTabHolder follow the list's scrolling.
 */
package com.elvania.crm.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.tag.TagManagerActivity;
import com.elvania.crm.activity.task.TaskChildrenFragment.OnEditChangeListener;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.activity.task.TaskDetailActivity;
import com.elvania.crm.adapter.task.TaskListAdapter;
import com.elvania.crm.data.constant.Common.CustomItemType;
import com.elvania.crm.data.constant.Common.Module;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.listener.Count.FilterSuerListener;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.storage.dao.task.ScheduleTaskDaoImpl;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter.ItemClickListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Acts as its own click, pull-to-refresh, key, popup-dismiss and filter-confirm listener, so one
 * instance serves every view wired up in setListener, showMenu and the filter screen result;
 * IScrollList lets a host tab holder size a header and follow scrolling.
 */
public class TaskFragment2 extends CommonFragment implements OnClickListener, OnRefreshListener2<ListView>,
        OnKeyListener, IScrollList, OnDismissListener, FilterSuerListener {

    private final Logger logger = LoggerFactory.getLogger(TaskFragment2.class);

    private PullToRefreshListView xlvTask;
    private TextView tvLock;
    private TextView tvDelete;
    private TextView tvCancel;
    private View deleteBar;
    private View titleHeader;
    private TextView tvSortByUP;
    private TextView tvSortByCR;

    /**
     * Request codes passed to startActivityForResult; onActivityResult reloads page one for both.
     * The filter screen uses the literal 10002 instead.
     */
    private final int REQUEST_CODE_DETIALS = 0;
    private final int REQUEST_CODE_ADD = 1;
    /**
     * Scope values sent as the viewType parameter and saved in preferences; the scope menu lists
     * TYPE_ALL first, so menu position and value differ (see showMenu).
     */
    final int TYPE_MY_RESPONSIBLE = 0;
    final int TYPE_MY_DISTRIBUTIVE = 1;
    final int TYPE_MY_PARTICIPANT = 2;
    final int TYPE_ALL = 3;

    /**
     * Keys inside the TaskListFilter preferences file; saveFilter and readFilter must use the same
     * keys, and every value is stored as a string.
     */
    final String VIEW_TYPE_FILTER = "viewType";
    final String PROGRESS_FILTER = "progress";
    final String PRIORITY_FILTER = "priority";
    final String ORDERBY_FILTER = "orderBy";
    final String TAG_FILTER = "tag";
    public long parentId = -1;

    /**
     * Labels of the two SortItem entries built in initSortData; the update-time item (id 1) is the
     * one checked when orderBy is UP.
     */
    final String UPDATE_TIME = "更新时间";
    final String CREATE_TIME = "创建时间";
    /**
     * Selected tag id as text, empty when no tag filter applies; getTagItem clears it when the tag
     * no longer exists, and sureOnclick replaces it.
     */
    protected String tagId = "";

    /**
     * Related record id from the arguments; -1 means none, and then no itemid or itemidType
     * parameter is sent and toTaskCreateActivity passes no item.
     */
    private Long itemid = -1L;
    private String itemName;
    /**
     * Active filters: progress holds status option indexes 0 to 2, priority holds option index
     * plus 3, so codes 3 to 6. readFilter creates both lists, so it must run before initFilterData
     * or getFieldParams.
     */
    protected Integer viewType;
    protected List<Integer> progress;
    protected List<Integer> priority;
    /**
     * Filter groups in fixed order: status at index 0, priority at 1 and, once tags have loaded,
     * tag at 2; sureOnclick and onBroadcastReceive rely on these positions.
     */
    private List<FilterItem> filterItems = new ArrayList<FilterItem>(); // 筛选项集合
    private List<SortItem> sortItems;
    private ArrayList<Tag> allTags;

    /**
     * Paging state from the last successful response or the local cache; both start at 0, so a
     * pull-up before any load makes getFieldParams return null.
     */
    private int currentPage;
    private int totalPages;

    private NormalListPopupWindow popupWindow;
    private NormalListPopupWindow rightPopupWindow;
    /**
     * True while the list is in multi-select mode; toEdit and cancelEdit keep it, the delete bar
     * and the adapter flag in step.
     */
    private boolean edit;

    private EmployeeDaoImpl empDao;
    private ScheduleTaskDaoImpl taskDao;

    private List<ScheduleTask> tasks;
    private List<PopModel> types;
    private ArrayList<PopModel> popItems;
    private TaskListAdapter taskListAdapter;
    /**
     * Handles to in-flight requests, kept so a new request or onStop can cancel the previous one.
     */
    private RequestResult<Long> deleteRequestResult;
    private RequestResult<PageList<ScheduleTask>> scheduleTasksRequestResult;

    /**
     * Sort key, UP or CP as set in onClick and readFilter; only UP adds an updatedDate parameter,
     * so CP sends no sort parameter at all.
     */
    public String orderBy = "UP";

    /**
     * Values of the taskType argument: TYPE_TASK enables the scope menu and filter saving,
     * TYPE_MODULE hides the scope button, sort bar and right icons, and TYPE_HOME_PAGE hides the
     * title bar and reports refresh progress to mHolder.
     */
    public static final int TYPE_TASK = 0;
    public static final int TYPE_MODULE = 1;
    public static final int TYPE_HOME_PAGE = 2;

    /**
     * Set through hideTopBar; findView reads it once, so it must be set before the view is found.
     */
    private boolean isHideTopBar = false;
    private boolean isHideFilterBar = true;

    private int fragmentPosition;
    private ScrollTabHolder mHolder;
    private int taskType = TYPE_TASK;
    /**
     * Set through setUpadate to ask for a reload on the next onResume; loadData clears it because
     * any load satisfies that request.
     */
    private boolean isUpadate = false;

    /**
     * Returns the tags of the fragment held in instance, which onActivityCreated sets and
     * onDestroy clears; returns null when no fragment is registered.
     */
    public static ArrayList<Tag> getAllTags() {
        if (instance != null) {
            return instance.get().allTags;
        }
        return null;
    }

    public void setOnEditListener(OnEditChangeListener listener) {
        editListener = listener;
    }

    /**
     * Told when edit mode starts or ends so an enclosing fragment can react; may be null, and
     * every call checks for that.
     */
    private OnEditChangeListener editListener;
    private Bundle data;

    private String module;
    private String marketId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers this fragment as the static instance, sets the title bar icons and opens the
        // task and employee DAOs; a failure there is only logged and leaves the DAOs null before
        // initData runs.
        super.onActivityCreated(savedInstanceState);
        instance = new WeakReference<TaskFragment2>(this);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextDraw(R.mipmap.img_filter_title);
        getBtnCenter().setVisibility(View.VISIBLE);

        data = getArguments();
        try {
            DBHelper db = DBHelper.getInstance();
            taskDao = (ScheduleTaskDaoImpl) db.getDao(ScheduleTask.class);
            empDao = (EmployeeDaoImpl) db.getDao(Employee.class);

        } catch (Exception e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }

        initData();
    }

    @Override
    public void onDestroy() {
        // Cleared before super so getAllTags no longer reaches this fragment once it is destroyed.
        instance = null;
        super.onDestroy();
    }

    /**
     * fragment隐藏或显示时的回调
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {// 显示在前端时重新加载数据
            // Clearing first empties the adapter so old rows are not shown while page one reloads.
            clearData();
            loadData(true);
        }
    }

    private void initData() {
        // Must run first: it creates progress and priority and sets orderBy and tagId, which the
        // lines below and initFilterData use; it also relies on findView having set tvSortByUP and
        // tvSortByCR.
        readFilter();
        if (orderBy.equals("UP")) {
            tvSortByUP.setSelected(true);
        } else {
            tvSortByCR.setSelected(true);
        }

        // 传入初始化参数时，范围设为全部并清空状态和优先级筛选
        if (data != null && data.getBoolean("initParams", false)) {
            // With initParams true the list shows every scope, status and priority regardless of
            // what was saved; the saved tagId is kept.
            viewType = TYPE_ALL;
            progress.clear();
            priority.clear();
        }

        // Picks the title from the restored scope; any value other than 0, 1 or 2 falls through to
        // the all-tasks title.
        String title = viewType == TYPE_MY_RESPONSIBLE ? getString(R.string.task_my_responsible)
                : viewType == TYPE_MY_DISTRIBUTIVE ? getString(R.string.task_my_distributive) : viewType == TYPE_MY_PARTICIPANT ? getString(R.string.task_my_participant)
                        : getString(R.string.task_all_task);
        if(data != null){
            // A missing taskType defaults to TYPE_TASK; the module type swaps the title for the
            // task menu label and hides the scope button, sort bar and right icons.
            taskType = data.getInt("taskType", TYPE_TASK);
            if (taskType == TYPE_MODULE) {
                title = getString(R.string.menu_task);
                getBtnCenter().setVisibility(View.GONE);
                sortLayout.setVisibility(View.GONE);
                setTvRightNextAndDraw(0, 0);
            } else if (taskType == TYPE_HOME_PAGE) {
                if (titleHeader != null) {
                    titleHeader.setVisibility(View.GONE);
                }
            }

            // Arguments fill the related-record fields; missing keys leave employeeId unchanged
            // and itemid at -1, while the string fields become null.
            employeeId = data.getLong("employeeId", employeeId);
            itemid = data.getLong("itemid", -1);
            itemName = data.getString("itemName");
            module = data.getString("module");
            marketId = data.getString("marketId");
        }

        getTopbarTitle().setText(title);

        // The boolean argument is false only for the customer high-sea module; the same check
        // below withholds the add button for that module.
        taskListAdapter = new TaskListAdapter(getActivity(), new MyItemClickListener(), !Module.CUSTOMER_HIGHSEA
                .getName().equals(module), this);
        xlvTask.setAdapter(taskListAdapter);

        // initSortData uses orderBy from readFilter; loadAllTag answers later and only then builds
        // the filter groups, so filterItems can still be empty while the first page loads.
        initSortData();
        loadAllTag();
        if (StringUtils.hasLength(tagId)) {
            loadData(true);
        } else {
            loadData(true);
        }
        if (!Module.CUSTOMER_HIGHSEA.getName().equals(module)) {
            setTvRightLastDraw(R.mipmap.common_add);
        }
    }

    /**
     * 加载标签数据后，初始化筛选项
     *
     * @param tags
     */
    private void initFilterData(ArrayList<Tag> tags) {
        // Rebuilds all groups from scratch on each tag response, so repeated calls never duplicate
        // groups.
        filterItems.clear();
        Resources res = getResources();
        // 状态(task_unstart\task_executing\task_finish)
        int[] statusIds = {R.string.task_unstart, R.string.task_executing, R.string.task_finish};
        int length = statusIds.length;
        List<FilterItemValue> items1 = new ArrayList<FilterItemValue>();
        for (int i = 0; i < length; i++) {
            // Status option ids are the loop index, so ids 0, 1 and 2 match the values kept in
            // progress and sent to the server.
            FilterItemValue itemValue1 = new FilterItemValue(1l, res.getString(statusIds[i]), (long) i, i + "");
            items1.add(itemValue1);
        }

        List<FilterItemValue> selItems1 = new ArrayList<FilterItemValue>();
        for (int i = 0; i < progress.size(); i++) {
            // Each saved progress value indexes statusIds directly; a value outside 0 to 2 would
            // throw.
            selItems1.add(new FilterItemValue(1l, res.getString(statusIds[progress.get(i)]), (long) progress.get(i), progress.get(i) + ""));
        }

        FilterItem filterItem1 = new FilterItem();
        filterItem1.setSelItemValue(selItems1);
        filterItem1.setId(1l);
        filterItem1.setLabel("状态");
        filterItem1.setEnable(true);
        // Status allows several choices, while the priority and tag groups below are single
        // choice.
        filterItem1.setRadio(false);
        filterItem1.setFtype(CustomItemType.COMBOBOX.getValue());
        filterItem1.setItems(items1);
        filterItems.add(filterItem1);

        // 优先级（保存的优先级编码比选项下标大3）
        int[] priorityIds = {R.string.task_important_urgent, R.string.task_important_unurgent,
                R.string.task_unimportant_urgent, R.string.task_unimportant_unurgent};
        length = priorityIds.length;
        List<FilterItemValue> items2 = new ArrayList<FilterItemValue>();
        for (int i = 0; i < length; i++) {
            FilterItemValue itemValue2 = new FilterItemValue(2l, res.getString(priorityIds[i]), (long) i, i + "");
            items2.add(itemValue2);
        }
        List<FilterItemValue> selItems2 = new ArrayList<FilterItemValue>();
        // Example: a saved priority code of 5 maps to option index 2 and the third priority label;
        // codes below 3 or above 6 would throw.
        for (int i = 0; i < priority.size(); i++) {
            selItems2.add(new FilterItemValue(2l, res.getString(priorityIds[priority.get(i) - 3]), (long) (priority
                    .get(i) - 3), (priority.get(i) - 3) + ""));
        }

        FilterItem filterItem2 = new FilterItem();
        filterItem2.setSelItemValue(selItems2);
        filterItem2.setId(2l);
        filterItem2.setLabel("优先级");
        filterItem2.setEnable(true);
        filterItem2.setRadio(true);
        filterItem2.setFtype(CustomItemType.COMBOBOX.getValue());
        filterItem2.setItems(items2);
        filterItems.add(filterItem2);

        // 标签
        if (tags != null) {
            FilterItem filterItem = getTagItem(tags);
            if (filterItem != null) {
                filterItems.add(filterItem);
            }
        }

        List<FilterItemValue> pstatusFilterItemValues = new ArrayList<FilterItemValue>();
        List<FilterItemValue> priorityFilterItemValues = new ArrayList<FilterItemValue>();
        // Marks the saved choices as checked in the option lists themselves, with the same index
        // rules as the selected lists above: status value as is, priority code minus 3.
        for (int i = 0; i < progress.size(); i++) {
            int pValue = progress.get(i);
            FilterItem pstatus = filterItems.get(0);
            List<FilterItemValue> pValues = pstatus.getItems();
            pValues.get(pValue).setChecked(true);
            pstatusFilterItemValues.add(pValues.get(pValue));
        }
        for (int i = 0; i < priority.size(); i++) {
            int pValue = priority.get(i);
            FilterItem priorityItem = filterItems.get(1);
            List<FilterItemValue> pValues = priorityItem.getItems();
            pValues.get(pValue - 3).setChecked(true);
            priorityFilterItemValues.add(pValues.get(pValue - 3));
        }
    }

    /**
     * Builds the single-choice tag group, one option per tag with the tag id as id and the name as
     * value, checking the one equal to tagId; if none matches, tagId is reset to empty so a
     * vanished tag is no longer sent.
     */
    private FilterItem getTagItem(ArrayList<Tag> tags) {
        if (tags == null) {
            return null;
        }
        boolean tagIdExist = false;
        List<FilterItemValue> items3 = new ArrayList<FilterItemValue>();
        List<FilterItemValue> selItems3 = new ArrayList<FilterItemValue>();
        for (Tag tag : tags) {
            FilterItemValue itemValue3 = new FilterItemValue(3l, tag.getTagname(), tag.getTagid(), tag.getTagname());
            if (StringUtils.hasLength(tagId) && tagId.equals(String.valueOf(tag.getTagid()))) {
                itemValue3.setChecked(true);
                selItems3.add(new FilterItemValue(3l, tag.getTagname(), tag.getTagid(), tag.getTagname()));
                tagIdExist = true;
            }
            items3.add(itemValue3);
        }
        if (tagIdExist == false) {
            tagId = "";
        }
        FilterItem filterItem3 = new FilterItem();
        filterItem3.setSelItemValue(selItems3);
        filterItem3.setId(3l);
        filterItem3.setLabel("标签");
        filterItem3.setEnable(true);
        filterItem3.setRadio(true);
        filterItem3.setFtype(CustomItemType.COMBOBOX.getValue());
        filterItem3.setItems(items3);

        return filterItem3;
    }

    @Override
    protected List<String> getActionsLocal() {
        // Subscribes to the tag refresh broadcast so the tag group can be rebuilt when tags
        // change.
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.customer_tag_refresh");
        return actions;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle data) {
        // Ignores broadcasts that carry no data or belong to any module other than SCHEDULED.
        if ("com.action.customer_tag_refresh".equals(action)) {
            if (data == null) {
                return;
            }
            Module module = (Module) data.getSerializable("module");
            if (Module.SCHEDULED != module) {
                return;
            }
            // Replaces the tag group in place: index 2 is removed when present, and a new group is
            // appended unless an old group existed and the new list is empty. getTagItem runs
            // first and may clear tagId.
            allTags = (ArrayList<Tag>) data.getSerializable("allTags");
            if (filterItems == null) {
                return;
            }
            FilterItem filterItem = getTagItem(allTags);
            if (filterItems.size() >= 3) {
                filterItems.remove(2);
                if (allTags.size() == 0) {
                    return;
                }
            }
            if (filterItem != null) {
                filterItems.add(filterItem);
            }
        }
    }

    // 获取标签数据
    private void loadAllTag() {
        // Requests all task-module tags with counts; on success they are sorted by id from largest
        // to smallest and kept in allTags, which getAllTags and the tag manager entry use.
        Map<String, String> params = new HashMap<String, String>();
        params.put("module", Module.SCHEDULED.getName());
        params.put("isCount", String.valueOf(true));
        HttpRequestProxy.getInstance().<String, ArrayList<Tag>>request(
                new TypeToken<Result<ArrayList<Tag>>>() {
                }.getType(), R.string.action_get_all_tags, params,
                new SubRequestCallback<ArrayList<Tag>>() {

                    @Override
                    public void success(ArrayList<Tag> obj) {
                        if (obj != null) {
                            Collections.sort(obj, new Comparator<Tag>() {

                                public int compare(Tag file1, Tag file2) {// 从大到小排序
                                    return file2.getTagid().compareTo(file1.getTagid());
                                }
                            });
                        }
                        allTags = obj;
                        // Filter groups are built once the tag request returns. On an error they
                        // are built without the tag group.
                        initFilterData(obj);
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        initFilterData(null);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        initFilterData(null);
                    }
                }, false);
    }

    /**
     * 因为删除或其它原因，当前不存在的tag不能在我的任务中选中
     *
     * @param tags
     */
    private void deleteTagFilter(ArrayList<Tag> tags) {
        // Clears tagId when no tag has that id, so an empty tags list always clears it;
        // Long.parseLong throws if tagId is non-empty but not numeric.
        boolean tagExist = false;
        for (Tag tag : tags) {
            if (tagId != null && !tagId.equals("") && tag.getTagid().equals(Long.parseLong(tagId))) {
                tagExist = true;
            }
        }
        if (tagExist == false) {
            tagId = "";
        }
    }

    private void initSortData() {
        // Builds the two sort options, id 0 for creation time and id 1 for update time, and checks
        // the one matching orderBy; example: orderBy CP checks id 0.
        sortItems = new ArrayList<SortItem>();
        SortItem sortItem = new SortItem();
        sortItem.setId(0l);
        sortItem.setLabel(CREATE_TIME);
        sortItems.add(sortItem);

        SortItem sortItem1 = new SortItem();
        sortItem1.setId(1l);
        sortItem1.setLabel(UPDATE_TIME);
        sortItems.add(sortItem1);
        if (orderBy.equals("UP")) {
            sortItem1.setChecked(true);
        } else {
            sortItem.setChecked(true);
        }
    }

    /**
     * Weak, so this static reference alone does not keep a destroyed fragment alive.
     */
    private static WeakReference<TaskFragment2> instance;

    private View sortLayout;

    public void hideTopBar(boolean isHide) {
        isHideTopBar = isHide;
    }

    public void hideFilterBar(boolean isHide) {
        isHideFilterBar = isHide;
    }

    /**
     * For the task and module types, resets the scope to all and clears the status and priority
     * filters; the home-page type keeps them. Nothing is reloaded here.
     */
    protected void setCurrentType() {

        // 目前只有我的任务和新建模块的任务，将范围设置为全部
        if (taskType == TYPE_TASK) {
            viewType = TYPE_ALL;
            progress.clear();
            priority.clear();
        } else if (taskType == TYPE_MODULE) {
            viewType = TYPE_ALL;
            progress.clear();
            priority.clear();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results act; after any case the host activity is also given RESULT_OK,
        // except when the filter screen returns no data.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_DETIALS:
                    clearData();
                    loadData(true);
                    break;
                case REQUEST_CODE_ADD:
                    clearData();
                    loadData(true);
                    break;
                // 10002 is the request code used by onTvRightNextClick; the returned list replaces
                // the filter groups through sureOnclick.
                case 10002:
                    if (data == null) {
                        return;
                    }
                    Serializable extra = data.getSerializableExtra("data");
                    if (extra != null) {
                        sureOnclick((ArrayList<FilterItem>) extra);
                    }

                    break;
            }
            if (getActivity() != null) {
                getActivity().setResult(getActivity().RESULT_OK);
            }
        }
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        xlvTask = (PullToRefreshListView) view.findViewById(R.id.task_tasklist);
        // The list must be focusable to receive the back key through onKey.
        xlvTask.setFocusable(true);
        xlvTask.setFocusableInTouchMode(true);
        xlvTask.setOnKeyListener(this);
        deleteBar = view.findViewById(R.id.v_delete_bar);
        tvLock = (TextView) deleteBar.findViewById(R.id.tv_lock);
        tvDelete = (TextView) deleteBar.findViewById(R.id.tv_delete);
        tvCancel = (TextView) deleteBar.findViewById(R.id.tv_cancel);

        titleHeader = view.findViewById(R.id.common_top_bar);
        // isHideTopBar is read only here, so a later hideTopBar call has no visible effect.
        if (isHideTopBar) {
            titleHeader.setVisibility(View.GONE);
        }
        sortLayout = view.findViewById(R.id.sort_layout);
        tvSortByUP = (TextView) view.findViewById(R.id.sort_header_update);
        tvSortByCR = (TextView) view.findViewById(R.id.sort_header_create);
    }

    @Override
    protected void setListener() {
        super.setListener();
        xlvTask.setOnRefreshListener(this);
        xlvTask.setDefaultEmptyView();
        xlvTask.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                // Tapping the error view retries page one with the current filters.
                loadData(true);
            }
        });

        tvLock.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSortByUP.setOnClickListener(this);
        tvSortByCR.setOnClickListener(this);

        xlvTask.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Forwards scroll positions tagged with this fragment's position when a holder is
                // set.
                if (mHolder != null) {
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());
                }
            }
        });

        xlvTask.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(boolean enable, boolean isScrollTop, int distance) {
                // Header movement is forwarded only while the list is at its top.
                if (mHolder != null && isScrollTop) {
                    mHolder.onHeaderScroll(enable, distance, getFragmentPosition());
                }
            }
        });
    }

    private void saveFilter() {
        // Persists the filter as strings, with lists joined by listToString, so progress [0, 2] is
        // stored as "0,2". commit writes before returning, which matters because callers finish
        // the activity right after.
        SharedPreferences sp = getActivity().getSharedPreferences("TaskListFilter", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(VIEW_TYPE_FILTER, String.valueOf(viewType));
        editor.putString(PROGRESS_FILTER, listToString(progress));
        editor.putString(PRIORITY_FILTER, listToString(priority));
        editor.putString(ORDERBY_FILTER, orderBy);
        editor.putString(TAG_FILTER, tagId);
        editor.commit();
    }

    private void readFilter() {
        // Restores the filter: a missing or empty scope gives TYPE_ALL, missing lists give new
        // empty lists, a missing order gives UP and a missing tag gives empty. Integer.valueOf
        // throws on a non-numeric stored scope.
        SharedPreferences sp = getActivity().getSharedPreferences("TaskListFilter", Context.MODE_PRIVATE);
        String viewTypeStr = sp.getString(VIEW_TYPE_FILTER, null);
        String progressStr = sp.getString(PROGRESS_FILTER, null);
        String priorityStr = sp.getString(PRIORITY_FILTER, null);
        tagId = sp.getString(TAG_FILTER, "");
        if (viewTypeStr == null || viewTypeStr.equals("")) {
            viewType = TYPE_ALL;
        } else {
            viewType = Integer.valueOf(viewTypeStr);
        }
        if (progressStr == null || progressStr.equals("")) {
            progress = new ArrayList<Integer>();

        } else {
            progress = stringToList(progressStr);
        }
        if (priorityStr == null || priorityStr.equals("")) {
            priority = new ArrayList<Integer>();

        } else {
            priority = stringToList(priorityStr);
        }
        orderBy = sp.getString(ORDERBY_FILTER, "UP");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Filter and sort header taps only leave edit mode here.
            case R.id.filter_head_filter:
                if (edit) {
                    cancelEdit();
                }
                break;
            case R.id.filter_head_sort:
                if (edit) {
                    cancelEdit();
                }
                break;
            case R.id.sort_header_create:
                // Switching order resets the list and reloads page one; the selected states keep
                // exactly one header highlighted.
                tvSortByCR.setSelected(true);
                tvSortByUP.setSelected(false);
                orderBy = "CP";
                clearData();
                loadData(true);
                break;
            case R.id.sort_header_update:
                orderBy = "UP";
                tvSortByUP.setSelected(true);
                tvSortByCR.setSelected(false);
                clearData();
                loadData(true);
                break;
            case R.id.tv_cancel:
                cancelEdit();
                break;
            case R.id.tv_delete:
                delete();
                break;
        }
    }

    public void showUnfinish() {
        // Reloads page one with the current filters; no filter changes here.
        clearData();
        loadData(true);
    }

    @Override
    protected void onTvLeftClick() {
        if (edit) {
            cancelEdit();
        }
        // Saves the filter only for the task type, so module and home-page lists never overwrite
        // the saved task filter.
        if (taskType == TYPE_TASK) {
            saveFilter();
        }
        getActivity().finish();
    }

    @Override
    protected void onTvRightLastClick() {
        super.onTvRightLastClick();
        // Leaves edit mode before showing the add menu so no selection survives the menu.
        if (edit) {
            cancelEdit();
        }
        showAddMenus();

    }

    @Override
    protected void onTvRightNextClick() {
        // Opens the filter screen with the current groups; its answer comes back through
        // onActivityResult under request code 10002.
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        intent.putExtra("flag", false);
        if (filterItems != null) {
            intent.putExtra("data", (ArrayList<FilterItem>) filterItems);
        }
        startActivityForResult(intent, 10002);
    }

    @Override
    protected void onBtnCenterClick() {
        // The scope menu is offered only for the task type.
        if (taskType != TYPE_TASK) {
            return;
        }
        showMenu();
    }

    private void showAddMenus() {
        // Positions follow getAddMenus: 0 opens task creation, 1 opens tag management with allTags
        // and an empty list of chosen tags.
        rightPopupWindow = PopupWindowFactory.createNormalListPopupWindow(getActivity(), getCommonBar(),
                getAddMenus());
        rightPopupWindow.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        toTaskCreateActivity();
                        break;
                    case 1:
                        TagManagerActivity.toMe(getActivity(), allTags, new ArrayList<Tag>(), Module.SCHEDULED);
                        break;
                }
                rightPopupWindow.dismiss();
            }
        });
    }

    private List<PopModel> getAddMenus() {
        // Built once and cached, so the two entries and their order stay fixed.
        if (popItems == null) {
            popItems = new ArrayList<PopModel>();
            popItems.add(new PopModel(getResources().getString(R.string.add_tasks), R.mipmap.task_create_white));
            popItems.add(new PopModel(getResources().getString(R.string.tag_manager), R.mipmap.tag));
        }
        return popItems;
    }

    public void toTaskCreateActivity() {
        // Passes the related item and module when known; the result returns as REQUEST_CODE_ADD
        // and reloads page one on RESULT_OK.
        Intent intent = new Intent(getActivity(), TaskCreateActivity.class);
        if (itemid != -1) {
            intent.putExtra("itemid", itemid);
            intent.putExtra("itemName", itemName);
        }
        if (module != null) {
            intent.putExtra("module", module);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_ADD);
    }

    public void toEdit() {
        // Edit mode always starts with an empty selection, and the listener's beforeEdit runs
        // after the adapter is updated.
        edit = true;
        deleteBar.setVisibility(View.VISIBLE);
        if (taskListAdapter != null) {
            taskListAdapter.setIsEdit(edit);
            taskListAdapter.resetAllSelectedIds();
            taskListAdapter.notifyDataSetChanged();
        }
        if (editListener != null) {
            editListener.beforeEdit();
        }
    }

    public void cancelEdit() {
        // Mirror of toEdit: hides the delete bar, clears the selection and calls afterCancelEdit.
        // It runs from many paths, including showData, so every data update ends edit mode.
        edit = false;
        deleteBar.setVisibility(View.GONE);
        if (taskListAdapter != null) {
            taskListAdapter.setIsEdit(edit);
            taskListAdapter.resetAllSelectedIds();
            taskListAdapter.notifyDataSetChanged();
        }
        if (editListener != null) {
            editListener.afterCancelEdit();
        }
    }

    private void delete() {
        // Deletion runs only after the user confirms, and the dialog is dismissed before the
        // request starts.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessageText(getString(R.string.task_delete_confirm));
        confirmDialog.setShowConfirm(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deleteScheduleEventBatch();
            }
        });

        confirmDialog.show();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Leaves edit mode and reloads page one; for the home-page type the pull indicator is
        // completed at once, while loadData reports progress to mHolder.
        if (edit) {
            cancelEdit();
        }
        loadData(true);
        if (taskType == TYPE_HOME_PAGE) {
            xlvTask.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads the next page; when none is left getFieldParams shows a toast and returns null, so
        // no request is sent.
        if (edit) {
            cancelEdit();
        }
        loadData(false);
    }

    @Override
    public void onDismiss() {
        // Restores full window opacity and the down arrow that showMenu swapped for an up arrow.
        setBackGround(1f);
        ((ImageView) getBtnCenter()).setImageResource(R.mipmap.customer_filter_down_new);
    }

    /**
     * 设置泡泡外的背景颜色
     */
    private void setBackGround(float value) {
        // An alpha of 1 makes the window fully opaque.
        WindowManager.LayoutParams localLayoutParams = getActivity().getWindow().getAttributes();
        localLayoutParams.alpha = value;
        getActivity().getWindow().setAttributes(localLayoutParams);
    }

    /**
     * Handles taps and long presses on rows; positions index the adapter's own task list.
     */
    class MyItemClickListener implements ItemClickListener {

        @Override
        public void onItemClick(View view, Object obj, int position) {
            ScheduleTask task = taskListAdapter.getTaskList().get(position);
            // In edit mode a tap toggles the row and removing the last selected id leaves edit
            // mode; outside edit mode the tap opens the detail screen.
            if (edit) {
                if (!taskListAdapter.getSelectedIds().contains(task.getId())) {
                    taskListAdapter.setSelectedId(task.getId());
                    taskListAdapter.notifyDataSetChanged();
                } else {
                    taskListAdapter.getSelectedIds().remove(task.getId());
                    taskListAdapter.notifyDataSetChanged();
                    if (taskListAdapter.getSelectedIds().size() == 0) {
                        cancelEdit();
                    }
                }
            } else {
                toTaskDetail(task.getId(), task.getRelDynamic());
            }

        }

        @Override
        public void onItemLongClick(View view, Object obj, int position) {
            ScheduleTask task = taskListAdapter.getTaskList().get(position);
            // While the adapter reports a request in progress, long presses are refused with a
            // toast.
            if (taskListAdapter != null && taskListAdapter.getIsRequesting()) {
                showToast(R.string.task_on_change_state);
                return;
            }
            // toEdit clears the selection, so on the first long press the pressed row is not yet
            // selected and becomes the only selection.
            if (!edit) {
                toEdit();

            }
            if (!taskListAdapter.getSelectedIds().contains(task.getId())) {
                taskListAdapter.setSelectedId(task.getId());
                taskListAdapter.notifyDataSetChanged();
            } else {
                taskListAdapter.getSelectedIds().remove(task.getId());
                if (taskListAdapter.getSelectedIds().size() == 0) {
                    cancelEdit();
                } else {
                    taskListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void sureOnclick(List items) {
        if (items != null) {
            filterItems = items;
            for (int i = 0; i < filterItems.size(); i++) {
                FilterItem filterItem = filterItems.get(i);
                filterItem.setFtype(CustomItemType.COMBOBOX.getValue());
                List<FilterItemValue> selItemValues = filterItem.getSelItemValue();
                switch (i) {
                    case 0: // 状态
                        progress.clear();
                        if (selItemValues != null) {
                            for (int j = 0; j < selItemValues.size(); j++) {
                                FilterItemValue filterItemValue = selItemValues.get(j);
                                // Option ids are the status values themselves; entries whose id is
                                // 20002 are skipped.
                                if (filterItemValue.getId().intValue() != 20002) {
                                    progress.add(Integer.parseInt(filterItemValue.getId().toString()));
                                }
                            }
                        }
                        break;
                    case 1: // 优先级
                        priority.clear();
                        // Only the first selected priority counts; example: option id 1 is stored
                        // as code 4.
                        if (selItemValues != null && selItemValues.size() > 0) {
                            FilterItemValue filterItemValue = selItemValues.get(0);
                            if (filterItemValue.getId() != 20002) {
                                priority.add(Integer.parseInt(filterItemValue.getId().toString()) + 3);
                            }
                        }

                        break;
                    case 2: // 标签
                        // Reset first, so an empty selection removes the tag filter; otherwise the
                        // chosen tag id becomes the text value.
                        tagId = "";
                        if (selItemValues != null && selItemValues.size() > 0) {
                            FilterItemValue filterItemValue = selItemValues.get(0);
                            if (filterItemValue.getId() != 20002) {
                                tagId = String.valueOf(selItemValues.get(0).getId());
                            }
                        }
                        break;
                }
            }
            // Reloads page one with the new filters; they are written to preferences only when
            // saveFilter runs on leaving.
            clearData();
            loadData(true);
        }
    }

    /**
     * 进入任务详情
     *
     * @param Id
     */
    private void toTaskDetail(Long Id, String relDynamic) {
        // The result returns as REQUEST_CODE_DETIALS and reloads page one on RESULT_OK.
        Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
        intent.putExtra("moduleUserId", DataUtils.getUserId());
        intent.putExtra("module", module);
        intent.putExtra("id", Id);
        intent.putExtra("relDynamic", relDynamic);
        startActivityForResult(intent, REQUEST_CODE_DETIALS);
    }

    /**
     * Builds the list request: page size 20, scope, comma-joined status and priority, update-time
     * sort, related item, module, tag and market. A refresh asks page 1; load-more asks
     * currentPage+1, e.g. page 2 of 3 asks page 3, while page 3 of 3 shows a toast and returns
     * null.
     */
    public Map<String, String> getFieldParams(boolean isRefresh) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", String.valueOf(20));
        if (viewType != null) {
            params.put("viewType", String.valueOf(viewType));
        }
        if (!progress.isEmpty()) {
            params.put("progress", listToString(progress));
        }
        if (!priority.isEmpty()) {
            params.put("priority", listToString(priority));
        }
        if ("UP".equals(orderBy)) {
            params.put("updatedDate", orderBy);
        }
        if (module != null //for opportunity
                && module.equals(Module.opportunity.getName()) && itemid != -1l) {
            // For every module other than opportunity the related id goes under itemid instead.
            params.put("itemidType", String.valueOf(itemid));
        } else if (itemid != -1l) {
            params.put("itemid", String.valueOf(itemid));
        }

        if (module != null) {
            params.put("module", module);
        }

        if (StringUtils.hasLength(tagId)) {
            params.put("tagId", tagId);
        }

        if (isRefresh) {
            params.put("currentPage", String.valueOf(1));
        } else {
            if (currentPage + 1 <= totalPages) {
                params.put("currentPage", String.valueOf(currentPage + 1));
            } else {
                showToast(R.string.common_no_more_data);
                return null;
            }
        }

        if (!TextUtils.isEmpty(marketId)) {
            // marketId is sent under the key activityId, and only when non-empty.
            params.put("activityId", marketId);
        }
        return params;
    }

    /**
     * Same rules as getFieldParams as a NameValuePair list, but it sends itemid for every module
     * and adds no tag or activityId.
     */
    public List<NameValuePair> getParams(boolean isRefresh) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("limit", String.valueOf(20)));
        if (viewType != null) {
            params.add(new BasicNameValuePair("viewType", String.valueOf(viewType)));
        }
        if (!progress.isEmpty()) {
            params.add(new BasicNameValuePair("progress", listToString(progress)));
        }
        if (!priority.isEmpty()) {
            params.add(new BasicNameValuePair("priority", listToString(priority)));
        }
        if ("UP".equals(orderBy)) {
            params.add(new BasicNameValuePair("updatedDate", orderBy));
        }
        if (itemid != -1l) {
            params.add(new BasicNameValuePair("itemid", "" + itemid));
        }
        if (module != null) {
            params.add(new BasicNameValuePair("module", module));
        }

        if (isRefresh) {
            params.add(new BasicNameValuePair("currentPage", String.valueOf(1)));
        } else {
            if (currentPage + 1 <= totalPages) {
                params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage + 1)));
            } else {
                showToast(R.string.common_no_more_data);
                return null;
            }
        }
        return params;
    }


    public static String listToString(List<?> list) {
        // Joins non-null elements with commas, e.g. [3, 5] gives "3,5"; a null or empty list gives
        // an empty string, which readFilter treats as no filter.
        StringBuffer sb = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null && list.get(i) != "") {
                    sb.append(list.get(i));
                    if (i < list.size() - 1) {
                        sb.append(",");
                    }
                }
            }
        }
        return sb.toString();
    }

    public static List<Integer> stringToList(String temp) {
        // Inverse of listToString: "0,2" gives [0, 2]; SEP and empty tokens are skipped, null or
        // empty input returns null, and a non-numeric token throws NumberFormatException.
        if (temp == null || temp.equals("")) {
            return null;
        }
        List<Integer> list = new ArrayList<Integer>();
        for (String str : temp.split(",")) {
            if (str.equals("SEP")) {
                continue;
            }
            if (str.equals("")) {
                continue;
            }
            list.add(Integer.valueOf(str));
        }
        return list;

    }

    protected int getAction() {
        // loadData requests this action; being protected and non-final, a subclass may override
        // it.
        return R.string.action_task_get_list;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.task_list2;
    }

    public void loadData(final boolean isRefresh) {
        isUpadate = false;
        // Returns without a request when getFieldParams gives null, before the loading view is
        // shown.
        final Map<String, String> params = getFieldParams(isRefresh);
        if (params == null) {
            return;
        }
        xlvTask.showLoading(null);
        // Any pending list request is cancelled and dropped before the new one is sent.
        if (scheduleTasksRequestResult != null) {
            scheduleTasksRequestResult.cancle();
            scheduleTasksRequestResult = null;
        }

        scheduleTasksRequestResult = HttpRequestProxy.getInstance().<String, PageList<ScheduleTask>>request(
                new TypeToken<Result<PageList<ScheduleTask>>>() {
                }.getType(), getAction(), params, new SubRequestCallback<PageList<ScheduleTask>>() {

                    @Override
                    public void success(PageList<ScheduleTask> pageTaks) {
                        // On refresh the page replaces tasks; on load-more its tasks are appended
                        // unless their id is already present. Example: shown ids 1, 2, 3 and a
                        // page with 3, 4 append only 4.
                        if (pageTaks != null) {
                            currentPage = pageTaks.getCurrentPage();
                            totalPages = pageTaks.getTotalPages();
                            if (isRefresh) {
                                tasks = pageTaks.getTaskList();
                            } else {
                                List<ScheduleTask> tempTasks = pageTaks.getTaskList();
                                if (tempTasks != null && tempTasks.size() > 0) {
                                    if (tasks == null) {
                                        tasks = new ArrayList<ScheduleTask>();
                                    }
                                    List<Long> currentIds = new ArrayList<Long>();
                                    for (ScheduleTask task : tasks) {
                                        currentIds.add(task.getId());
                                    }
                                    for (ScheduleTask task : tempTasks) {
                                        if (!currentIds.contains(task.getId())) {
                                            tasks.add(task);
                                        }
                                    }
                                } else {
                                    showToast(R.string.common_no_more_data);
                                }
                            }

                            showData(tasks);
                        }
                        // Completion, empty view and load-more state are updated even when the
                        // body is null, using the paging values from this or an earlier response.
                        xlvTask.onRefreshComplete(true);
                        xlvTask.showEmpty(null);

                        ListUtil.setListCanLoadMore(xlvTask, totalPages, currentPage);
                        if (taskType == TYPE_HOME_PAGE) {
                            if (mHolder != null) {
                                mHolder.onRefreshComplete();
                            }
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        // Error code 999666 additionally starts a FunctionUpgradeTask with the
                        // server message.
                        if (errorCode == 999666) {
                            new FunctionUpgradeTask(getActivity(), errorMsg).execute();
                        }
                        // An empty list is pushed only when nothing has been shown yet, so rows
                        // already loaded are kept.
                        if (tasks == null) {
                            showData(new ArrayList<ScheduleTask>());
                        }
                        xlvTask.onRefreshComplete();
                        xlvTask.showError(null);
                        if (taskType == TYPE_HOME_PAGE) {
                            if (mHolder != null) {
                                mHolder.onRefreshComplete();
                            }
                        }

                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (tasks == null) {
                            showData(new ArrayList<ScheduleTask>());
                        }
                        xlvTask.onRefreshComplete();
                        xlvTask.showError(null);
                        if (taskType == TYPE_HOME_PAGE) {
                            if (mHolder != null) {
                                mHolder.onRefreshComplete();
                            }
                        }
                    }
                }, true);
        // For the home-page type, mHolder hears that a refresh started right after the request is
        // sent.
        if (taskType == TYPE_HOME_PAGE) {
            if (mHolder != null) {
                mHolder.onRefreshing();
            }
        }
    }

    private void clearData() {
        // Empties the shared tasks list in place and pushes it to the adapter; does nothing before
        // the first load.
        if (tasks != null) {
            tasks.clear();
            taskListAdapter.refreshData(tasks);
        }
    }

    protected void tipsNoData() {
        showToast(R.string.common_no_data_tips);
    }

    private void showData(List<ScheduleTask> tasks) {

        // Every data update ends edit mode first; the adapter is created here only if initData has
        // not made it.
        if (edit) {
            cancelEdit();
        }
        if (taskListAdapter == null) {
            taskListAdapter = new TaskListAdapter(getActivity(), new MyItemClickListener(), this, module);
        }

        taskListAdapter.refreshData(tasks);
    }

    private void saveOrUpdateLocalData(PageList<ScheduleTask> pageTaks) {
        // Stores a page in the local database: each task is stamped with the current user id, and
        // each employee's id is set to its userId before saving.
        List<ScheduleTask> tasks = pageTaks.getTaskList();
        if (tasks != null) {
            for (ScheduleTask task : tasks) {
                task.setUserId(DataUtils.getUserId());
            }
            taskDao.saveOrUpdate(tasks);
        }
        List<Employee> employees = pageTaks.getUsers();
        if (employees != null) {
            for (Employee employee : employees) {
                employee.setId(employee.getUserId());
                empDao.saveOrUpdate(employee);
            }
        }
    }

    private void deleteLocalData() {
        // Deletes the cached tasks matching the current user and the current scope, status,
        // priority and order.
        List<ScheduleTask> tasks = taskDao.getDataByType(DataUtils.getDbId(), DataUtils.getUserId(), viewType,
                progress, priority, orderBy);
        taskDao.deleteData(tasks);
    }
    private void deleteLocalDataById(List<Long> ids) {
        // Deletes each id for the current user only; a null or empty list does nothing.
        if(ids == null || ids.size() == 0) return;
        for (Long id : ids) {
            taskDao.deleteDataById(DataUtils.getUserId(), id);
        }

    }

    /**
     * Reads cached tasks off the main thread: by related item when itemid is set, otherwise by
     * user and filters.
     */
    class LoadLocalData extends AsyncTask<String, String, List<ScheduleTask>> {

        @Override
        protected List<ScheduleTask> doInBackground(String... params) {
            List<ScheduleTask> list = null;
            if (itemid != -1l) {
                list = taskDao.getDataByItemId(DataUtils.getUserId(), itemid);
            } else {
                list = taskDao.getDataByType(DataUtils.getDbId(), DataUtils.getUserId(), viewType, progress, priority,
                        orderBy);
            }

            return list;

        }

        @Override
        protected void onPostExecute(List<ScheduleTask> tasks) {
            // With cached tasks, paging comes from the cached count with one further page allowed,
            // and the list switches to pull-down only; with none, page one is fetched from the
            // server.
            if (tasks != null && tasks.size() > 0) {
                TaskFragment2.this.tasks = tasks;
                currentPage = getLocalPageCount(tasks);
                totalPages = currentPage + 1;
                showData(tasks);
                xlvTask.setMode(Mode.PULL_FROM_START);
            } else {// 无本地数据查询后台数据
                clearData();
                loadData(true);
            }
        }
    }

    private void deleteScheduleEventBatch() {
        // Sends the selected ids as one comma-joined value under ids[]; e.g. ids 5, 8, 9 build
        // "5", then "5,8", then "5,8,9".
        if (taskListAdapter == null) {
            return;
        }
        final ArrayList<Long> ids = (ArrayList<Long>) taskListAdapter.getSelectedIds();
        // An empty selection shows a toast and sends nothing.
        if (ids == null || ids.size() == 0) {
            showToast(R.string.task_select_for_delete);
            return;
        }

        if (deleteRequestResult != null) {
            deleteRequestResult.cancle();
            deleteRequestResult = null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < ids.size(); i++) {
            map.put("ids[]", (i == 0 ? "" : map.get("ids[]") + ",") + ids.get(i));
        }

        deleteRequestResult = HttpRequestProxy.getInstance().request(Long.class,
                R.string.action_task_delete_list, map, new SubRequestCallback<Long>() {

                    @Override
                    public void success(Long result) {
                        // 仅删除本地该用户下的对应数据
                        deleteLocalDataById(ids);
                        // Each deleted id removes at most one row from the adapter's list; if that
                        // empties the list, page one is fetched again.
                        List<ScheduleTask> tasks = taskListAdapter.getTaskList();
                        for (int i = 0; i < (ids == null ? 0 : ids.size()); i++) {
                            for (int j = 0; j < tasks.size(); j++) {
                                if (tasks.get(j).getId().equals(ids.get(i))) {
                                    tasks.remove(j);
                                    break;
                                }
                            }
                        }

                        taskListAdapter.refreshData(tasks);
                        cancelEdit();
                        dismissDialog();
                        if (tasks == null || tasks.size() == 0) {
                            clearData();
                            loadData(true);
                        }

                        showToast(R.string.task_delete_success);

                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        // Failures only dismiss the dialog, leaving edit mode and the selection as
                        // they were.
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, true);

    }

    @Override
    protected void onUserIconChange() {
        // Redraws the rows so changed user icons appear; no data is reloaded.
        if (taskListAdapter != null) {
            taskListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of back acts: while editing it leaves edit mode and consumes the key;
        // otherwise the filter is saved for the task type and the key is passed on.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (edit) {
                    cancelEdit();
                    return true;
                } else {
                    if (taskType == TYPE_TASK) {
                        saveFilter();
                    }
                    return false;
                }
            }
        }
        return false;
    }

    private List<PopModel> getTypes() {
        // Order matters: showMenu maps position 0 to TYPE_ALL and 1 to 3 to TYPE_MY_RESPONSIBLE,
        // TYPE_MY_DISTRIBUTIVE and TYPE_MY_PARTICIPANT.
        if (types == null) {
            final Resources res = getResources();
            types = new ArrayList<PopModel>();
            types.add(new PopModel(res.getString(R.string.task_all_task)));
            types.add(new PopModel(res.getString(R.string.task_my_responsible)));
            types.add(new PopModel(res.getString(R.string.task_my_distributive)));
            types.add(new PopModel(res.getString(R.string.task_my_participant)));

        }
        return types;
    }

    private void showMenu() {
        ((ImageView) getBtnCenter()).setImageResource(R.mipmap.customer_filter_up_new);

        // Opens the scope popup under the title bar with the current title marked; this fragment
        // is the dismiss listener, so onDismiss restores the arrow.
        popupWindow = PopupWindowFactory.createCenterListPopupWindow(getActivity(), getCommonBar(), getTypes(),
                getTopbarTitle().getText().toString());
        popupWindow.setOnDismissListener(this);
        popupWindow.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                TextView tvTitle = getTopbarTitle();
                // Example: position 0 sets viewType 3 and the all-tasks title. Choosing the scope
                // already active returns before clearing, so no reload happens.
                switch (position) {
                    case 0://all
                        if (viewType != null && viewType == TYPE_ALL) {
                            return;
                        }
                        tvTitle.setText(R.string.task_all_task);
                        viewType = TYPE_ALL;
                        break;
                    case 1://my responsible
                        if (viewType != null && viewType == TYPE_MY_RESPONSIBLE) {
                            return;
                        }
                        tvTitle.setText(R.string.task_my_responsible);
                        viewType = TYPE_MY_RESPONSIBLE;

                        break;
                    case 2://my distributive
                        if (viewType != null && viewType == TYPE_MY_DISTRIBUTIVE) {
                            return;
                        }
                        tvTitle.setText(R.string.task_my_distributive);
                        viewType = TYPE_MY_DISTRIBUTIVE;
                        break;
                    case 3://my participant
                        if (viewType != null && viewType == TYPE_MY_PARTICIPANT) {
                            return;
                        }
                        tvTitle.setText(R.string.task_my_participant);
                        viewType = TYPE_MY_PARTICIPANT;
                        break;
                }

                clearData();
                loadData(true);
            }
        });
    }

    @Override
    public void onStop() {
        // Cancels pending delete and list requests and drops their handles before the fragment
        // stops.
        if (deleteRequestResult != null) {
            deleteRequestResult.cancle();
            deleteRequestResult = null;
        }

        if (scheduleTasksRequestResult != null) {
            scheduleTasksRequestResult.cancle();
            scheduleTasksRequestResult = null;
        }
        super.onStop();
    }

    @Override
    public void adjustScroll(int scollHeight) {
        // Only a height of 0 acts: the list jumps to its first row after a 10 ms delay.
        if (scollHeight == 0) {
            xlvTask.postDelayed(new Runnable() {
                @Override
                public void run() {
                    xlvTask.getRefreshableView().setSelection(0);
                }
            }, 10);
        }
    }

    @Override
    public void setFragmentPosition(int pos) {
        this.fragmentPosition = pos;
    }

    @Override
    public int getFragmentPosition() {
        return fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder holder) {
        mHolder = holder;
    }

    @Override
    public void setListHeader() {
        // Adds an empty header as tall as the holder's header plus the side spacing, so rows start
        // below it; mHolder must be set first.
        View view = new LinearLayout(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mHolder
                .getHeaderHeight() + getResources().getDimension(R.dimen.space_right_left_size))));
        xlvTask.getRefreshableView().addHeaderView(view);
    }

    @Override
    public int getFirstVisiblePosition() {
        return xlvTask.getRefreshableView().getFirstVisiblePosition();
    }

    public void setUpadate(boolean upadate) {
        // A true value makes the next onResume reload page one.
        isUpadate = upadate;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when setUpadate(true) was called and no load has run since, then clears the
        // flag.
        if (isUpadate) {
            clearData();
            loadData(true);
            isUpadate = false;
        }
    }
}

/*
 * Shows the work-circle feed tab with a switchable scope: my homepage, public, one department or
 * one group. The scope is kept in mDynamicType together with currentDeptId and currentGroupId. The
 * menu and list listeners change these fields together, set the top-bar title, and pass a bundle
 * to refreshFragment in the parent class. Department and self-group lists are fetched through
 * HttpRequestProxy into deptChilds and childs, and the center button hands both to
 * DynamicGroupMenuDialog. Pager selection of page 1 and onNotify drive reloads, and showGuide runs
 * a two-step guide over the center title and the add button.
 */
package com.elvania.crm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.NotificatioinListener;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.dynamic.DynamicCreateActivity;
import com.elvania.crm.adapter.PopWindowExpandableListAdapter;
import com.elvania.crm.adapter.dynamic.DynamicGroupMenuAdapter;
import com.elvania.crm.data.model.PopChild;
import com.elvania.crm.data.model.PopGroup;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.dynamic.DynamicGroupMenuDialog;
import com.elvania.crm.widget.guide.XCommonGuideView;
import com.elvania.crm.widget.popupwindow.ExpandableListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit.RetrofitError;

/**
 * 圈聊
 */
public class WorkingWorldFragment extends DynamicFragment implements
        ViewPager.OnPageChangeListener, NotificatioinListener {

    /**
     * Expandable popup whose adapter rows 2 and 3 receive the department and group lists from
     * loadDepData and loadDepGroupData. Those loaders skip the adapter while this is null.
     */
    private ExpandableListPopupWindow popupWindow;
    /**
     * Handle of the pending group-list request, kept so a new load or onStop can cancel it before
     * replacing it.
     */
    private RequestResult<List<PopChild>> popchildsRequestResult;
    /**
     * Handle of the pending department-list request, cancelled and replaced by each new department
     * load.
     */
    private RequestResult<List<PopChild>> departDataRequestResult;
    private XCommonGuideView xCommonGuideView;
    /**
     * Id of the selected department or group. At most one of the two is non-null, since each
     * selection clears the other and the homepage, public and onNotify paths clear both.
     */
    private Long currentDeptId;
    private Long currentGroupId;

    /**
     * 9 我的主页, 1 公共, 14 部门, 12 小组
     */
    private int mDynamicType = 9;

    /**
     * 构建填充数据
     */
    private List<PopChild> deptChilds = null;
    /**
     * Groups from action_getSelfList, handed to the menu dialog together with deptChilds.
     */
    private List<PopChild> childs = null;

    /**
     * Current scope menu. The item listeners dismiss it and read its adapters, so they do nothing
     * while it is null.
     */
    private DynamicGroupMenuDialog dynamicGroupMenuDialog;

    public WorkingWorldFragment() {
    }

    /**
     * Packs the start arguments into the bundle. The id key is written only when id is non-null,
     * so a missing key rather than a null stands for no department or group.
     */
    public static WorkingWorldFragment newInstance(String relDynamic,
            int dynamicType, boolean isRefresh, Long id) {
        WorkingWorldFragment fragment = new WorkingWorldFragment();
        Bundle bundle = new Bundle();
        bundle.putString("relDynamic", relDynamic);
        bundle.putInt("mDynamicType", dynamicType);
        bundle.putBoolean("isRefresh", isRefresh);
        if (id != null) {
            bundle.putLong("id", id);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets up the top bar for the homepage scope, which matches the default mDynamicType of 9,
        // before registering for tab changes and prefetching both menu lists.
        setCommonTopBarVisible(View.VISIBLE);
        setTvRightNextDraw(R.mipmap.common_add);
        getTopbarTitle().setText(R.string.dynamic_my_homepage);
        getBtnCenter().setVisibility(View.VISIBLE);

        // The cast requires the host to be MainPagerIndicatorActivity; registering lets
        // onPageSelected receive that activity's tab changes.
        if (getActivity() != null) {
            ((MainPagerIndicatorActivity) getActivity())
                    .registerPageTabChangeListener(this);
        }
        initDepData();
        initDepGroupData();

    }

    /**
     * Fetches departments with showAtten set to 1 and stores the result in deptChilds without
     * touching any adapter. A pending request is cancelled first and its handle replaced. Error
     * and failure callbacks do nothing, leaving deptChilds as it was.
     */
    private void initDepData() {
        if (departDataRequestResult != null) {
            departDataRequestResult.cancle();
            departDataRequestResult = null;
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("showAtten", "1");
        departDataRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<PopChild>>>() {
                }.getType(), R.string.action_get_realtion_dept, paramMap,
                new SubRequestCallback<List<PopChild>>() {
                    @Override
                    public void success(List<PopChild> result) {
                        // The new list is replaced at once, so the field ends up referring to
                        // result as delivered.
                        deptChilds = new ArrayList<PopChild>();
                        deptChilds = result;
                    }

                    @Override
                    public void responseError(int resultCode, String resultMsg) {

                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {

                    }
                }, true);
    }

    /**
     * Fetches the user's own groups with no parameters into childs. It cancels any pending request
     * the same way, and errors leave childs unchanged.
     */
    private void initDepGroupData() {
        if (popchildsRequestResult != null) {
            popchildsRequestResult.cancle();
            popchildsRequestResult = null;
        }

        popchildsRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<PopChild>>>() {
                }.getType(), R.string.action_getSelfList, null,
                new SubRequestCallback<List<PopChild>>() {
                    @Override
                    public void success(List<PopChild> result) {
                        childs = new ArrayList<PopChild>();
                        childs = result;
                    }

                    @Override
                    public void responseError(int resultCode, String resultMsg) {

                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {

                    }
                }, true);
    }

    /**
     * Opens the compose screen with the current scope. For example, after choosing group 7 the
     * extras carry mDynamicType 12, id 7 and the group name as currentTabName.
     */
    @Override
    protected void onTvRightNextClick() {
        Intent intent = new Intent(getActivity(), DynamicCreateActivity.class);
        intent.putExtra("mDynamicType", mDynamicType);
        // The group id is sent for the group type and the department id otherwise. On my homepage
        // and public both ids are null, so a null extra is sent.
        intent.putExtra("id", mDynamicType == 12 ? currentGroupId
                : currentDeptId);
        intent.putExtra("topBarTitle", "写动态");
        intent.putExtra("isPrivilegeSettingVisible", true);
        intent.putExtra("isBtnFaceVisible", true);
        intent.putExtra("isBtnAtVisible", true);
        intent.putExtra("isBtnOpenVisible", true);
        intent.putExtra("isBtnAddVisible", true);
        intent.putExtra("isEmpty1Visible", true);
        intent.putExtra("currentTabName", getTopbarTitle().getText()
                .toString());
        startActivity(intent);
    }

    /**
     * Dims or restores the whole activity window through its alpha, where 1.0f is fully opaque. It
     * needs an attached activity.
     */
    private void setBackGround(float alpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Starts reloading both lists, then builds the menu dialog from the lists the fields hold at
     * this moment. It wires the department, group and homepage/public listeners before showing the
     * dialog.
     */
    @Override
    protected void onBtnCenterClick() {
        MobclickAgent.onEvent(getActivity(), "j_Dynamic_switching");
        initDepData();
        initDepGroupData();
        dynamicGroupMenuDialog = DynamicGroupMenuDialog.newInstance(deptChilds,
                childs);
        dynamicGroupMenuDialog
                .setDepartmentOnItemClickListener(departmentOnItemClickListener);
        dynamicGroupMenuDialog
                .setGroupOnItemClickListener(groupOnItemClickListener);
        dynamicGroupMenuDialog.setOnClickListener(menuOnClickListener);
        dynamicGroupMenuDialog.show(getFragmentManager(),
                "Dialog_dynamic_group_menu");
    }

    /**
     * Group headers in a fixed order. Indexes 2 and 3 are the department and group rows that
     * loadDepData and loadDepGroupData fill.
     */
    private List<PopGroup> loadPopData() {

        List<PopGroup> groups = new ArrayList<PopGroup>();
        groups.add(new PopGroup(getResources().getString(
                R.string.dynamic_my_homepage)));
        groups.add(new PopGroup(getResources().getString(
                R.string.dynamic_public)));
        groups.add(new PopGroup(getResources().getString(
                R.string.dynamic_department)));
        groups.add(new PopGroup(getResources().getString(
                R.string.dynamic_group)));
        return groups;
    }

    /**
     * Builds the refresh bundle from the current type, and a non-null id forces isRefresh to true.
     * For example, (42, false) gives isRefresh true and id 42, while (null, false) gives isRefresh
     * false and no id key.
     */
    private void updateFragment(Long id, boolean isRefresh) {
        Bundle bundle = new Bundle();
        bundle.putInt("mDynamicType", mDynamicType);
        bundle.putBoolean("isRefresh", id != null ? true : isRefresh);
        if (id != null) {
            bundle.putLong("id", id);
        }
        refreshFragment(bundle);
    }

    /**
     * Same department request as initDepData, but the success path also pushes the list into the
     * popup adapter.
     */
    private void loadDepData() {
        if (departDataRequestResult != null) {
            departDataRequestResult.cancle();
            departDataRequestResult = null;
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("showAtten", "1");
        departDataRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<PopChild>>>() {
                }.getType(), R.string.action_get_realtion_dept, paramMap,
                new SubRequestCallback<List<PopChild>>() {
                    @Override
                    public void success(List<PopChild> result) {
                        // deptChilds is reset to an empty list and takes the result only when the
                        // result is non-empty and the popup exists. An empty reply or a missing
                        // popup leaves it empty.
                        deptChilds = new ArrayList<PopChild>();
                        if (result != null && result.size() > 0 && popupWindow != null) {
                            deptChilds = result;
                            PopWindowExpandableListAdapter adapter = (PopWindowExpandableListAdapter) popupWindow
                                    .getAdapter();
                            // Index 2 is the department header from loadPopData.
                            adapter.addChild(2, result);
                        }
                    }

                    @Override
                    public void responseError(int resultCode, String resultMsg) {

                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {

                    }
                }, true);
    }

    /**
     * Group-list counterpart of loadDepData, feeding childs and the popup's group row.
     */
    private void loadDepGroupData() {
        if (popchildsRequestResult != null) {
            popchildsRequestResult.cancle();
            popchildsRequestResult = null;
        }

        popchildsRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<List<PopChild>>>() {
                }.getType(), R.string.action_getSelfList, null,
                new SubRequestCallback<List<PopChild>>() {
                    @Override
                    public void success(List<PopChild> result) {
                        // As with departments, childs stays an empty list unless the result is
                        // non-empty and the popup exists.
                        childs = new ArrayList<PopChild>();
                        if (result != null && result.size() > 0
                                && popupWindow != null) {
                            childs = result;
                            PopWindowExpandableListAdapter adapter = (PopWindowExpandableListAdapter) popupWindow
                                    .getAdapter();
                            // Index 3 is the group header from loadPopData.
                            adapter.addChild(3, result);
                        }
                    }

                    @Override
                    public void responseError(int resultCode, String resultMsg) {

                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {

                    }
                }, true);
    }

    /**
     * Dismisses the menu, then switches to the tapped department unless it is already current; the
     * bounds check keeps getItem within the adapter. Switching clears the group id, sets type 14
     * and refreshes with the department id, which forces isRefresh to true.
     */
    private AdapterView.OnItemClickListener departmentOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (dynamicGroupMenuDialog != null) {
                dynamicGroupMenuDialog.dismiss();
                DynamicGroupMenuAdapter adapter = dynamicGroupMenuDialog
                        .getDepartmentAdapter();
                if (adapter != null && position >= 0 && position < adapter.getCount()) {
                    PopChild item = adapter.getItem(position);
                    if (item != null && !Objects.equals(currentDeptId, item.getId())) {
                        currentDeptId = item.getId();
                        currentGroupId = null;
                        getTopbarTitle().setText(item.getName());
                        mDynamicType = 14;
                        updateFragment(item.getId(), false);
                    }
                }
            }
        }
    };

    /**
     * Group counterpart of the department listener. It reads the dialog's child adapter, clears
     * the department id, sets type 12 and refreshes with the group id.
     */
    private AdapterView.OnItemClickListener groupOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (dynamicGroupMenuDialog != null) {
                dynamicGroupMenuDialog.dismiss();
                DynamicGroupMenuAdapter adapter = dynamicGroupMenuDialog
                        .getChildAdapter();
                if (adapter != null && position >= 0 && position < adapter.getCount()) {
                    PopChild item = adapter.getItem(position);
                    if (item != null && !Objects.equals(currentGroupId, item.getId())) {
                        currentGroupId = item.getId();
                        currentDeptId = null;
                        getTopbarTitle().setText(item.getName());
                        mDynamicType = 12;
                        updateFragment(item.getId(), false);
                    }
                }
            }
        }
    };

    /**
     * Handles the my-homepage and public rows. Both clear the ids on every tap but refresh only
     * when the type actually changes, and other view ids fall through to default.
     */
    private View.OnClickListener menuOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.ll_dynamic_my_home_page:
                currentDeptId = null;
                currentGroupId = null;
                if (mDynamicType != 9) {
                    getTopbarTitle().setText(R.string.dynamic_my_homepage);
                    mDynamicType = 9;
                    updateFragment(null, false);

                }
                break;
            case R.id.ll_dynamic_public:
                currentDeptId = null;
                currentGroupId = null;
                if (mDynamicType != 1) {
                    getTopbarTitle().setText(R.string.dynamic_public);
                    mDynamicType = 1;
                    updateFragment(null, false);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Reloads through updateData only when the pager lands on page 1; other pages are ignored.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 1) { // 当前页面为1的时候 圈聊
            updateData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    /**
     * Restores full window brightness and the down arrow on the center button when a popup closes.
     * The cast requires getBtnCenter to return an ImageView.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            setBackGround(1.0f);
            ((ImageView) getBtnCenter())
                    .setImageResource(R.mipmap.customer_filter_down_new);
        }

    }

    /**
     * When visible, falls back to my homepage if another scope was active and always refreshes
     * with isRefresh true. When hidden, it resets the same state but only passes the type to
     * setmDynamicType, with no refresh.
     */
    @Override
    public void onNotify(boolean visible) {
        if (visible) {
            if (mDynamicType != 9) { // 如果不是当前的tab页面则发生了切换
                currentDeptId = null;
                currentGroupId = null;
                getTopbarTitle().setText(R.string.dynamic_my_homepage);
                mDynamicType = 9;
            }
            updateFragment(null, true);
        } else {
            if (mDynamicType != 9) {
                currentDeptId = null;
                currentGroupId = null;
                getTopbarTitle().setText(R.string.dynamic_my_homepage);
                mDynamicType = 9;
                setmDynamicType(mDynamicType);
            }
        }
    }

    /**
     * Falls back to the working_world string when the parent supplies an empty title.
     */
    @Override
    public String getTitle() {
        String title = super.getTitle();
        if (!StringUtils.hasLength(title)) {
            title = MainApplication.getInstance().getString(
                    R.string.working_world);
        }
        return title;
    }

    /**
     * A non-positive id from the parent counts as none, so the tab selector drawable is used
     * instead.
     */
    @Override
    public int getIconId() {
        int iconId = super.getIconId();
        if (iconId <= 0) {
            iconId = R.drawable.tab_working_world_selector;
        }
        return iconId;
    }

    /**
     * Cancels the pending group-list request before the parent stops the fragment.
     */
    @Override
    public void onStop() {
        if (popchildsRequestResult != null) {
            popchildsRequestResult.cancle();
            popchildsRequestResult = null;
        }
        super.onStop();
    }

    /**
     * Returns early if the guide_circle_page guide was already shown or no activity is attached.
     * Otherwise step 0 of page 2 points at the center title, and the guide's next callback runs
     * writeWorkCircleGuide.
     */
    public void showGuide() {
        if (AmountUtil.isGuideShow("guide_circle_page")
                || getActivity() == null) {
            return;
        }
        xCommonGuideView = new XCommonGuideView(getActivity());
        xCommonGuideView.setLeftTipImage(0, R.mipmap.guide_history_arrowup_img,
                R.mipmap.guide_workcircle_one_tip);
        xCommonGuideView.setTargetView(getCenterLayout());
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CURRENT_POSITION);
        xCommonGuideView.setCurrentPage(2, 0);
        xCommonGuideView.setDrawBackgroud(true);
        xCommonGuideView.setxArrowPadding(5);
        xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {

            @Override
            public void onGuideNextListener() {
                writeWorkCircleGuide();
            }
        });
        xCommonGuideView.show();
    }

    /**
     * Second guide step: retargets the same guide view at the add button as step 1 of page 2. It
     * uses xCommonGuideView, so showGuide must have created it first.
     */
    public void writeWorkCircleGuide() {
        xCommonGuideView.setLeftTipImage(R.mipmap.common_add,
                R.mipmap.guide_history_arrowup_img,
                R.mipmap.guide_workcircle_two_tip);
        xCommonGuideView.setTargetView(getTvRightNext());
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CURRENT_POSITION);
        xCommonGuideView.setCurrentPage(2, 1);
        xCommonGuideView.showNextView();
    }
}

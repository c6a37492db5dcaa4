package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.crm.AppDriver;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.LocationActivity;
import com.amap.api.maps2d.SupportMapFragment;
import com.elvania.crm.activity.AMapActivity;
import com.elvania.crm.activity.BusinessSearchActivity;
import com.elvania.crm.activity.CheckboxActivity;
import com.elvania.crm.activity.dynamic.DynamicCreateActivity;
import com.elvania.crm.activity.lbs.LBSMainActivity;
import com.elvania.crm.service.SendDynamicService;
import com.elvania.crm.activity.SearchActivity;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.activity.XCommonEmpActivity;
import com.elvania.crm.activity.customer.CustomerContactCreateActivity;
import com.elvania.crm.activity.customer.MyCollectCustomerActivity;
import com.elvania.crm.activity.SelectCityActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.customer.CustomerLocationActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.TwoRowActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.fragment.fiter.ComboboxFilterActivity;
import com.elvania.crm.fragment.fiter.DateFilterActivity;
import com.elvania.crm.fragment.fiter.SalesAmountFilterActivity;
import com.elvania.crm.fragment.fiter.TextFilterActivity;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.activity.customer.HighSeaCustomerAllocateActivity;
import com.elvania.crm.activity.customer.HighSeasCreateActivity;
import com.elvania.crm.activity.customer.HighSeasCustomerListActivity;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.wheelview.WheelView;
import com.sytalin.saas.icrm.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import crmserver.Outside;

/**
 * The customer part's finding jobs from the launcher: high seas and pools, maps and places, the filter editor, the
 * searches and the shared pickers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h1000dp")
public class CustomerFindJobsTest {

    /** Logs in as demo and opens the CRM tab, its guide closed. */
    private static AppDriver crmTab() throws Exception {
        AppDriver app = new AppDriver();
        app.logInToMainScreen("13800000001", "demo123");
        app.clickText("CRM");
        app.view(R.id.guide_close_btn).performClick();
        PullToRefreshListView tiles = app.view(R.id.gv_crm);
        app.await("the CRM tiles", () -> tiles.getRefreshableView().getCount() > tiles.getRefreshableView().getHeaderViewsCount());
        return app;
    }

    /** On the CRM tab: opens the tile with this title and waits for the text. */
    private static void tile(AppDriver app, String title, String shown) throws Exception {
        android.widget.ListView list = ((PullToRefreshListView) app.view(R.id.gv_crm)).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof PopModel && title.equals(((PopModel) item).getTitleRes())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                app.follow();
                app.untilShown(shown);
                return;
            }
        }
        throw new AssertionError("no tile " + title + " on " + app.screen());
    }

    /** Types into the text field with this id. */
    private static void type(AppDriver app, int id, String text) {
        ((TextView) app.view(id)).setText(text);
    }

    /** Taps the top bar's right button (save, confirm). */
    private static void save(AppDriver app) {
        app.view(R.id.tv_right_next).performClick();
        app.settle();
    }

    /** Waits for the app's toast to show this text (another queue's toast may follow it at once). */
    private static void toast(AppDriver app, String text) {
        app.untilToastView("the toast " + text, view -> text.contentEquals(((TextView) view.findViewById(R.id.message)).getText()));
    }

    /** Presses on the row showing this text until it is selected, as a long press does. */
    private static void longPress(AppDriver app, String text) {
        View v = find(app.current().getWindow().getDecorView(), text);
        while (!v.isLongClickable()) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        app.settle();
    }

    /** The first view under v, in view order, of this type. */
    private static <V> V find(View v, Class<V> type) {
        return type.cast(find(v, (java.util.function.Predicate<View>) type::isInstance));
    }

    /** The first text view under v that shows this text. */
    private static View find(View v, String text) {
        return find(v, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
    }

    private static View find(View v, java.util.function.Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks a pool in the list's title popup. */
    private static void pool(AppDriver app, String name) {
        app.view(R.id.center_ll).performClick();
        app.clickMenuItem(name);
        app.untilGone("正在加载…");
    }

    @Test
    public void aNewPoolGetsCustomersThatAreMovedAllocatedAndDeleted() throws Exception {
        try (AppDriver app = crmTab()) {
            // the pool form (nothing opens it): a name and non-zero limits are required
            app.open(new Intent(app.current(), HighSeasCreateActivity.class));
            type(app, R.id.highSeas_receiveMaxNum, "0");
            type(app, R.id.highSeas_receiveDate, "15");
            save(app);
            toast(app, "请输入公海名称");
            type(app, R.id.highSeas_name, "华南公海");
            save(app);
            toast(app, "领取上限不能为0");
            type(app, R.id.highSeas_receiveMaxNum, "10");
            save(app);
            app.follow();
            // the allocate screen (nothing opens it) lists the pool's users; saving needs one picked
            app.open(new Intent(app.current(), HighSeaCustomerAllocateActivity.class)
                    .putExtra("custIds", "2005").putExtra("poolId", "301"));
            app.untilShown("张经理", "李四", "王五");
            save(app);
            toast(app, "选择负责人");
            app.clickText("王五");
            app.view(R.id.tv_right_next).performClick();
            app.awaitWhileHeld("the allocation at the server", () -> Outside.kept(app.server(), 100, "customers")
                    .stream().anyMatch(c -> c.contains("\"id\":2005") && !c.contains("poolId")));
            app.leaveAndReturn(); // the user leaves before the allocation's answer is shown: it still closes the screen
            app.follow();
            // the pools' list no longer holds the allocated customer
            tile(app, "公海客户", "西部物流公司");
            assertFalse(app.screen(), app.texts().contains("东海贸易行"));
            pool(app, "默认公海");
            // a customer created in the pool shown is listed there
            app.view(R.id.tv_right_next).performClick();
            app.followTo(CustomerCreateActivity.class);
            app.untilShown("客户名称");
            find(app.view(R.id.customer_create_detail), EditText.class).setText("南湖茶业");
            save(app);
            app.follow();
            app.untilShown("南湖茶业", "西部物流公司");
            // move: the row's 转移 (the oldest first) asks for the target pool, where the customer then is
            app.clickText("转移");
            app.clickText("确定");
            app.clickText("华南公海");
            app.untilGone("西部物流公司");
            pool(app, "华南公海");
            app.untilShown("西部物流公司");
            assertFalse(app.screen(), app.texts().contains("南湖茶业"));
            // allocate: the colleague picker needs someone picked; the customer leaves the pool
            app.clickText("分配");
            app.clickText("确定");
            app.followTo(ContactsActivity.class);
            app.view(R.id.btn_confirm).performClick();
            toast(app, "选择负责人");
            app.clickText("李四");
            app.view(R.id.btn_confirm).performClick();
            app.follow();
            app.untilGone("西部物流公司");
            // delete: a selected customer is deleted from the pool after the confirmation
            pool(app, "默认公海");
            longPress(app, "南湖茶业");
            app.view(R.id.common_bottom_delete).performClick();
            app.clickText("确定");
            app.untilGone("南湖茶业");
            app.print();
            // a customer's detail page changes its pool, whose list then shows it
            app.back();
            tile(app, "客户", "江南纺织厂");
            app.clickText("江南纺织厂");
            app.followTo(CustomerHomePageActivity2.class);
            app.untilShown("江南纺织厂");
            app.view(R.id.tv_right_next).performClick();
            android.widget.ListView menu = app.current().findViewById(R.id.right_menu_list1);
            menu.setSelection(menu.getCount() - 1); // the drawer's last entry, scrolled to as a finger does
            app.untilDrawn("变更客户池");
            app.clickText("变更客户池");
            app.clickText("华南公海");
            app.untilToast("联系人更新成功");
            app.back();
            app.back();
            tile(app, "公海客户", "江南纺织厂");
            pool(app, "华南公海");
            app.untilShown("江南纺织厂");
        }
    }

    /** On the customer list: opens the filter editor, clears it and opens the field screen of this row. */
    private static void filter(AppDriver app, String field) throws Exception {
        app.view(R.id.search_filter_layout).performClick();
        app.followTo(FilterActivity.class);
        app.clickText("重置");
        if (!app.texts().contains(field)) { // scrolls down to the field, as a finger does
            android.widget.ListView fields = app.view(R.id.filter_list_fragment_listview);
            fields.setSelection(fields.getCount() - 1);
            app.settle();
        }
        app.clickText(field);
    }

    /** In the filter editor: confirms, and waits for the customer list to show only these customers. */
    private static void listed(AppDriver app, String... customers) throws Exception {
        app.clickText("确定");
        app.followTo(CustomerListActivity.class);
        List<String> all = Arrays.asList("华东机电有限公司", "北方商贸集团", "江南丝绸有限公司");
        app.await("only " + Arrays.toString(customers), () -> app.texts().containsAll(Arrays.asList(customers))
                && all.stream().filter(c -> !Arrays.asList(customers).contains(c)).noneMatch(app.texts()::contains));
    }

    /** Picks a day in the date picker shown last. */
    private static void pickDate(AppDriver app, int id, int year, int month, int day) {
        app.view(id).performClick();
        app.settle();
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.fourmob.datetimepicker.date.DatePickerDialog) {
                DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) f).getDialog();
                dialog.updateDate(year, month - 1, day);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                app.settle();
                return;
            }
        }
        throw new AssertionError("no date picker on " + app.screen());
    }

    @Test
    public void theFilterEditorNarrowsTheCustomerListByEachKindOfField() throws Exception {
        try (AppDriver app = crmTab()) {
            tile(app, "客户", "江南丝绸有限公司");
            // text
            filter(app, "客户名称");
            app.followTo(TextFilterActivity.class);
            type(app, R.id.customer_text_filter_ed, "北方");
            save(app);
            app.follow();
            listed(app, "北方商贸集团");
            // combobox
            filter(app, "合作状态");
            app.followTo(ComboboxFilterActivity.class);
            app.clickText("曾经合作");
            save(app);
            app.follow();
            listed(app, "江南丝绸有限公司");
            // date range: an end before the start is refused
            filter(app, "创建日期");
            app.followTo(DateFilterActivity.class);
            app.clickText("自定义");
            pickDate(app, R.id.count_sort_time_item_start_time, 2026, 12, 2);
            pickDate(app, R.id.count_sort_time_item_end_time, 2026, 12, 1);
            toast(app, "开始时间不能晚于结束时间");
            pickDate(app, R.id.count_sort_time_item_end_time, 2026, 12, 4);
            save(app);
            app.follow();
            listed(app, "北方商贸集团");
            // amount: both bounds are needed
            filter(app, "年销售额");
            app.followTo(SalesAmountFilterActivity.class);
            type(app, R.id.sale_amount_one_ed, "100000");
            save(app);
            toast(app, "请填写完整的金额范围");
            type(app, R.id.sale_amount_two_ed, "1000000");
            save(app);
            app.follow();
            listed(app, "江南丝绸有限公司");
            // two-row range: the start may not be above the end
            filter(app, "员工人数");
            app.followTo(TwoRowActivity.class);
            type(app, R.id.filter_two_row_start_et, "200");
            type(app, R.id.filter_two_row_end_et, "100");
            save(app);
            toast(app, "开始区间不能大于结束区间");
            // a bound past the int range is compared as well
            type(app, R.id.filter_two_row_start_et, "10000000000");
            save(app);
            toast(app, "开始区间不能大于结束区间");
            type(app, R.id.filter_two_row_start_et, "100");
            type(app, R.id.filter_two_row_end_et, "200");
            save(app);
            app.follow();
            listed(app, "江南丝绸有限公司");
            // employee
            filter(app, "创建人");
            app.followTo(ContactsActivity.class);
            app.clickText("李四");
            app.view(R.id.btn_confirm).performClick();
            app.follow();
            listed(app, "江南丝绸有限公司");
            // area: the second province turned to on the picker's wheel, with its first city and district
            filter(app, "所在地区");
            app.await("the area picker", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.city_province) != null);
            ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.city_province)).setCurrentItem(1);
            app.settle();
            app.clickText("确定");
            listed(app, "江南丝绸有限公司");
            app.print();
        }
    }

    /** The map's part in a tap on the marker with this title: the map tells its marker listener. */
    private static void tapMarker(AppDriver app, String title) {
        AMap map = ((MapView) app.view(R.id.map)).getMap();
        Marker[] marker = new Marker[1];
        app.await("the marker " + title, () -> (marker[0] = map.getMapScreenMarkers().stream()
                .filter(m -> title.equals(m.getTitle())).findFirst().orElse(null)) != null);
        ((AMap.OnMarkerClickListener) mapFragment(app)).onMarkerClick(marker[0]);
        app.settle();
    }

    /** The map fragment shown. */
    private static Fragment mapFragment(AppDriver app) {
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof AMap.OnMarkerClickListener && f.isVisible()) {
                return f;
            }
        }
        throw new AssertionError("no map on " + app.screen());
    }

    @Test
    public void theNearbyMapGroupsACitysCustomersAndACustomersPlaceIsPickedFromTheMap() throws Exception {
        try (AppDriver app = crmTab()) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // the map of another city (city picker): its districts, a district's streets, a street's
            // buildings, and a building's customers
            tile(app, "附近客户", "北方商贸集团");
            app.view(R.id.tv_right_next).performClick();
            app.view(R.id.map);
            mapFragment(app).getView().findViewById(R.id.center_ll).performClick();
            app.followTo(SelectCityActivity.class);
            app.clickText("上海市");
            app.follow();
            app.untilShown("上海市");
            tapMarker(app, "浦东新区");
            tapMarker(app, "陆家嘴街道");
            tapMarker(app, "浦江电气有限公司");
            app.untilShown("浦江电气有限公司", "申城物产公司");
            app.print();
            app.back();
            app.back();
            app.back();
            // a new customer's address is picked by the map's place search, which needs a keyword
            tile(app, "客户", "华东机电有限公司");
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("手动新建");
            app.followTo(CustomerCreateActivity.class);
            app.clickText("更多信息");
            View row = find(app.view(R.id.customer_create_detail), "地址");
            while (row.findViewById(R.id.item_iv) == null) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.item_iv).performClick();
            app.followTo(CustomerLocationActivity.class);
            save(app);
            ((EditText) app.view(R.id.et_keywords)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            toast(app, "请输入搜索关键字");
            type(app, R.id.et_keywords, "国贸");
            ((EditText) app.view(R.id.et_keywords)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            app.clickText("国贸大厦");
            app.clickText("选择地址");
            app.follow();
            app.untilShown("北京市朝阳区建国门外大街1号国贸大厦");
            find(app.view(R.id.customer_create_detail), EditText.class).setText("国贸咨询公司");
            save(app);
            app.clickText("取消");
            app.back();
            app.untilShown("国贸咨询公司", "北京市朝阳区建国门外大街1号国贸大厦");
            // the address picker (nothing opens it) hands back the place picked among those around the fix
            app.open(new Intent(app.current(), LocationActivity.class));
            app.untilShown("天安门");
            save(app);
            toast(app, "请选择一个位置");
            app.clickText("天安门");
            save(app);
            assertEquals("天安门", ((PointInfo) Shadows.shadowOf(app.current()).getResultIntent()
                    .getSerializableExtra("location")).name);
            app.print();
        }
    }

    /** On a list opened from its tile: searches the server for the keyword and waits for the found and not the other. */
    private static void search(AppDriver app, int button, String keyword, String found, String other) throws Exception {
        app.view(button).performClick();
        app.followTo(SearchNetWorkActivity.class);
        type(app, R.id.xSearch, keyword);
        app.view(R.id.btn_cancel).performClick();
        app.untilShown(found);
        assertFalse(app.screen(), app.texts().contains(other));
        app.back();
        app.back();
    }

    @Test
    public void eachListsServerSearchFindsItsRecordsByKeyword() throws Exception {
        try (AppDriver app = crmTab()) {
            tile(app, "公海客户", "西部物流公司");
            app.view(R.id.ll_search).performClick();
            app.followTo(SearchNetWorkActivity.class);
            type(app, R.id.xSearch, "  ");
            app.view(R.id.btn_cancel).performClick();
            toast(app, "请输入搜索内容");
            type(app, R.id.xSearch, "东海");
            app.view(R.id.btn_cancel).performClick();
            app.untilShown("东海贸易行");
            assertFalse(app.screen(), app.texts().contains("西部物流公司"));
            app.back();
            app.back();
            tile(app, "附近客户", "北方商贸集团");
            search(app, R.id.ll_search, "北方", "北方商贸集团", "华东机电有限公司");
            tile(app, "联系人", "王建国");
            search(app, R.id.ll_search, "刘", "刘芳", "王建国");
            tile(app, "线索", "赵强");
            search(app, R.id.ll_search, "北方", "北方机械厂", "华东贸易有限公司");
            tile(app, "商机", "华东贸易年度采购");
            search(app, R.id.oppo_ll_search, "年度", "华东贸易年度采购", "无");
            tile(app, "合同", "华东贸易设备供货合同");
            search(app, R.id.ll_search, "供货", "华东贸易设备供货合同", "无");
            // market activities: nothing opens their server search, so it is opened by its intent
            app.open(new Intent(app.current(), SearchNetWorkActivity.class).putExtra("search_type", 30003));
            type(app, R.id.xSearch, "发布会");
            app.view(R.id.btn_cancel).performClick();
            app.untilShown("年终产品发布会");
        }
    }

    /** The input of the form row with this label. */
    private static <V> V field(AppDriver app, String label, Class<V> type) {
        View row = find(app.view(R.id.customer_create_detail), label);
        while (find(row, type) == null) {
            row = (View) row.getParent();
        }
        return find(row, type);
    }

    /** Confirms the date or time picker shown last. */
    private static void pickerOk(AppDriver app) {
        app.settle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    @Test
    public void thePickersFindAColleaguesCustomersACustomerForAContactAndAFavourite() throws Exception {
        try (AppDriver app = crmTab()) {
            // the employee picker from the customer list's type menu; someone must be picked
            tile(app, "客户", "华东机电有限公司");
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("选择员工");
            app.followTo(XCommonEmpActivity.class);
            app.view(R.id.btn_confirm).performClick();
            toast(app, "请先选择人员");
            app.clickText("销售部");
            app.clickText("李四");
            app.view(R.id.btn_confirm).performClick();
            app.follow();
            app.untilShown("南方电子科技");
            assertFalse(app.screen(), app.texts().contains("华东机电有限公司"));
            app.back();
            // the record picker gives a new contact its customer
            tile(app, "联系人", "王建国");
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("手动添加");
            app.followTo(CustomerContactCreateActivity.class);
            find(app.view(R.id.customer_create_detail), EditText.class).setText("孙丽");
            app.clickText("更多信息");
            app.clickText("所属客户");
            app.followTo(BusinessSearchActivity.class);
            app.untilShown("北方商贸集团"); // the first page is in, as a user sees before searching
            type(app, R.id.xSearch, "北方");
            app.view(R.id.btn_cancel).performClick();
            app.clickText("北方商贸集团");
            app.follow();
            app.untilShown("北方商贸集团");
            // the form's field types: typed ones, a choice, the checkbox screen, date, time and both
            field(app, "备注", EditText.class).setText("喜欢下午联系");
            field(app, "年龄", EditText.class).setText("35");
            app.clickText("称呼");
            app.clickText("女士");
            app.clickText("爱好");
            app.followTo(CheckboxActivity.class);
            app.clickText("品茶");
            app.view(R.id.count_filter_sure).performClick();
            app.follow();
            app.clickText("生日");
            pickerOk(app);
            app.clickText("联系时段");
            pickerOk(app);
            app.clickText("下次拜访");
            pickerOk(app);
            pickerOk(app);
            app.untilShown("女士", "品茶");
            app.print();
            save(app);
            app.follow();
            app.untilShown("孙丽");
            app.print();
            app.back();
            // the favourites' local search
            tile(app, "附近客户", "北方商贸集团");
            app.clickText("收藏");
            app.untilToast("关注成功");
            app.view(R.id.tv_right_last).performClick();
            app.followTo(MyCollectCustomerActivity.class);
            app.untilShown("北方商贸集团");
            app.view(R.id.ll_search).performClick();
            app.followTo(SearchActivity.class);
            type(app, R.id.xSearch, "北方");
            app.untilShown("北方商贸集团");
            app.print();
            // the record picker for contacts: a new task's 关联业务 marks the contact tapped (a second after the first), 确定 takes it
            app.backToMainScreen();
            app.clickText("工作");
            app.clickText("任务");
            app.follow();
            app.view(R.id.tv_right_last).performClick();
            app.settle();
            app.clickMenuItem("新建任务");
            app.follow();
            app.view(R.id.ll_relation_item).performClick();
            app.clickText("联系人");
            app.followTo(BusinessSearchActivity.class);
            app.clickText("王建国");
            app.clickText("孙丽");
            app.view(R.id.select_customer_btn).performClick();
            app.follow();
            app.untilShown("联系人：孙丽");
        }
    }

    @Test
    public void aPostsPlaceIsPickedOnASwitchedMapAndShownOnTheMapFromTheFeed() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // the post editor's place, picked among the places around the fix on the map SDK switched to
            app.clickText("工作圈");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(DynamicCreateActivity.class);
            app.view(R.id.tv_location).performClick();
            app.followTo(LBSMainActivity.class);
            app.untilShown("天安门");
            app.view(R.id.iv_switch_map).performClick();
            app.untilShown("选择地图", "百度地图");
            app.rotate();
            assertFalse(app.texts().contains("选择地图")); // the map choice, rebuilt without its maps and its answer, closed
            app.view(R.id.iv_switch_map).performClick();
            app.clickText("百度地图");
            app.view(R.id.mapview_baidu_list);
            app.untilShown("天安门");
            app.clickText("天安门");
            app.follow();
            app.untilShown("天安门");
            ((EditText) app.view(R.id.et_content)).setText("在天安门附近拜访客户");
            save(app);
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (SendDynamicService.class.getName().equals(i.getComponent().getClassName())) {
                    Robolectric.buildService(SendDynamicService.class, i).create().startCommand(0, 1);
                }
            }
            app.follow();
            // the post's place opens the map that shows it
            app.await("the post's place", () -> app.texts().stream().anyMatch(t -> t.startsWith("天安门 • ")));
            app.clickText(app.texts().stream().filter(t -> t.startsWith("天安门 • ")).findFirst().get());
            app.followTo(AMapActivity.class);
            SupportMapFragment map = (SupportMapFragment) ((FragmentActivity) app.current()).getSupportFragmentManager()
                    .findFragmentById(R.id.mapFrm);
            app.await("the place's marker", () -> map.getMap().getMapScreenMarkers().size() == 1);
            assertEquals(39.908722, map.getMap().getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
            app.print();
        }
    }
}

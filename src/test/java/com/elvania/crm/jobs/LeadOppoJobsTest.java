/*
 * Drives the CRM's lead and opportunity modules under Robolectric on a 360dp by 1000dp screen.
 * Every test but the sales-report one opens its module through openModule, naming a row to wait
 * for. Steps chain on each other's results: a lead or opportunity transferred, deleted or closed
 * earlier must be gone or changed before later steps check the list. The helpers openLead,
 * convert, newOppo and openOppo start from a list and end on a home page or the conversion screen.
 * Storage, the package manager and dialogs are set up or driven through Robolectric shadows. The
 * sales-report test calls the Cordova plugin directly instead of going through a web page.
 */
package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.EditText;

import com.elvania.crm.AppDriver;
import com.elvania.crm.DeviceCamera;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.activity.Trail.TrailTranfersMemberActivity;
import com.elvania.crm.activity.Trail.TrailTransferCustomerActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.customer.CustomerLocationActivity;
import com.elvania.crm.activity.customer.PaticipantActivity;
import com.elvania.crm.activity.document.DocumentUploadActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.activity.opportunity.OppoCreatActivity;
import com.elvania.crm.activity.opportunity.OppoHomePageActivity;
import com.elvania.crm.activity.opportunity.OppoListActivity;
import com.elvania.crm.activity.opportunity.OppoCompetitorDetailActivity;
import com.elvania.crm.activity.opportunity.OppoListH5Activity;
import com.elvania.crm.activity.opportunity.OppoOtherActivity;
import com.elvania.crm.activity.opportunity.OppoProductDetailActivity;
import com.elvania.crm.activity.opportunity.OppoProductDiscountActvity;
import com.elvania.crm.activity.opportunity.OppoSelectCompetitorActivity;
import com.elvania.crm.activity.opportunity.OppoSelectProductActivity;
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.activity.Trail.TrailListActivity;
import com.elvania.crm.activity.call.DialingActivity;
import com.elvania.crm.fragment.fiter.ComboboxFilterActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.activity.vcard.Camera2Activity;
import com.elvania.crm.widget.CustomPlugin;
import com.sytalin.saas.icrm.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** The jobs of leads and opportunities beyond their create and open: lists, row and home actions, status, conversion. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h1000dp")
public class LeadOppoJobsTest {

    @Test
    public void theLeadListSwitchesOwnersFiltersSearchesAndDeletesAndTransfersChosenLeads() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("线索", "华东贸易有限公司");
            // The other seeded user's lead is hidden by the default owner choice until the title
            // menu switches to 全部线索.
            assertFalse(app.screen(), app.texts().contains("北方机械厂"));
            // title menu: all leads, lisi's among them
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("全部线索");
            app.untilShown("北方机械厂", "华东贸易有限公司");
            // multi-select: a lead shared with the user (lisi's) can't be transferred
            app.longClickText("北方机械厂");
            app.view(R.id.btn_customer_transfer).performClick();
            app.untilToast("选中的线索中有共享给您的线索，不能转移");
            app.back(); // clears the choice
            app.longClickText("华东贸易有限公司");
            app.view(R.id.btn_customer_transfer).performClick();
            app.followTo(ContactsActivity.class);
            app.clickText("王五");
            // The confirm label counts the picked colleagues, here one.
            app.clickText("确定(1)");
            app.follow();
            app.untilToast("转移成功");
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("我的线索");
            // A remaining row is waited for first, so the list has reloaded before the transferred
            // lead's absence is checked; otherwise untilGone could pass on a list not yet filled.
            app.untilShown("华东机电有限公司");
            app.untilGone("华东贸易有限公司");
            // multi-select delete
            app.longClickText("南方电子科技");
            app.view(R.id.btn_customer_del).performClick();
            app.clickText("确定");
            app.untilToast("线索已删除");
            app.untilGone("南方电子科技");
            // filter all leads by status
            app.view(R.id.center_ll).performClick();
            // Switching back to all leads makes the status filter apply to every owner's leads,
            // the other user's included.
            app.clickMenuItem("全部线索");
            app.untilShown("北方机械厂", "华东贸易有限公司");
            app.view(R.id.search_filter_layout).performClick();
            app.followTo(FilterActivity.class);
            app.clickText("线索状态");
            app.followTo(ComboboxFilterActivity.class);
            app.clickText("跟进中");
            // tv_right_next confirms the picked value in the combobox screen; follow() returns to
            // FilterActivity, whose 确定 then applies the filter.
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.clickText("确定");
            app.followTo(TrailListActivity.class);
            app.untilGone("华东贸易有限公司");
            // Only leads with the picked status remain, from both owners.
            assertTrue(app.screen(), app.texts().containsAll(java.util.Arrays.asList("北方机械厂", "华东机电有限公司")));
            // search
            app.view(R.id.ll_search).performClick();
            app.followTo(SearchNetWorkActivity.class);
            ((EditText) app.view(R.id.xSearch)).setText("北方");
            // btn_cancel is pressed after the keyword is set, and the list then narrows to the
            // matches.
            app.view(R.id.btn_cancel).performClick();
            app.untilShown("北方机械厂");
            assertFalse(app.screen(), app.texts().contains("华东机电有限公司"));
        }
    }

    @Test
    public void leadRowsAreEditedCalledTaggedAndDeleted() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("线索", "华东贸易有限公司");
            // call: a lead made in the app, the first row, is dialled as a seeded one
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("新建线索");
            app.followTo(TrailCreateActivity.class);
            app.clickText("更多信息");
            // The fields are read by index, so the wait makes sure at least three are laid out
            // after 更多信息: 0 company, 1 contact, 2 mobile.
            app.await("the form's fields", () -> app.fields().size() >= 3);
            app.fields().get(0).setText("青岩茶园");
            app.fields().get(1).setText("陈静");
            app.fields().get(2).setText("13700000021");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(TrailListActivity.class);
            app.untilShown("青岩茶园");
            // clickInRow presses the row's own 电话 action, not any 电话 text on the screen.
            app.clickInRow("青岩茶园", "电话");
            // The number is shown grouped 3-4-4, so the dialog's entry is clicked by that text.
            app.clickText("137 0000 0021");
            app.followTo(DialingActivity.class);
            app.untilShown("137 0000 0021");
            // Cancelling the dial returns to the list before the next row action.
            app.clickText("取消");
            app.follow();
            // edit: an emptied company is refused, a new one saved and listed
            app.clickInRow("华东贸易有限公司", "编辑");
            app.followTo(TrailCreateActivity.class);
            app.untilShown("华东贸易有限公司");
            // The field is found by its current text and kept in a variable, since once emptied
            // that text no longer finds it.
            EditText company = app.field("华东贸易有限公司");
            company.setText("");
            app.view(R.id.tv_right_next).performClick();
            // The refusal keeps the form open, so the same field is filled again and saved.
            app.untilToast("公司名称未填写");
            company.setText("华东贸易集团");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.untilShown("华东贸易集团");
            // call: the lead's mobile is dialled
            app.clickInRow("华东贸易集团", "电话");
            app.clickText("139 0000 0011");
            app.followTo(DialingActivity.class);
            app.untilShown("139 0000 0011");
            app.clickText("取消");
            app.follow();
            // tags
            app.clickInRow("华东贸易集团", "标签");
            app.followTo(TagActivity.class);
            // The chosen tag is only checked at the end, on the lead's 资料 tab.
            app.clickText("展会线索");
            app.clickText("确定");
            app.followTo(TrailListActivity.class);
            // delete
            app.clickInRow("华东机电有限公司", "删除");
            app.clickText("确定");
            app.untilToast("线索已删除");
            app.untilGone("华东机电有限公司");
            // the tag shows on the lead's page
            openLead(app, "华东贸易集团");
            app.clickText("资料");
            app.untilShown("展会线索");
        }
    }

    @Test
    @Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Preview.class})
    public void aScannedCardBecomesALead() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("线索", "华东贸易有限公司");
            // The card's fields are set before the shutter is pressed; the form then shows the
            // name and company read from them.
            DeviceCamera.showCard("陈思远", "销售总监", "蓝海科技有限公司", "13912345678", "chen@lanhai.example");
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("扫描名片");
            app.followTo(Camera2Activity.class);
            app.view(R.id.iv_camera_button).performClick();
            app.followTo(TrailCreateActivity.class);
            app.untilShown("陈思远", "蓝海科技有限公司");
            app.print();
            app.view(R.id.tv_right_next).performClick();
            app.followTo(TrailListActivity.class);
            app.untilShown("蓝海科技有限公司", "陈思远");
        }
    }

    /** From the lead list: opens the lead's home page. */
    private static void openLead(AppDriver app, String lead) throws Exception {
        // Any text on the list that equals the lead's name opens it.
        app.clickText(lead);
        app.followTo(TrailHomePageActivity.class);
        app.untilShown(lead);
        app.untilGone("正在加载…"); // its record, with the numbers that it calls
    }

    @Test
    public void theLeadHomePageCallsLocatesEditsAddsATaskTransfersAndDeletes() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("线索", "华东贸易有限公司");
            openLead(app, "华东贸易有限公司");
            // ll_trail_home_call offers the lead's numbers; cancelling the dial comes back to the
            // home page.
            app.view(R.id.ll_trail_home_call).performClick();
            app.clickText("139 0000 0011");
            app.followTo(DialingActivity.class);
            app.clickText("取消");
            app.followTo(TrailHomePageActivity.class);
            // location: a place found by the map's search
            app.view(R.id.ll_trail_home_place).performClick();
            app.followTo(CustomerLocationActivity.class);
            ((EditText) app.view(R.id.et_keywords)).setText("国贸");
            ((EditText) app.view(R.id.et_keywords)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            app.clickText("国贸大厦");
            // location_set_address_layout stores the picked place as the lead's address, which the
            // 资料 tab then shows in full.
            app.view(R.id.location_set_address_layout).performClick();
            app.followTo(TrailHomePageActivity.class);
            app.clickText("资料");
            app.untilShown("北京市朝阳区建国门外大街1号国贸大厦");
            // drawer: edit
            app.drawer("编辑");
            app.followTo(TrailCreateActivity.class);
            app.untilShown("赵强");
            // The contact field is found by its old value and given the new one, which the home
            // page must then show.
            app.field("赵强").setText("赵刚");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(TrailHomePageActivity.class);
            app.untilShown("赵刚");
            // drawer: a task about the lead
            app.drawer("添加任务");
            app.followTo(TaskCreateActivity.class);
            ((TextView) app.view(R.id.et_title)).setText("回访华东贸易");
            app.clickText("保存");
            app.followTo(TrailHomePageActivity.class);
            app.print();
            // drawer: transferred to a colleague, the lead leaves the user's list
            app.drawer("转移线索");
            app.followTo(ContactsActivity.class);
            app.clickText("王五");
            app.clickText("确定(1)");
            // After the transfer the home page gives way to the list, where the lead is no longer
            // among the user's.
            app.followTo(TrailListActivity.class);
            app.untilGone("华东贸易有限公司");
            // drawer: delete
            openLead(app, "华东机电有限公司");
            app.drawer("删除线索");
            app.clickText("确定");
            app.untilToast("线索已删除");
            app.followTo(TrailListActivity.class);
            app.untilGone("华东机电有限公司");
        }
    }

    @Test
    public void aLeadsStatusChangesAndItClosesOnlyWithAReason() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("线索", "华东贸易有限公司");
            openLead(app, "华东贸易有限公司");
            // The status view is taken once; each wait reads its text again until the expected
            // value appears.
            TextView status = app.view(R.id.trail_homepage_status_tv);
            app.await("the status", () -> "未处理".contentEquals(status.getText()));
            app.view(R.id.trail_homepage_status_ll).performClick();
            app.clickText("跟进中");
            app.await("the new status", () -> "跟进中".contentEquals(status.getText()));
            // closing asks for a reason: without one the lead stays open
            app.view(R.id.trail_homepage_status_ll).performClick();
            app.clickText("关闭");
            app.untilShown("请选择关闭原因");
            // Cancelling the reason dialog leaves without a reason; after settle() the status is
            // compared at once, as nothing more should change.
            ShadowDialog.getLatestDialog().cancel();
            app.settle();
            assertEquals("跟进中", status.getText().toString());
            app.view(R.id.trail_homepage_status_ll).performClick();
            app.clickText("关闭");
            app.clickText("联系不上");
            app.await("the lead closed", () -> "关闭".contentEquals(status.getText()));
            app.back();
            // rowTexts reads only that lead's row, so the closed status must show in the list as
            // well as on the home page.
            app.await("the row closed", () -> app.rowTexts("华东贸易有限公司").contains("关闭"));
        }
    }

    /** From the lead list: the lead's home page, its drawer's 转为客户. */
    private static void convert(AppDriver app, String lead) throws Exception {
        openLead(app, lead);
        // The drawer's 转为客户 leads to the conversion screen, which shows the lead's fields and any
        // customer they match.
        app.drawer("转为客户");
        app.followTo(TrailTransferCustomerActivity.class);
    }

    @Test
    public void leadsBecomeNewCustomersMergeIntoTheUsersOwnOrGoToTheCustomersOwner() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("线索", "华东贸易有限公司");
            // no such customer: a new one, once the pool it returns to is chosen
            convert(app, "华东贸易有限公司");
            app.untilShown("华东贸易有限公司", "赵强");
            // Confirming before a pool is chosen is refused with a toast naming the field.
            app.view(R.id.trail_transfer_sure_btn).performClick();
            app.untilToast("线索池");
            app.view(R.id.trail_transfer_customer_pool_btn).performClick();
            app.clickText("默认公海");
            app.view(R.id.trail_transfer_sure_btn).performClick();
            // A new customer brings the 添加商机 prompt; 取消 declines it and returns to the list, where
            // the converted lead is gone.
            app.untilShown("添加商机");
            app.clickText("取消");
            app.followTo(TrailListActivity.class);
            app.untilGone("华东贸易有限公司");
            // the user's own customer: the lead's phone replaces the customer's
            convert(app, "华东机电有限公司");
            // For the user's own customer both phones are shown; clicking the lead's phone chooses
            // it to replace the customer's.
            app.untilShown("电话", "021-55559999", "021-55550101");
            app.print();
            app.clickText("021-55559999");
            app.view(R.id.trail_transfer_sure_btn).performClick();
            app.followTo(TrailListActivity.class);
            app.untilGone("华东机电有限公司");
            // another's customer: the lead goes to a colleague, who must be picked
            convert(app, "南方电子科技");
            // The matching customer is owned by 李四, so confirming leads to the member picker.
            app.untilShown("李四");
            app.print();
            app.view(R.id.trail_transfer_sure_btn).performClick();
            app.followTo(TrailTranfersMemberActivity.class);
            // Saving with no member picked is refused with a toast.
            app.view(R.id.trail_tranfers_member_save).performClick();
            app.untilToast("选择成员");
            app.clickText("李四");
            app.view(R.id.trail_tranfers_member_save).performClick();
            app.untilToast("转移成功");
            app.followTo(TrailListActivity.class);
            app.untilGone("南方电子科技");
            // the customers: the new one, and the own one with the lead's phone
            app.back();
            app.clickText("客户");
            app.follow();
            app.untilShown("华东贸易有限公司", "华东机电有限公司");
            app.clickText("华东机电有限公司");
            app.followTo(CustomerHomePageActivity2.class);
            app.clickText("资料");
            app.untilShown("021-55559999");
        }
    }

    @Test
    public void theOpportunityListSwitchesOwnersSortsFiltersAndSearches() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("商机", "华东贸易年度采购");
            // The other user's opportunity is hidden from the default owner choice.
            assertFalse(app.screen(), app.texts().contains("南方电子产线升级"));
            // 李四 joins the sales staff of the user's 华东贸易年度采购 (its related info's 销售人员)
            openOppo(app, "华东贸易年度采购");
            app.clickText("相关信息");
            // getRefreshableView gives the ListView inside the pull-to-refresh widget. A ListView
            // only lays out rows on screen, so the last entry must be selected into view before
            // its text can be clicked.
            android.widget.ListView related = ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView) app.view(R.id.relatedinfo_list)).getRefreshableView();
            related.setSelection(related.getCount() - 1); // scrolled down to the last entry, as a finger does
            app.settle();
            app.clickText("销售人员");
            app.followTo(PaticipantActivity.class);
            app.clickText("添加销售人员");
            app.followTo(ContactsActivity.class);
            app.clickText("李四");
            app.clickText("确定(1)");
            app.followTo(PaticipantActivity.class);
            app.untilShown("李四");
            // 李四's menu: 我参与的 lists it and not her own; 我负责的 her own and not it
            app.switchUser("13800000002", "lisi123");
            app.clickText("CRM");
            app.clickText("商机");
            app.followTo(OppoListActivity.class);
            app.untilShown("南方电子产线升级");
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("我参与的商机");
            app.untilShown("华东贸易年度采购");
            app.untilGone("南方电子产线升级");
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("我负责的商机");
            app.untilShown("南方电子产线升级");
            app.untilGone("华东贸易年度采购");
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("全部商机");
            app.untilShown("南方电子产线升级", "北方商贸仓储改造", "华东贸易年度采购");
            // sorted by the expected closing date, the latest first
            app.view(R.id.sort_header_create_layout).performClick();
            // indexOf gives -1 for a missing text. The first test needs the newest one present;
            // the next two fail if either of the others is missing or out of order. Example:
            // indexes 3, 5, 7 pass, but 3, -1, 7 fail at the second comparison.
            app.await("the latest closing first", () -> {
                java.util.List<String> shown = app.texts();
                return shown.indexOf("南方电子产线升级") >= 0 && shown.indexOf("南方电子产线升级") < shown.indexOf("华东贸易年度采购")
                        && shown.indexOf("华东贸易年度采购") < shown.indexOf("北方商贸仓储改造");
            });
            // filter by stage
            app.view(R.id.search_filter_layout).performClick();
            app.followTo(FilterActivity.class);
            app.clickText("销售阶段");
            app.followTo(ComboboxFilterActivity.class);
            app.clickText("需求确定");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.clickText("确定");
            app.followTo(OppoListActivity.class);
            // With the stage filter the user's opportunity drops out while the other one, in the
            // picked stage, remains.
            app.untilGone("华东贸易年度采购");
            assertTrue(app.screen(), app.texts().contains("北方商贸仓储改造"));
            // search
            app.view(R.id.oppo_ll_search).performClick();
            app.followTo(SearchNetWorkActivity.class);
            ((EditText) app.view(R.id.xSearch)).setText("南方");
            app.view(R.id.btn_cancel).performClick();
            app.untilShown("南方电子产线升级");
            app.print();
        }
    }

    @Test
    public void aCustomersOpportunitiesAreListedAndTakeANewOne() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("客户", "北方商贸集团");
            app.clickText("北方商贸集团");
            app.followTo(CustomerHomePageActivity2.class);
            app.clickText("相关信息");
            app.clickText("商机");
            app.followTo(OppoOtherActivity.class);
            // Only this customer's opportunities are listed, so another customer's must stay
            // absent.
            app.untilShown("北方商贸仓储改造");
            assertFalse(app.screen(), app.texts().contains("华东贸易年度采购"));
            app.view(R.id.tv_right_next).performClick();
            app.followTo(OppoCreatActivity.class);
            // The form's first field is the name; 更多信息 then shows the customer already filled in
            // from the screen it was opened from.
            app.await("the form's fields", () -> app.fields().size() >= 1);
            app.clickText("更多信息");
            app.untilShown("北方商贸集团");
            app.fields().get(0).setText("北方商贸二期仓储");
            app.view(R.id.tv_right_next).performClick();
            app.clickText("取消"); // no products now
            app.followTo(OppoOtherActivity.class);
            app.untilShown("北方商贸二期仓储", "北方商贸仓储改造");
        }
    }

    @Test
    public void theOpportunityHomePageFollowsAddsATaskAndAFileTransfersDeletesAndEdits() throws Exception {
        // the phone: a storage card with a quotation on it, and a camera app (the upload screen asks for one)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "documents/报价单.pdf");
        file.getParentFile().mkdirs();
        // The file's bytes begin with a PDF header; the name and folder are what the explorer
        // steps click.
        Files.write(file.toPath(), "%PDF-1.4 quotation".getBytes());
        ShadowStatFs.registerStats(file.getParentFile(), 100, 50, 50);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // A ResolveInfo is registered for the image-capture intent, so the upload screen can
        // resolve a camera activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        try (AppDriver app = new AppDriver()) {
            app.openModule("商机", "华东贸易年度采购");
            openOppo(app, "华东贸易年度采购");
            // follow, and unfollow
            TextView follow = app.view(R.id.oppo_homepage_attent_tv);
            // The label shows 关注 while not followed and 取消关注 once followed.
            app.await("not followed", () -> "关注".contentEquals(follow.getText()));
            app.view(R.id.ll_oppo_homepage_attent).performClick();
            app.await("followed", () -> "取消关注".contentEquals(follow.getText()));
            // drawer: a task about it
            app.drawer("添加任务");
            app.followTo(TaskCreateActivity.class);
            ((TextView) app.view(R.id.et_title)).setText("准备报价单");
            app.clickText("保存");
            app.followTo(OppoHomePageActivity.class);
            // drawer: a file from the phone's storage, uploaded, is among the opportunity's documents
            app.drawer("上传文件");
            app.followTo(DocumentUploadActivity.class);
            app.view(R.id.iv_add_file).performClick();
            app.followTo(FileExplorerActivity.class);
            // The file explorer opens on the storage root, so the folder is clicked before the
            // file.
            app.clickText("documents");
            app.clickText("报价单.pdf");
            app.followTo(DocumentUploadActivity.class);
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("文档上传成功");
            app.followTo(OppoHomePageActivity.class);
            app.clickText("相关信息");
            app.clickText("文档");
            app.followTo(RelatedInfoActivity.class);
            app.untilShown("报价单.pdf");
            app.back();
            // drawer: transfer to a colleague; the opportunity leaves the user's list
            app.drawer("转移");
            app.followTo(ContactsActivity.class);
            app.clickText("王五");
            app.clickText("确定(1)");
            app.follow(); // to the home page, or past it when the transfer has closed it already
            // Either the list is already current, or the home page is finishing and back() is
            // still needed to reach the list.
            app.await("the home page closed by the transfer",
                    () -> app.current() instanceof OppoListActivity || app.current().isFinishing());
            if (app.current().isFinishing()) {
                app.back();
            }
            app.untilGone("华东贸易年度采购");
            // drawer: delete
            openOppo(app, "北方商贸仓储改造");
            app.drawer("删除商机");
            app.clickText("确定");
            app.followTo(OppoListActivity.class);
            app.untilGone("北方商贸仓储改造");
            // drawer: edit, of the opportunity now in the colleague's charge
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("全部商机");
            openOppo(app, "华东贸易年度采购");
            app.drawer("编辑");
            app.followTo(OppoCreatActivity.class);
            app.untilShown("华东贸易年度采购");
            // The name field is found by its old value and renamed; the home page then shows the
            // new name.
            app.field("华东贸易年度采购").setText("华东贸易年度框架采购");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(OppoHomePageActivity.class);
            app.untilShown("华东贸易年度框架采购");
        }
    }

    @Test
    public void anOpportunityMovesThroughItsStagesIsWonAndLostOnlyWithAReason() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("商机", "华东贸易年度采购");
            // newOppo leaves the test on the new opportunity's home page, whose stage starts at
            // 初步接洽.
            newOppo(app, "青岩茶园灌溉项目", "45000");
            TextView stage = app.view(R.id.oppo_homepage_stage_tv);
            app.await("the stage", () -> "初步接洽".contentEquals(stage.getText()));
            app.view(R.id.ll_oppo_homepage_stage).performClick();
            app.clickText("需求确定");
            app.await("the next stage", () -> "需求确定".contentEquals(stage.getText()));
            // lost asks for a reason: without one the stage stays
            app.view(R.id.ll_oppo_homepage_stage).performClick();
            app.clickText("输单");
            app.untilShown("请选择输单原因");
            // Cancelling the reason dialog leaves the stage at 需求确定, which is checked at once
            // after settle().
            ShadowDialog.getLatestDialog().cancel();
            app.settle();
            assertEquals("需求确定", stage.getText().toString());
            app.view(R.id.ll_oppo_homepage_stage).performClick();
            app.clickText("输单");
            app.clickText("价格太高");
            app.await("lost", () -> "输单".contentEquals(stage.getText()));
            // won after a confirmation
            app.view(R.id.ll_oppo_homepage_stage).performClick();
            app.clickText("赢单");
            // Winning needs only a confirmation, not a reason.
            app.clickText("确定");
            app.await("won", () -> "赢单".contentEquals(stage.getText()));
            // tv_left leaves the home page; the list row must then show the won stage.
            app.view(R.id.tv_left).performClick();
            app.follow();
            app.await("the row won", () -> app.rowTexts("青岩茶园灌溉项目").contains("赢单"));
        }
    }

    /** From the opportunity list: a new opportunity of the name and amount, made in the form, opened on its home page. */
    private static void newOppo(AppDriver app, String oppo, String amount) throws Exception {
        app.view(R.id.tv_right_next).performClick();
        app.followTo(OppoCreatActivity.class);
        // The name field is first; the amount field is only laid out after 更多信息, hence the second
        // wait.
        app.await("the form's fields", () -> app.fields().size() >= 1);
        app.fields().get(0).setText(oppo);
        app.clickText("更多信息");
        app.await("the form's other fields", () -> app.fields().size() >= 2);
        app.fields().get(1).setText(amount);
        app.view(R.id.tv_right_next).performClick();
        app.clickText("取消"); // no products now
        app.followTo(OppoListActivity.class);
        openOppo(app, oppo);
    }

    /** From the opportunity list: opens the opportunity's home page. */
    private static void openOppo(AppDriver app, String oppo) throws Exception {
        app.clickText(oppo);
        app.followTo(OppoHomePageActivity.class);
        app.untilShown(oppo);
    }

    @Test
    public void anOpportunitysProductsAreAddedCountedDiscountedAndDeleted() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("商机", "华东贸易年度采购");
            newOppo(app, "青岩茶园灌溉项目", "45000");
            // nothing chosen: the picker just closes
            app.drawer("添加产品");
            app.followTo(OppoSelectProductActivity.class);
            // Confirming with nothing picked just returns to the home page; the second round picks
            // both products.
            app.untilShown("工业控制器", "传感器套件");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(OppoHomePageActivity.class);
            app.drawer("添加产品");
            app.followTo(OppoSelectProductActivity.class);
            app.clickText("工业控制器");
            app.clickText("传感器套件");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(RelatedInfoActivity.class);
            // With one of each the total is 5,800.00元; after the controller's count goes to 3 it
            // is 15,800.00元, so the controller is 5,000 and the kit 800.
            app.untilShown("工业控制器", "传感器套件", "5,800.00元");
            // count
            app.clickInRow("工业控制器", "编辑");
            app.followTo(OppoProductDetailActivity.class);
            ((EditText) app.view(R.id.product_count)).setText("3");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(RelatedInfoActivity.class);
            app.untilShown("15,800.00元");
            // discount: over 100 is refused
            app.view(R.id.rl_discount).performClick();
            app.followTo(OppoProductDiscountActvity.class);
            ((EditText) app.view(R.id.et_discount)).setText("120");
            app.view(R.id.tv_right_next).performClick();
            // 120 is outside 0 to 100 and refused by a toast, and the screen stays for another
            // value.
            app.untilToast("折扣范围为0-100");
            ((EditText) app.view(R.id.et_discount)).setText("50");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(RelatedInfoActivity.class);
            // 50% of 15,800.00 is the 7,900.00元 expected.
            app.untilShown("50.0%", "7,900.00元");
            // delete
            app.clickInRow("传感器套件", "删除");
            app.clickText("确定");
            app.untilGone("传感器套件");
            // Deleting the 800 kit leaves 3 × 5,000 = 15,000.00元.
            app.untilShown("15,000.00元");
            // a 0% discount: the list opened again shows it, and nothing to pay
            app.view(R.id.rl_discount).performClick();
            app.followTo(OppoProductDiscountActvity.class);
            ((EditText) app.view(R.id.et_discount)).setText("0");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(RelatedInfoActivity.class);
            app.back();
            app.clickText("相关信息");
            android.widget.ListView related = ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView) app.view(R.id.relatedinfo_list)).getRefreshableView();
            related.setSelection(related.getCount() - 1); // scrolled down, as a finger does
            app.settle();
            app.clickText("产品");
            app.followTo(RelatedInfoActivity.class);
            // At 0% the list keeps the 15,000.00元 total and the amount to pay becomes 0.00元.
            app.untilShown("15,000.00元", "0.00元", "0.0%");
            app.print();
        }
    }

    @Test
    public void anOpportunitysCompetitorsAreAddedShownAndDeleted() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("商机", "华东贸易年度采购");
            openOppo(app, "华东贸易年度采购");
            app.drawer("添加竞争对手");
            app.followTo(OppoSelectCompetitorActivity.class);
            app.clickText("蓝海自动化");
            app.clickText("远航科技");
            // Both picks are saved at once, and the 竞争对手 entry under 相关信息 lists them.
            app.view(R.id.tv_right_next).performClick();
            app.followTo(OppoHomePageActivity.class);
            app.clickText("相关信息");
            app.clickText("竞争对手");
            app.followTo(RelatedInfoActivity.class);
            app.untilShown("蓝海自动化", "远航科技");
            app.clickText("蓝海自动化");
            app.followTo(OppoCompetitorDetailActivity.class);
            // The detail screen shows the competitor's name and website.
            app.untilShown("竞争对手", "蓝海自动化", "www.lanhai.example");
            app.back();
            app.clickInRow("远航科技", "删除");
            app.clickText("确定");
            app.untilGone("远航科技");
            // Deleting one competitor leaves the other listed.
            assertTrue(app.screen(), app.texts().contains("蓝海自动化"));
        }
    }

    @Test
    public void aSalesReportListsItsPeoplesOpportunitiesClosingInItsDates() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            // the report page's part: the bridge's salesAnalysis with the report's people and dates
            CustomPlugin bridge = new CustomPlugin();
            // The plugin is set up with a CordovaInterfaceImpl over the current activity, so it
            // has an activity to start the list screen from.
            bridge.privateInitialize("CustomPlugin", new CordovaInterfaceImpl(app.current()), null, null);
            JSONObject report = new JSONObject().put("topBarName", "张经理的商机").put("createByIds", "1001")
                    .put("startDate", "2027-01-01").put("endDate", "2027-12-31");
            // The CallbackContext's sendPluginResult is overridden to do nothing, as only the
            // screen the call opens is checked.
            bridge.execute("salesAnalysis", new JSONArray().put(report), new CallbackContext("1", null) {
                @Override
                public void sendPluginResult(PluginResult result) {
                }
            });
            app.followTo(OppoListH5Activity.class);
            // The title comes from topBarName; the rows are the opportunities of createByIds that
            // close between startDate and endDate.
            app.untilShown("张经理的商机", "华东贸易年度采购");
            assertFalse(app.screen(), app.texts().contains("北方商贸仓储改造")); // closes before the report's dates
            assertFalse(app.screen(), app.texts().contains("南方电子产线升级")); // lisi's
        }
    }
}

/*
 * Robolectric tests that drive the CRM app through an AppDriver, one per job: making, submitting,
 * changing, ending and moving contracts, adding payment records, the tenant's service pages and
 * the report bridge. Each test opens its own driver in try-with-resources, so the app is closed
 * even when an assertion fails. The helpers chain waits after each tap, such as followTo for the
 * next screen and untilShown or untilToast for its data, so a step acts only once the screen it
 * needs is up. Form fields are found by walking the live view tree from a row's visible label.
 * Files and a camera app are set up through Robolectric shadows before the app reads them.
 */
package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.contract.AddPaymentActualActivity;
import com.elvania.crm.activity.contract.AddPaymentInvoicingActivity;
import com.elvania.crm.activity.contract.AddPaymentPlanActivity;
import com.elvania.crm.activity.contract.BackSectionActivity;
import com.elvania.crm.activity.contract.ContractApprovalActivity;
import com.elvania.crm.activity.contract.ContractAttachmentActivity;
import com.elvania.crm.activity.contract.ContractCreatActivity;
import com.elvania.crm.activity.contract.ContractHomePageActivity;
import com.elvania.crm.activity.contract.ContractListActivity;
import com.elvania.crm.activity.contract.ContractListH5Activity;
import com.elvania.crm.activity.contract.ContractOtherActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.customer.RelatedInfoActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.activity.pay.PayActivity;
import com.elvania.crm.activity.tenant.BuyCallTimeActivity;
import com.elvania.crm.activity.tenant.RenewCallTimeActivity;
import com.elvania.crm.activity.tenant.ServiceTimeActivity;
import com.elvania.crm.activity.tenant.TenantInfoActivity;
import com.elvania.crm.activity.tenant.TenantItemInfoActivity;
import com.elvania.crm.activity.contract.EditPaymentsPeriodActivity;
import com.elvania.crm.fragment.fiter.ComboboxFilterActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The jobs of contracts, their payments, the tenant's service and paying for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h1000dp") // a screen tall enough for every module of the CRM tab
public class ContractPayJobsTest {

    /** Opens the contract of the list on its home page. */
    private static void openContract(AppDriver app, String contract) throws Exception {
        // The home page loads its data after it opens, so the last wait holds callers back until
        // the contract's name is drawn.
        app.openModule("合同", contract);
        app.clickText(contract);
        app.followTo(ContractHomePageActivity.class);
        app.untilShown(contract);
    }

    /** From the contract form, a new product line's product picker. */
    private static void openProductPicker(AppDriver app) throws Exception {
        app.clickText("添加合同产品");
        app.followTo(RelatedInfoActivity.class);
        // The right-hand button of the related-info list opens an empty product form, and its name
        // row opens the picker; callers then tap a product and come back to the form.
        app.view(R.id.tv_right_next).performClick();
        app.followTo(com.elvania.crm.activity.opportunity.OppoProductDetailActivity.class);
        app.view(R.id.product_name_layout).performClick();
        app.followTo(com.elvania.crm.activity.contract.ContractSelectProductActivity.class);
    }

    /** Waits until the contract's page holds the tenant's approval setting: its state actions read it as it stands then, and before it has come they go by the flow. */
    private static void approvalSettingRead(AppDriver app) {
        // The field is private to the home page, so it is read by reflection on whatever activity
        // is current; await polls until it is no longer null, the sign that the tenant's setting
        // has been loaded.
        app.await("the approval setting", () -> org.robolectric.util.ReflectionHelpers.getField(app.current(), "mApprovelStates") != null);
    }

    /** The view of this type in the form row that shows the label. */
    private static <V extends View> V field(AppDriver app, String label, Class<V> type) {
        // Finds the visible TextView whose text equals the label, then climbs one parent at a time
        // until that subtree holds a visible view of the type. For example, field(app, "金额",
        // EditText.class) starts at the "金额" label and stops at the first ancestor row that holds
        // an EditText. The label must be on screen and sit in a row holding such a view. Because
        // EditText extends TextView, asking for TextView.class would return the label itself.
        View row = find(app.current().getWindow().getDecorView(), label);
        while (find(row, type) == null) {
            row = (View) row.getParent();
        }
        return find(row, type);
    }

    /**
     * Depth-first, parent before children and children in index order, so the first visible match
     * in drawing order wins. isShown also requires every ancestor to be visible, which skips views
     * on hidden tabs. A matching ViewGroup is returned before its own children are searched.
     */
    private static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * contentEquals compares the characters of any CharSequence, so spanned text still matches,
     * but only as a whole: a label inside longer text is not found. Hidden views are skipped, so
     * the same label on another, hidden tab does not match.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the form row with the label and picks the day in the date picker that it opens. */
    private static void pickDate(AppDriver app, String label, int year, int month, int day) {
        // The tap opens the picker as a DialogFragment. Only the support fragment manager is
        // searched, so the current activity must be a FragmentActivity, or the cast fails.
        app.clickText(label);
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof DatePickerDialog) {
                DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) f).getDialog();
                // DatePicker months count from zero, so the call takes the usual 1-12 month:
                // pickDate(app, "计划日期", 2027, 1, 15) sets year 2027, month 0, day 15.
                dialog.updateDate(year, month - 1, day);
                // The positive button delivers the date to the form's listener; settle then lets
                // the row redraw with it before the caller reads or saves.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                app.settle();
                return;
            }
        }
        // The message carries the screen's dump, so a failure shows what was open in place of the
        // picker.
        throw new AssertionError("no date picker on " + app.screen());
    }

    /** On a stage's page: adds a record of the kind its + menu names, with its form filled by the given step. */
    private static void addPayment(AppDriver app, String kind, Class<? extends android.app.Activity> form,
            Runnable fill) throws Exception {
        // The page's right-hand button opens the + menu, whose item names the kind of record.
        app.view(R.id.tv_right_next).performClick();
        app.clickMenuItem(kind);
        app.followTo(form);
        app.untilShown("金额");
        app.untilGone("正在加载…"); // the form is drawn again once its choices have come
        // The fill step runs only after the loading text is gone, so the values it types go into
        // the form as finally drawn.
        fill.run();
        app.view(R.id.tv_right_next).performClick();
        // Saving returns to the stage's page only after the success toast, so the next record
        // starts from that page.
        app.untilToast("保存成功");
        app.followTo(EditPaymentsPeriodActivity.class);
    }

    /** The phone: a storage card with these files in Download, and a camera app (the attachment tools ask for one). */
    private static void phoneWithFiles(String... names) throws Exception {
        // Marks external storage as mounted so the file explorer will list it; the Download folder
        // is created if needed.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        for (String name : names) {
            // Files.write replaces a file of the same name, so a test may call this more than once
            // with the same names.
            Files.write(new File(download, name).toPath(), "签约 盖章 扫描件".getBytes(StandardCharsets.UTF_8));
        }
        // Gives the folder a size for StatFs queries: 100 blocks in all, 50 free and 50 available.
        org.robolectric.shadows.ShadowStatFs.registerStats(download, 100, 50, 50);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering an activity for ACTION_IMAGE_CAPTURE makes queries for a camera app resolve
        // to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** On the attachment screen: adds the file from Download and saves. */
    private static void attach(AppDriver app, String name) throws Exception {
        // Callers must already have tapped the entry that opens the attachment screen; this waits
        // for it first.
        app.followTo(ContractAttachmentActivity.class);
        app.view(R.id.iv_add_file).performClick();
        app.followTo(FileExplorerActivity.class);
        app.clickText("Download");
        app.clickText(name);
        // Picking the file returns to the attachment screen, and the file's name must show there
        // before saving.
        app.followTo(ContractAttachmentActivity.class);
        app.untilShown(name);
        // Saving leaves the screen; each caller then waits for the screen it came from.
        app.view(R.id.tv_right_next).performClick();
    }

    /** On a running contract's home page: 变更, its name changed, sent by the flow; it waits in 变更审批中. */
    private static void change(AppDriver app, String name, String changed) throws Exception {
        // The drawer's actions are reached from the 资料 tab, so it is opened before the drawer.
        app.clickText("资料");
        app.drawer("变更");
        app.followTo(ContractCreatActivity.class);
        app.untilShown(name);
        field(app, "合同名称", EditText.class).setText(changed);
        app.view(R.id.tv_right_next).performClick();
        // The save asks for confirmation; once confirmed, the approval flow screen opens, and its
        // right-hand button submits the change.
        app.clickText("确定");
        app.followTo(ContractApprovalActivity.class);
        app.untilShown("合同审批流程");
        app.view(R.id.tv_right_next).performClick();
        app.followTo(ContractHomePageActivity.class);
        app.untilShown("变更审批中");
    }

    /** As 张经理 again: his contract list. */
    private static void myContracts(AppDriver app) throws Exception {
        // Logs back in as the contracts' owner, so the list is read from the owner's view after
        // another user's decisions.
        app.switchUser("13800000001", "demo123");
        app.clickText("CRM");
        app.clickText("合同");
        app.followTo(ContractListActivity.class);
    }

    @Test
    public void aContractMadeFromACustomersContractsWithAnAttachmentIsSubmittedAndRunsAtOnceWithoutApprovalAndTakesMoreFiles() throws Exception {
        // The files must exist before the app starts browsing storage.
        phoneWithFiles("签约扫描件.txt", "补充协议.txt");
        try (AppDriver app = new AppDriver()) {
            app.openModule("客户", "北方商贸集团");
            app.clickText("北方商贸集团");
            app.followTo(CustomerHomePageActivity2.class);
            app.clickText("相关信息");
            app.clickText("合同");
            app.followTo(ContractOtherActivity.class);
            app.untilShown("北方商贸维修合同");
            // Starting from the customer's contract list opens the form with that customer filled
            // in, which the next wait checks next to the name label.
            app.view(R.id.tv_right_next).performClick();
            app.followTo(ContractCreatActivity.class);
            app.untilShown("北方商贸集团", "合同名称");
            // a required field left empty is named
            app.view(R.id.tv_create_contract_save_submit).performClick();
            app.untilToast("合同名称未填写");
            field(app, "合同名称", EditText.class).setText("北方商贸备件合同");
            // a product line: 40 sensor kits at 1,500
            openProductPicker(app);
            app.clickText("传感器套件");
            app.followTo(com.elvania.crm.activity.opportunity.OppoProductDetailActivity.class);
            app.untilShown("传感器套件");
            ((EditText) app.view(R.id.product_count)).setText("40");
            ((EditText) app.view(R.id.product_price_edit)).setText("1500");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(RelatedInfoActivity.class);
            app.untilShown("传感器套件", "60,000.00元");
            // in its edit form, a count with a fraction stays when another product is picked
            app.clickInRow("传感器套件", "编辑");
            app.followTo(com.elvania.crm.activity.opportunity.OppoProductDetailActivity.class);
            ((EditText) app.view(R.id.product_count)).setText("2.5");
            app.view(R.id.product_name_layout).performClick();
            app.followTo(com.elvania.crm.activity.contract.ContractSelectProductActivity.class);
            app.clickText("工业控制器");
            app.followTo(com.elvania.crm.activity.opportunity.OppoProductDetailActivity.class);
            app.untilShown("工业控制器", "2.5");
            // Backing out of the edited form does not save it, so the line keeps its 60,000.00
            // total, which the contract form shows after tv_left returns there.
            app.back();
            app.view(R.id.tv_left).performClick();
            app.followTo(ContractCreatActivity.class);
            app.untilShown("60,000.00");
            app.clickText("更多信息");
            app.clickText("附件");
            attach(app, "签约扫描件.txt");
            app.followTo(ContractCreatActivity.class);
            // The tenant needs no approval here, so submitting goes straight back to the
            // customer's contracts, and the new contract is already 执行中.
            app.view(R.id.tv_create_contract_save_submit).performClick();
            app.followTo(ContractOtherActivity.class);
            app.untilShown("北方商贸备件合同", "北方商贸维修合同");
            app.clickText("北方商贸备件合同");
            app.followTo(ContractHomePageActivity.class);
            app.untilShown("北方商贸备件合同", "执行中");
            app.clickText("资料");
            app.untilShown("60,000.00元");
            // its attachment is read back among its documents
            app.clickText("相关信息");
            app.clickText("文档");
            app.followTo(RelatedInfoActivity.class);
            app.untilShown("签约扫描件.txt");
            // another file uploaded among its documents, on a phone whose camera app is gone
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .removeResolveInfosForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("上传文件");
            attach(app, "补充协议.txt");
            // Uploading from the documents list shows its own toast and returns to that list, now
            // holding both files.
            app.untilToast("文档上传成功");
            app.followTo(RelatedInfoActivity.class);
            app.untilShown("签约扫描件.txt", "补充协议.txt");
            app.print();
        }
    }

    @Test
    public void withoutApprovalADraftIsSubmittedAbolishedAndDeletedAndARunningContractIsChangedTerminatedAndTransferred() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("合同", "江南丝绸年度服务合同");
            // center_ll opens the owner menu; 全部合同 also lists a colleague's draft.
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("全部合同");
            app.clickText("北方商贸维修合同");
            app.followTo(ContractHomePageActivity.class);
            app.untilShown("北方商贸维修合同", "草稿");
            // Awaited before the first drawer action, so submitting goes by the tenant's setting,
            // which needs no approval, and the state turns 执行中 at once with no approval screen.
            approvalSettingRead(app);
            app.clickText("资料"); // the detail tab shows each change of state
            app.drawer("提交审批");
            app.untilShown("执行中");
            app.drawer("作废");
            app.clickText("确定");
            app.untilShown("已作废");
            // Deleting asks for confirmation, then returns to the list without the contract.
            app.drawer("删除商机");
            app.clickText("确定");
            app.untilToast("删除成功");
            app.followTo(ContractListActivity.class);
            app.untilGone("北方商贸维修合同");
            // a running contract: changed, then terminated
            app.clickText("江南丝绸年度服务合同");
            app.followTo(ContractHomePageActivity.class);
            app.untilShown("江南丝绸年度服务合同", "执行中");
            approvalSettingRead(app);
            app.clickText("资料");
            // The stage row opens its choices; picking one saves it at once.
            app.view(R.id.ll_contract_homepage_stage).performClick();
            app.clickText("进行中");
            app.untilToast("修改成功");
            // With no approval, the change is saved directly and the home page shows the new name,
            // the same customer and the same state.
            app.drawer("变更");
            app.followTo(ContractCreatActivity.class);
            app.untilShown("江南丝绸年度服务合同");
            field(app, "合同名称", EditText.class).setText("江南丝绸两年服务合同");
            app.view(R.id.tv_right_next).performClick();
            app.clickText("确定");
            app.followTo(ContractHomePageActivity.class);
            app.untilShown("江南丝绸两年服务合同", "江南丝绸有限公司", "执行中");
            app.drawer("终止");
            app.clickText("确定");
            // Ending the contract changes its state but keeps the stage picked before.
            app.untilShown("已终止", "进行中");
            // transfer: the contract goes to a colleague
            app.drawer("转移");
            app.followTo(ContactsActivity.class);
            app.clickText("李四");
            // The confirm button counts the colleagues chosen, here one.
            app.clickText("确定(1)");
            app.followTo(ContractListActivity.class);
            app.view(R.id.center_ll).performClick();
            // After the transfer, the owner's own list keeps his other contract and no longer
            // holds the one moved.
            app.clickMenuItem("我的合同");
            app.untilShown("我的合同", "华东贸易设备供货合同");
            app.untilGone("江南丝绸两年服务合同");
            app.print();
        }
    }

    @Test
    public void theBackKeyOnAnEditedNewContractAsksBeforeLeaving() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("合同", "江南丝绸年度服务合同");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(ContractCreatActivity.class);
            app.untilShown("合同名称");
            field(app, "合同名称", EditText.class).setText("西部物流运输合同");
            // A back key is sent as a down and an up event, since an activity acts on back only
            // once the key comes up.
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            app.current().dispatchKeyEvent(back);
            app.current().dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
            app.untilShown("退出新建合同？");
            // The confirm dialog is up and the form is still open: leaving waits for the answer.
            assertFalse(app.current().isFinishing());
        }
    }

    @Test
    public void aProductSearchsNextPageGoesOnWithItsName() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The server is given 21 products matching the search word; the test expects 配件21 only
            // after pulling up for the next page.
            crmserver.Outside.products(app.server(), 100, "配件", 21);
            app.openModule("合同", "江南丝绸年度服务合同");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(ContractCreatActivity.class);
            openProductPicker(app);
            app.untilShown("工业控制器");
            ((EditText) app.view(R.id.xSearch)).setText("配件");
            // Tapping btn_cancel after typing leaves only matches in the list, which is why 工业控制器
            // must go.
            app.view(R.id.btn_cancel).performClick();
            app.untilGone("工业控制器");
            app.pullUp(R.id.select_product_list);
            app.untilShown("配件21");
            // The next page is added below the first without repeating its items: 配件20 appears
            // once.
            assertEquals(app.screen(), 1, java.util.Collections.frequency(app.texts(), "配件20"));
            // a name no product has empties the list
            ((EditText) app.view(R.id.xSearch)).setText("无此产品");
            // Searching again with a word nothing matches clears the loaded pages as well.
            app.view(R.id.btn_cancel).performClick();
            app.untilGone("配件21");
        }
    }

    @Test
    public void withApprovalANewContractADraftAnAbolishAndAChangeGoByTheFlowAndWaitInTheApproversList() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // Turns approval on for tenant 100, so each state action below opens the approval flow
            // screen.
            app.server().setTenantSetting(100, "contractApproval", "Y");
            app.openModule("合同", "江南丝绸年度服务合同");
            // a new contract saved and submitted goes by the flow
            app.view(R.id.tv_right_next).performClick();
            app.followTo(ContractCreatActivity.class);
            app.untilShown("合同名称");
            field(app, "合同名称", EditText.class).setText("华东机电配件合同");
            app.clickText("客户名称");
            app.followTo(com.elvania.crm.activity.BusinessSearchActivity.class);
            app.clickText("华东机电有限公司");
            app.followTo(ContractCreatActivity.class);
            app.untilShown("华东机电有限公司");
            app.view(R.id.tv_create_contract_save_submit).performClick();
            app.followTo(ContractApprovalActivity.class);
            app.untilShown("合同审批流程");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(ContractListActivity.class);
            app.untilToast("已提交审批");
            app.untilShown("华东机电配件合同");
            // The list row shows the contract's name first and its customer second.
            assertEquals(java.util.Arrays.asList("华东机电配件合同", "华东机电有限公司"),
                    app.rowTexts("华东机电配件合同").subList(0, 2));
            // A contract sent by the flow shows as waiting, not running.
            app.untilShown("新建审批中");
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("全部合同");
            app.clickText("北方商贸维修合同");
            app.followTo(ContractHomePageActivity.class);
            app.untilShown("北方商贸维修合同", "草稿");
            app.clickText("资料");
            app.drawer("提交审批");
            app.followTo(ContractApprovalActivity.class);
            app.untilShown("合同审批流程");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(ContractHomePageActivity.class);
            app.untilShown("新建审批中");
            app.back();
            // abolish: a reason is asked first
            app.clickText("江南丝绸年度服务合同");
            app.followTo(ContractHomePageActivity.class);
            app.untilShown("江南丝绸年度服务合同", "执行中");
            app.clickText("资料");
            // Abolishing needs a reason: the flow screen refuses to go on until the reason field
            // is filled.
            app.drawer("作废");
            app.followTo(ContractApprovalActivity.class);
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("请填写作废原因");
            ((EditText) app.view(R.id.reason)).setText("重复签订");
            app.view(R.id.tv_right_next).performClick();
            app.untilShown("合同审批流程");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(ContractHomePageActivity.class);
            app.untilShown("作废审批中");
            app.back();
            // a change: the changed form goes by the flow
            app.clickText("南方电子年度维保合同");
            app.followTo(ContractHomePageActivity.class);
            app.untilShown("南方电子年度维保合同", "执行中");
            change(app, "南方电子年度维保合同", "南方电子三年维保合同");
            // each waits for the flow's approver
            app.myApprovals();
            // Four documents: the new contract, the submitted draft, the abolish and the change.
            app.await("the four contract documents", () -> app.texts().stream().filter("张经理 发起的 合同审批"::equals).count() == 4);
            app.print();
            // lisi passes the new contract's document (the oldest, below the others), whose detail shows the
            // contract, vetoes the abolish's (its detail shows the reason) and passes the change's; demo's list
            // shows the three contracts running, the changed one under its new name, as its home page does
            app.clickText(app.texts().stream().filter(t -> t.startsWith("【")).skip(3).findFirst().get());
            app.follow();
            app.untilShown("华东机电配件合同");
            app.print();
            // Passing needs no remark, so none is given.
            app.decide("同意", null);
            app.await("three contract documents", () -> app.texts().stream().filter("张经理 发起的 合同审批"::equals).count() == 3);
            // With the new contract's document gone, the order is change, abolish, draft, so
            // skipping one picks the abolish.
            app.clickText(app.texts().stream().filter(t -> t.startsWith("【")).skip(1).findFirst().get());
            app.follow();
            app.untilShown("江南丝绸年度服务合同", "作废原因：重复签订");
            // Vetoing carries a remark, the reason given to the requester.
            app.decide("否决", "合同仍在履行");
            // the change's document (the newest) shows the name it changes, and is passed
            app.clickText(app.texts().stream().filter(t -> t.startsWith("【")).findFirst().get());
            app.follow();
            app.untilShown("南方电子年度维保合同\n南方电子三年维保合同", "南方电子科技"); // its customer unchanged
            app.decide("同意", null);
            myContracts(app);
            // The abolish was vetoed, so its contract stays 执行中; the change passed, so the list
            // shows the new name.
            app.await("the contracts running", () -> app.rowTexts("华东机电配件合同").contains("执行中")
                    && app.rowTexts("江南丝绸年度服务合同").contains("执行中")
                    && app.rowTexts("南方电子三年维保合同").contains("执行中"));
            app.clickText("南方电子三年维保合同");
            app.followTo(ContractHomePageActivity.class);
            app.untilShown("南方电子三年维保合同", "执行中");
            // a change vetoed leaves the contract as it was
            change(app, "南方电子三年维保合同", "南方电子五年维保合同");
            app.myApprovals();
            // The draft's document is still waiting, so the newest, the second change, is picked
            // by taking the first title.
            app.await("the documents", () -> app.texts().stream().anyMatch(t -> t.startsWith("【")));
            app.clickText(app.texts().stream().filter(t -> t.startsWith("【")).findFirst().get());
            app.follow();
            app.untilShown("南方电子三年维保合同\n南方电子五年维保合同");
            app.decide("否决", "合同仍在履行");
            myContracts(app);
            // After the veto the contract keeps its old name and state.
            app.await("the change vetoed", () -> app.rowTexts("南方电子三年维保合同").contains("执行中"));
            app.print();
        }
    }

    @Test
    public void aStageOfAContractTakesAPlanAPaymentAndAnInvoiceListedOnItsPaymentRecordsAndLosesOne() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openContract(app, "江南丝绸年度服务合同");
            // The 回款 tab lists the contract's stages; 第一期 opens the first.
            app.clickText("回款");
            app.clickText("第一期");
            app.followTo(EditPaymentsPeriodActivity.class);
            // plan: a required field left empty is named
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("添加回款计划");
            app.followTo(AddPaymentPlanActivity.class);
            // Saving the empty plan must name the missing amount.
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("金额未填写");
            field(app, "金额", EditText.class).setText("20000");
            pickDate(app, "计划日期", 2027, 1, 15);
            // the required status left at its "not filled" option is named too
            app.clickText("状态");
            // Picking the 未填写 option counts as leaving the status empty.
            app.clickText("未填写");
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("状态未填写");
            app.clickText("状态");
            app.clickText("未回款");
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("保存成功");
            app.followTo(EditPaymentsPeriodActivity.class);
            addPayment(app, "添加回款记录", AddPaymentActualActivity.class, () -> {
                field(app, "金额", EditText.class).setText("15000");
                pickDate(app, "实际日期", 2027, 1, 20);
                app.clickText("付款方式");
                app.clickText("银行转账");
                app.clickText("发票");
                app.clickText("已开票");
            });
            addPayment(app, "添加开票记录", AddPaymentInvoicingActivity.class, () -> {
                field(app, "票据内容", EditText.class).setText("服务费");
                field(app, "金额", EditText.class).setText("15000");
                pickDate(app, "开票日期", 2027, 1, 21);
                app.clickText("发票类型");
                app.clickText("增值税普通发票");
                field(app, "发票号码", EditText.class).setText("88001234");
                app.clickText("回款");
                app.clickText("已回款");
            });
            // Each record's date shows as year-month-day on the stage's page.
            app.untilShown("回款计划", "回款记录", "2027-01-15", "2027-01-20", "2027-01-21");
            app.print();
            // the payment records of the contract
            app.open(new Intent(app.current(), BackSectionActivity.class).putExtra("id", "8003"));
            // This page shows the amounts unformatted: the 20000 plan, the 15000 record and the
            // invoice's 15000 payment.
            app.untilShown("回款计划20000.0元", "回款记录15000.0元", "回款15000.0元");
            app.back();
            // delete: the invoice goes
            app.clickInRow("2027-01-21", "删除");
            app.clickText("确定");
            app.untilGone("2027-01-21");
            // the deleted record is broadcast to this app alone
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "com.action.contract.payment.remove"
                    .equals(i.getAction()) && RuntimeEnvironment.getApplication().getPackageName().equals(i.getPackage())));
            // the contract's payments add up in the list
            app.back();
            app.back();
            // Two backs pass the stage page and the contract's home page and land on the list.
            assertEquals(ContractListActivity.class, app.current().getClass());
            ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase<?>) app.view(R.id.customer_list)).setRefreshing();
            // The seeded 10,000.00 paid on this contract, as the report test reads, plus the
            // 15,000 record: 25,000.00.
            app.untilShown("回款25,000.00元");
            app.print();
        }
    }

    @Test
    public void theTenantsServiceShowsItsUseAndCallMinutesBoughtAndARenewalArePricedOrderedAndLeftUnpaid() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The tenant's page needs a logged-in user, so the test logs in first.
            app.logInToMainScreen("13800000001", "demo123");
            // nothing in the app opens the tenant's page: it is started by its intent
            app.open(new Intent(app.current(), TenantInfoActivity.class));
            // The page shows the expiry date, users used of allowed, storage used of allowed, and
            // call minutes used of bought.
            app.untilShown("企业信息", "2026-12-31", "3/20个", "512MB/5GB", "61/20,000分钟");
            app.view(R.id.tenant_service_time).performClick();
            app.followTo(ServiceTimeActivity.class);
            app.untilShown("2026-12-01", "2026-12-31");
            app.back();
            app.view(R.id.tenant_call).performClick();
            app.followTo(TenantItemInfoActivity.class);
            // The balance is bought minus used: 20,000 − 61 = 19,939 minutes.
            app.untilShown("通话时长", "20,000分钟", "61分钟", "19,939分钟");
            app.clickText("购买");
            app.followTo(BuyCallTimeActivity.class);
            app.untilShown("1200.00元");
            // more than 500,000 minutes is refused
            ((EditText) app.view(R.id.time)).setText("51");
            app.view(R.id.btn_pay).performClick();
            app.untilToast("购买的通话时长不能超过500000分钟");
            ((EditText) app.view(R.id.time)).setText("20");
            // The total follows the entry: 20 is priced at 20000.00元.
            app.untilShown("20000.00元");
            app.view(R.id.btn_pay).performClick();
            app.followTo(PayActivity.class);
            app.untilShown("支付宝");
            // the merchant's own key signs the order (a throwaway one here); the billing stand-in leaves it unpaid
            java.security.KeyPairGenerator keys = java.security.KeyPairGenerator.getInstance("RSA");
            // A 1024-bit RSA key is made for each run; its PKCS#8 encoding, in Base64, goes into a
            // static field that keeps its value for the rest of the JVM, so it is set before the
            // pay tap reads it.
            keys.initialize(1024);
            com.elvania.crm.data.constant.AlipayConfig.private_key = java.util.Base64.getEncoder()
                    .encodeToString(keys.generateKeyPair().getPrivate().getEncoded());
            app.view(R.id.btn_pay).performClick();
            // The server leaves the order unpaid, so the pay page shows its retry message.
            app.untilShown("支付失败，请重试");
            app.print();
            // renewing the service: nothing shows its button (the expiry dialog hides it), so it is opened by its intent
            app.open(new Intent(app.current(), RenewCallTimeActivity.class));
            app.untilShown("1200.00元");
            ((EditText) app.view(R.id.time)).setText("4");
            // The 3-year limit is checked while typing: 4 is refused without a tap.
            app.untilToast("续费时间不能超过3年");
            // a cleared entry orders nothing: 30 (years) is not taken as 30 months
            ((EditText) app.view(R.id.time)).setText("30");
            app.view(R.id.btn_pay).performClick();
            app.untilToast("续费时间不能少于1年");
            ((EditText) app.view(R.id.time)).setText("2");
            // One year is priced at 1200.00元, so 2 years come to 2 × 1200.00 = 2400.00元.
            app.untilShown("2400.00元");
            app.view(R.id.btn_pay).performClick();
            app.followTo(PayActivity.class);
            app.untilShown("支付宝");
        }
    }

    /** The report page's part: calls the app's Cordova bridge with the action and its data, as the page's script does. */
    private static void callBridge(AppDriver app, String action, String topBarName) throws Exception {
        // The plugin is made here and tied to the current activity, with no web view or
        // preferences, so its actions start screens from that activity.
        CustomPlugin bridge = new CustomPlugin();
        bridge.privateInitialize("CustomPlugin", new CordovaInterfaceImpl(app.current()), null, null);
        List<PluginResult> answers = new ArrayList<>();
        // The arguments are an array holding one object with the page's bar title; the callback
        // keeps each result in place of sending it to a page.
        bridge.execute(action, new JSONArray().put(new JSONObject().put("topBarName", topBarName)), new CallbackContext("report", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.add(result);
            }
        });
        // getStatus gives the status as an int, hence the ordinal; if the action sends nothing,
        // get(0) fails the test.
        assertEquals(PluginResult.Status.OK.ordinal(), answers.get(0).getStatus());
    }

    @Test
    public void theReportsContractListsShowTheContractsTheirPaymentsAndTheirInvoicesAndOpenAContract() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            // Each action opens the same list screen filled for its own measure, with the title
            // passed as the bar name.
            callBridge(app, "contractAmountAnalysis", "合同金额");
            app.followTo(ContractListH5Activity.class);
            app.untilShown("华东贸易设备供货合同", "北方商贸维修合同", "江南丝绸年度服务合同");
            app.back();
            callBridge(app, "backSectionAnalysis", "回款金额");
            app.followTo(ContractListH5Activity.class);
            // The payments list shows the contract's paid amount, 10,000.00.
            app.untilShown("江南丝绸年度服务合同", "回款10,000.00元");
            app.back();
            callBridge(app, "billingAnalysis", "开票金额");
            app.followTo(ContractListH5Activity.class);
            app.untilShown("江南丝绸年度服务合同", "开票10,000.00元");
            // A row opens the contract's home page.
            app.clickText("江南丝绸年度服务合同");
            app.followTo(ContractHomePageActivity.class);
            app.untilShown("江南丝绸年度服务合同", "执行中");
            app.print();
        }
    }

    @Test
    public void theContractListSwitchesItsOwnersEditsADraftFiltersByApprovalStatusAndTransfersTheChosenContracts() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("合同", "华东贸易设备供货合同");
            // The list opens on the user's own contracts, so a colleague's draft is not there.
            assertEquals(ContractListActivity.class, app.current().getClass());
            assertFalse(app.screen(), app.texts().contains("北方商贸维修合同"));
            // menu: all contracts shows a colleague's too
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("全部合同");
            app.untilShown("全部合同", "华东贸易设备供货合同", "北方商贸维修合同");
            // a draft's row edits it
            app.clickInRow("北方商贸维修合同", "编辑");
            app.followTo(ContractCreatActivity.class);
            app.untilShown("编辑合同", "北方商贸维修合同");
            field(app, "合同名称", EditText.class).setText("北方商贸维修保养合同");
            // Plain save, not submit, keeps it a draft and returns to the list under the new name.
            app.view(R.id.tv_create_contract_save).performClick();
            app.followTo(ContractListActivity.class);
            app.untilShown("北方商贸维修保养合同");
            // filter: the drafts
            app.view(R.id.search_filter_layout).performClick();
            app.followTo(FilterActivity.class);
            app.clickText("审批状态");
            app.followTo(ComboboxFilterActivity.class);
            app.clickText("草稿");
            app.view(R.id.tv_right_next).performClick();
            // Confirming the picked status returns to the filter screen, whose 确定 applies it.
            app.follow();
            app.clickText("确定");
            app.followTo(ContractListActivity.class);
            app.untilGone("华东贸易设备供货合同");
            app.untilShown("北方商贸维修保养合同");
            // multi-select transfer: the user's own contract goes to a colleague
            app.view(R.id.search_filter_layout).performClick();
            app.followTo(FilterActivity.class);
            // 重置 clears the status filter, so the list shows every contract again.
            app.clickText("重置");
            app.clickText("确定");
            app.followTo(ContractListActivity.class);
            app.untilShown("华东贸易设备供货合同");
            // A long click starts multi-select with that row chosen, which shows the transfer
            // button.
            app.longClickText("华东贸易设备供货合同");
            app.view(R.id.btn_customer_transfer).performClick();
            app.clickText("确定");
            app.followTo(ContactsActivity.class);
            app.clickText("李四");
            app.clickText("确定(1)");
            // After picking the colleague, the list comes back and shows the success toast.
            app.follow();
            app.untilToast("转移成功");
            app.untilGone("华东贸易设备供货合同");
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("我的合同");
            // The transferred contract has left the user's own list.
            app.untilShown("我的合同");
            app.untilGone("华东贸易设备供货合同");
            app.print();
        }
    }
}

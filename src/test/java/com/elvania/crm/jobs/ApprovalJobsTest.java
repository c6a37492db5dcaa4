package com.elvania.crm.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.approval.NewFlowPathActivity;
import com.elvania.crm.data.model.form.FormTemplate;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

/**
 * The approval jobs from the launcher's main screen, tab 工作, tile 审批: the hub and its four lists, a form
 * filled through each field's picker, flow paths (chosen, custom), the detail with its opinions and flow state,
 * and every operation, each user on his own side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h1000dp")
public class ApprovalJobsTest {

    /** Logged in, from the work tab to the approval hub. */
    private static void toHub(AppDriver app, String mobile, String password) throws Exception {
        app.logInToMainScreen(mobile, password);
        app.clickText("工作");
        app.clickText("审批");
        app.follow();
    }

    /** Back to the main screen, logs out from 我 / 设置 and logs in as another user, on to the approval hub. */
    private static void switchUser(AppDriver app, String mobile, String password) throws Exception {
        app.switchUser(mobile, password);
        app.clickText("工作");
        app.clickText("审批");
        app.follow();
    }

    /** Waits for the app's toast with this text (another queue's toast may follow it at once). */
    private static void toast(AppDriver app, String text) {
        app.untilToastView("the toast " + text, view -> text.contentEquals(((TextView) view.findViewById(R.id.message)).getText()));
    }

    /** Waits for a text on screen that holds each of these parts. */
    private static void untilText(AppDriver app, String... parts) {
        app.await("a text with " + String.join(", ", parts), () -> app.texts().stream()
                .anyMatch(t -> java.util.Arrays.stream(parts).allMatch(t::contains)));
    }

    /** The view of the form that stands for the field with this label (its input, or its row). */
    private static View field(AppDriver app, String label) {
        return find(app, "the field " + label, v -> label.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription()));
    }

    /** The row of a list on screen that shows the text. */
    private static View rowOf(AppDriver app, String text) {
        View v = find(app, text, t -> t instanceof TextView && text.contentEquals(((TextView) t).getText()));
        while (!(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Waits for the first view on screen that matches. */
    private static View find(AppDriver app, String what, Predicate<View> match) {
        View[] found = new View[1];
        app.await(what, () -> (found[0] = find(app.current().getWindow().getDecorView(), match)) != null);
        return found[0];
    }

    private static View find(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the button of the dialog shown last (a date, time or city picker's confirm). */
    private static void confirmDialog(AppDriver app, int which) {
        app.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        } else {
            d.findViewById(R.id.dialog_confirm).performClick();
        }
        app.settle();
    }

    /** Picks the record that shows this text in the picker a form field opens, back on the form. */
    private static void pick(AppDriver app, String label, String record) throws Exception {
        field(app, label).performClick();
        app.follow();
        app.clickText(record);
        app.follow();
    }

    /**
     * demo fills the expense form through each field's picker (a file from the phone's storage attached), sends it
     * by a flow path of his own to lisi; lisi reads it, writes an opinion and answers it, sees the flow's
     * state and rejects it; demo finds it among his rejected applications, edits and resubmits it.
     */
    @Test
    public void aFormFilledThroughItsPickersIsRejectedByTheApproverAndResubmittedByTheApplicant() throws Exception {
        // the phone: a storage card with an invoice on it, and a camera app (the attachment tools ask for one)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "documents/发票.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF-1.4 invoice".getBytes());
        ShadowStatFs.registerStats(file.getParentFile(), 100, 50, 50);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        try (AppDriver app = new AppDriver()) {
            toHub(app, "13800000001", "demo123");
            app.clickText("发起申请");
            app.follow();
            app.clickText("费用报销");
            app.follow();
            field(app, "报销事由");
            app.view(R.id.tv_right_next).performClick();
            toast(app, "报销事由未填写");
            ((EditText) field(app, "报销事由")).setText("拜访华东机电");
            ((EditText) field(app, "报销金额")).setText("1200");
            ((EditText) field(app, "出差天数")).setText("3");
            field(app, "费用类型").performClick();
            app.clickText("住宿费");
            field(app, "支付方式").performClick();
            app.follow();
            app.clickText("转账");
            app.view(R.id.ll_save).performClick();
            app.follow();
            field(app, "发生日期").performClick();
            confirmDialog(app, Dialog.BUTTON_POSITIVE);
            field(app, "出发时间").performClick();
            confirmDialog(app, Dialog.BUTTON_POSITIVE);
            confirmDialog(app, Dialog.BUTTON_POSITIVE);
            field(app, "出差日期").performClick();
            confirmDialog(app, Dialog.BUTTON_POSITIVE);
            confirmDialog(app, Dialog.BUTTON_POSITIVE);
            field(app, "所属部门").performClick();
            app.clickText("销售部");
            field(app, "出差城市").performClick();
            confirmDialog(app, 0);
            field(app, "经办人").performClick();
            app.follow();
            app.clickText("王五");
            app.view(R.id.btn_confirm).performClick();
            app.follow();
            pick(app, "关联客户", "华东机电有限公司");
            pick(app, "关联联系人", "王建国");
            pick(app, "关联合同", "华东贸易设备供货合同");
            pick(app, "关联商机", "华东贸易年度采购");
            pick(app, "关联线索", "赵强");
            app.view(R.id.iv_add_attachment).performClick();
            app.view(R.id.ib_file).performClick();
            app.follow();
            app.clickText("documents");
            app.clickText("发票.pdf");
            app.follow();
            app.untilShown("拜访华东机电", "壹仟贰佰元整", "住宿费", "转账", "销售部", "广东省,广州市", "王五", "华东机电有限公司",
                    "王建国", "华东贸易设备供货合同", "华东贸易年度采购", "赵强", "发票.pdf");
            app.print();

            // the flow step: two flows and none chosen yet; a flow path of his own
            app.view(R.id.tv_right_next).performClick();
            app.untilShown("选择流程");
            app.view(R.id.tv_right_next).performClick();
            toast(app, "请选择一个流程");
            FormTemplate form = new FormTemplate();
            form.setId(502);
            app.open(new Intent(app.current(), NewFlowPathActivity.class).putExtra("form", form));
            app.view(R.id.tv_right_next).performClick();
            toast(app, "名称不允许为空");
            ((EditText) app.view(R.id.approval_new_flowpath_name)).setText("报销快审");
            app.view(R.id.approval_new_flowpath_add).performClick();
            crmserver.Outside.vacantRole(app.server(), 100, 3, "出纳"); // a role nobody holds is picked, then changed
            app.clickText("1. ");
            app.follow();
            app.clickText("出纳");
            app.follow();
            app.clickText("1. 出纳");
            app.follow();
            app.clickText("部门经理");
            app.follow();
            app.view(R.id.approval_new_flowpath_handler).performClick();
            app.follow();
            app.clickText("王五");
            app.view(R.id.btn_confirm).performClick();
            app.follow();
            app.untilShown("1. 部门经理", "王五");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.view(R.id.approval_name_layout).performClick();
            app.follow();
            app.clickText("报销快审");
            app.follow();
            app.untilShown("报销快审", "王五");
            app.view(R.id.approval_apply_flowpath_cc_name).performClick();
            app.follow();
            app.clickText("张经理");
            app.view(R.id.btn_confirm).performClick();
            app.follow();
            app.untilShown("张经理");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.approval.ApprovalFormTypeActivity.class);
            app.back();
            app.clickText("我的申请");
            app.follow();
            app.untilShown("费用报销 等待 李四 审批");
            app.print();

            // lisi reads it, writes an opinion, sees the flow's state, and rejects it
            switchUser(app, "13800000002", "lisi123");
            app.clickText("我的审批");
            app.follow();
            app.clickText("张经理 发起的 费用报销");
            app.follow();
            app.untilShown("拜访华东机电", "华东机电有限公司", "王建国", "华东贸易设备供货合同", "华东贸易年度采购", "赵强", "发票.pdf");
            app.print();
            // the flow's row opens its state: the flow, the applicant's submission, the approver, the agent
            app.clickText("审批流程");
            app.followTo(com.elvania.crm.activity.approval.ApprovalStateActivity.class);
            app.untilShown("报销快审", "张经理", "提交", "李四", "王五");
            app.print();
            app.back();
            app.clickText("审批意见");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            toast(app, "内容不能为空！");
            ((EditText) app.view(R.id.approval_opinion_content)).setText("请补充住宿发票");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.untilShown("请补充住宿发票");
            app.clickText("审批状态");
            app.untilShown("审批人：销售部 李四", "（审批中）");
            untilText(app, "经办人：王五", "待经办");
            app.print();
            app.clickText("否决");
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            toast(app, "意见不能为空！");
            ((EditText) app.view(R.id.approval_operate_remark)).setText("票据不全");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.approval.MyApprovalActivity.class);
            app.clickText("我已审批");
            app.untilShown("张经理 发起的 费用报销");

            // demo finds it rejected, answers the opinion, edits and resubmits it by the same flow
            switchUser(app, "13800000001", "demo123");
            app.clickText("我的申请");
            app.follow();
            app.clickText("已否决");
            app.clickText("费用报销");
            app.follow();
            app.clickText("审批意见");
            app.untilShown("请补充住宿发票", "票据不全");
            rowOf(app, "请补充住宿发票").findViewById(R.id.opinion_operation).performClick();
            app.follow();
            ((EditText) app.view(R.id.approval_opinion_content)).setText("已补开住宿发票");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            untilText(app, "张经理", "已补开住宿发票");
            app.clickText("改批");
            app.follow();
            ((EditText) field(app, "报销事由")).setText("拜访华东机电，补住宿发票");
            app.view(R.id.tv_right_next).performClick();
            app.untilShown("报销快审", "王五");
            app.view(R.id.approval_apply_flowpath_reminder).performClick(); // 待处理时提醒: he confirms the handling
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.approval.MyApplyActivity.class);
            app.clickText("审批中");
            app.untilShown("费用报销 等待 李四 审批");
            app.clickText("费用报销 等待 李四 审批");
            app.follow();
            app.untilShown("拜访华东机电，补住宿发票", "华东机电有限公司");
            app.print();

            // lisi passes it, wangwu handles it, and demo, who asked for it, confirms the handling (确认)
            switchUser(app, "13800000002", "lisi123");
            app.clickText("我的审批");
            app.follow();
            app.clickText("张经理 发起的 费用报销");
            app.follow();
            app.decide("同意", null);
            switchUser(app, "13800000003", "wangwu123");
            app.clickText("我的经办");
            app.follow();
            app.clickText("张经理 发起的 费用报销");
            app.follow();
            app.clickText("开始办理");
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.approval.MyHandleActivity.class);
            app.clickText("经办中");
            app.clickText("张经理 发起的 费用报销");
            app.follow();
            app.clickText("办理完成");
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.approval.MyHandleActivity.class);
            switchUser(app, "13800000001", "demo123");
            app.clickText("我的申请");
            app.follow();
            app.clickText("待经办");
            untilText(app, "费用报销【办理中】");
            app.clickText(app.texts().stream().filter(t -> t.startsWith("费用报销【")).findFirst().get());
            app.follow();
            app.clickText("确认");
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.approval.MyApplyActivity.class);
            app.clickText("已完成");
            app.untilShown("费用报销");
            app.print();
        }
    }
    /**
     * demo, from his approval hub and its unread counts, returns wangwu's two-step request a step back to lisi,
     * transfers lisi's request to wangwu, handles as its agent a request that has passed, and reads and follows one
     * copied to him.
     */
    @Test
    public void theApproverReturnsAndTransfersRequestsAndTheAgentHandlesAPassedOne() throws Exception {
        try (AppDriver app = new AppDriver()) {
            toHub(app, "13800000001", "demo123");
            app.await("the unread counts", () -> "2".contentEquals(((TextView) app.view(R.id.approval_main_my_approval_count)).getText())
                    && "1".contentEquals(((TextView) app.view(R.id.approval_main_my_handle_count)).getText()));
            app.clickText("我的审批");
            app.follow();
            app.clickText("王五 发起的 请假申请");
            app.follow();
            app.clickText("退回");
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.approval.MyApprovalActivity.class);
            app.untilGone("王五 发起的 请假申请");

            app.clickText("李四 发起的 请假申请");
            app.follow();
            app.clickText("转交");
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            toast(app, "请选择转交人");
            app.view(R.id.approval_operate_turn).performClick();
            app.follow();
            app.clickText("王五");
            app.view(R.id.btn_confirm).performClick();
            app.follow();
            app.untilShown("王五");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.approval.MyApprovalActivity.class);
            app.clickText("我已审批");
            app.clickText("李四 发起的 请假申请");
            app.follow();
            app.clickText("审批状态");
            app.untilShown("审批人：市场部 王五", "（审批中）");
            app.back();
            app.clickText("王五 发起的 请假申请");
            app.follow();
            app.clickText("审批状态");
            app.untilShown("审批人：销售部 李四", "（审批中）", "审批人：销售部 张经理", "（待审批）");
            app.print();
            app.back();
            app.back();

            app.clickText("我的经办");
            app.follow();
            app.clickText("李四 发起的 请假申请");
            app.follow();
            app.clickText("开始办理");
            app.follow();
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.approval.MyHandleActivity.class);
            app.clickText("经办中");
            app.clickText("李四 发起的 请假申请");
            app.follow();
            app.clickText("办理完成");
            app.follow();
            ((EditText) app.view(R.id.approval_operate_remark)).setText("已安排交接");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.approval.MyHandleActivity.class);
            app.clickText("已完成");
            app.clickText("李四 发起的 请假申请");
            app.follow();
            app.clickText("审批意见");
            app.untilShown("已安排交接");
            app.back();
            app.back();

            app.clickText("抄送我的");
            app.follow();
            app.clickText("王五 发起的 请假申请");
            app.follow();
            app.untilShown("回老家");
            app.view(R.id.tv_right_next).performClick();
            app.await("the request followed", () -> shadowOf(((TextView) app.view(R.id.tv_right_next)).getCompoundDrawables()[2])
                    .getCreatedFromResId() == R.mipmap.homepage_focus);
            app.print();
        }
    }
}

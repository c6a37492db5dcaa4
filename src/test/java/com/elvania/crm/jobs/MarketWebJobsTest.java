/*
 * Robolectric UI tests that drive the CRM app through an AppDriver over market activities, the
 * activity-record count and its filter, the web reports, and the feedback page. Each test opens
 * its own driver in try-with-resources, so the driver is closed even when an assertion throws.
 * Shared helpers do the navigation (openModule, openPlannedActivity, showActivitiesOf), act on one
 * page of the batch sign-up editor (page, chooseAndSend), find the URL a screen's WebView loaded
 * (loadedPage), and feed the Cordova plugin what a web page would (bridge). Several tests stop the
 * server partway through and then check the message the app shows.
 */
package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.CommonCordovaActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.FeedBackActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.Count.ActiveRecordCountActivity;
import com.elvania.crm.activity.Count.CountFilterActivity;
import com.elvania.crm.activity.Count.CountListActivity;
import com.elvania.crm.activity.Count.StatisticsActiveRecordActivity;
import com.elvania.crm.activity.contract.ContractApprovalActivity;
import com.elvania.crm.fragment.fiter.TextFilterActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActiveCreateActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActiveDetailActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActiveListActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActDownloadQRActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActShareActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActSignPaymentActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActSignUpActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActSignUpEditActivity;
import com.elvania.crm.mvp.market.view.activity.MarketSignSettingActivity;
import com.elvania.crm.mvp.market.view.activity.NewTrailActivity;
import com.elvania.crm.mvp.market.view.activity.SignInH5Activity;
import com.elvania.crm.mvp.market.view.activity.TrailH5Activity;
import com.elvania.crm.mvp.market.view.fragment.MarketSignInFragment;
import com.elvania.crm.mvp.market.view.fragment.MarketSignPayFragment;
import com.elvania.crm.mvp.market.view.fragment.MarketSignUpFragment;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.FileUtils;
import com.sytalin.saas.icrm.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The jobs of market activities, the statistics' filter and web reports, and the app's web pages (feedback). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h1000dp") // a screen tall enough for every module of the CRM tab
public class MarketWebJobsTest {

    /** Opens one of the CRM tab's modules as the demo user, once its list has loaded. */
    private static void openModule(AppDriver app, String module, String shown) throws Exception {
        app.openModule(module, shown);
        // Waiting until the loading text is gone means callers only click rows of a list that has
        // finished loading, instead of one that may still get more rows.
        app.untilGone("正在加载…");
    }

    /** Opens the planned activity 年终产品发布会 from the activity list on its detail page. */
    static void openPlannedActivity(AppDriver app) throws Exception {
        // The module's expected text is the activity's own title, so the list is known to hold the
        // row that is clicked next.
        openModule(app, "市场活动", "年终产品发布会");
        app.clickText("年终产品发布会");
        // followTo names the detail screen, so a click that opened some other screen makes the
        // helper fail here instead of in a later step.
        app.followTo(MarketActiveDetailActivity.class);
        // Both the title and the planned state must be on screen, so callers start from a detail
        // whose state menu and drawer belong to a planned activity.
        app.untilShown("年终产品发布会", "已计划");
    }

    /** Picks an entry of the list's title menu (whose activities it shows), once a load still going has answered. */
    private static void showActivitiesOf(AppDriver app, String whose) {
        // the list adds each answer it gets: one picked while a load (back from the search) still went would show its rows too
        app.untilGone("正在加载…");
        // center_ll is the list's title bar, and tapping it opens the menu whose entries pick
        // whose activities are listed.
        app.view(R.id.center_ll).performClick();
        app.clickMenuItem(whose);
        // The title must show the chosen entry before the second wait, so that wait covers the
        // load this choice started and not one that had already ended.
        app.untilShown(whose);
        app.untilGone("正在加载…");
    }

    @Test
    public void theActivityListShowsWhoseActivitiesAndItsRowsTerminateTransferAndDelete() throws Exception {
        // A fresh driver per test keeps the changes one test makes to the data off the screens the
        // next test checks.
        try (AppDriver app = new AppDriver()) {
            openModule(app, "市场活动", "年终产品发布会");
            // The module must land on the list screen itself, since the later steps use its row
            // actions and title menu.
            assertEquals(MarketActiveListActivity.class, app.current().getClass());
            // mine: his own and the one he takes part in, not another's
            app.untilShown("我的活动", "新品体验沙龙", "渠道伙伴大会");
            // This check comes after the untilShown wait, so a row for another person's activity
            // would already be on screen if the mine list included it.
            assertFalse(app.texts().contains("华南区域路演"));
            // the search finds all activities by name; an empty one is refused
            app.clickText("搜索市场活动");
            app.followTo(MarketActiveListActivity.class);
            // On this search screen btn_cancel sends the search, so pressing it with no text must
            // only show the refusal toast.
            app.view(R.id.btn_cancel).performClick();
            app.untilToast("请输入搜索内容");
            ((EditText) app.view(R.id.xSearch)).setText("路演");
            app.view(R.id.btn_cancel).performClick();
            app.untilShown("华南区域路演");
            // The search result must leave out a name that does not match the query, not just show
            // the one that does.
            assertFalse(app.texts().contains("年终产品发布会"));
            // Going back returns to the first list, whose title menu still holds its own choice,
            // so the next step switches it explicitly.
            app.back();
            showActivitiesOf(app, "全部活动");
            app.untilShown("华南区域路演", "年终产品发布会", "渠道伙伴大会");
            showActivitiesOf(app, "我负责的活动");
            app.untilGone("渠道伙伴大会");
            // From here the list holds only the activities the user is responsible for, and the
            // row actions below act on that list.
            app.print();

            // a planned activity is terminated from its state
            assertTrue(app.rowTexts("年终产品发布会").contains("已计划"));
            // The state label in the row is what opens the state menu, and the terminate choice
            // must be confirmed before it is sent.
            app.clickInRow("年终产品发布会", "已计划");
            app.clickMenuItem("终止");
            app.clickText("确定");
            // The new state arrives only after the server answers, so the row is polled instead of
            // asserted once.
            app.await("the row terminated", () -> app.rowTexts("年终产品发布会").contains("已终止"));

            // a draft is deleted
            app.clickInRow("新品体验沙龙", "删除");
            app.clickText("确定");
            app.untilToast("删除成功");
            app.untilGone("新品体验沙龙");

            // the terminated one goes to 李四: no longer among his own
            app.clickInRow("年终产品发布会", "转移");
            app.followTo(ContactsActivity.class);
            app.clickText("李四");
            app.view(R.id.btn_confirm).performClick();
            app.followTo(MarketActiveListActivity.class);
            // the transfer's answer reloads the list shown then, and a list adds each answer it gets: switched before
            // that reload answered, the next list would show its rows too
            app.untilToast("转移活动负责人成功");
            // The list is still the one the user is responsible for, so the transferred activity
            // drops out of it.
            app.untilGone("年终产品发布会");
            showActivitiesOf(app, "全部活动");
            // In the full list the transferred activity is still present and keeps its terminated
            // state, so a transfer does not reset the state.
            app.await("the list reloaded from the server", () -> app.rowTexts("年终产品发布会").contains("已终止"));
            // The deleted draft stays gone after a reload from the server, not just from the list
            // as it was shown before.
            assertFalse(app.texts().contains("新品体验沙龙"));
            showActivitiesOf(app, "我负责的活动");
            app.untilGone("年终产品发布会");

            // the filter screen narrows all activities by name
            showActivitiesOf(app, "全部活动");
            // The filter screen opens from the list's filter bar, and a text filter on one field
            // opens its own entry screen.
            app.view(R.id.search_filter_layout).performClick();
            app.followTo(FilterActivity.class);
            app.clickText("活动名称");
            app.followTo(TextFilterActivity.class);
            ((EditText) app.view(R.id.customer_text_filter_ed)).setText("渠道");
            // tv_right_next accepts the typed text and returns to the filter screen, where the
            // filter still has to be confirmed.
            app.view(R.id.tv_right_next).performClick();
            app.followTo(FilterActivity.class);
            app.clickText("确定");
            app.followTo(MarketActiveListActivity.class);
            // The filtered list reloads asynchronously, so the presence of the match and the
            // absence of a non-match are checked together in one polled condition.
            app.await("only 渠道伙伴大会", () -> app.texts().contains("渠道伙伴大会") && !app.texts().contains("华南区域路演"));
            app.print();
        }
    }

    @Test
    public void withApprovalADraftIsSubmittedFromItsRowAndAChangeMadeOnTheDetailWaitsForItsApproval() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The tenant setting is changed before the module opens, so every screen this test
            // reaches opens after the approval setting is on.
            app.server().setTenantSetting(100, "marketApproval", "true");
            openModule(app, "市场活动", "新品体验沙龙");
            // the draft goes by the approval flow from its row
            app.clickInRow("新品体验沙龙", "提交审批");
            app.clickText("确定");
            app.followTo(ContractApprovalActivity.class);
            app.untilShown("市场活动审批流程");
            // On the approval-flow screen tv_right_next submits the document and goes back to the
            // activity list.
            app.view(R.id.tv_right_next).performClick();
            app.followTo(MarketActiveListActivity.class);
            app.untilToast("变更审批已提交");
            // The row's state text changes only once the list reloads, so it is polled.
            app.await("the draft in approval", () -> app.rowTexts("新品体验沙龙").contains("（新建）审批中"));
            app.print();

            // a planned activity changed from its detail's menu: the change waits for its approval
            app.clickText("年终产品发布会");
            app.followTo(MarketActiveDetailActivity.class);
            app.untilShown("已计划");
            // The detail's drawer entry opens the same create screen used for edits, but under the
            // change title and filled with the activity's data.
            app.drawer("变更");
            app.followTo(MarketActiveCreateActivity.class);
            app.untilShown("市场活动变更", "年终产品发布会");
            // The first editable field holds the activity name, as the renamed title on the detail
            // later shows.
            app.fields().get(0).setText("年终产品发布盛典");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(ContractApprovalActivity.class);
            app.untilShown("市场活动审批流程");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(MarketActiveDetailActivity.class);
            // The detail shows the new name together with the change-in-approval state, so the
            // change is stored pending approval and not lost.
            app.untilShown("年终产品发布盛典", "（变更）审批中");
            app.print();

            // lisi passes the draft's document (the older), whose detail shows the activity, and vetoes the
            // change; demo's list shows the one planned by its dates and the other rejected
            app.myApprovals();
            app.await("the two activity documents", () -> app.texts().stream().filter("张经理 发起的 市场活动审批"::equals).count() == 2);
            // Entries marked by the bracket are the documents' rows; skip(1) takes the second one,
            // which per the comment above is the draft's.
            app.clickText(app.texts().stream().filter(t -> t.startsWith("【")).skip(1).findFirst().get());
            app.follow();
            app.untilShown("新品体验沙龙");
            app.print();
            // Passing the draft leaves one document, which the next wait checks before the change
            // is opened by its unique title.
            app.decide("同意", null);
            app.await("one activity document", () -> app.texts().stream().filter("张经理 发起的 市场活动审批"::equals).count() == 1);
            app.clickText("张经理 发起的 市场活动审批");
            app.follow();
            app.untilShown("年终产品发布盛典");
            // A veto carries a reason, passed as decide's second argument, while the pass above
            // passes null.
            app.decide("否决", "预算不足");
            // Switching back to the demo user and reopening the module reloads the list, so both
            // outcomes show as row states.
            app.switchUser("13800000001", "demo123");
            app.clickText("CRM");
            app.clickText("市场活动");
            app.followTo(MarketActiveListActivity.class);
            // The planned draft and the rejected change are polled in one condition, because the
            // list loads both rows in the same answer.
            app.await("the draft planned, the change rejected", () -> app.rowTexts("新品体验沙龙").contains("已计划")
                    && app.rowTexts("年终产品发布盛典").contains("已否决"));
            app.print();
        }
    }

    @Test
    public void aChangeThatCannotBeSentSaysSoAndStaysOnItsForm() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.server().setTenantSetting(100, "marketApproval", "true");
            openPlannedActivity(app);
            app.drawer("变更");
            app.followTo(MarketActiveCreateActivity.class);
            app.untilShown("市场活动变更", "年终产品发布会");
            // with the server gone (no network) the change is not sent: the user is told, on its form
            app.server().stop();
            app.view(R.id.tv_right_next).performClick();
            // The toast carries the connection error's own text, so the user sees why sending
            // failed.
            app.untilToast("Failed to connect to /127.0.0.1:8686");
            app.print();
            // After the failure the form is still the current screen, so the typed change is not
            // lost.
            assertEquals(MarketActiveCreateActivity.class, app.current().getClass());
        }
    }

    @Test
    public void anActivityEditedFromItsRowOpensOnItsDetailWhereItIsTerminatedAndTakesNoMoreLeads() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openModule(app, "市场活动", "渠道伙伴大会");
            app.clickInRow("渠道伙伴大会", "编辑");
            app.followTo(MarketActiveCreateActivity.class);
            // The edit form opens filled, with the activity's name and its cost both shown.
            app.untilShown("编辑活动", "渠道伙伴大会", "30000");
            app.fields().get(0).setText("渠道伙伴年会");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(MarketActiveListActivity.class);
            app.untilShown("渠道伙伴年会");
            app.clickText("渠道伙伴年会");
            app.followTo(MarketActiveDetailActivity.class);
            // After the edit, the detail still shows the activity as in progress, so editing the
            // name leaves the state as it was.
            app.untilShown("渠道伙伴年会", "进行中");
            app.clickText("资料");
            // The data tab shows the saved name next to the cost field that was not touched.
            app.untilShown("活动名称", "渠道伙伴年会", "活动成本", "30000");
            app.print();

            // The state label on the detail opens the same state menu the list row offers.
            app.view(R.id.market_detail_state_tv).performClick();
            app.clickMenuItem("终止");
            app.clickText("确定");
            app.untilShown("已终止");
            app.drawer("添加线索");
            // Once the activity is terminated, the drawer entry for adding leads only shows a
            // refusal toast.
            app.untilToast("活动已终止，不能添加线索");
            app.print();
        }
    }

    /** The batch editor's page of the kind (its pages share their views' ids). */
    private static View page(AppDriver app, Class<?> kind) {
        // The current screen must be MarketActSignUpEditActivity, or this cast throws; the
        // fragments are searched instead of looking an id up in the window, because the pages
        // share ids.
        for (androidx.fragment.app.Fragment f : ((MarketActSignUpEditActivity) app.current()).getSupportFragmentManager().getFragments()) {
            // The first fragment of the kind is used, and its view is returned even if that view
            // is null.
            if (kind.isInstance(f)) {
                return f.getView();
            }
        }
        // The error names the screen on display, so a test that is on the wrong page shows where
        // it ended up.
        throw new AssertionError("no " + kind.getSimpleName() + " on " + app.screen());
    }

    /** Chooses the one on the batch editor's page of the kind and sends that page's action, once confirmed. */
    private static void chooseAndSend(AppDriver app, Class<?> kind, String who) {
        // The person is clicked by text before the page's button is pressed, so the action is sent
        // for whoever is ticked on that page.
        app.clickText(who);
        // The submit button is looked up inside the chosen page only, since each page has a button
        // with the same id.
        page(app, kind).findViewById(R.id.tv_create_approval_save_submit).performClick();
        app.clickText("确定");
    }

    @Test
    public void theBatchEditorSignsUpPaysForAndSignsInThoseChosenAndASignInNeedsSomebodyChosen() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openPlannedActivity(app);
            app.clickText("相关信息");
            app.clickText("报名");
            app.followTo(MarketActSignUpActivity.class);
            // The list must show a person who has already paid but not signed in before the editor
            // opens, so the sign-in page has someone to offer.
            app.untilShown("郑伟", "已付费未签到");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(MarketActSignUpEditActivity.class);
            app.untilShown("周明");
            chooseAndSend(app, MarketSignUpFragment.class, "周明");
            app.untilToast("报名成功");
            app.clickText("缴费");
            app.untilShown("吴芳");
            chooseAndSend(app, MarketSignPayFragment.class, "吴芳");
            app.untilToast("保存成功");
            app.clickText("签到");
            app.untilShown("郑伟", "已付费未签到");
            // Sending sign-in with nobody chosen must be refused with a toast and nothing sent.
            page(app, MarketSignInFragment.class).findViewById(R.id.tv_create_approval_save_submit).performClick();
            app.untilToast("请选择一条以上的活动");
            chooseAndSend(app, MarketSignInFragment.class, "郑伟");
            app.untilToast("活动签到成功");
            app.print();
            // Going back from the editor must land on the sign-up list, where the three people's
            // new states are checked.
            assertEquals(MarketActSignUpActivity.class, app.back().getClass());
            // The list reloads after returning, so the first row is polled; the other two are
            // asserted right after, against the rows that wait found.
            app.await("郑伟 signed in", () -> app.rowTexts("郑伟").contains("已签到"));
            assertTrue(app.rowTexts("周明").contains("已报名未付费"));
            assertTrue(app.rowTexts("吴芳").contains("已付费未签到"));

            // with the server gone (no network) a sign-in from a row says it failed
            app.server().stop();
            app.clickInRow("吴芳", "签到");
            app.clickText("确定");
            app.untilToast("操作失败");
        }
    }

    @Test
    public void anActivityWhoseEndIsNotAfterItsStartIsNotSaved() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openModule(app, "市场活动", "年终产品发布会");
            app.clickInRow("年终产品发布会", "编辑");
            app.followTo(MarketActiveCreateActivity.class);
            app.clickText("结束时间");
            // Tapping the end time opens a date picker, and the newest dialog is polled until it
            // is a showing DatePickerDialog.
            app.await("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The end date set here is earlier than the activity's start, and accepting it opens a
            // time picker next.
            date.updateDate(2000, java.util.Calendar.JANUARY, 1);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.await("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The chosen date must appear on the form before saving, so the save is tested with
            // the new end in place.
            app.await("the end shown", () -> app.texts().stream().anyMatch(t -> t.startsWith("2000-01-01")));
            app.print();
            app.view(R.id.tv_right_next).performClick();
            // The save is refused with a toast when the start is not before the end.
            app.untilToast("开始时间不能大于等于结束时间！");
            // The form must not be finishing, so a refused save keeps the user on it.
            assertFalse(app.current().isFinishing());
        }
    }

    @Test
    public void anActivitysSignUpFormFieldsAreChosenInItsEditFormAndKept() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openModule(app, "市场活动", "渠道伙伴大会");
            app.clickInRow("渠道伙伴大会", "编辑");
            app.followTo(MarketActiveCreateActivity.class);
            app.clickText("报名表单");
            app.followTo(MarketSignSettingActivity.class);
            // Picking a field from the add-more list puts it into the form's field list, and the
            // add-more entry is still offered afterwards.
            app.clickText("添加更多");
            app.clickText("公司名称");
            app.untilShown("公司名称", "添加更多");
            // Saving the field settings returns to the activity form, and the activity itself must
            // then be saved for them to be kept.
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            assertEquals(MarketActiveCreateActivity.class, app.current().getClass());
            app.view(R.id.tv_right_next).performClick();
            app.followTo(MarketActiveListActivity.class);
            app.untilShown("渠道伙伴大会");
            // The list loads again after the save, and clicking a row's edit before that load ends
            // could hit rows that are still changing.
            app.untilGone("正在加载…");
            app.clickInRow("渠道伙伴大会", "编辑");
            app.followTo(MarketActiveCreateActivity.class);
            app.clickText("报名表单");
            app.followTo(MarketSignSettingActivity.class);
            // Reopening the edit form and its settings shows the added field, so it was saved with
            // the activity.
            app.untilShown("公司名称", "添加更多");
            app.print();
        }
    }

    @Test
    public void theActivityRecordCountsAreFilteredByTheFilterScreenWhichKeepsTheChoice() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // an activity record (a 上门拜访) written on a customer's page is counted for its type and its writer
            openModule(app, "客户", "华东机电有限公司");
            app.clickText("华东机电有限公司");
            app.followTo(com.elvania.crm.activity.customer.CustomerHomePageActivity2.class);
            app.view(R.id.dynamic_menu).performClick();
            app.clickText("上门拜访");
            FeedJobsTest.writeAndSend(app, "上门拜访华东机电，谈下季度订单");
            app.backToMainScreen();
            app.clickText("统计");
            app.follow();
            app.clickText("活动记录统计");
            app.followTo(ActiveRecordCountActivity.class);
            // The count shows the record's type, its writer, and a count of one.
            app.untilShown("上门拜访", "张经理", "1");
            app.print();
            app.view(R.id.tv_right_next).performClick();
            app.followTo(CountFilterActivity.class);
            // In the filter, the time button opens the period list and the first confirm takes the
            // chosen period back to the summary.
            app.view(R.id.count_filter_commit_time_btn).performClick();
            app.clickText("本月");
            app.view(R.id.count_filter_sure).performClick();
            app.untilShown("筛选", "本月");
            app.settle(); // the time page gives way to the summary
            // The second confirm applies the filter and returns to the count screen, which still
            // shows the record made this month.
            app.view(R.id.count_filter_sure).performClick();
            app.followTo(ActiveRecordCountActivity.class);
            app.untilShown("上门拜访", "张经理", "1");
            // the choice is kept for the next filter
            app.view(R.id.tv_right_next).performClick();
            app.followTo(CountFilterActivity.class);
            app.untilShown("筛选", "本月");
            app.print();

            // a custom period can't end before it starts
            app.view(R.id.count_filter_commit_time_btn).performClick();
            // The custom-period entry is the last one in the period list.
            ListView periods = app.view(R.id.count_active_type_frag_listview);
            periods.setSelection(periods.getCount() - 1); // scrolled down to the last period, as a finger does
            app.settle();
            app.clickText("自定义");
            // Only the end time of the custom period is set, to a date before its start.
            app.view(R.id.count_sort_time_item_end_time).performClick();
            app.await("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            date.updateDate(2000, java.util.Calendar.JANUARY, 1);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The refusal comes as soon as the date is accepted, before any confirm.
            app.untilToast("开始时间不能晚于结束时间");
        }
    }

    @Test
    public void theSignUpsOfAnActivityAreSignedUpPaidAndSignedIn() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openPlannedActivity(app);
            app.clickText("相关信息");
            app.clickText("报名");
            app.followTo(MarketActSignUpActivity.class);
            // The three states shown at the start are not signed up, signed up but unpaid, and
            // paid but not signed in, with one person in each.
            app.untilShown("周明", "未报名", "吴芳", "已报名未付费", "郑伟", "已付费未签到");
            app.print();
            app.clickInRow("周明", "报名");
            app.clickText("确定");
            // Each row's state changes after the server answers its confirm, so the row is polled.
            app.await("周明 signed up", () -> app.rowTexts("周明").contains("已报名未付费"));
            app.clickInRow("郑伟", "签到");
            app.clickText("确定");
            app.await("郑伟 signed in", () -> app.rowTexts("郑伟").contains("已签到"));
            app.clickInRow("吴芳", "付费");
            app.followTo(MarketActSignPaymentActivity.class);
            app.print();
            app.fields().get(0).setText(""); // a cleared count is not saved
            app.fields().get(1).setText("400");
            // An empty count with an amount filled in is refused with a toast naming the missing
            // count.
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("付费人数未填写");
            app.fields().get(0).setText("2"); // people
            app.fields().get(1).setText("400"); // paid
            app.view(R.id.tv_right_next).performClick();
            // After a successful payment the app asks whether to sign in now, and confirming does
            // both before the list comes back.
            app.clickText("确定"); // signed in at once
            app.followTo(MarketActSignUpActivity.class);
            app.await("吴芳 paid and signed in", () -> app.rowTexts("吴芳").contains("已签到"));
            app.print();
            // her payment, opened again, is for the two: 200 a person, 400 due
            app.clickInRow("吴芳", "修改付费");
            app.followTo(MarketActSignPaymentActivity.class);
            // The reopened form must hold the count and both amount texts, one shown as "400.0"
            // and one as "400", so containsAll waits for all three.
            app.await("2 people, 400 due", () -> app.texts().containsAll(java.util.Arrays.asList("2", "400.0", "400")));
            app.print();
            app.back();

            // the sign-up QR code, to print for the door
            app.view(R.id.tv_right_last).performClick();
            app.clickMenuItem("报名二维码");
            app.followTo(MarketActDownloadQRActivity.class);
            ImageView qr = app.view(R.id.market_act_download_iv);
            app.await("the QR picture", () -> qr.getDrawable() instanceof BitmapDrawable);
            app.clickText("保存二维码");
            // The saved picture must be the only file in the data directory's cache, and it must
            // not be empty.
            File cache = new File(FileUtils.getHbyDataDir(), "cache");
            app.await("the saved picture", () -> cache.listFiles() != null && cache.listFiles().length == 1
                    && cache.listFiles()[0].length() > 0);

            // 周明 paid for, then the server gone (no network): the sign-in offered says it failed, and so does the
            // payment saved again
            app.back();
            // Paying for one person for 200 makes the app ask about signing in now, and the server
            // is stopped before that is confirmed.
            app.clickInRow("周明", "付费");
            app.followTo(MarketActSignPaymentActivity.class);
            app.fields().get(0).setText("1");
            app.fields().get(1).setText("200");
            app.view(R.id.tv_right_next).performClick();
            app.untilShown("已经付费成功，是否立即签到？");
            app.server().stop();
            app.clickText("确定");
            // Both the offered sign-in and saving the payment again must report failure while the
            // server is down.
            app.untilToast("签到失败");
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("保存失败");

            // with the server gone the list sorted again ends its load, with nothing shown, and the sign-in QR code says
            // it failed
            app.back();
            // Sorting the list by sign-up state needs the server, so with it stopped the load ends
            // on the empty-data text.
            app.clickText("报名状态");
            app.untilShown("暂无数据");
            app.view(R.id.tv_right_last).performClick();
            app.clickMenuItem("签到二维码");
            app.followTo(MarketActDownloadQRActivity.class);
            // Without the server, the sign-in QR screen shows a retry text instead of a picture.
            app.untilShown("加载失败，点击重试");
        }
    }

    /** The page the screen's web view loaded last, once it has loaded one. */
    private static String loadedPage(AppDriver app) {
        // The one-element array lets the lambda store the URL it found, since a lambda cannot
        // assign a local variable.
        String[] url = new String[1];
        // The whole window of the current screen is searched, and the search repeats until some
        // WebView reports a loaded URL.
        app.await("a page loaded", () -> (url[0] = loadedPage(app.current().getWindow().getDecorView())) != null);
        return url[0];
    }

    private static String loadedPage(View v) {
        if (v instanceof WebView) {
            // Robolectric's WebView shadow records the last URL passed to loadUrl, and that URL is
            // what this returns.
            return shadowOf((WebView) v).getLastLoadedUrl();
        }
        String url = null;
        // Children are searched depth-first in order, and the loop stops at the first non-null
        // URL; a view that is neither a WebView nor a ViewGroup yields null.
        for (int i = 0; url == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            url = loadedPage(((ViewGroup) v).getChildAt(i));
        }
        return url;
    }

    /** The app's own page of the URL (file:///android_asset/...?query) ships with it, and loads cordova.js. */
    private static void assertShipped(String url) throws Exception {
        String page = url.substring("file:///android_asset/".length(), url.indexOf('?'));
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(page)) {
            // The page's whole text is read as UTF-8, and it only has to contain cordova.js for
            // the page to reach the app's bridge.
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("cordova.js"));
        }
    }

    /** Does the page's part: hands the app's bridge what a tapped row of the page hands it. */
    private static void bridge(AppDriver app, String action, String args) throws Exception {
        // appView is read by reflection from CordovaActivity, so the current screen must be one of
        // its subclasses.
        java.lang.reflect.Field view = CordovaActivity.class.getDeclaredField("appView");
        view.setAccessible(true);
        CordovaWebView web = (CordovaWebView) view.get(app.current());
        CordovaPlugin plugin = web.getPluginManager().getPlugin("CustomPlugin");
        // The plugin gets the action and JSON arguments a page would send, with a callback context
        // on the same web view; the boolean result is not checked.
        plugin.execute(action, new JSONArray(args), new CallbackContext("CustomPlugin1", web));
    }

    @Test
    public void theStatisticsMenusWebReportLoadsItsPageWithTheSession() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openModule(app, "统计", "销售统计");
            app.clickText("销售统计");
            app.followTo(StatisticsActiveRecordActivity.class);
            String url = loadedPage(app);
            // Passing the URL as the message puts it into any failure; the session code comes from
            // the login DataUtils holds.
            assertTrue(url, url.startsWith("file:///android_asset/www/index_statistics_main.html?code=" + DataUtils.getLogin().getCode() + "&dbid="));
            // Besides the session, the page must be given the server's access URL and the sales
            // module.
            assertTrue(url, url.contains("&accessUrl=http://127.0.0.1:8686&module=sales"));
            assertShipped(url);
        }
    }

    @Test
    public void anActivitysSignUpReportOpensTheSignUpsOfTheTappedState() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openPlannedActivity(app);
            app.clickText("相关信息");
            app.clickText("统计");
            app.followTo(CountListActivity.class);
            app.clickText("报名分析");
            app.followTo(CommonCordovaActivity.class);
            String url = loadedPage(app);
            // The report page receives the module and the activity's id, and it must ship with the
            // app.
            assertTrue(url, url.contains("&module=actApply&activityId=9001"));
            assertShipped(url);
            // the page's row of those not signed up yet
            bridge(app, "actApplyAnalysis", "[{\"topBarName\":\"未报名\",\"activityId\":\"9001\",\"status\":\"1\"}]");
            app.followTo(SignInH5Activity.class);
            app.untilShown("未报名", "周明");
            app.print();
            // The opened list holds only those not signed up yet, so a person in another state is
            // not among them.
            assertFalse(app.texts().contains("吴芳"));
            // its title menu changes the kind shown
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("客户");
            app.untilShown("客户");
            app.untilGone("正在加载…");
            // with the server gone (no network) the next kind's load ends, with nothing shown
            app.server().stop();
            app.view(R.id.center_ll).performClick();
            app.clickMenuItem("线索");
            app.untilShown("线索", "暂无数据");
        }
    }

    @Test
    public void theFeedbackPageIsLoadedWithTheUserAndTheSession() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            app.clickText("我");
            app.clickText("意见反馈");
            app.followTo(FeedBackActivity.class);
            String url = loadedPage(app);
            // The feedback page gets the same session code and the server's address as the
            // reports.
            assertTrue(url, url.startsWith("file:///android_asset/www/index_pro.html?code=" + DataUtils.getLogin().getCode() + "&dbid="));
            // It also gets the user's mobile number, the feedback module, and a version that
            // starts with android_.
            assertTrue(url, url.contains("&mobile=13800000001&accessUrl=http://127.0.0.1:8686&module=feedback&version=android_"));
            assertShipped(url);
        }
    }

    @Test
    public void leadsRelatedToAnActivityAndAssignedAreOpenedFromItsLeadReport() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openPlannedActivity(app);
            app.clickText("相关信息");
            app.clickText("线索");
            app.followTo(NewTrailActivity.class);
            // The activity has no leads at first, so the relate menu is what adds one.
            app.untilShown("全部活动线索", "暂无数据");
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("关联线索");
            app.followTo(NewTrailActivity.class);
            app.untilShown("选择要关联的线索", "赵强", "钱敏");
            // Relating with no lead chosen is refused with a toast, and after one lead is chosen
            // the relate succeeds and returns to the lead list.
            app.view(R.id.count_filter_sure).performClick();
            app.untilToast("请选择要关联的线索");
            app.clickText("赵强");
            app.view(R.id.count_filter_sure).performClick();
            app.untilToast("关联线索成功");
            app.followTo(NewTrailActivity.class);
            app.untilShown("全部活动线索", "赵强", "华东贸易有限公司", "已分配");
            // Only the chosen lead is related, so the lead that was not chosen stays off the
            // activity's list.
            assertFalse(app.texts().contains("钱敏"));

            // assigned to 李四
            app.view(R.id.tv_right_last).performClick();
            app.untilGone("正在加载…");
            app.clickText("赵强");
            // The button counts the chosen leads, and it opens the contacts picker to choose the
            // assignee.
            app.untilShown("分配(1)");
            app.view(R.id.count_filter_sure).performClick();
            app.followTo(ContactsActivity.class);
            app.clickText("李四");
            app.view(R.id.btn_confirm).performClick();
            app.followTo(NewTrailActivity.class);
            app.untilToast("线索分配成功");
            app.print();

            // the activity's lead report: its row of unhandled leads opens them
            app.back();
            app.clickText("统计");
            app.followTo(CountListActivity.class);
            app.clickText("线索分析");
            app.followTo(CommonCordovaActivity.class);
            // The lead report page receives the lead module and the activity's id, just as the
            // sign-up report does.
            assertTrue(loadedPage(app).contains("&module=actTrail&activityId=9001"));
            // The bridged row's status selects the unhandled leads, and the next screen lists the
            // lead that was assigned above.
            bridge(app, "actTrailAnalysis", "[{\"topBarName\":\"未处理\",\"activityId\":\"9001\",\"status\":\"1\"}]");
            app.followTo(TrailH5Activity.class);
            app.untilShown("未处理", "赵强", "华东贸易有限公司");
        }
    }

    @Test
    public void anActivityIsSharedByAQrCodeOfItsLinkThatIsSaved() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openPlannedActivity(app);
            app.drawer("分享活动");
            app.followTo(MarketActShareActivity.class);
            EditText url = app.view(R.id.market_act_share_et);
            // An address without a scheme is refused with a toast, and no QR code is made from it.
            url.setText("www.example");
            app.clickText("分享");
            app.untilToast("您输入的url有误，请检查后再试");
            url.setText("http://events.example/launch");
            app.clickText("分享");
            app.untilToast("生成成功");
            // After a successful generation the screen shows the link and offers to save the
            // picture.
            app.untilShown("http://events.example/launch", "保存二维码");
            ImageView qr = app.view(R.id.market_act_share_qr_iv);
            app.await("the QR picture", () -> qr.getDrawable() instanceof BitmapDrawable);
            app.clickText("保存二维码");
            app.untilToast("保存成功");
            // Only .png files in the data directory's cache count, and exactly one must be there
            // and not be empty.
            File[] saved = new File(FileUtils.getHbyDataDir(), "cache").listFiles((dir, name) -> name.endsWith(".png"));
            assertEquals(1, saved.length);
            assertTrue(saved[0].length() > 0);
        }
    }
}

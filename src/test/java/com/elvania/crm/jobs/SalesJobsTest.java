/*
 * Drives the CRM tab modules under Robolectric: creating a lead, creating and then editing an
 * opportunity, adding a payment stage to a seeded contract, creating a market activity with its
 * required dates, and opening the activity-record statistics. Each test opens a module through
 * openModule with a seeded text to wait for, asserts which list screen is current, then fills the
 * form and waits for the texts it should show. Dates are set through the DatePickerDialog that
 * ShadowDialog reports as the latest, and clicking its positive button hands the date to the app.
 */
package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.BusinessSearchActivity;
import com.elvania.crm.activity.Count.ActiveRecordCountActivity;
import com.elvania.crm.activity.Count.CountListActivity;
import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.activity.Trail.TrailListActivity;
import com.elvania.crm.activity.contract.ContractHomePageActivity;
import com.elvania.crm.activity.contract.ContractListActivity;
import com.elvania.crm.activity.opportunity.OppoCreatActivity;
import com.elvania.crm.activity.opportunity.OppoHomePageActivity;
import com.elvania.crm.activity.opportunity.OppoListActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActiveCreateActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActiveListActivity;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The jobs of leads, opportunities, contracts and market activities, from the launcher's CRM tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h1000dp") // a screen tall enough for every module of the CRM tab
public class SalesJobsTest {

    /**
     * Creates a lead from the list's menu with its first two fields filled, then checks that it is
     * listed and opens on its home page.
     */
    @Test
    public void aNewLeadIsSavedShownInTheLeadListAndOpensOnItsHomePage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("线索", "华东贸易有限公司");
            assertEquals(TrailListActivity.class, app.current().getClass());
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("新建线索");
            app.followTo(TrailCreateActivity.class);
            // The form builds its fields after loading, so the test waits for at least two before
            // indexing them.
            app.await("the form's fields", () -> app.fields().size() >= 2);
            app.fields().get(0).setText("南方电子有限公司");
            app.fields().get(1).setText("孙丽");
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.untilShown("南方电子有限公司", "孙丽");
            app.print();
            app.clickText("南方电子有限公司");
            app.followTo(TrailHomePageActivity.class);
            app.untilShown("南方电子有限公司");
        }
    }

    /**
     * Creates an opportunity with a name, amount, close date and customer, then renames it through
     * the home page's edit.
     */
    @Test
    public void aNewOpportunityIsSavedShownInTheListAndOpensOnItsHomePage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("商机", "华东贸易年度采购");
            assertEquals(OppoListActivity.class, app.current().getClass());
            app.view(R.id.tv_right_next).performClick();
            app.followTo(OppoCreatActivity.class);
            app.await("the form's fields", () -> app.fields().size() >= 1);
            app.fields().get(0).setText("南方电子扩容项目");
            app.clickText("更多信息");
            // The second field only exists once the more-information section is expanded.
            app.await("the form's other fields", () -> app.fields().size() >= 2);
            app.fields().get(1).setText("50000");
            app.clickText("预计成交日期");
            app.await("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Calendar months are zero-based here, so MARCH with day 31 shows as 2027-03-31.
            date.updateDate(2027, java.util.Calendar.MARCH, 31);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.untilShown("2027-03-31");
            app.clickText("客户");
            app.followTo(BusinessSearchActivity.class);
            app.clickText("华东机电有限公司");
            app.followTo(OppoCreatActivity.class);
            app.untilShown("华东机电有限公司");
            app.view(R.id.tv_right_next).performClick();
            app.clickText("取消"); // no products now
            app.follow();
            // The entered 50000 is shown grouped and with two decimals, as 50,000.00.
            app.untilShown("南方电子扩容项目", "销售金额50,000.00元", "预计成交日期2027-03-31");
            // its row, as a seeded one's: its customer and its stage, the first
            app.await("the row's customer and stage", () -> app.rowTexts("南方电子扩容项目").containsAll(Arrays.asList("华东机电有限公司", "初步接洽")));
            app.print();
            app.clickText("南方电子扩容项目");
            app.followTo(OppoHomePageActivity.class);
            TextView stage = app.view(R.id.oppo_homepage_stage_tv); // shown once the page has loaded its record
            app.await("the loaded home page", () -> "初步接洽".contentEquals(stage.getText()));
            // edit: the edit saves and opens the home page again with the new name
            app.drawer("编辑");
            app.followTo(OppoCreatActivity.class);
            app.untilShown("南方电子扩容项目"); // the form, filled with its record
            // Finds the field by the old name it holds and replaces it.
            app.field("南方电子扩容项目").setText("南方电子扩容二期");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(OppoHomePageActivity.class);
            app.untilShown("南方电子扩容二期");
            TextView edited = app.view(R.id.oppo_homepage_stage_tv);
            // After the edit, the stage still reads the first stage.
            app.await("the edited home page", () -> "初步接洽".contentEquals(edited.getText()));
        }
    }

    /**
     * Opens a seeded contract, checks its payment totals, and adds a payment stage.
     */
    @Test
    public void aContractOfTheListOpensOnItsHomePageAndTakesAPaymentStage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("合同", "合同总金额120,000.00元");
            assertEquals(ContractListActivity.class, app.current().getClass());
            app.clickText("华东贸易设备供货合同");
            app.followTo(ContractHomePageActivity.class);
            app.untilShown("华东贸易设备供货合同");
            app.clickText("回款");
            // The seeded total of 120,000.00 is shown as wholly unpaid on the payment tab.
            app.untilShown("共 120,000.00 元 / 未回款 120,000.00 元");
            // Adding a stage shows a row for the first period.
            app.view(R.id.ll_contract_payment_add).performClick();
            app.untilShown("第一期");
            app.print();
        }
    }

    /**
     * Creates a market activity, and checks that saving needs both dates and that the edit form
     * shows the dates it was saved with.
     */
    @Test
    public void aNewMarketActivityIsSavedAndShownInTheActivityList() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("市场活动", "年终产品发布会");
            assertEquals(MarketActiveListActivity.class, app.current().getClass());
            app.view(R.id.tv_right_next).performClick();
            app.followTo(MarketActiveCreateActivity.class);
            app.await("the form's fields", () -> app.fields().size() >= 1);
            app.fields().get(0).setText("春季客户答谢会");
            app.clickText("更多信息");
            app.await("the form's other fields", () -> app.fields().size() >= 2);
            app.fields().get(1).setText("8000");
            // its dates are required (its edit form reads them as numbers): without them it isn't saved
            app.view(R.id.tv_right_next).performClick();
            // A save without dates is refused, and a toast names the missing start time.
            app.untilToast("开始时间未填写");
            for (String field : new String[] {"开始时间", "结束时间"}) {
                app.clickText(field);
                app.await("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                        && ShadowDialog.getLatestDialog().isShowing());
                DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
                // The start date is 1 March 2027 and the end date is 2 March 2027.
                date.updateDate(2027, java.util.Calendar.MARCH, field.equals("开始时间") ? 1 : 2);
                date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Each date picker is followed by a time picker, whose positive button keeps the
                // time already shown.
                app.await("the time picker", () -> ShadowDialog.getLatestDialog() instanceof android.app.TimePickerDialog
                        && ShadowDialog.getLatestDialog().isShowing());
                ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.untilShown("春季客户答谢会");
            // its edit form opens with the dates it was saved with
            app.clickInRow("春季客户答谢会", "编辑");
            app.followTo(MarketActiveCreateActivity.class);
            // startsWith lets the shown text carry a time after the date.
            app.await("the dates", () -> app.texts().stream().anyMatch(t -> t.startsWith("2027-03-01"))
                    && app.texts().stream().anyMatch(t -> t.startsWith("2027-03-02")));
            app.print();
        }
    }

    /**
     * Opens the activity-record statistics from the statistics list.
     */
    @Test
    public void theStatisticsMenuOpensTheActivityRecordCounts() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.openModule("统计", "活动记录统计");
            assertEquals(CountListActivity.class, app.current().getClass());
            app.clickText("活动记录统计");
            app.followTo(ActiveRecordCountActivity.class);
            // no activity record yet: the counts load and are empty, not failed
            app.untilShown("没有符合条件的数据");
        }
    }
}

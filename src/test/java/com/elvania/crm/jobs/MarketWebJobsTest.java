package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.mvp.market.view.activity.MarketActiveListActivity;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The jobs of market activities, the statistics' filter and web reports, and the app's web pages (feedback). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h1000dp") // a screen tall enough for every module of the CRM tab
public class MarketWebJobsTest {

    /** Logs in as the demo user and opens a module of the CRM tab, past its guide. */
    private static void openModule(AppDriver app, String module, String shown) throws Exception {
        app.logInToMainScreen("13800000001", "demo123");
        app.clickText("CRM");
        app.view(R.id.guide_close_btn).performClick();
        app.settle();
        app.clickText(module);
        app.follow();
        app.untilShown(shown);
    }

    /** Picks an entry of the list's title menu (whose activities it shows). */
    private static void showActivitiesOf(AppDriver app, String whose) {
        app.view(R.id.center_ll).performClick();
        app.clickMenuItem(whose);
        app.untilShown(whose);
        app.untilGone("正在加载…");
    }

    @Test
    public void theActivityListShowsWhoseActivitiesAndItsRowsTerminateTransferAndDelete() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openModule(app, "市场活动", "年终产品发布会");
            assertEquals(MarketActiveListActivity.class, app.current().getClass());
            // mine: his own and the one he takes part in, not another's
            app.untilShown("我的活动", "新品体验沙龙", "渠道伙伴大会");
            assertFalse(app.texts().contains("华南区域路演"));
            showActivitiesOf(app, "全部活动");
            app.untilShown("华南区域路演", "年终产品发布会", "渠道伙伴大会");
            showActivitiesOf(app, "我负责的活动");
            app.untilGone("渠道伙伴大会");
            app.print();

            // a planned activity is terminated from its state
            assertTrue(app.rowTexts("年终产品发布会").contains("已计划"));
            app.clickInRow("年终产品发布会", "已计划");
            app.clickMenuItem("终止");
            app.clickText("确定");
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
            showActivitiesOf(app, "全部活动");
            app.await("the list reloaded from the server", () -> app.rowTexts("年终产品发布会").contains("已终止"));
            assertFalse(app.texts().contains("新品体验沙龙"));
            showActivitiesOf(app, "我负责的活动");
            app.untilGone("年终产品发布会");
            app.print();
        }
    }
}

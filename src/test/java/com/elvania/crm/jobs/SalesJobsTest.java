package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvania.crm.AppDriver;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The jobs of leads, opportunities, contracts and market activities, from the launcher's CRM tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a screen tall enough for every module of the CRM tab
public class SalesJobsTest {

    /** Logs in as the demo user, opens the CRM tab, closes its guide and opens one of its modules. */
    private static void openModule(AppDriver app, String module) throws Exception {
        app.logInToMainScreen("13800000001", "demo123");
        app.clickText("CRM");
        app.run(Duration.ofSeconds(1));
        app.view(R.id.guide_close_btn).performClick();
        app.settle();
        app.clickText(module);
        app.follow();
        app.run(Duration.ofSeconds(2));
        app.print();
    }

    private static List<EditText> fields(View v, List<EditText> out) {
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
            out.add((EditText) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                fields(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<EditText> fields(AppDriver app) {
        return fields(app.current().getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void aNewLeadIsSavedShownInTheLeadListAndOpensOnItsHomePage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openModule(app, "线索");
            assertEquals(TrailListActivity.class, app.current().getClass());
            assertTrue(app.texts().contains("华东贸易有限公司"));
            app.view(R.id.tv_right_next).performClick();
            app.clickMenuItem("新建线索");
            app.follow();
            app.run(Duration.ofSeconds(2));
            assertEquals(TrailCreateActivity.class, app.current().getClass());
            fields(app).get(0).setText("南方电子有限公司");
            fields(app).get(1).setText("孙丽");
            app.view(R.id.tv_right_next).performClick();
            app.run(Duration.ofSeconds(2));
            assertTrue(app.current().isFinishing());
            app.back();
            app.run(Duration.ofSeconds(2));
            app.print();
            assertTrue(app.texts().contains("南方电子有限公司"));
            assertTrue(app.texts().contains("孙丽"));
            app.clickText("南方电子有限公司");
            app.follow();
            app.run(Duration.ofSeconds(3));
            assertEquals(TrailHomePageActivity.class, app.current().getClass());
            assertTrue(app.texts().contains("南方电子有限公司"));
        }
    }

    @Test
    public void aNewOpportunityIsSavedShownInTheListAndOpensOnItsHomePage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openModule(app, "商机");
            assertEquals(OppoListActivity.class, app.current().getClass());
            assertTrue(app.texts().contains("华东贸易年度采购"));
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.run(Duration.ofSeconds(2));
            assertEquals(OppoCreatActivity.class, app.current().getClass());
            fields(app).get(0).setText("南方电子扩容项目");
            fields(app).get(1).setText("50000");
            app.view(R.id.tv_right_next).performClick();
            app.run(Duration.ofSeconds(2));
            app.clickText("取消"); // no products now
            assertTrue(app.current().isFinishing());
            app.back();
            app.run(Duration.ofSeconds(2));
            app.print();
            assertTrue(app.texts().contains("南方电子扩容项目"));
            assertTrue(app.texts().contains("销售金额50,000.00元"));
            app.clickText("南方电子扩容项目");
            app.follow();
            app.run(Duration.ofSeconds(3));
            assertEquals(OppoHomePageActivity.class, app.current().getClass());
            assertTrue(app.texts().contains("南方电子扩容项目"));
        }
    }

    @Test
    public void aContractOfTheListOpensOnItsHomePageAndTakesAPaymentStage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openModule(app, "合同");
            assertEquals(ContractListActivity.class, app.current().getClass());
            assertTrue(app.texts().contains("合同总金额120,000.00元"));
            app.clickText("华东贸易设备供货合同");
            app.follow();
            app.run(Duration.ofSeconds(3));
            assertEquals(ContractHomePageActivity.class, app.current().getClass());
            assertTrue(app.texts().contains("华东贸易设备供货合同"));
            app.clickText("回款");
            app.run(Duration.ofSeconds(2));
            assertTrue(app.texts().contains("共 120,000.00 元 / 未回款 120,000.00 元"));
            app.view(R.id.ll_contract_payment_add).performClick();
            app.run(Duration.ofSeconds(2));
            app.print();
            assertTrue(app.texts().contains("第一期"));
        }
    }

    @Test
    public void aNewMarketActivityIsSavedAndShownInTheActivityList() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openModule(app, "市场活动");
            assertEquals(MarketActiveListActivity.class, app.current().getClass());
            assertTrue(app.texts().contains("年终产品发布会"));
            app.view(R.id.tv_right_next).performClick();
            app.follow();
            app.run(Duration.ofSeconds(3));
            assertEquals(MarketActiveCreateActivity.class, app.current().getClass());
            fields(app).get(0).setText("春季客户答谢会");
            fields(app).get(1).setText("8000");
            app.view(R.id.tv_right_next).performClick();
            app.run(Duration.ofSeconds(3));
            assertTrue(app.current().isFinishing());
            app.back();
            app.run(Duration.ofSeconds(2));
            app.print();
            assertTrue(app.texts().contains("春季客户答谢会"));
        }
    }

    @Test
    public void theStatisticsMenuOpensTheActivityRecordCounts() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openModule(app, "统计");
            assertEquals(CountListActivity.class, app.current().getClass());
            app.clickText("活动记录统计");
            app.follow();
            app.run(Duration.ofSeconds(3));
            assertEquals(ActiveRecordCountActivity.class, app.current().getClass());
            // no activity record yet: the counts load and are empty, not failed
            assertTrue(app.texts().contains("没有符合条件的数据"));
        }
    }
}

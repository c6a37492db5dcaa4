package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.activity.customer.CustomerListActivity;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The customer part's jobs from the launcher: the CRM tab's customer, contact and high-seas screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CustomerJobsTest {

    /** Logs in as demo, opens the CRM tab (closing its guide) and the tile with this title. */
    private static void openTile(AppDriver app, String title) throws Exception {
        app.logInToMainScreen("13800000001", "demo123");
        app.clickText("CRM");
        app.run(Duration.ofSeconds(1));
        app.view(R.id.guide_close_btn).performClick();
        app.settle();
        PullToRefreshListView tiles = app.view(R.id.gv_crm);
        clickItem(app, tiles.getRefreshableView(), title);
        app.follow();
        app.run(Duration.ofSeconds(3));
        app.print();
    }

    /** Taps the row of a list (the CRM tiles, a popup menu) whose item shows this title, as a finger would. */
    private static void clickItem(AppDriver app, AdapterView<?> list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof PopModel && title.equals(((PopModel) item).getTitleRes())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                app.settle();
                return;
            }
        }
        throw new AssertionError("no row \"" + title + "\" on " + app.screen());
    }

    private static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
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

    @Test
    public void theCustomerListShowsTheUsersSeededCustomers() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openTile(app, "客户");
            assertEquals(CustomerListActivity.class, app.current().getClass());
            assertTrue(app.screen(), app.texts().contains("华东机电有限公司"));
            assertTrue(app.screen(), app.texts().contains("北方商贸集团"));
            // "my customers": lisi's customer and the high seas' are not listed
            assertFalse(app.screen(), app.texts().contains("南方电子科技"));
            assertFalse(app.screen(), app.texts().contains("西部物流公司"));
        }
    }

    @Test
    public void aNewCustomerIsSavedAndListed() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openTile(app, "客户");
            app.view(R.id.tv_right_next).performClick();
            app.settle();
            PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            clickItem(app, find(menu.getContentView(), ListView.class), "手动新建");
            app.follow();
            app.run(Duration.ofSeconds(2));
            assertEquals(CustomerCreateActivity.class, app.current().getClass());
            find(app.view(R.id.customer_create_detail), EditText.class).setText("星河软件有限公司");
            app.view(R.id.tv_right_next).performClick();
            app.run(Duration.ofSeconds(2));
            app.print();
            app.clickText("取消");
            app.back();
            app.run(Duration.ofSeconds(2));
            app.print();
            assertEquals(CustomerListActivity.class, app.current().getClass());
            assertTrue(app.screen(), app.texts().contains("星河软件有限公司"));
        }
    }
}

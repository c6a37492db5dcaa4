/*
 * Robolectric tests that drive the app through AppDriver as a user would. Each test logs in, opens
 * a tile on the CRM tab, acts on the screen it reaches, and asserts on the current activity's
 * class and on the texts shown. The helpers build on one another: openTile logs in and calls tile,
 * which taps a tile row through clickItem. addMenu opens the top bar's popup, taps an entry the
 * same way, and waits for a form field found by find. Each test holds its driver in
 * try-with-resources, so the driver is closed even when an assertion fails.
 */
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
import android.widget.TextView;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.activity.customer.ContactListActivity;
import com.elvania.crm.activity.customer.ContactMainActivity2;
import com.elvania.crm.activity.customer.CustomerContactCreateActivity;
import com.elvania.crm.activity.customer.CustomerCheckingActivity;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.customer.NearByCustomerActivity;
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


/** The customer part's jobs from the launcher: the CRM tab's customer, contact and high-seas screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h1000dp")
public class CustomerJobsTest {

    /** Logs in as demo, opens the CRM tab (closing its guide) and the tile with this title. */
    private static void openTile(AppDriver app, String title, String shown) throws Exception {
        // The login must come first, because the CRM tab is only reachable from the main screen.
        app.logInToMainScreen("13800000001", "demo123");
        app.clickText("CRM");
        // The guide is closed before the tiles are touched, and settle lets the close finish
        // before the list is read.
        app.view(R.id.guide_close_btn).performClick();
        app.settle();
        tile(app, title, shown);
    }

    /** On the CRM tab: opens the tile with this title. */
    private static void tile(AppDriver app, String title, String shown) throws Exception {
        PullToRefreshListView tiles = app.view(R.id.gv_crm);
        // The wait holds until the list has more rows than header views, so at least one tile has
        // loaded. For example, a count of 1 with 1 header means the tiles are still loading.
        app.await("the tile " + title, () -> tiles.getRefreshableView().getCount() > tiles.getRefreshableView().getHeaderViewsCount());
        clickItem(app, tiles.getRefreshableView(), title);
        // follow moves to the screen the tap started. untilShown then waits for the given text,
        // which shows that the screen has loaded its data and not merely opened.
        app.follow();
        app.untilShown(shown);
        app.print();
    }

    /** Opens the top bar's "+" menu and picks the entry with this title. */
    private static void addMenu(AppDriver app, String title) throws Exception {
        app.view(R.id.tv_right_next).performClick();
        app.settle();
        // The popup is not part of the activity's views, so it is taken from the application
        // shadow's latest popup window. This relies on the tap above having just shown it.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickItem(app, find(menu.getContentView(), ListView.class), title);
        app.follow();
        app.view(R.id.customer_create_detail);
        // The form container can exist before its fields. The wait holds until find returns a
        // first EditText under it, which the tests then fill as the name.
        app.await("the form's fields", () -> find(app.view(R.id.customer_create_detail), EditText.class) != null);
    }

    /** Taps the row of a list (the CRM tiles, a popup menu) whose item shows this title, as a finger would. */
    private static void clickItem(AppDriver app, AdapterView<?> list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only PopModel items can match, compared by equals on getTitleRes. Rows of other
            // types are skipped, and the first match wins.
            if (item instanceof PopModel && title.equals(((PopModel) item).getTitleRes())) {
                // performItemClick with a null view calls the list's item-click listener with the
                // position and id, so the row's own view is not needed.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                app.settle();
                return;
            }
        }
        // When no row matches, the error carries the current screen, so the failure shows what the
        // list held.
        throw new AssertionError("no row \"" + title + "\" on " + app.screen());
    }

    /**
     * Depth-first search that returns v itself when it is of the type, otherwise the first match
     * among its children in order, recursing into nested groups, or null. For example, a group
     * holding a TextView and then an EditText, searched for EditText: the group and the TextView
     * fail, and the EditText is returned.
     */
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
        // try-with-resources closes the driver even when an assertion throws.
        try (AppDriver app = new AppDriver()) {
            openTile(app, "客户", "华东机电有限公司");
            assertEquals(CustomerListActivity.class, app.current().getClass());
            assertTrue(app.screen(), app.texts().contains("北方商贸集团"));
            // "my customers": lisi's customer and the high seas' are not listed
            assertFalse(app.screen(), app.texts().contains("南方电子科技"));
            assertFalse(app.screen(), app.texts().contains("西部物流公司"));
        }
    }

    @Test
    public void aNewCustomerIsSavedAndListed() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openTile(app, "客户", "华东机电有限公司");
            addMenu(app, "手动新建");
            assertEquals(CustomerCreateActivity.class, app.current().getClass());
            // The first EditText under the form is the field that gets the new customer's name.
            find(app.view(R.id.customer_create_detail), EditText.class).setText("星河软件有限公司");
            app.view(R.id.tv_right_next).performClick();
            // The save is answered with the cancel button, so no contact form opens. The test then
            // goes back to the list, which must show the new name.
            app.clickText("取消");
            app.back();
            app.untilShown("星河软件有限公司");
            app.print();
            assertEquals(CustomerListActivity.class, app.current().getClass());
        }
    }

    /** A contact added on from a new customer's saving keeps its customer, in the contact list and its detail. */
    @Test
    public void aContactAddedToANewCustomerKeepsItsCustomer() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openTile(app, "客户", "华东机电有限公司");
            addMenu(app, "手动新建");
            find(app.view(R.id.customer_create_detail), EditText.class).setText("远航船舶配件公司");
            app.view(R.id.tv_right_next).performClick();
            // Confirming the prompt leads on to the contact form, which must carry the customer
            // just saved.
            app.untilShown("客户已保存，是否继续添加联系人？");
            app.clickText("确定");
            app.followTo(CustomerContactCreateActivity.class);
            app.clickText("更多信息");
            app.untilShown("所属客户", "远航船舶配件公司"); // the form's customer row
            app.print();
            find(app.view(R.id.customer_create_detail), EditText.class).setText("周明远");
            app.view(R.id.tv_right_next).performClick();
            app.follow(); // saved: back in the customer list, which lists the new customer
            app.untilShown("远航船舶配件公司");
            assertEquals(CustomerListActivity.class, app.current().getClass());
            app.back();
            tile(app, "联系人", "周明远");
            // rowTexts limits the check to the row holding the contact's name, so the customer
            // must be shown in that same row and not elsewhere on the list.
            assertTrue(app.screen(), app.rowTexts("周明远").contains("远航船舶配件公司"));
            app.clickText("周明远");
            app.followTo(ContactMainActivity2.class);
            app.clickText("资料");
            app.untilShown("所属客户", "远航船舶配件公司");
            app.print();
        }
    }

    @Test
    public void aCustomerRowOpensItsDetailPage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openTile(app, "客户", "华东机电有限公司");
            app.clickText("华东机电有限公司");
            app.followTo(CustomerHomePageActivity2.class);
            app.untilShown("动态", "资料", "相关信息");
            app.print();
            assertEquals("华东机电有限公司", ((TextView) app.view(R.id.customer_homepage_name)).getText().toString());
            app.back();
            // the drawer puts another row's customer into the high seas: back on the list, its row alone has gone
            app.clickText("北方商贸集团");
            app.followTo(CustomerHomePageActivity2.class);
            app.untilShown("北方商贸集团");
            app.drawer("放入公海");
            app.clickText("确定");
            app.followTo(CustomerListActivity.class);
            // untilGone waits for the moved customer's row to leave. The next line checks that the
            // other row stayed, so the list was reloaded with only that one row gone.
            app.untilGone("北方商贸集团");
            assertTrue(app.screen(), app.texts().contains("华东机电有限公司"));
        }
    }

    @Test
    public void theContactListShowsTheUsersContactsAndANewContactJoinsIt() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openTile(app, "联系人", "王建国");
            assertTrue(app.screen(), app.texts().contains("刘芳"));
            addMenu(app, "手动添加");
            assertEquals(CustomerContactCreateActivity.class, app.current().getClass());
            find(app.view(R.id.customer_create_detail), EditText.class).setText("赵敏");
            app.view(R.id.tv_right_next).performClick();
            // Saving finishes the create screen. The test waits for that before going back, so the
            // screen it reaches is the contact list, which must then show the new name.
            app.await("the contact saved", () -> app.current().isFinishing());
            app.back();
            app.untilShown("赵敏");
            app.print();
            assertEquals(ContactListActivity.class, app.current().getClass());
        }
    }

    @Test
    public void aClaimedHighSeasCustomerLeavesThePoolForTheUsersList() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openTile(app, "公海客户", "西部物流公司");
            assertTrue(app.screen(), app.texts().contains("东海贸易行"));
            app.clickText("领取");
            // Claiming removes that row from the pool, while the other pool customer stays listed.
            app.untilGone("西部物流公司");
            app.print();
            assertTrue(app.screen(), app.texts().contains("东海贸易行"));
            // the sort header: by update time (as listed), or by creation time
            assertTrue(app.screen(), app.texts().contains("更新时间"));
            app.clickText("创建时间");
            app.untilShown("东海贸易行");
            app.back();
            // Back on the CRM tab, the customer tile must now show the claimed customer.
            tile(app, "客户", "西部物流公司");
        }
    }

    @Test
    public void theCustomerSearchFindsCustomersByName() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openTile(app, "客户", "华东机电有限公司");
            app.view(R.id.ll_search).performClick();
            app.followTo(SearchNetWorkActivity.class);
            ((EditText) app.view(R.id.xSearch)).setText("华东");
            // The query typed into xSearch is submitted by tapping btn_cancel. The results must
            // then show the matching customer and not the other one.
            app.view(R.id.btn_cancel).performClick();
            app.untilShown("华东机电有限公司");
            app.print();
            assertFalse(app.screen(), app.texts().contains("北方商贸集团"));
        }
    }

    @Test
    public void theDuplicateCheckFindsACustomerByPartOfItsName() throws Exception {
        try (AppDriver app = new AppDriver()) {
            openTile(app, "客户查重", "客户名称"); // the check's first type, as the server lists them
            assertEquals(CustomerCheckingActivity.class, app.current().getClass());
            ((EditText) app.view(R.id.customer_checking_et)).setText("北方");
            app.clickText("搜索");
            app.untilShown("北方商贸集团");
            app.print();
            assertFalse(app.screen(), app.texts().contains("华东机电有限公司"));
            // by phone: a number typed as it is written finds its customer
            app.view(R.id.customer_checking_type).performClick();
            app.clickText("电话");
            ((EditText) app.view(R.id.customer_checking_et)).setText("0574-99990505");
            app.clickText("搜索");
            app.untilShown("东海贸易行");
        }
    }

    @Test
    public void nearbyCustomersAreListedNearestFirst() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // the location stand-in's fix is Beijing: the Beijing customer comes before the Shanghai one
            openTile(app, "附近客户", "北方商贸集团");
            assertEquals(NearByCustomerActivity.class, app.current().getClass());
            // indexOf gives -1 for a missing text. The check needs the first found and the second
            // after it. For example, positions 3 and 5 pass, while a missing second name gives -1,
            // and -1 > 3 fails.
            int beijing = app.texts().indexOf("北方商贸集团");
            int shanghai = app.texts().indexOf("华东机电有限公司");
            assertTrue(app.screen(), beijing >= 0 && shanghai > beijing);
        }
    }
}

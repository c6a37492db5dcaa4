package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.customer.CustomerCreateActivity;
import com.elvania.crm.activity.customer.HighSeaCustomerAllocateActivity;
import com.elvania.crm.activity.customer.HighSeasCreateActivity;
import com.elvania.crm.activity.customer.HighSeasCustomerListActivity;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
        app.await("the CRM tiles", () -> tiles.getRefreshableView().getCount() > 0);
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

    /** Waits for the app's toast (one reused toast whose text the app swaps) to show this text. */
    private static void toast(AppDriver app, String text) {
        app.await("the toast " + text, () -> ShadowToast.getLatestToast() != null
                && text.contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText()));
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

    private static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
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
            // C11: the pool form (nothing opens it): a name and non-zero limits are required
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
            // C12: the allocate screen (nothing opens it) lists the pool's users; saving needs one picked
            app.open(new Intent(app.current(), HighSeaCustomerAllocateActivity.class)
                    .putExtra("custIds", "2005").putExtra("poolId", "301"));
            app.untilShown("张经理", "李四", "王五");
            save(app);
            toast(app, "选择负责人");
            app.clickText("王五");
            save(app);
            app.follow();
            // C9: the pools' list no longer holds the allocated customer
            tile(app, "公海客户", "西部物流公司");
            assertFalse(app.screen(), app.texts().contains("东海贸易行"));
            pool(app, "默认公海");
            // C9: a customer created in the pool shown is listed there
            app.view(R.id.tv_right_next).performClick();
            app.followTo(CustomerCreateActivity.class);
            app.untilShown("客户名称");
            ((EditText) find(app.view(R.id.customer_create_detail), EditText.class)).setText("南湖茶业");
            save(app);
            app.follow();
            app.untilShown("南湖茶业", "西部物流公司");
            // C10 move: the row's 转移 (the oldest first) asks for the target pool, where the customer then is
            app.clickText("转移");
            app.clickText("确定");
            app.clickText("华南公海");
            app.untilGone("西部物流公司");
            pool(app, "华南公海");
            app.untilShown("西部物流公司");
            assertFalse(app.screen(), app.texts().contains("南湖茶业"));
            // C10 allocate: the colleague picker needs someone picked; the customer leaves the pool
            app.clickText("分配");
            app.clickText("确定");
            app.followTo(ContactsActivity.class);
            app.view(R.id.btn_confirm).performClick();
            toast(app, "选择负责人");
            app.clickText("李四");
            app.view(R.id.btn_confirm).performClick();
            app.follow();
            app.untilGone("西部物流公司");
            // C10 delete: a selected customer is deleted from the pool after the confirmation
            pool(app, "默认公海");
            longPress(app, "南湖茶业");
            app.view(R.id.common_bottom_delete).performClick();
            app.clickText("确定");
            app.untilGone("南湖茶业");
            app.print();
        }
    }
}

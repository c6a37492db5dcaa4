/*
 * Drives the app from the launcher to its login page, and through logins, with an AppDriver that
 * each test opens in try-with-resources and so closes at its end. toLoginPage walks the first
 * start: splash, guide, agreement prompt, login host. Three tests share it, and the others reach
 * the main screen through the driver's own logIn or logInToMainScreen. Checks cover the hint
 * texts, what is stored after a login, the tab labels, the CRM modules a user's rights allow,
 * login on the next start, a wrong password and an empty user name.
 */
package com.elvania.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.elvania.crm.activity.GuidePageActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.storage.MainApplication;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The start path from the launcher, against the CRM server stand-in with its seeded demo tenant. */
@RunWith(RobolectricTestRunner.class)
public class StartRouteTest {

    /** Launcher, first start: the splash hands on to the guide, whose last page opens the login host. */
    private static void toLoginPage(AppDriver app) throws Exception {
        app.launch();
        app.followTo(GuidePageActivity.class);
        ViewPager pager = app.view(R.id.guide_page_promotion_viewpager);
        // Jumps to page index 2 without a scroll animation; settle runs before the button on that
        // page is clicked.
        pager.setCurrentItem(2, false);
        app.settle();
        app.view(R.id.btn_promotion_page4_login).performClick();
        app.followTo(PreLoginActivity.class);
        app.clickText("同意并继续");
        app.clickText("登录");
        // Hints show up in the driver's texts in square brackets, the same form the assertions in
        // the first test compare.
        app.untilShown("[请输入手机号]");
        app.print();
    }

    /**
     * Fills both fields, ticks the agreement box and presses login, then returns at once; callers
     * wait for the outcome themselves, as the wrong-password test does with untilShown.
     */
    private static void logIn(AppDriver app, String user, String password) {
        ((EditText) app.view(R.id.et_username)).setText(user);
        ((EditText) app.view(R.id.et_password)).setText(password);
        ((CheckBox) app.view(R.id.cb_agree)).setChecked(true);
        app.view(R.id.btn_login).performClick();
    }

    @Test
    public void firstStartGoesThroughTheGuideToTheLoginPage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            toLoginPage(app);
            assertTrue(app.texts().contains("[请输入手机号]"));
            assertTrue(app.texts().contains("[请输入密码]"));
        }
    }

    @Test
    public void theSeededUserLogsInAndReachesTheMainScreenWithItsFiveTabs() throws Exception {
        try (AppDriver app = new AppDriver()) {
            toLoginPage(app);
            app.logIn("13800000001", "demo123");
            assertNotNull(MainApplication.getInstance().getPreferces().get("LOGIN_INFO"));
            // the saved login and the users' table keep the password only in the form the login sends
            assertFalse(MainApplication.getInstance().getPreferces().get("LOGIN_INFO").contains("demo123"));
            // stringForQuery returns the password column of the login table's first row, and it
            // must differ from the plain text that was typed.
            assertFalse("demo123".equals(android.database.DatabaseUtils.stringForQuery(
                    com.elvania.crm.storage.DBHelper.getInstance().getReadableDatabase(), "SELECT password FROM login", null)));
            app.print();
            assertEquals(Arrays.asList("消息", "工作圈", "CRM", "工作", "我"), app.texts(R.id.indicator));
        }
    }

    @Test
    public void theCrmTabListsTheModulesTheUsersRightsAllow() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000002", "lisi123");
            app.clickText("CRM");
            app.untilShown("客户");
            app.print();
            // The screen dump is the failure message, so a failing check shows what the CRM tab
            // did list.
            assertFalse(app.screen(), app.texts().contains("市场活动"));
        }
    }

    @Test
    public void theNextStartLogsInByItselfUntilTheUserLogsOut() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            // A second launch while still logged in must reach the main screen without passing the
            // login page.
            app.launch();
            app.followTo(MainPagerIndicatorActivity.class);
            app.clickText("我");
            app.clickText("设置");
            app.follow();
            app.clickText("退出登录");
            app.clickText("确定");
            app.followTo(PreLoginActivity.class);
            // After logging out, a launch stops at the login host instead.
            app.launch();
            app.followTo(PreLoginActivity.class);
            // the login page is filled in with the last user's name and saved password, which log in again
            app.clickText("登录");
            app.untilShown("demo", "demo123");
            ((CheckBox) app.view(R.id.cb_agree)).setChecked(true);
            app.view(R.id.btn_login).performClick();
            app.followTo(MainPagerIndicatorActivity.class);
        }
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStaysOnTheLoginPage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            toLoginPage(app);
            logIn(app, "13800000001", "wrong-password");
            app.untilShown("登录失败，是否忘记密码");
            app.print();
            // No activity may be queued to start after the refused login.
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            assertEquals(PreLoginActivity.class, app.current().getClass());
        }
    }

    @Test
    public void anEmptyUserNameIsRefused() throws Exception {
        try (AppDriver app = new AppDriver()) {
            toLoginPage(app);
            ((EditText) app.view(R.id.et_password)).setText("demo123");
            // With the user name empty, the login button stays disabled even though a password is
            // filled in.
            assertFalse(app.view(R.id.btn_login).isEnabled());
        }
    }
}

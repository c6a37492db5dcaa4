/*
 * Drives the logged-in app through its messaging screens under Robolectric on a tall 400dp by
 * 1400dp screen. Each test starts from loggedIn, then clicks views and texts through AppDriver and
 * checks which texts appear or stay absent. openPicker opens the colleague picker from the
 * messages tab, and the address-book, chat and group tests all build on it. Each AppDriver is
 * closed by try-with-resources. The voice test also sets a system property and a granted
 * permission before logging in, and clears the property in finally.
 */
package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.widget.EditText;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.OrganizationActivity;
import com.elvania.crm.activity.call.CallHistoryMainActivity;
import com.elvania.crm.activity.im.ChatMainActivity;
import com.elvania.crm.activity.im.CustomNotificationActivity;
import com.elvania.crm.activity.im.GroupMembersActivity;
import com.elvania.crm.activity.im.IMSearchActivity;
import com.iflytek.cloud.Recognition;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Part im's jobs from the launcher: the messages tab, the address book and organisation, chat and discussion groups,
 * the search, the voice assistant, the "我" tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w400dp-h1400dp")
public class ImJobsTest {

    /**
     * Logs the first seeded user in and returns only after the leave-approval notice is shown, so
     * callers start on a loaded messages tab; the caller owns the returned driver and must close
     * it.
     */
    private static AppDriver loggedIn() throws Exception {
        AppDriver app = new AppDriver();
        app.logInToMainScreen("13800000001", "demo123");
        app.untilShown("李四提交了请假申请，请审批");
        return app;
    }

    /** The "+" on the messages tab: the colleague picker. */
    private static void openPicker(AppDriver app) throws Exception {
        // tv_right_next is the messages tab's "+"; waiting for 李四 holds the caller back until the
        // picker's list has rows to click.
        app.view(R.id.tv_right_next).performClick();
        app.followTo(ContactsActivity.class);
        app.untilShown("李四");
    }

    @Test
    public void theMessagesTabListsTheUsersWorkNotificationsAndOpensOne() throws Exception {
        try (AppDriver app = loggedIn()) {
            app.untilShown("李四提交了请假申请，请审批", "客户西部物流公司已退回公海", "本周六晚系统升级维护");
            // This notice must stay absent, as the tab lists only the logged-in user's
            // notifications.
            assertFalse(app.texts().contains("张经理通过了你的请假申请"));
            app.clickText("李四提交了请假申请，请审批");
            app.followTo(CustomNotificationActivity.class);
            app.untilShown("李四提交了请假申请，请审批");
            // each notice opens its record: the application to approve, the customer returned to the pool
            app.clickText("李四提交了请假申请，请审批");
            // A plain follow() is used, since only the record's texts are checked and not its
            // screen class.
            app.follow();
            app.untilShown("请假事由", "看病");
            // Two backs leave the record and then the notification list, landing on the messages
            // tab again.
            app.back();
            app.back();
            app.clickText("客户西部物流公司已退回公海");
            app.followTo(CustomNotificationActivity.class);
            app.clickText("客户西部物流公司已退回公海");
            app.followTo(com.elvania.crm.activity.customer.CustomerHomePageActivity2.class);
            // contentEquals compares the CharSequence from getText without turning it into a
            // String first.
            app.await("the customer's page", () -> "西部物流公司".contentEquals(((android.widget.TextView) app.view(R.id.customer_homepage_name)).getText()));
        }
    }

    @Test
    public void theAddressBookListsTheColleaguesTheOrganisationTheirDepartmentsAndTheSearchFindsOne() throws Exception {
        try (AppDriver app = loggedIn()) {
            openPicker(app);
            assertTrue(app.texts().contains("李四"));
            assertTrue(app.texts().contains("王五"));
            // 张经理 is the logged-in user, who is not listed among the colleagues to pick.
            assertFalse(app.texts().contains("张经理"));
            app.clickText("组织架构");
            app.followTo(OrganizationActivity.class);
            app.untilShown("销售部");
            // The organisation screen shows departments only, so 王五 appears only once the
            // department holding the colleague is opened.
            assertFalse(app.texts().contains("王五"));
            app.clickText("市场部");
            app.untilShown("王五");
            app.back();
            app.back();
            // tv_right_last on the messages tab opens the search screen.
            app.view(R.id.tv_right_last).performClick();
            app.followTo(IMSearchActivity.class);
            ((EditText) app.view(R.id.et_keywords)).setText("王");
            app.untilShown("王五");
            assertFalse(app.texts().contains("李四"));
            app.clickText("王五");
            app.followTo(ChatMainActivity.class);
            // texts().get(0) is taken as the chat's title, so the wait ends once the title names
            // the colleague found by the search.
            app.await("the chat's title", () -> "王五".equals(app.texts().get(0)));
        }
    }

    @Test
    public void aTextToAColleagueShowsInTheChatAndInTheSessionList() throws Exception {
        try (AppDriver app = loggedIn()) {
            openPicker(app);
            app.clickText("李四");
            app.view(R.id.btn_confirm).performClick();
            app.back();
            app.followTo(ChatMainActivity.class);
            app.await("the chat's title", () -> "李四".equals(app.texts().get(0)));
            ((EditText) app.view(R.id.msg_et)).setText("你好，李四");
            app.settle();
            app.view(R.id.btn_im_send).performClick();
            app.untilShown("你好，李四");
            app.back();
            // In the session list the last message sits two texts after the colleague's name, e.g.
            // name at index 4 and message at 6. The size check keeps get from throwing
            // IndexOutOfBoundsException while the row is still incomplete.
            app.await("the session's last message", () -> {
                List<String> texts = app.texts();
                return texts.indexOf("李四") >= 0 && texts.size() > texts.indexOf("李四") + 2
                        && "你好，李四".equals(texts.get(texts.indexOf("李四") + 2));
            });
        }
    }

    @Test
    public void twoColleaguesPickedMakeADiscussionGroupWithItsMembers() throws Exception {
        try (AppDriver app = loggedIn()) {
            openPicker(app);
            app.clickText("李四");
            app.clickText("王五");
            app.view(R.id.btn_confirm).performClick();
            app.back();
            app.followTo(ChatMainActivity.class);
            // The title lists the user first, then the picked colleagues in the order they were
            // clicked.
            app.await("the group's title", () -> "讨论组(张经理,李四,王五)".equals(app.texts().get(0)));
            app.view(R.id.tv_right_next).performClick();
            app.followTo(GroupMembersActivity.class);
            // "3人" is the member count: the user plus the two picks.
            app.untilShown("张经理", "李四", "王五", "3人");
        }
    }

    @Test
    public void theVoiceAssistantOpensTheCallCentreWithTheCallHistory() throws Exception {
        // The phrase the recogniser returns is set before login, and the microphone permission is
        // granted, so the shortcut's voice command opens the call history.
        System.setProperty(Recognition.SETTING, "打开通话记录");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try (AppDriver app = loggedIn()) {
            app.view(R.id.view_shortcut).performClick();
            app.followTo(CallHistoryMainActivity.class);
            app.untilShown("139 1111 2222");
        } finally {
            System.clearProperty(Recognition.SETTING);
        }
    }

    @Test
    public void theMeTabOpensTheUserPageAndTheSettings() throws Exception {
        try (AppDriver app = loggedIn()) {
            // The "我" tab holds the user block and the settings entry that the following clicks
            // use.
            app.clickText("我");
            app.view(R.id.ll_user_info).performClick();
            app.follow();
            app.untilShown("138 0000 0001");
            app.back();
            app.clickText("设置");
            app.follow();
            app.untilShown("消息通知设置", "退出登录");
        }
    }
}

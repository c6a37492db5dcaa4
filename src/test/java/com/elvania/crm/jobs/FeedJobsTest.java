/*
 * Robolectric tests that drive the app's work circle feed and its mail screens through an
 * AppDriver, logging in as seeded users and checking what the screens and the post and comment
 * models show. The static helpers open the loaded work circle, switch users through settings,
 * start the posting service by hand, write and send a post or comment, and find a post's model or
 * row by its exact text. FeedMailJobsTest reuses several of them. writeAndSend relies on
 * runStarted because under Robolectric a startService call is only recorded, so the service has to
 * be created and started here. row and operate locate a row by walking the view tree for a
 * TextView with the exact text and then climbing to the ancestor that holds the operation button.
 */
package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.dynamic.DynamicCreateActivity;
import com.elvania.crm.activity.mail.MailListActivity;
import com.elvania.crm.activity.mail.MailPreviewActivity;
import com.elvania.crm.activity.mail.MailSendActivity;
import com.elvania.crm.adapter.dynamic.DynamicAdapter;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.widget.MailAddressView;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;


/** Part feed's jobs from the launcher: the work circle (post, like, comment) and mail (inbox, read, send). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w400dp-h1400dp")
public class FeedJobsTest {

    /**
     * Logs in as the first seeded user, opens the 工作圈 tab and waits for the colleague's seeded
     * post, so every caller starts on a loaded feed. The caller owns the returned driver and
     * closes it through try-with-resources.
     */
    static AppDriver workCircle() throws Exception {
        AppDriver app = new AppDriver();
        app.logInToMainScreen("13800000001", "demo123");
        app.clickText("工作圈");
        app.untilShown("今天拜访了星河贸易，对方有意向下月签约。");
        app.print();
        return app;
    }

    /** Logs out from 我 / 设置 and logs in again as another user, back to the main screen. */
    private static void switchUser(AppDriver app, String mobile, String password) throws Exception {
        // The logout button is only reached through the 我 tab and its 设置 screen, and logging out
        // needs the 确定 confirmation before the app goes back to PreLoginActivity.
        app.clickText("我");
        app.clickText("设置");
        app.follow();
        app.view(R.id.logout).performClick();
        app.settle();
        app.clickText("确定");
        app.followTo(com.elvania.crm.activity.login.PreLoginActivity.class);
        app.logIn(mobile, password);
    }

    /** Plays the system's part in startService for the service class: creates it and hands it the intent. */
    static void runStarted(Class<? extends Service> type) {
        // Each getNextStartedService call removes one recorded intent, so the loop drains the
        // whole queue. Intents for other services are consumed and dropped, and two intents for
        // this service create two separate instances.
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                // Flags 0 and start id 1 are passed, as for a first start.
                Robolectric.buildService(type, i).create().startCommand(0, 1);
            }
        }
    }

    /** Writes the text in the open editor (post or comment), sends it, and lets the sending service run. */
    static void writeAndSend(AppDriver app, String text) throws Exception {
        // Called right after a button that opens DynamicCreateActivity, for new posts and for
        // comments alike, so the editor is the next activity to follow.
        app.followTo(DynamicCreateActivity.class);
        ((EditText) app.view(R.id.et_content)).setText(text);
        app.view(R.id.tv_right_next).performClick();
        // settle runs before runStarted so that the intent for SendDynamicService, given by the
        // send click, is already recorded when the queue is drained.
        app.settle();
        runStarted(com.elvania.crm.service.SendDynamicService.class);
        app.follow();
        // The text is looked for on the screen the editor returns to, which follow has just moved
        // to.
        app.await("\"" + text + "\" sent", () -> app.screen().contains(text));
        app.print();
    }

    /**
     * Returns the model behind the feed row rather than the view, so tests can check values the
     * server sets, such as the id. It throws with the whole screen in the message when no post's
     * content equals the text exactly.
     */
    static Dynamic post(AppDriver app, String text) {
        android.widget.ListView list = ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView) app.view(R.id.dynamic_list)).getRefreshableView();
        android.widget.ListAdapter adapter = list.getAdapter();
        // When the pull-to-refresh list has header views, its adapter is a HeaderViewListAdapter,
        // so the DynamicAdapter is unwrapped first.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (Dynamic d : ((DynamicAdapter) adapter).getItems()) {
            // Posts whose content object is null are skipped rather than failing the search.
            if (d.getContent() != null && text.equals(d.getContent().getContent())) {
                return d;
            }
        }
        throw new AssertionError("no post \"" + text + "\" on " + app.screen());
    }

    /** Opens the operations of the row that shows the text (a popup), then clicks the operation with that id. */
    static void operate(AppDriver app, String text, int operation) {
        // The operations popup is a separate window outside the activity's view tree, so after it
        // opens, every window root known to WindowManagerGlobal is searched for the id.
        row(app, text).findViewById(R.id.dynamic_operation).performClick();
        app.settle();
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            View op = root.findViewById(operation);
            // isShown passes over a view with the id that sits in a hidden window or under a
            // hidden parent.
            if (op != null && op.isShown()) {
                op.performClick();
                app.settle();
                return;
            }
        }
        throw new AssertionError("no operation " + operation);
    }

    /** The feed's row of the post that shows the text. */
    static View row(AppDriver app, String text) {
        // find gives the first matching TextView in depth-first order. The loop then climbs
        // parents until it reaches the view that contains dynamic_operation, which is taken as the
        // row. If the text is not on screen, find returns null and the first findViewById call
        // throws a NullPointerException.
        View v = find(app.view(R.id.dynamic_list), text);
        while (v.findViewById(R.id.dynamic_operation) == null) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View v, String text) {
        // contentEquals compares characters only, so any styling spans in the shown text don't
        // affect the match.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            // Children are searched in index order, depth first, and the first hit wins, so with
            // two rows showing the same text the earlier one is returned.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The new post is checked four ways: it shows after sending, the server gives it a numeric id,
     * it has no likes, and the second user sees it.
     */
    @Test
    public void aPostWrittenInTheWorkCircleShowsInTheFeedBesideAColleaguesPost() throws Exception {
        try (AppDriver app = workCircle()) {
            assertTrue(app.texts().contains("今天拜访了星河贸易，对方有意向下月签约。"));
            // On the work circle, tv_right_next opens the editor for a new post.
            app.view(R.id.tv_right_next).performClick();
            writeAndSend(app, "新客户周五来访");
            // The row can show before the server answers, so the test waits until the model's id
            // is all digits.
            app.await("the post stored", () -> post(app, "新客户周五来访").getId().matches("\\d+"));
            // The praise line of a row is hidden while nobody has liked the post.
            assertFalse("nobody liked the new post", row(app, "新客户周五来访").findViewById(R.id.dynamic_praise).isShown());
            switchUser(app, "13800000002", "lisi123");
            app.clickText("工作圈");
            app.untilShown("新客户周五来访");
            app.print();
        }
    }

    @Test
    public void theInboxListsTheSeededMailsAndOpensOne() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            app.clickText("工作");
            app.clickText("邮件");
            app.followTo(MailListActivity.class);
            app.untilShown("季度报价单", "展会安排");
            app.clickText("季度报价单");
            app.followTo(MailPreviewActivity.class);
            // The preview shows the subject and the sender's name.
            app.untilShown("季度报价单", "李四");
            app.print();
        }
    }

    @Test
    public void aMailWrittenToAColleagueIsSentAndShowsInTheSentBox() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            app.clickText("工作");
            app.clickText("邮件");
            app.followTo(MailListActivity.class);
            app.untilShown("季度报价单");
            // bottom_right on the mail list opens the compose screen.
            app.view(R.id.bottom_right).performClick();
            app.followTo(MailSendActivity.class);
            // the form is filled once loaded: the load sets the sending account, and the signature over the body
            app.untilShown("张经理<zhang@demo.example>");
            ((MailAddressView) app.view(R.id.toAddress_view)).getMailAddressView().getmEdit().setText("li@demo.example");
            ((EditText) app.view(R.id.et_theme)).setText("合同草稿");
            ((EditText) app.view(R.id.et_new_content)).setText("请看一下合同草稿。");
            // Sending goes back to the mail list.
            app.view(R.id.tv_right_next).performClick();
            app.followTo(MailListActivity.class);
            // the folder drawer, opened at once (its slide doesn't run here), lists 已发送 as its fifth group
            ((androidx.drawerlayout.widget.DrawerLayout) app.view(R.id.drawer_layout)).openDrawer(android.view.Gravity.END, false);
            app.await("the folders", () -> app.texts(R.id.mail_sliding_expanList).contains("已发送"));
            android.widget.ExpandableListView folders = ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView)
                    app.view(R.id.mail_sliding_expanList)).getRefreshableView();
            // The ListView position passed to performItemClick is the group's flat position plus
            // the header count, and subtracting the first visible position turns it into an index
            // among the children on screen. For example, if group 4 is at 4 and there is one
            // header, sent is 5, and with the first visible position at 0 the child clicked is
            // getChildAt(5).
            int sent = folders.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(4)) + folders.getHeaderViewsCount();
            folders.performItemClick(folders.getChildAt(sent - folders.getFirstVisiblePosition()), sent, 0);
            app.untilShown("合同草稿");
            // The mail's text is waited for on its own, as the sent list can show the subject
            // before the summary.
            app.await("the mail's summary", () -> app.screen().contains("请看一下合同草稿。"));
            app.print();
            // Two back steps leave the mail module before the user is switched, and then the
            // recipient's inbox must show the subject and the sender's name.
            app.back();
            app.back();
            switchUser(app, "13800000002", "lisi123");
            app.clickText("工作");
            app.clickText("邮件");
            app.follow();
            app.untilShown("合同草稿", "张经理");
            app.print();
        }
    }

    @Test
    public void aColleaguesPostIsLikedAndCommented() throws Exception {
        try (AppDriver app = workCircle()) {
            operate(app, "今天拜访了星河贸易，对方有意向下月签约。", R.id.dynamic_approve_ll);
            // The like line lists the likers joined by 、, with the current user added after the
            // seeded liker.
            app.await("the like", () -> app.screen().contains("王五、张经理"));
            // The comment operation opens the editor that writeAndSend then follows to.
            operate(app, "今天拜访了星河贸易，对方有意向下月签约。", R.id.dynamic_comment_ll);
            writeAndSend(app, "我周三再去跟进");
            app.untilShown("张经理: 我周三再去跟进");
            // stored is OR-ed over every comment, so their order doesn't matter. A comment counts
            // only when its text matches and the server has given it a numeric id.
            boolean stored = false;
            for (com.elvania.crm.data.model.dynamic.Comment c : post(app, "今天拜访了星河贸易，对方有意向下月签约。").getCommentList()) {
                stored |= "我周三再去跟进".equals(c.getContent().getContent()) && c.getId().matches("\\d+");
            }
            assertTrue("the server numbers a comment it stored", stored);
        }
    }
}

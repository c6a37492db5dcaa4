/*
 * Robolectric tests that drive the mail module through AppDriver (folders, flagging, moving,
 * deleting, reply, forward, attachments, form checks) and further work circle features
 * (favourites, answering and forwarding, deleting, user pages, topics, check-in posts, mentions
 * with files and a photo). Private helpers open the loaded inbox, open a folder from the drawer by
 * its group index, choose an entry in a shown list dialog, attach a file from the storage's
 * Download folder, and read the file the app handed to a viewer. The feed tests reuse
 * FeedJobsTest's static helpers, including running SendDynamicService by hand after a send click.
 * Several tests first set up device state: a mounted storage with StatFs sizes registered, files
 * in Download, a resolvable camera activity and granted permissions. Where the receiving side
 * matters, a test switches to the second seeded user to check what arrived.
 */
package com.elvania.crm.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.mail.MailListActivity;
import com.elvania.crm.activity.mail.MailPreviewActivity;
import com.elvania.crm.activity.mail.MailSendActivity;
import com.elvania.crm.activity.mail.MoveMailActivity;
import com.elvania.crm.widget.MailAddressView;
import com.sytalin.saas.icrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** Part feed's further jobs from the launcher: the mail folders, batch actions, reply, forward and attachments; the feed's posts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w400dp-h1400dp")
public class FeedMailJobsTest {

    /**
     * Logs in as the first seeded user, opens 工作 then 邮件 and waits for both seeded inbox mails, so
     * every caller starts on a loaded inbox. The caller owns the returned driver and closes it.
     */
    private static AppDriver mailbox() throws Exception {
        AppDriver app = new AppDriver();
        app.logInToMainScreen("13800000001", "demo123");
        app.clickText("工作");
        app.clickText("邮件");
        app.followTo(MailListActivity.class);
        app.untilShown("季度报价单", "展会安排");
        return app;
    }

    /** Opens the folder drawer at once (its slide doesn't run here) and taps the folder of that group (its name maybe followed by the unread count). */
    private static void openFolder(AppDriver app, int group, String name) {
        ((androidx.drawerlayout.widget.DrawerLayout) app.view(R.id.drawer_layout)).openDrawer(android.view.Gravity.END, false);
        // A folder's label may carry an unread count after its name, so the wait uses startsWith.
        // The wait only checks that the named folder is listed, while the click goes by group
        // index, so each caller's index and name must agree.
        app.await("the folders", () -> app.texts(R.id.mail_sliding_expanList).stream().anyMatch(t -> t.startsWith(name)));
        android.widget.ExpandableListView folders = ((com.elvania.crm.widget.pulltorefresh.library.PullToRefreshExpandableListView)
                app.view(R.id.mail_sliding_expanList)).getRefreshableView();
        // The ListView position is the group's flat position plus the header count, and
        // subtracting the first visible position gives the child index. For group 6, if it sits at
        // flat position 6 with one header and nothing scrolled, row is 7 and getChildAt(7) is
        // clicked.
        int row = folders.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(group)) + folders.getHeaderViewsCount();
        folders.performItemClick(folders.getChildAt(row - folders.getFirstVisiblePosition()), row, 0);
        // settle lets the click's folder load start before the caller checks the list.
        app.settle();
    }

    /** Taps the entry that shows the text in the list dialog shown (a DialogFragment's), once it shows. */
    private static void pick(AppDriver app, String text) {
        // One-element arrays carry the found list and index out of the lambda, because a lambda
        // can only capture effectively final locals.
        android.widget.ListView[] list = new android.widget.ListView[1];
        int[] at = new int[1];
        app.await("\"" + text + "\" in a dialog", () -> {
            // Only fragments of the current activity are searched. A DialogFragment counts only
            // while its dialog is showing and holds a dialog_list, so a dismissed dialog's list is
            // passed over.
            for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
                android.app.Dialog d = f instanceof androidx.fragment.app.DialogFragment ? ((androidx.fragment.app.DialogFragment) f).getDialog() : null;
                android.widget.ListView l = d != null && d.isShowing() ? d.findViewById(R.id.dialog_list) : null;
                for (int i = 0; l != null && i < l.getCount(); i++) {
                    // Each item is cast to Integer and resolved with getString, so the list's
                    // items have to be string resource ids. The first item whose text equals the
                    // wanted one is chosen.
                    if (text.equals(app.current().getString((Integer) l.getItemAtPosition(i)))) {
                        list[0] = l;
                        at[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        // The clicked view is null, and the index is passed as both position and id, so a listener
        // reading either gets the same value.
        list[0].performItemClick(null, at[0], at[0]);
        app.settle();
    }

    @Test
    public void selectedMailsAreFlaggedMovedAndDeletedAndShowInTheirFolders() throws Exception {
        try (AppDriver app = mailbox()) {
            // The draft folder, group 2, must show the seeded draft and not the inbox mail, which
            // proves the list was replaced by the folder's content.
            openFolder(app, 2, "草稿箱");
            app.untilShown("年会方案");
            app.untilGone("季度报价单");
            openFolder(app, 0, "收件箱");
            app.untilShown("季度报价单");
            // A long press starts selection mode, whose bottom bar holds the more, move-to and
            // delete buttons used below.
            app.longClickText("季度报价单");
            app.view(R.id.ll_common_bottom_more).performClick();
            pick(app, "标记红旗");
            // The flag is done only when the mail's own row offers 取消红旗 and the 已选择1封 count has
            // gone, meaning selection mode has ended.
            app.await("the flag set", () -> app.rowTexts("季度报价单").contains("取消红旗") && !app.texts().contains("已选择1封"));
            app.longClickText("展会安排");
            app.view(R.id.ll_common_bottom_moveto).performClick();
            app.followTo(MoveMailActivity.class);
            // Moving a mail to the folder it is already in is refused with a toast, and the move
            // screen stays open for the 垃圾箱 choice.
            app.clickText("收件箱");
            app.untilToast("邮件已在该文件夹中");
            app.clickText("垃圾箱");
            app.followTo(MailListActivity.class);
            app.untilGone("展会安排");
            // The red-flag folder, group 1, lists the flagged mail, and the trash, group 6, lists
            // the moved mail but not the flagged one.
            openFolder(app, 1, "红旗");
            app.untilShown("季度报价单");
            openFolder(app, 6, "垃圾箱");
            app.untilShown("展会安排");
            app.untilGone("季度报价单");
            openFolder(app, 0, "收件箱");
            app.longClickText("季度报价单");
            app.view(R.id.ll_common_bottom_delete).performClick();
            // Deleting is chosen from the dialog and then confirmed with 确定 before the mail leaves
            // the inbox and shows under 已删除, group 5.
            pick(app, "删除");
            app.clickText("确定");
            app.untilGone("季度报价单");
            openFolder(app, 5, "已删除");
            app.untilShown("季度报价单");
            app.print();
        }
    }

    @Test
    public void aReadMailIsRepliedToAndForwarded() throws Exception {
        try (AppDriver app = mailbox()) {
            app.clickText("季度报价单");
            app.followTo(MailPreviewActivity.class);
            app.untilShown("季度报价单", "李四");
            // In the preview, mp_img_back opens the list dialog that pick chooses 回复 or 转发 from.
            app.view(R.id.mp_img_back).performClick();
            app.settle();
            pick(app, "回复");
            app.followTo(MailSendActivity.class);
            // The reply's subject is prefilled as Re: plus the original subject, and no recipient
            // is typed for it.
            app.await("the reply's subject", () -> "Re: 季度报价单".contentEquals(((EditText) app.view(R.id.et_theme)).getText()));
            ((EditText) app.view(R.id.et_new_content)).setText("报价单收到，谢谢。");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(MailListActivity.class);
            app.clickText("季度报价单");
            app.followTo(MailPreviewActivity.class);
            app.view(R.id.mp_img_back).performClick();
            app.settle();
            pick(app, "转发");
            app.followTo(MailSendActivity.class);
            app.await("the forward's subject", () -> "Fw: 季度报价单".contentEquals(((EditText) app.view(R.id.et_theme)).getText()));
            // A forward starts with no recipient, so the first send is refused with 请输入收件人 and the
            // second, after an address is typed, goes through.
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("请输入收件人");
            ((MailAddressView) app.view(R.id.toAddress_view)).getMailAddressView().getmEdit().setText("wang@demo.example");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(MailListActivity.class);
            // The sent folder, group 4, must list both the reply and the forward.
            openFolder(app, 4, "已发送");
            app.untilShown("Re: 季度报价单", "Fw: 季度报价单");
            app.back();
            // The driver's own switchUser is used here instead of FeedJobsTest's helper, and the
            // second user's inbox must show the reply with its text.
            app.switchUser("13800000002", "lisi123");
            app.clickText("工作");
            app.clickText("邮件");
            app.followTo(MailListActivity.class);
            app.untilShown("Re: 季度报价单");
            app.await("the reply's text", () -> app.screen().contains("报价单收到，谢谢。"));
            app.print();
        }
    }

    /** The bytes of the file that the app handed to a viewer. */
    private static byte[] opened(AppDriver app) throws Exception {
        // Only the last path segment of the intent's data is used as the file name, so the saved
        // file must be named by that segment inside the app_name_en folder.
        Intent view = app.awaitSentOutside(Intent.ACTION_VIEW);
        // the viewer gets the file provider's address of the file saved in the app's folder on the storage
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), app.current().getString(R.string.app_name_en));
        return java.nio.file.Files.readAllBytes(new java.io.File(folder, view.getData().getLastPathSegment()).toPath());
    }

    @Test
    public void theMailSendServiceSendsAFileThatTheRecipientDownloadsAndOpens() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            // Two files are written in UTF-8 into the app's external files folder. The first one's
            // bytes are kept so they can be compared after the recipient opens it.
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "评优表.txt");
            byte[] bytes = "型号A 1200元\n型号B 980元\n".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            java.nio.file.Files.write(file.toPath(), bytes);
            java.io.File rules = new java.io.File(file.getParentFile(), "评优细则.txt");
            java.nio.file.Files.write(rules.toPath(), "每季度评选一次\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // The service is started directly with extras: the mail as JSON with one recipient, a
            // fresh random emailId, the operation and save operation, an HTML body, and a JSON
            // list of both files by path and name.
            Intent send = new Intent(RuntimeEnvironment.getApplication(), com.elvania.crm.service.MailSendService.class)
                    .putExtra("email", "{\"emailSubject\":\"报价明细\",\"toAddresses\":[{\"name\":\"李四\",\"mail\":\"li@demo.example\"}]}")
                    .putExtra("emailId", java.util.UUID.randomUUID().toString())
                    .putExtra("operation", "NEW.COMPOSE")
                    .putExtra("saveOperation", "send")
                    .putExtra("editorContent", "<p>报价明细见附件。</p>")
                    .putExtra("attachments", "[{\"filePath\":\"" + file.getPath() + "\",\"fileName\":\"评优表.txt\",\"attExtension\":\"txt\"},"
                            + "{\"filePath\":\"" + rules.getPath() + "\",\"fileName\":\"评优细则.txt\",\"attExtension\":\"txt\"}]");
            // The controller keeps a single service instance: create runs onCreate once, and
            // startCommand(0, 1) delivers the first intent with start id 1.
            org.robolectric.android.controller.ServiceController<com.elvania.crm.service.MailSendService> service =
                    Robolectric.buildService(com.elvania.crm.service.MailSendService.class, send).create().startCommand(0, 1);
            // a second mail, without attachments, through the same service
            Intent second = new Intent(send).putExtra("email", "{\"emailSubject\":\"会议纪要\",\"toAddresses\":[{\"name\":\"李四\",\"mail\":\"li@demo.example\"}]}")
                    .putExtra("emailId", java.util.UUID.randomUUID().toString());
            // new Intent(send) copies all of send's extras, so the attachments extra is removed to
            // make the second mail plain.
            second.removeExtra("attachments");
            // withIntent swaps the intent and start id 2 is passed, so both mails go through the
            // same instance.
            service.withIntent(second).startCommand(0, 2);
            // The second mail is found among the mails the server kept by its subject and by an
            // outgoing inOrOut of O.
            app.await("the second mail at the server", () -> crmserver.Outside.kept(app.server(), 100, "mails").stream()
                    .anyMatch(m -> m.contains("会议纪要") && m.contains("\"inOrOut\":\"O\"")));
            // Every kept mail with the second subject must have attach false, so the first mail's
            // attachments did not carry over to it.
            assertTrue(crmserver.Outside.kept(app.server(), 100, "mails").stream()
                    .filter(m -> m.contains("会议纪要")).allMatch(m -> m.contains("\"attach\":false")));
            app.clickText("工作");
            app.clickText("邮件");
            app.followTo(MailListActivity.class);
            // the service sends on its own: the sent box, opened again, shows the mail once it has gone
            app.await("the mail sent", () -> {
                openFolder(app, 4, "已发送");
                // Each try reopens the sent folder and gives the list up to two seconds. A false
                // result makes the outer await try again, so a list loaded before the mail went
                // out gets refreshed.
                return app.until(() -> app.texts().contains("报价明细"), java.time.Duration.ofSeconds(2));
            });
            app.back();
            app.switchUser("13800000002", "lisi123");
            app.clickText("工作");
            app.clickText("邮件");
            app.followTo(MailListActivity.class);
            app.untilShown("报价明细");
            app.clickText("报价明细");
            app.followTo(MailPreviewActivity.class);
            // The recipient's preview must list both attachment names.
            app.untilShown("评优表.txt", "评优细则.txt");
            // the device's storage is mounted and has room for the download
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            // The arguments are the total, free and available block counts: 1 << 20 blocks in all,
            // with 1 << 19 of them free and available.
            org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
            // attach_preview opens the download screen, which hands the downloaded file to a
            // viewer. The bytes read back must equal the first file's bytes as the sender wrote
            // them.
            app.view(R.id.attach_preview).performClick();
            app.followTo(com.elvania.crm.activity.mail.MailAttachDownloadActivity.class);
            assertArrayEquals(bytes, opened(app));
            // the other file saved into the Download folder: its dialog stays, done, a while before it closes
            app.followTo(MailPreviewActivity.class);
            java.io.File saveTo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download");
            // The Download folder is created so the file explorer can offer it as a target.
            saveTo.mkdirs();
            app.clickInRow("评优细则.txt", "下载");
            app.followTo(com.elvania.crm.activity.mail.FileExplorerActivity.class);
            app.clickText("Download");
            // tv_right_next confirms the chosen folder and returns to the preview, whose toast
            // names the full saved path.
            app.view(R.id.tv_right_next).performClick();
            app.followTo(MailPreviewActivity.class);
            app.untilToast("文件已保存至：" + saveTo);
            // The download dialog is found by its tag and must still be attached, with full
            // progress of 100, right after the toast.
            androidx.fragment.app.DialogFragment done = (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity)
                    app.current()).getSupportFragmentManager().findFragmentByTag("DownAttachDialog");
            assertTrue("the download's dialog shown done", done != null && ((com.elvania.crm.widget.RoundProgressBar)
                    done.getDialog().findViewById(R.id.attach_pb)).getProgress() == 100);
            // isAdded turns false once the dialog fragment has been dismissed and removed.
            app.await("the download's dialog closed", () -> !done.isAdded());
        }
    }

    @Test
    public void anArchiveAttachedToAMailOpensAsAnArchive() throws Exception {
        try (AppDriver app = mailbox()) {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            java.io.File download = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download");
            download.mkdirs();
            // Here the StatFs sizes are registered on the Download folder itself.
            org.robolectric.shadows.ShadowStatFs.registerStats(download, 1 << 20, 1 << 19, 1 << 19);
            // Only the type sent to the viewer is checked, so the file only needs to exist under
            // its zip name.
            java.nio.file.Files.write(new java.io.File(download, "报价资料.zip").toPath(), "PK".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            app.view(R.id.bottom_right).performClick();
            app.followTo(MailSendActivity.class);
            attach(app, "报价资料.zip");
            // Tapping the attachment's container opens it outside the app, and the ACTION_VIEW
            // intent must carry application/zip as its type.
            app.view(R.id.attach_image_container).performClick();
            assertEquals("application/zip", app.awaitSentOutside(Intent.ACTION_VIEW).getType());
        }
    }

    /** Attaches the file of the storage's Download folder through the file explorer of the mail being written. */
    private static void attach(AppDriver app, String name) throws Exception {
        // btn_add_attachment shows the attach choices and ib_file opens the file explorer.
        // Download is tapped as a folder and then the named file, after which the explorer returns
        // to the compose screen.
        app.view(R.id.btn_add_attachment).performClick();
        app.settle();
        app.view(R.id.ib_file).performClick();
        app.followTo(com.elvania.crm.activity.mail.FileExplorerActivity.class);
        app.clickText("Download");
        app.clickText(name);
        app.followTo(MailSendActivity.class);
    }

    @Test
    public void aMailWithAnAttachedFileIsSentAndAFileOverTheLimitIsRefused() throws Exception {
        try (AppDriver app = mailbox()) {
            // the device: a camera app, the storage mounted with room, two files in its Download folder
            android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
            camera.activityInfo = new android.content.pm.ActivityInfo();
            camera.activityInfo.packageName = "com.example.camera";
            camera.activityInfo.name = "Camera";
            // addResolveInfoForIntent makes the package manager resolve ACTION_IMAGE_CAPTURE to
            // this camera activity.
            org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            java.io.File download = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download");
            download.mkdirs();
            org.robolectric.shadows.ShadowStatFs.registerStats(download, 1 << 20, 1 << 19, 1 << 19);
            java.nio.file.Files.write(new java.io.File(download, "合同附件.txt").toPath(), "第一条 双方约定".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new java.io.File(download, "展会视频.mp4"), "rw")) {
                // setLength sizes the file to 51 × 1024 × 1024 = 53,477,376 bytes without writing
                // any content, which is above the 50M limit that the error message states.
                big.setLength(51L * 1024 * 1024);
            }
            app.view(R.id.bottom_right).performClick();
            app.followTo(MailSendActivity.class);
            // the form is filled once loaded: the load sets the sending account, and the signature over the body
            app.untilShown("张经理<zhang@demo.example>");
            ((MailAddressView) app.view(R.id.toAddress_view)).getMailAddressView().getmEdit().setText("li@demo.example");
            ((EditText) app.view(R.id.et_theme)).setText("合同附件");
            attach(app, "合同附件.txt");
            // The attachment's name must show in the form before the mail is sent.
            app.untilShown("合同附件.txt");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(MailListActivity.class);
            // Each try reopens the sent folder and gives the list up to two seconds, as the mail
            // goes out after the form has closed.
            app.await("the mail sent", () -> {
                openFolder(app, 4, "已发送");
                return app.until(() -> app.texts().contains("合同附件"), java.time.Duration.ofSeconds(2));
            });
            app.clickText("合同附件");
            app.followTo(MailPreviewActivity.class);
            // The sent mail's preview must show its subject and the attached file.
            app.untilShown("合同附件", "合同附件.txt");
            app.back();
            app.view(R.id.bottom_right).performClick();
            app.followTo(MailSendActivity.class);
            ((MailAddressView) app.view(R.id.toAddress_view)).getMailAddressView().getmEdit().setText("li@demo.example");
            ((EditText) app.view(R.id.et_theme)).setText("展会视频");
            // The oversized file is attached the same way, and sending it is refused with the
            // total size message.
            attach(app, "展会视频.mp4");
            app.view(R.id.tv_right_next).performClick();
            app.untilShown("附件总大小不能超过50M");
            app.print();
        }
    }

    @Test
    public void aDraftSaveStoppedByAWrongAddressLeavesSendChecking() throws Exception {
        try (AppDriver app = mailbox()) {
            app.view(R.id.bottom_right).performClick();
            app.followTo(MailSendActivity.class);
            app.untilShown("张经理<zhang@demo.example>");
            EditText to = ((MailAddressView) app.view(R.id.toAddress_view)).getMailAddressView().getmEdit();
            // The recipient is given as an incomplete address, li@, while the subject is left
            // empty.
            to.setText("li@");
            ((EditText) app.view(R.id.et_new_content)).setText("明天见。");
            // tv_left offers to leave the form, and choosing 保存草稿 checks the recipient and stops
            // with 收件人地址有误.
            app.view(R.id.tv_left).performClick();
            app.clickText("保存草稿");
            app.untilToast("收件人地址有误");
            // Once the address is corrected, send must still run its own checks and stop at the
            // missing subject, which shows the failed draft save left send's checks working.
            to.setText("li@demo.example");
            app.view(R.id.tv_right_next).performClick();
            app.untilToast("请输入邮件主题");
        }
    }

    @Test
    public void aMailFormLeftWhileItLoadsIsFilledOnReturn() throws Exception {
        try (AppDriver app = mailbox()) {
            // the user leaves the new mail before its load is answered, and comes back
            org.robolectric.android.controller.ActivityController<MailSendActivity> mail = Robolectric.buildActivity(MailSendActivity.class,
                    new Intent(app.current(), MailSendActivity.class).putExtra("operation", "NEW.COMPOSE")).create().start().resume();
            // The whole round trip of pause, stop, restart and resume runs at once, so the answer
            // to the load reaches an activity that has already been stopped and restarted.
            mail.pause().stop().restart().resume();
            // The sender field of this activity must show the first user's account once the load
            // is answered.
            app.await("the loaded sender", () -> "张经理<zhang@demo.example>".contentEquals(((android.widget.TextView) mail.get().findViewById(R.id.tv_sender_email)).getText()));
        }
    }

    @Test
    public void aColleaguesPostIsFavouredItsCommentAnsweredAndForwardedAndTheForwardDeleted() throws Exception {
        String post = "今天拜访了星河贸易，对方有意向下月签约。";
        try (AppDriver app = FeedJobsTest.workCircle()) {
            // Tapping the favourite area turns the row's label into 取消收藏 once the server has
            // stored it.
            FeedJobsTest.row(app, post).findViewById(R.id.dynamic_interest_ll).performClick();
            app.await("the favourite", () -> ((android.widget.TextView) FeedJobsTest.row(app, post).findViewById(R.id.dynamic_interest)).getText().toString().equals("取消收藏"));
            // Tapping a comment's line opens the editor for a reply to that comment, which
            // writeAndSend follows to.
            app.clickText("王五: 好消息，加油！");
            FeedJobsTest.writeAndSend(app, "谢谢，下周我去签约");
            // A reply to a comment shows as the replier, 回复, the commenter, then the text.
            app.untilShown("张经理回复王五: 谢谢，下周我去签约");
            // The repost area opens the editor for a forward, which is sent like a post and must
            // get a numeric id from the server.
            FeedJobsTest.row(app, post).findViewById(R.id.dynamic_repost_linearLayout).performClick();
            FeedJobsTest.writeAndSend(app, "大家关注一下这个客户");
            app.await("the forward stored", () -> FeedJobsTest.post(app, "大家关注一下这个客户").getId().matches("\\d+"));
            // The forward shows the original author's name and text inside it.
            app.untilShown("李四: " + post);
            // Deleting goes through the row's operations popup and a confirmation. The forward
            // disappears while the original post stays.
            FeedJobsTest.operate(app, "大家关注一下这个客户", R.id.dynamic_delete_ll);
            app.clickText("确定");
            app.untilGone("大家关注一下这个客户");
            app.untilShown(post);
            app.print();
        }
    }

    @Test
    public void aColleaguesPageListsHisPostsAndFollowingHimMakesTheUserHisFan() throws Exception {
        String post = "今天拜访了星河贸易，对方有意向下月签约。";
        try (AppDriver app = FeedJobsTest.workCircle()) {
            // Tapping the author's name in a row opens that colleague's page, which lists his
            // posts and the follow button.
            FeedJobsTest.row(app, post).findViewById(R.id.dynamic_user).performClick();
            app.followTo(com.elvania.crm.activity.dynamic.UserDynamicActivity.class);
            app.untilShown("李四", post, "+ 关注");
            // his details loaded: the header shows + 关注 from the start, and a tap before does nothing
            app.await("his name", () -> "李四".contentEquals(((android.widget.TextView) app.view(R.id.dynamic_user_name)).getText()));
            // Once his details have loaded, the follow tap turns the button into 取消关注.
            app.view(R.id.dynamic_attention_layout).performClick();
            app.untilShown("取消关注");
            // The fans count opens the list of his fans, which must now include the current user.
            app.view(R.id.dynamic_user_fans_count).performClick();
            app.followTo(com.elvania.crm.activity.FocusFansActivity.class);
            app.untilShown("张经理");
            app.print();
        }
    }

    @Test
    public void aPostWithATopicShowsUnderThatTopic() throws Exception {
        try (AppDriver app = FeedJobsTest.workCircle()) {
            app.view(R.id.tv_right_next).performClick();
            // The first post names its topic inline, between the # marks.
            FeedJobsTest.writeAndSend(app, "#新品发布#下月新品上市，请大家推荐客户");
            // the next post takes the topic from the editor's topic list
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.dynamic.DynamicCreateActivity.class);
            ((EditText) app.view(R.id.et_content)).setText("样品下周到货");
            // dynamic_btn_add shows the add choices and tv_topic opens the topic list, where the
            // existing topic is chosen.
            app.view(R.id.dynamic_btn_add).performClick();
            app.view(R.id.tv_topic).performClick();
            app.followTo(com.elvania.crm.activity.dynamic.DynamicTopicAddActivity.class);
            app.clickText("新品发布");
            app.followTo(com.elvania.crm.activity.dynamic.DynamicCreateActivity.class);
            // The editor is already open, so the send, settle, service run and follow are done
            // here by hand, as in writeAndSend after its editor step.
            app.view(R.id.tv_right_next).performClick();
            app.settle();
            FeedJobsTest.runStarted(com.elvania.crm.service.SendDynamicService.class);
            app.follow();
            app.await("the post with the topic sent", () -> app.screen().contains("样品下周到货"));
            // nothing in the app opens the topics screen: it is started by its intent
            app.open(new Intent(RuntimeEnvironment.getApplication(), com.elvania.crm.activity.dynamic.DynamicTopicActivity.class));
            app.untilShown("新品发布");
            app.clickText("新品发布");
            // The topic's screen must show both posts under it and not the seeded post that has no
            // topic.
            app.followTo(com.elvania.crm.activity.dynamic.DynamicBaseActivity.class);
            app.await("the topic's posts", () -> app.screen().contains("下月新品上市，请大家推荐客户") && app.screen().contains("样品下周到货"));
            app.untilGone("今天拜访了星河贸易，对方有意向下月签约。");
            app.print();
        }
    }

    @Test
    public void aVisitCheckInPostsAtTheFixWithThePickedCustomer() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            // Location and storage permissions are granted before the check-in flow starts.
            org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            app.clickText("工作");
            app.clickText("考勤打卡");
            app.followTo(com.elvania.crm.activity.attendance.AttendanceCheckingInActivity.class);
            // The check-in button opens the post editor in its check-in form.
            app.view(R.id.attendance_cheking_in_sign).performClick();
            app.followTo(com.elvania.crm.activity.dynamic.DynamicCreateActivity.class);
            app.untilShown("签到"); // the editor named for the check-in it is
            // The check-in editor has no 通话标记 entry, and the whole screen is the failure message
            // if it does.
            assertFalse(app.screen(), app.texts().contains("通话标记"));
            ((EditText) app.view(R.id.et_content)).setText("拜访华东机电，洽谈年度采购");
            app.view(R.id.tv_right_next).performClick();
            // Sending without a linked customer is refused with 请选择关联客户.
            app.untilToast("请选择关联客户");
            app.view(R.id.ll_customer_name).performClick();
            app.followTo(com.elvania.crm.activity.dynamic.DynamicSiginAddCustmerActivity.class);
            EditText keywords = app.view(R.id.et_keywords);
            keywords.setText("华东");
            // The keyword search runs from the keyboard's search action, not from a button.
            keywords.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            app.clickText("华东机电有限公司");
            app.followTo(com.elvania.crm.activity.dynamic.DynamicCreateActivity.class);
            app.untilShown("华东机电有限公司");
            app.view(R.id.tv_right_next).performClick();
            app.settle();
            // The check-in post goes through SendDynamicService, which is run by hand, and the app
            // returns to the check-in screen rather than the feed.
            FeedJobsTest.runStarted(com.elvania.crm.service.SendDynamicService.class);
            app.followTo(com.elvania.crm.activity.attendance.AttendanceCheckingInActivity.class);
            app.back();
            app.clickText("工作圈");
            // at the location stand-in's fix, with the customer
            app.untilShown("拜访华东机电，洽谈年度采购", "天安门 • 北京市东城区东华门街道东长安街", "来自客户:华东机电有限公司");
            app.print();
        }
    }

    @Test
    public void aPostWithAPhotoAndAFileNamesAColleagueWhoFindsItAmongHisMentions() throws Exception {
        try (AppDriver app = FeedJobsTest.workCircle()) {
            // the device: the storage mounted with room, a file in its Download folder, no camera app yet (picking a file needs none)
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            java.io.File download = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download");
            download.mkdirs();
            org.robolectric.shadows.ShadowStatFs.registerStats(download, 1 << 20, 1 << 19, 1 << 19);
            java.nio.file.Files.write(new java.io.File(download, "报价单.txt").toPath(), "型号A 1200元".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            java.nio.file.Files.write(new java.io.File(download, "参数表.txt").toPath(), "功率 3kW".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            app.view(R.id.tv_right_next).performClick();
            app.followTo(com.elvania.crm.activity.dynamic.DynamicCreateActivity.class);
            ((EditText) app.view(R.id.et_content)).setText("新报价请跟进 ");
            // The @ button opens contacts, and after a colleague is chosen and confirmed, the
            // editor gets the mention.
            app.view(R.id.dynamic_btn_at).performClick();
            app.followTo(com.elvania.crm.activity.ContactsActivity.class);
            app.clickText("李四");
            app.view(R.id.btn_confirm).performClick();
            app.followTo(com.elvania.crm.activity.dynamic.DynamicCreateActivity.class);
            // Each file is added through its own round of the add menu and the file explorer, so
            // the post carries both files.
            app.view(R.id.dynamic_btn_add).performClick();
            app.view(R.id.tv_file).performClick();
            app.followTo(com.elvania.crm.activity.mail.FileExplorerActivity.class);
            app.clickText("Download");
            app.clickText("报价单.txt");
            app.followTo(com.elvania.crm.activity.dynamic.DynamicCreateActivity.class);
            app.view(R.id.dynamic_btn_add).performClick();
            app.view(R.id.tv_file).performClick();
            app.followTo(com.elvania.crm.activity.mail.FileExplorerActivity.class);
            app.clickText("Download");
            app.clickText("参数表.txt");
            app.followTo(com.elvania.crm.activity.dynamic.DynamicCreateActivity.class);
            // a camera app is installed
            android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
            camera.activityInfo = new android.content.pm.ActivityInfo();
            camera.activityInfo.packageName = "com.example.camera";
            camera.activityInfo.name = "Camera";
            org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
            ChatCallJobsTest.photoInMediaStore();
            org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
            app.view(R.id.tv_image).performClick();
            app.followTo(com.elvania.crm.activity.PhotoAlbumActivity.class);
            // The await needs more than one child so that the photo at index 1 exists before it is
            // clicked.
            android.widget.GridView album = app.view(R.id.child_grid);
            app.await("the album's photo", () -> album.getChildCount() > 1);
            album.performItemClick(album.getChildAt(1), 1, 1);
            // tv_send returns the chosen photo to the editor.
            app.view(R.id.tv_send).performClick();
            app.followTo(com.elvania.crm.activity.dynamic.DynamicCreateActivity.class);
            app.view(R.id.tv_right_next).performClick();
            app.settle();
            // The post is sent by running SendDynamicService by hand, as in writeAndSend.
            FeedJobsTest.runStarted(com.elvania.crm.service.SendDynamicService.class);
            app.follow();
            app.untilShown("报价单.txt");
            // The mention shows ahead of the typed text, and the row's image grid must hold
            // exactly one photo.
            app.await("the post", () -> app.screen().contains("@李四 新报价请跟进"));
            app.await("the post's photo", () -> ((android.widget.GridView) FeedJobsTest.row(app, "报价单.txt").findViewById(R.id.dynamic_image)).getCount() == 1);
            // the row shows the post while it is still being sent: lisi logs in once the server has it
            app.await("the post at the server", () -> crmserver.Outside.kept(app.server(), 100, "dynamics").toString().contains("新报价请跟进"));
            app.switchUser("13800000002", "lisi123");
            app.clickText("工作圈");
            // The second user reaches the post through the new-message line and the 有人@了我 entry,
            // and the post's detail must show the mention and both files.
            app.clickText("1条新消息");
            app.followTo(com.elvania.crm.activity.im.DynamicNotificationActivity.class);
            app.clickText("有人@了我");
            app.followTo(com.elvania.crm.activity.dynamic.DynamicDetailActivity.class);
            app.await("the mentioning post", () -> app.screen().contains("@李四 新报价请跟进"));
            app.untilShown("报价单.txt", "参数表.txt");
            app.print();
        }
    }
}

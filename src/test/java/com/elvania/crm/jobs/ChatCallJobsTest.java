/*
 * Drives the app end to end under Robolectric through AppDriver, which logs in, taps views found
 * by id or by text, follows the activities that open, and waits for toasts, texts and conditions.
 * The server side is reached through crmserver.Outside, both to push notices and to read what the
 * server kept. The @Before method prepares the device that every test shares: mounted external
 * storage with free space, granted permissions, and media players that prepare at once. Rows,
 * photoInMediaStore, chatWith, sendVoice, pickAlbumPhoto, find, inRow and network build the steps
 * the tests reuse. Each test opens its AppDriver in try-with-resources, so it is closed even when
 * an assertion fails.
 */
package com.elvania.crm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvania.crm.AppDriver;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.GroupsActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.PhotoAlbumActivity;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.activity.Trail.TrailListActivity;
import com.elvania.crm.activity.call.CallDetailActivity;
import com.elvania.crm.activity.call.CallFeedbackActivity;
import com.elvania.crm.activity.call.CallFeedbackListActivity;
import com.elvania.crm.activity.call.CallPhoneActivity;
import com.elvania.crm.activity.call.DialingActivity;
import com.elvania.crm.activity.call.HbyCallSettingActivity;
import com.elvania.crm.activity.call.CallHistoryMainActivity;
import com.elvania.crm.activity.dynamic.DynamicDetailActivity;
import com.elvania.crm.activity.customer.CustomerHomePageActivity2;
import com.elvania.crm.activity.im.ChatMainActivity;
import com.elvania.crm.activity.im.ComplaintDetailActivity;
import com.elvania.crm.activity.im.ComplaintReasonActivity;
import com.elvania.crm.activity.im.ComplaintTypeActivity;
import com.elvania.crm.activity.im.CustomNotificationActivity;
import com.elvania.crm.activity.im.DynamicNotificationActivity;
import com.elvania.crm.activity.im.GroupMembersActivity;
import com.elvania.crm.activity.im.IMSearchActivity;
import com.elvania.crm.activity.im.SettingMsgNotificationActivity;
import com.elvania.crm.activity.im.TeamSyncActivity;
import com.elvania.crm.activity.im.UpdateSubjectAcitity;
import com.elvania.crm.activity.im.ImagePagerViewActivity;
import com.elvania.crm.activity.mail.FileExplorerActivity;
import com.elvania.crm.data.model.call.CallRecordDetail;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.widget.RecordPlayerView;
import com.elvania.crm.widget.ShSwitchView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.Recognition;
import com.elvania.crm.listener.receiver.OnlyOneChatReceiver;
import com.netease.cache.TeamDataCache;
import com.netease.nimlib.sdk.LocalStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sytalin.saas.icrm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Part chat and calls' jobs from the launcher: photo, file and voice messages, the chat history, the image viewer and
 * forwarding; group management and chat reports; work and dynamic notifications, pushed notifications and their
 * settings; the call centre's books, keypad, calls, call details, feedback and settings; voice input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w400dp-h1400dp")
public class ChatCallJobsTest {

    /** A provider of the device (media store, contacts) that hands back the rows the test put there. */
    static final class Rows extends ContentProvider {
        /**
         * Maps each queried URI to the cursor returned for it. The same MatrixCursor object comes
         * back on every query for that URI, so its position carries over from one query to the
         * next.
         */
        private final java.util.function.Function<Uri, MatrixCursor> rows;

        Rows(java.util.function.Function<Uri, MatrixCursor> rows) {
            this.rows = rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as started, so the resolver will route queries
            // to it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor found = rows.apply(uri);
            // Rewinds the shared cursor before handing it out. Without this, a second query after
            // a caller had read to the end would return a cursor past its last row, and the first
            // moveToNext would find nothing.
            found.moveToPosition(-1);
            return found;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given for any URI.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert returns no URI, and delete and update below report zero
            // rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device: a mounted SD card with room, the app's permissions, a media player that knows every file. */
    @Before
    public void device() {
        // Makes code that checks the storage state find the external card mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are the path, the total block count, the free blocks and the available
        // blocks. With 100000 blocks and 50000 free and available, half the card is free, so space
        // checks on external storage pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Grants these permissions to the application up front, so permission checks succeed
        // without a request dialog. The call-centre test grants its contacts and phone permissions
        // on top of these.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Every data source prepares with no delay and reports 1000 ms. Because this runs before
        // each test, every test starts at one second, even after the call-centre test switches to
        // 95000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The "+" on the messages tab: picks the colleagues and opens the chat with them. */
    private static void chatWith(AppDriver app, String... names) throws Exception {
        // The right-hand title button on the messages tab opens the colleague picker.
        app.view(R.id.tv_right_next).performClick();
        app.followTo(ContactsActivity.class);
        // Taps the names in the order given; each one must be visible on the picker for clickText
        // to find it.
        for (String name : names) {
            app.clickText(name);
        }
        app.view(R.id.btn_confirm).performClick();
        // The back step comes after confirming. The chat screen is then expected to be the
        // activity reached.
        app.back();
        app.followTo(ChatMainActivity.class);
    }

    /** A one-second voice recorded with the talk button and sent. */
    private static void sendVoice(AppDriver app) throws Exception {
        // Switches the input bar to voice mode so that the talk area, tv_voice_area, can be
        // pressed.
        app.view(R.id.btn_voice).performClick();
        View talk = app.view(R.id.tv_voice_area);
        // The obtain arguments are down time 0, event time 0, the action, x 10, y 10 and meta
        // state 0, so the press lands inside the talk area.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Releases only once the slide-up-to-cancel hint is shown, so the up event ends a
        // recording that has actually started.
        app.untilShown("手指上滑，取消发送");
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The sent bubble is labelled with the voice's length; one second shows as 1".
        app.untilShown("1\"");
    }

    /** The album's photo chosen and sent back to the screen that asked for it. */
    private static void pickAlbumPhoto(AppDriver app, Class<? extends android.app.Activity> back) throws Exception {
        app.followTo(PhotoAlbumActivity.class);
        GridView grid = app.view(R.id.child_grid);
        // Waits for more than one cell, because the cell clicked is at position 1.
        app.await("the album's photo", () -> grid.getChildCount() > 1);
        // The arguments are the cell's view, position 1 and row id 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // tv_send returns the chosen photo to the screen that opened the album, which is then
        // expected as the current activity.
        app.view(R.id.tv_send).performClick();
        app.followTo(back);
    }

    /** A photo taken with the camera, in the device's media store. */
    static void photoInMediaStore() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File photo = new File(camera, "harbour.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x30 PNG is written. awaitPhoto later checks for the width of 40 to recognise
            // this very image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        images.addRow(new Object[]{photo.getAbsolutePath()});
        // Every media-store URI gets the same one-row cursor, whose DATA column holds the photo's
        // absolute path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Rows(uri -> images));
    }

    /** Waits until the image view shows the 40x30 photo (not a placeholder). */
    private static void awaitPhoto(AppDriver app, ImageView view) {
        // A BitmapDrawable that is 40 wide can only be the decoded photo, so loading placeholders
        // fail the check.
        app.await("the photo shown", () -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 40);
    }

    @Test
    public void aPhotoAFileAndAVoiceSentInAChatAreOpenedByTheReceiverAndThePhotoForwardedToAGroup() throws Exception {
        photoInMediaStore();
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // A UTF-8 text file in the card's Download folder, for the file explorer to offer.
        Files.write(new File(download, "报价单.txt").toPath(), "星河贸易 报价 12000 元".getBytes(StandardCharsets.UTF_8));
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            chatWith(app, "李四");
            ((EditText) app.view(R.id.msg_et)).setText("   ");
            app.view(R.id.btn_im_send).performClick();
            app.untilToast("请先输入内容");
            ((EditText) app.view(R.id.msg_et)).setText("");

            app.view(R.id.btn_addsss).performClick();
            app.view(R.id.ib_image).performClick();
            pickAlbumPhoto(app, ChatMainActivity.class);

            app.view(R.id.btn_addsss).performClick();
            app.view(R.id.ib_file).performClick();
            app.followTo(FileExplorerActivity.class);
            app.clickText("Download");
            app.clickText("报价单.txt");
            app.followTo(ChatMainActivity.class);
            // The upload is taken as finished once the file name is shown and no text ends in "%",
            // meaning no progress label is left.
            app.await("the file uploaded", () -> app.texts().contains("报价单.txt")
                    && app.texts().stream().noneMatch(t -> t.endsWith("%")));

            sendVoice(app);
            app.back();
            // After going back to the message list, the chat's row shows the voice placeholder as
            // its last message.
            app.untilShown("李四", "[语音]");

            app.switchUser("13800000002", "lisi123");
            // The second user picks two colleagues. This creates the discussion group, named after
            // its three members, that the photo is forwarded to later.
            chatWith(app, "张经理", "王五");
            app.back();
            app.clickText("张经理");
            app.followTo(ChatMainActivity.class);
            // The receiver sees the file and the one-second voice that the first user sent.
            app.untilShown("报价单.txt", "1\"");
            ((PullToRefreshListView) app.view(R.id.msg_listView)).setRefreshing();
            app.untilShown("李四，星河贸易的合同带回来了吗？", "带回来了，明天交到财务。");
            // The long-click menu's copy item must put the message's exact text on the clipboard.
            find(app.view(R.id.msg_listView), "李四，星河贸易的合同带回来了吗？").performLongClick();
            app.clickMenuItem("复制");
            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("李四，星河贸易的合同带回来了吗？", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));

            app.view(R.id.chat_file).performClick();
            // Opening the file hands an ACTION_VIEW intent to another app. Its type text/plain
            // matches the .txt file.
            Intent viewer = app.awaitSentOutside(Intent.ACTION_VIEW);
            assertEquals("text/plain", viewer.getType());
            View voice = app.view(R.id.chat_voice_left);
            voice.performClick();
            // chat_voice_left is a received voice. Playback is detected through the
            // AnimationDrawable on iv_voice's background, which runs while the voice plays.
            app.await("the voice playing", () -> ((AnimationDrawable) voice.findViewById(R.id.iv_voice).getBackground()).isRunning());

            app.view(R.id.iv_image).performClick();
            app.followTo(ImagePagerViewActivity.class);
            // The full-screen viewer must show the real 40x30 photo, not a placeholder.
            awaitPhoto(app, app.view(R.id.image_detail));
            app.back();
            app.view(R.id.iv_image).performLongClick();
            app.clickMenuItem("转发");
            app.followTo(ContactsActivity.class);
            app.clickText("群组");
            app.followTo(GroupsActivity.class);
            app.clickText("讨论组(李四,张经理,王五)");
            app.followTo(ChatMainActivity.class);
            app.untilShown("讨论组(李四,张经理,王五)");
            ImageView bubble = app.view(R.id.iv_image);
            // A RoundedDrawable is what the image loader's rounded displayer puts in place once a
            // bitmap has loaded, so the forwarded photo arrived in the group chat.
            app.await("the photo in the group chat", () -> bubble.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        }
    }

    @Test
    public void aVoiceStoppedBeforeItsPlayerIsMadeIsNotLeftPlaying() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            chatWith(app, "李四");
            sendVoice(app);
            List<MediaPlayer> players = new ArrayList<>();
            // Records every MediaPlayer the app creates, so their final states can be checked at
            // the end.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
            // the second tap stops the voice before the first tap's background work has run
            List<Runnable> background = new ArrayList<>();
            // Queues AsyncTask background work instead of running it. Both taps are therefore
            // handled before the first tap's work has created or started a player.
            ShadowPausedAsyncTask.overrideExecutor(background::add);
            View voice = app.view(R.id.chat_voice_right);
            voice.performClick();
            voice.performClick();
            // Passing null restores the normal executor before the queued work is run by hand.
            ShadowPausedAsyncTask.overrideExecutor(null);
            background.forEach(Runnable::run);
            app.settle();
            // Passes only when no recorded player is in the STARTED state once all work and the
            // main looper have settled.
            assertTrue("a voice left playing", players.stream().noneMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED));
        }
    }

    /** The view with this id in the row (of the list with the id) that shows the text: the one nearest the text. */
    private static View inRow(AppDriver app, int list, String text, int id) {
        // If the text is not in the list, find returns null, the loop does not run, and the
        // AssertionError below is thrown.
        View v = find(app.view(list), text);
        for (; v != null && v.getId() != list; v = (View) v.getParent()) {
            // Walks up from the text's view toward the list. The first ancestor that contains the
            // id gives the match, so the id is taken from the row nearest the text, not from
            // another row.
            if (v.findViewById(id) != null) {
                return v.findViewById(id);
            }
        }
        throw new AssertionError("no row \"" + text + "\" on " + app.screen());
    }

    private static View find(View v, String text) {
        // Needs an exact match of the whole text; contentEquals compares characters, so a TextView
        // showing more than this text does not match. Visibility is not checked.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            // Depth first, children in order. The first match wins, and null means no view in the
            // subtree shows the text.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aChatBecomesAGroupThatIsRenamedChangesMembersIsReportedAndDismissed() throws Exception {
        photoInMediaStore();
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so queries for an image-capture activity
        // find one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            chatWith(app, "李四");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(GroupMembersActivity.class);
            // A one-to-one chat's settings screen shows the single-chat label and both people.
            app.untilShown("单聊", "张经理", "李四");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(ContactsActivity.class);
            app.clickText("王五");
            app.view(R.id.btn_confirm).performClick();
            app.back();
            app.followTo(ChatMainActivity.class);
            app.view(R.id.tv_right_next).performClick();
            app.followTo(GroupMembersActivity.class);
            // Adding a third person turns the chat into a group: three members, and the option to
            // dismiss it.
            app.untilShown("张经理", "李四", "王五", "3人", "解散该群");
            // The IM service reports the members again (a changed nickname or role): each is kept once.
            String tid = LocalStore.get().myTeams().get(0).getId();
            // The observers are iterated over a copy, so one that registers or unregisters while
            // handling the event cannot disturb the loop.
            for (Observer<List<TeamMember>> o : new ArrayList<>(LocalStore.get().memberUpdateObservers)) {
                o.onEvent(TeamDataCache.getInstance().getTeamMemberList(tid));
            }
            // Replaying the same three members must leave three in the cache and three rows in the
            // list. Members already present are not added a second time.
            assertEquals(3, TeamDataCache.getInstance().getTeamMemberList(tid).size());
            assertEquals(3, ((ListView) app.view(R.id.gv_member_add)).getCount());

            app.view(R.id.rl_subject).performClick();
            app.followTo(UpdateSubjectAcitity.class);
            ((EditText) app.view(R.id.et_subject)).setText("星河项目组");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(GroupMembersActivity.class);
            app.untilShown("星河项目组");

            // The remove button is taken from the removed member's own row in the member grid.
            inRow(app, R.id.gv_member_add, "王五", R.id.iv_remove).performClick();
            app.clickText("确定");
            app.untilShown("2人");
            app.untilGone("王五");
            app.view(R.id.tv_right_next).performClick();
            app.followTo(ContactsActivity.class);
            app.clickText("王五");
            app.view(R.id.btn_confirm).performClick();
            app.back();
            app.untilShown("王五", "3人");

            app.view(R.id.rl_complaint).performClick();
            app.followTo(ComplaintReasonActivity.class);
            app.clickText("不当言论");
            app.followTo(ComplaintTypeActivity.class);
            app.clickText("广告");
            app.followTo(ComplaintDetailActivity.class);
            app.view(R.id.btn_submit).performClick();
            // An empty report is refused before anything is sent.
            app.untilToast("投诉内容不能为空！");
            ((EditText) app.view(R.id.et_content)).setText("有人在群里发广告");
            // with a screenshot that the company's full storage refuses: nothing is reported, and it can be sent again
            app.view(R.id.iv_add_pic).performClick();
            pickAlbumPhoto(app, ComplaintDetailActivity.class);
            // Marks tenant 100's storage as used at 5*1024. With that level the screenshot upload
            // fails, and 512 afterwards lets it succeed.
            crmserver.Outside.storageUsed(app.server(), 100, 5 * 1024);
            app.view(R.id.btn_submit).performClick();
            app.untilToast("图片上传失败");
            // After the failure the submit button becomes clickable again, and the server holds no
            // complaint for tenant 100.
            app.await("the submit button back", () -> app.view(R.id.btn_submit).isClickable());
            assertTrue(crmserver.Outside.kept(app.server(), 100, "complaints").isEmpty());
            crmserver.Outside.storageUsed(app.server(), 100, 512);
            // content of spaces alone, which the server refuses: it can be sent again, with its screenshot once
            ((EditText) app.view(R.id.et_content)).setText("   ");
            app.view(R.id.btn_submit).performClick();
            // Spaces alone pass the client's empty check but are refused as incomplete, and the
            // button is given back again.
            app.untilToast("投诉信息不完整");
            app.await("the submit button back", () -> app.view(R.id.btn_submit).isClickable());
            ((EditText) app.view(R.id.et_content)).setText("有人在群里发广告");
            app.view(R.id.btn_submit).performClick();
            app.untilToast("投诉提交成功");
            // Splitting the kept complaint on "100/Complaint/" gives 2 parts, so the path appears
            // exactly once. The screenshot is attached once, despite the two earlier failed
            // submits.
            assertEquals(2, crmserver.Outside.kept(app.server(), 100, "complaints").get(0).split("100/Complaint/").length);
            app.followTo(GroupMembersActivity.class);
            // Goes back until the group's settings, with its dismiss option, are on screen.
            while (!app.texts().contains("解散该群")) {
                app.back();
            }
            app.clickText("解散该群");
            app.clickText("确定");
            app.followTo(GroupMembersActivity.class);
            // Once dismissed, the settings screen shows the single-chat label again.
            app.untilShown("单聊");
            app.back();
            app.back();
            app.untilShown("李四提交了请假申请，请审批");
            // Back on the message list, a known message is shown and the group's name is gone.
            assertFalse(app.texts().contains("星河项目组"));
        }
    }

    /** What the CRM server pushes to the demo user through the IM service: a custom notification of a type with its content. */
    private static void push(AppDriver app, String type, String content) {
        // Sends the notice through the server's push for tenant 100 to the IM account named demo,
        // with the type and JSON content given.
        crmserver.Outside.push(app.server(), 100, 1001, "demo", type, content);
    }

    @Test
    public void pushedNoticesAreStoredAndShownAndNoticesOpenTheirRecords() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            push(app, "user_add", "{\"id\": \"1004\", \"userName\": \"zhaoliu\", \"displayName\": \"赵六\", \"deptId\": 2, "
                    + "\"deptName\": \"市场部\", \"mobile\": \"13800000004\", \"imAccountId\": \"zhaoliu\", \"deleted\": \"N\"}");
            // The property holds the phrase the test expects typed after the microphone tap. It is
            // cleared once the phrase appears, so later steps do not see it.
            System.setProperty(Recognition.SETTING, "赵六");
            app.view(R.id.tv_right_last).performClick();
            app.followTo(IMSearchActivity.class);
            app.view(R.id.btn_microphone).performClick();
            app.await("the spoken name typed", () -> "赵六".contentEquals(((EditText) app.view(R.id.et_keywords)).getText()));
            System.clearProperty(Recognition.SETTING);
            // The colleague added by the pushed user_add notice can be found by name.
            app.untilShown("赵六");
            app.back();

            push(app, "customer_pool", "{\"custId\": 2002, \"custName\": \"北方商贸集团\", \"msg\": \"客户北方商贸集团已退回公海\", "
                    + "\"msgInfo\": \"客户北方商贸集团已退回公海\"}");
            NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification[] notice = new Notification[1];
            app.await("the notice in the status bar", () -> shadowOf(notices).getAllNotifications().stream().anyMatch(n ->
                    "客户北方商贸集团已退回公海".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))) && (notice[0] = n) != null));
            Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            // The notice vibrates the device for 300 ms.
            assertEquals(300, shadowOf(vibrator).getMilliseconds());
            // The notice's content intent goes to the main screen and then the notification list,
            // where tapping the entry opens the customer's page.
            notice[0].contentIntent.send();
            app.followTo(MainPagerIndicatorActivity.class);
            app.followTo(CustomNotificationActivity.class);
            app.clickText("客户北方商贸集团已退回公海");
            app.followTo(CustomerHomePageActivity2.class);
            app.await("the customer's page", () -> "北方商贸集团".contentEquals(((TextView) app.view(R.id.customer_homepage_name)).getText()));
            app.back();
            app.back();

            app.clickText("工作圈");
            app.clickText("1条新消息");
            app.followTo(DynamicNotificationActivity.class);
            app.clickText("有人赞了我");
            app.followTo(DynamicDetailActivity.class);
            app.untilShown("今天拜访了星河贸易，对方有意向下月签约。");
            app.back();
            app.back();
            // Reading the like notice clears the work circle's new-message banner.
            app.untilGone("1条新消息");

            app.clickText("我");
            app.clickText("设置");
            app.follow();
            app.clickText("消息通知设置");
            app.followTo(SettingMsgNotificationActivity.class);
            assertTrue(((ShSwitchView) app.view(R.id.toggle_shock)).isOn());
            app.view(R.id.toggle_shock).performClick();
            app.back();
            app.clickText("消息通知设置");
            app.followTo(SettingMsgNotificationActivity.class);
            // Vibration stays off after the settings screen is reopened, while sound keeps its on
            // state.
            assertFalse(((ShSwitchView) app.view(R.id.toggle_shock)).isOn());
            assertTrue(((ShSwitchView) app.view(R.id.toggle_sound)).isOn());
        }
    }

    @Test
    public void theCallCentreDialsFromItsBooksAndKeypadPlaysARecordingTakesFeedbackAndKeepsItsSettings() throws Exception {
        MatrixCursor people = new MatrixCursor(new String[]{"_id", "display_name"});
        people.addRow(new Object[]{7, "周师傅"});
        MatrixCursor phones = new MatrixCursor(new String[]{"contact_id", "data1"});
        phones.addRow(new Object[]{7, "137 0000 7777"});
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                new Rows(uri -> uri.getPath().startsWith("/contacts") ? people : phones));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        // Set for the whole test and cleared in the finally block, so later tests do not inherit
        // it.
        System.setProperty(Recognition.SETTING, "打开通话记录");
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            app.view(R.id.view_shortcut).performClick();
            app.followTo(CallHistoryMainActivity.class);
            app.untilShown("139 1111 2222", "139 0000 0101");

            inRow(app, R.id.xlv_call_history, "139 1111 2222", R.id.action_0).performClick();
            app.followTo(CallDetailActivity.class);
            app.untilShown("0小时1分35秒");
            app.clickText("0小时1分35秒"); // the record tapped dials its number
            // The shown number's spaces are dropped in the dial URI: "139 1111 2222" dials
            // tel:13911112222.
            assertEquals("tel:13911112222", app.awaitSentOutside(Intent.ACTION_DIAL).getDataString());
            // 95000 ms is 1 min 35 s, the call's length shown on the detail screen and in the
            // 01:35 of the player.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0)); // the call's length
            app.view(R.id.im_call_detail_voice_opera).performClick();
            android.widget.ListAdapter details = ((PullToRefreshListView) app.view(R.id.xlv_call_detail)).getRefreshableView().getAdapter();
            // The first tap downloads the recording. The last detail item's play status must reach
            // STATUS_LOADED before the second tap.
            app.await("the recording downloaded", () -> ((CallRecordDetail) details.getItem(details.getCount() - 1)).getStatusPlay()
                    == RecordPlayerView.STATUS_LOADED);
            app.view(R.id.im_call_detail_voice_opera).performClick();
            // The position must read between 00:01 and 00:09 out of 01:35, which proves playback
            // advanced.
            app.await("the recording playing", () -> app.texts().stream().anyMatch(t -> t.matches("00:0[1-9]/01:35")));
            app.back();

            // action_2 in a history row opens that number's feedback list.
            inRow(app, R.id.xlv_call_history, "139 0000 0101", R.id.action_2).performClick();
            app.followTo(CallFeedbackListActivity.class);
            app.untilShown("0小时0分42秒");
            app.view(R.id.call_btn_confirm).performClick();
            app.followTo(CallFeedbackActivity.class);
            app.clickText("无法接通");
            app.view(R.id.call_feedback_btn_confirm).performClick();
            app.untilToast("反馈提交成功");
            app.followTo(CallHistoryMainActivity.class);

            androidx.viewpager.widget.ViewPager pager = app.view(R.id.call_view_pager);
            pager.setCurrentItem(1);
            // Page 1 of the pager is the customer book, recognised by its search header.
            app.untilShown("[搜索]", "取消"); // the customer book's search header
            app.clickText("刘芳");
            assertEquals("tel:13900000202", app.awaitSentOutside(Intent.ACTION_DIAL).getDataString());
            ((View) app.view(R.id.ll_search).getParent()).performClick(); // the book's search bar
            app.followTo(SearchNetWorkActivity.class);
            ((EditText) app.view(R.id.xSearch)).setText("1390000001");
            // The results are expected after btn_cancel is clicked.
            app.view(R.id.btn_cancel).performClick();
            app.untilShown("139 0000 0011", "139 0000 0012"); // two leads' numbers, each row with its name and type
            assertTrue(app.rowTexts("139 0000 0012").containsAll(java.util.Arrays.asList("北方机械厂", "线索")));
            app.clickText("139 0000 0012");
            assertEquals("tel:13900000012", app.awaitSentOutside(Intent.ACTION_DIAL).getDataString());
            app.clickText("139 0000 0011");
            assertEquals("tel:13900000011", app.awaitSentOutside(Intent.ACTION_DIAL).getDataString());
            app.back();
            pager.setCurrentItem(2);
            app.clickText("王五");
            assertEquals("tel:13800000003", app.awaitSentOutside(Intent.ACTION_DIAL).getDataString());
            pager.setCurrentItem(3);
            app.clickText("周师傅");
            // The device contact from the Rows provider dials its number without spaces.
            assertEquals("tel:13700007777", app.awaitSentOutside(Intent.ACTION_DIAL).getDataString());

            app.view(R.id.tv_right_next).performClick();
            app.followTo(CallPhoneActivity.class);
            ((EditText) app.view(R.id.call_phone_number_ed)).setText("123");
            app.view(R.id.call_btn_add_contact).performClick();
            // "123" is refused as an invalid number.
            app.untilToast("号码不合法");
            ((EditText) app.view(R.id.call_phone_number_ed)).setText("1390000");
            // The prefix 1390000 matches both a contact and a lead.
            app.untilShown("王建国", "华东贸易有限公司"); // a contact and a lead, each with its name
            assertTrue(app.rowTexts("华东贸易有限公司").contains("线索"));
            app.clickText("王建国");
            assertEquals("tel:13900000101", app.awaitSentOutside(Intent.ACTION_DIAL).getDataString());
            app.back();

            // Reads the cloud-call preference. The awaits expect "1" after turning it on, "0"
            // after turning it off, and "false" once the screen has been reopened.
            java.util.function.Supplier<String> cloudCall = () -> MainApplication.getInstance().getPreferces().get("isSettingCall");
            app.view(R.id.tv_right_last).performClick();
            app.followTo(HbyCallSettingActivity.class);
            app.await("the cloud-call setting loaded", () -> cloudCall.get() != null);
            app.view(R.id.toggle_call).performClick();
            app.view(R.id.toggle_hby_sync_device_call_history).performClick();
            app.await("cloud calls on and the call-history sync on at the server", () -> "1".equals(cloudCall.get())
                    && crmserver.Outside.kept(app.server(), 100, "syncSwitches").toString().contains("\"enabled\":true"));
            app.back();
            app.view(R.id.tv_right_last).performClick();
            app.followTo(HbyCallSettingActivity.class);
            app.await("cloud calls and the call-history sync on", () -> ((ShSwitchView) app.view(R.id.toggle_call)).isOn()
                    && ((ShSwitchView) app.view(R.id.toggle_hby_sync_device_call_history)).isOn());
            app.view(R.id.toggle_call).performClick();
            app.await("cloud calls off at the server", () -> "0".equals(cloudCall.get()));
            app.back();
            app.view(R.id.tv_right_last).performClick();
            app.followTo(HbyCallSettingActivity.class);
            app.await("cloud calls off", () -> "false".equals(cloudCall.get()) && !((ShSwitchView) app.view(R.id.toggle_call)).isOn());
            app.back();
            app.back();

            app.clickText("CRM");
            app.view(R.id.guide_close_btn).performClick();
            app.clickText("线索");
            app.followTo(TrailListActivity.class);
            app.clickText("华东贸易有限公司");
            app.followTo(TrailHomePageActivity.class);
            app.untilGone("正在加载…"); // its record, with the numbers that it calls
            app.view(R.id.ll_trail_home_call).performClick();
            app.clickText("139 0000 0011");
            app.followTo(DialingActivity.class);
            // A number on the lead's page is dialled directly with ACTION_CALL, using the
            // CALL_PHONE permission granted above.
            assertEquals("tel:13900000011", app.awaitSentOutside(Intent.ACTION_CALL).getDataString());
        } finally {
            System.clearProperty(Recognition.SETTING);
        }
    }

    /** The device's network: Wi-Fi up or down, as the system reports it, with the broadcast it sends. */
    private static void network(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the Wi-Fi type, subtype 0, available true and the
        // state.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Removing mobile data means Wi-Fi is the only network the system reports.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setActiveNetworkInfo(up ? wifi : null);
        // The connectivity broadcast makes the app's receivers read the faked state again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void theImConnectionFollowsTheNetworkAndAChatBroadcastOpensTheChat() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000001", "demo123");
            network(false);
            app.untilToast("网络连接已断开");
            // Going offline shows a toast and the no-network banner on the message list. Coming
            // back online removes the banner and shows the message list again.
            app.untilShown("世界上最遥远的距离就是没网");
            network(true);
            app.untilGone("世界上最遥远的距离就是没网");
            app.untilShown("李四提交了请假申请，请审批");

            // An explicit broadcast to OnlyOneChatReceiver, carrying a contact id, a name and a
            // P2P session type, opens the chat with that contact.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    OnlyOneChatReceiver.class.getName()).putExtra("contactId", "lisi").putExtra("contactName", "李四")
                    .putExtra("sessionType", SessionTypeEnum.P2P));
            app.followTo(ChatMainActivity.class);
            app.untilShown("李四");
        }
    }

    @Test
    public void theTeamMigrationTurnsATenantsChatGroupsIntoImTeams() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToMainScreen("13800000003", "wangwu123"); // a member of one group, not of the chat of two
            app.open(new Intent(app.current(), TeamSyncActivity.class));
            ((EditText) app.view(R.id.tenant)).setText("演示科技");
            app.view(R.id.start).performClick();
            app.clickText("确定");
            // A tenant id that is not a number is refused.
            app.untilToast("请输入正确的租户id");
            ((EditText) app.view(R.id.tenant)).setText("100");
            app.view(R.id.start).performClick();
            app.clickText("确定");
            // Progress counts reach 1/1 and 2/2 before the migration ends.
            app.untilShown("1/1", "2/2");
            app.back();
            app.clickText("确定");
            app.follow();
            app.untilShown("华东项目组", "华东的标书周五前定稿。");
            // After the migration, the chat list belongs to the logged-in user again, not to the
            // last user migrated.
            app.untilGone("带回来了，明天交到财务。"); // the chat is his own again, not the last migrated user's
            app.clickText("华东项目组");
            app.followTo(ChatMainActivity.class);
            // The migrated team chat shows the welcome message together with the group's history.
            app.untilShown("欢迎使用智销云CRM新版本消息功能", "华东的标书周五前定稿。");
            app.print();
        }
    }
}

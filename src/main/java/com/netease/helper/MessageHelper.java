package com.netease.helper;

import android.os.Build;

import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.BadgeUtil;
import com.elvania.crm.util.FileUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.notification.FileUploaded;
import com.netease.notification.MessageViewer;

import java.io.File;
import java.util.List;

/**
 * Helpers for IM messages: the unread record shown on the launcher badge, the preview of a
 * conversation, and checks on the device and on downloaded files.
 */
public class MessageHelper {
    private static final String RECORD = "imUnreadRecord";

    /** A new message arrived: the record grows and the badge shows it. */
    public static void addRecord(int count) {
        int record = MainApplication.getInstance().getPreferces().getInt(RECORD) + count;
        MainApplication.getInstance().getPreferces().putInt(RECORD, record);
        BadgeUtil.setUnreadMessage(MainApplication.getInstance(), record);
    }

    public static void setRecord(int count) {
        MainApplication.getInstance().getPreferces().putInt(RECORD, count);
    }

    public static void clearRecord() {
        setRecord(0);
    }

    /** The unread messages of all IM conversations. */
    public static int getMessageTotalUnreadCount() {
        final int[] total = {0};
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                if (recents != null) {
                    for (RecentContact recent : recents) {
                        total[0] += recent.getUnreadCount();
                    }
                }
            }
        });
        return total[0];
    }

    /** The preview of a conversation's last message: its text, or what kind of file it carries. */
    public static MessageViewer filtCrmMessage(RecentContact recent) {
        MessageViewer viewer = new MessageViewer();
        String content = recent.getContent();
        if (recent.getMsgType() == MsgTypeEnum.custom && recent.getAttachment() instanceof FileUploaded) {
            String fileType = ((FileUploaded) recent.getAttachment()).getFileType();
            if (MsgTypeEnum.image.name().equals(fileType)) {
                content = "[图片]";
            } else if (MsgTypeEnum.audio.name().equals(fileType)) {
                content = "[语音]";
            } else {
                content = "[文件]";
            }
        } else if (recent.getMsgType() == MsgTypeEnum.notification) {
            content = "[群通知]";
        }
        viewer.setDisplayContent(content != null ? content : "");
        return viewer;
    }

    public static boolean isManufacturer(String manufacturer) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMsgFileDowloaded(String url) {
        File file = FileUtils.getFileWithLink(url, FileUtils.getExtension(url));
        return file != null && file.exists();
    }
}

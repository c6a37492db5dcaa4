/*
 * Provides one shared helper for the chat screen. It reads the messages carried by a
 * notification-click Intent, and sends a file passed in the Intent as a custom message after a
 * short delay. It replaces an adapter item by uuid when that message changes, and converts server
 * history records into XIMMessage objects ordered by creation time. It also corrects the upload
 * state of file attachments when messages are loaded, and scrolls the list, either at once or
 * after a delay.
 */
package com.netease.helper;

import android.content.Intent;
import android.os.Handler;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.notification.FileUploaded;
import com.netease.notification.Messages;
import com.netease.notification.XIMMessage;
import com.netease.runnable.IMFileUpload;
import com.google.gson.Gson;
import com.elvania.crm.adapter.im.MessagesAdapter;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IMChatManager {

    /**
     * The JVM creates the single instance when this holder class is first touched, which happens
     * inside getInstance.
     */
    private static class IMChatManagerHelper {
        private static IMChatManager imChatManager = new IMChatManager();
    }

    public static IMChatManager getInstance() {
        return IMChatManagerHelper.imChatManager;
    }

    /**
     * 取出通知栏点击时带入的消息列表
     */
    public ArrayList<IMMessage> getMessagesFromNotification(Intent intent) {
        // Returns null when the extra is absent. The cast is unchecked, so an extra of another
        // Serializable type fails only where the list is used, or with a ClassCastException here
        // if it is not an ArrayList.
        return (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
    }

    /**
     * True only when the extra exists and holds at least one message.
     */
    public boolean isFromNotification(Intent intent) {
        ArrayList<IMMessage> imMessages = getMessagesFromNotification(intent);
        return imMessages != null && !imMessages.isEmpty();
    }


    /**
     * Reads a FileUploaded from the "fileInfo" extra and does nothing if it is absent. new
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one, such as the UI thread.
     */
    public void transbondMessage(PullToRefreshListView listView, Intent intent, final String contactId, final SessionTypeEnum sessionType, final MessagesAdapter messagesAdapter) {
        final FileUploaded fileUploaded = (FileUploaded) intent.getSerializableExtra("fileInfo");
        if (fileUploaded != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms later. The message is added to the adapter before sending, so it
                    // shows at once, and the list then scrolls to its last row. The push text is
                    // set to "图片".
                    IMMessage message = MessageBuilder.createCustomMessage(contactId, sessionType, "图片", fileUploaded, IMManager.getCustomMessageConfig(false));
                    message.setPushContent("图片");
                    messagesAdapter.addAndShowItem(message);
                    NIMClient.getService(MsgService.class).sendMessage(message, false);
                    setSelection(listView, listView.getRefreshableView().getCount() - 1);
                }
            }, 500);
        }
    }

    /**
     * Finds the first adapter item with the same uuid and replaces it at the same index, so its
     * position in the list is kept, then refreshes the adapter. Nothing happens if any argument is
     * null or no uuid matches.
     */
    public void updateStatus(final PullToRefreshListView listView, final MessagesAdapter messagesAdapter, IMMessage imMessage) {
        if (imMessage != null && messagesAdapter != null && listView != null) {
            List<IMMessage> messages = messagesAdapter.getItems();
            if (messages != null) {
                int portIndex = messages.size();
                for (int index = 0; index < portIndex; index++) {
                    IMMessage message = messages.get(index);
                    String uuid = message.getUuid();
                    if (uuid.equals(imMessage.getUuid())) {
                        messages.remove(index);
                        messages.add(index, imMessage);
                        messagesAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sorts the caller's list in place, oldest createdTime first, and then maps each record to an
     * XIMMessage. Every result is marked success, and its sender account comes from the Employee
     * lookup, or is "" when no employee is found. A null input gives an empty list.
     * Messages.Type.valueOf throws IllegalArgumentException for a msgType name that the enum
     * lacks.
     */
    public List<IMMessage> messagesTransform(List<Messages> messages, String sessionId, SessionTypeEnum sessionTypeEnum) {
        List<IMMessage> messagesList = new ArrayList<>();
        if (messages == null) {
            return messagesList;
        }
        Collections.sort(messages, new MessageComparator());
        MsgTypeEnum msgTypeEnum;
        for (Messages msg : messages) {
            FileUploaded fileUploaded = null;
            switch (Messages.Type.valueOf(msg.getMsgType())) {
                // text stays text. image and file become custom messages with an attachment parsed
                // from the content. voice is parsed the same way but forced to fileType "audio".
                // mixed gets an empty attachment with fileType "undef". Any other type becomes
                // undef with no attachment.
                case text:
                    msgTypeEnum = MsgTypeEnum.text;
                    break;
                case image:
                case file:
                    msgTypeEnum = MsgTypeEnum.custom;
                    fileUploaded = getFileUploaded(msg);
                    break;
                case voice:
                    msgTypeEnum = MsgTypeEnum.custom;
                    fileUploaded = getFileUploaded(msg);
                    fileUploaded.setFileType("audio");
                    break;
                case mixed:
                    msgTypeEnum = MsgTypeEnum.custom;
                    fileUploaded = new FileUploaded();
                    fileUploaded.setFileType("undef");
                    break;
                default:
                    msgTypeEnum = MsgTypeEnum.undef;
                    break;
            }
            //转化
            Employee employee = EmployeeDaoImpl.getInstance().getEmployee(msg.getSenderId());
            XIMMessage message = new XIMMessage();
            message.setUuid(msg.getMsgId());
            message.setMsgType(msgTypeEnum);
            message.setContent(msg.getContent());
            message.setTime(msg.getCreatedTime());
            message.setSessionId(sessionId);
            message.setSessionType(sessionTypeEnum);
            message.setStatus(MsgStatusEnum.success);
            message.setMsgAttachment(fileUploaded);
            message.setFromAccount(employee == null ? "" : employee.getImAccountId());
            messagesList.add(message);
        }
        return messagesList;
    }

    /**
     * The content is expected to be FileUploaded JSON. When that JSON has no fileType, the
     * record's msgType name is used instead; for example, an "image" record gets fileType "image".
     */
    private FileUploaded getFileUploaded(Messages messages) {
        FileUploaded fileUploaded = new Gson().fromJson(messages.getContent(), FileUploaded.class);
        if (fileUploaded.getFileType() == null) {
            fileUploaded.setFileType(messages.getMsgType());
        }
        return fileUploaded;
    }

    /**
     * Only changes messages with a FileUploaded attachment, and skips any whose uuid
     * inFileUploadQue reports. For each other message, the upload state is brought in line with
     * the message status, and the change is written back through updateIMMessageStatus.
     */
    public void filterMessage(List<IMMessage> messages) {
        for (IMMessage message : messages) {
            if (message.getAttachment() instanceof FileUploaded) {
                if (IMFileUpload.inFileUploadQue(message.getUuid())){
                    continue;
                }
                FileUploaded fileUploaded = (FileUploaded) message.getAttachment();
                MsgService msgService = NIMClient.getService(MsgService.class);
                switch (message.getStatus()) {
                    case success:
                        if (fileUploaded.getStatus() == FileUploaded.Status.UPLOADING || fileUploaded.getProgress() > 0) {
                            //消息已发送成功，标记上传状态为成功，更新消息
                            fileUploaded.setProgress(0);
                            fileUploaded.setStatus(FileUploaded.Status.UPLOAD_SUCCESS);
                            message.setAttachStatus(AttachStatusEnum.transferred);
                            msgService.updateIMMessageStatus(message);
                        }
                        break;
                    // There is no break here, so a sending message first becomes failed and then
                    // falls into the fail case. By then its status is UPLOAD_FAILED and its
                    // progress is 0, so that condition is false and nothing more changes.
                    case sending:
                        fileUploaded.setProgress(0);
                        fileUploaded.setStatus(FileUploaded.Status.UPLOAD_FAILED);
                        message.setStatus(MsgStatusEnum.fail);
                        message.setAttachStatus(AttachStatusEnum.fail);
                        msgService.updateIMMessageStatus(message);
                    case fail:
                        if (fileUploaded.getStatus() == FileUploaded.Status.UPLOADING || fileUploaded.getProgress() > 0) {
                            //消息发送失败，标记上传状态为失败，更新消息
                            fileUploaded.setProgress(0);
                            fileUploaded.setStatus(FileUploaded.Status.UPLOAD_FAILED);
                            message.setAttachStatus(AttachStatusEnum.fail);
                            msgService.updateIMMessageStatus(message);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Orders records by createdTime, oldest first; messagesTransform uses it. This is an inner
     * class, so an instance needs an enclosing IMChatManager.
     */
    public class MessageComparator implements Comparator<Messages> {
        @Override
        public int compare(Messages lmes, Messages rmes) {
            return lmes.getCreatedTime().compareTo(rmes.getCreatedTime());
        }

    }

    /**
     * Orders IMMessage objects by getTime, oldest first, boxing the first value so that compareTo
     * can be used.
     */
    public class IMMessageComparator implements Comparator<IMMessage> {
        @Override
        public int compare(IMMessage lmes, IMMessage rmes) {
            return Long.valueOf(lmes.getTime()).compareTo(rmes.getTime());
        }
    }

    /**
     * Only the first optional value is used, as a delay in milliseconds. If it is missing, zero or
     * negative, the selection is set at once. Otherwise it is posted on the list view after that
     * delay.
     */
    public void setSelection(final PullToRefreshListView listView, final int position, Long... millims) {
        long millim = 0l;
        if (millims != null && millims.length > 0) {
            millim = millims[0];
        }
        if (millim <= 0) {
            listView.getRefreshableView().setSelection(position);
        } else {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.getRefreshableView().setSelection(position);
                }
            }, millim);
        }
    }
}

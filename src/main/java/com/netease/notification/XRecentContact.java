/*
 * Implements the SDK's RecentContact as a plain holder whose id, text, message type, status, time,
 * unread count and extension are whatever the setters stored. The session type is fixed to System,
 * and the sender account, message id and attachment are always null. Equality and hashing use the
 * contact id alone.
 */
package com.netease.notification;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;

/**
 * A row of the conversation list made by the app: a work-notification type (contact id = the type
 * name) shown beside the IM conversations. Rows are the same when their contact ids are.
 */
public class XRecentContact implements RecentContact {
    private String contactId;
    private String content;
    private MsgTypeEnum msgType;
    /**
     * Starts as success, so a row that is never given a status reports a delivered message.
     */
    private MsgStatusEnum msgStatus = MsgStatusEnum.success;
    private long time;
    private int unreadCount;
    private Map<String, Object> extension;

    @Override
    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        // Fixed, whatever the contact id; code reading these rows cannot tell two app-made types
        // apart by session type.
        return SessionTypeEnum.System;
    }

    @Override
    public String getFromAccount() {
        // Code that reads a RecentContact must accept null here, and from getRecentMessageId and
        // getAttachment.
        return null;
    }

    @Override
    public String getRecentMessageId() {
        return null;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgTypeEnum msgType) {
        this.msgType = msgType;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    @Override
    public void setMsgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
    }

    @Override
    public MsgAttachment getAttachment() {
        return null;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public Map<String, Object> getExtension() {
        return extension;
    }

    @Override
    public void setExtension(Map<String, Object> extension) {
        this.extension = extension;
    }

    @Override
    public boolean equals(Object o) {
        // Only contactId is compared, so two rows of the same type with different times, texts or
        // unread counts are equal; a null contactId matches nothing.
        return o instanceof XRecentContact && contactId != null && contactId.equals(((XRecentContact) o).contactId);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal contact ids give equal hashes, and a null id hashes to 0.
        return contactId != null ? contactId.hashCode() : 0;
    }
}

/*
 * Implements the SDK's IMMessage interface as a plain object: each getter returns what the
 * matching setter stored, and nothing here sends, saves or loads the message. This lets messages
 * the app builds itself be handled with the same type as the SDK's own messages. Only getDirect
 * computes its value, comparing the sender with the logged-in account on every call. The
 * attachment has its own setter, setMsgAttachment, which is not an interface override. Push
 * content, push payload and config have setters here but no getters in this class.
 */
package com.netease.notification;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * An IM message built by the app itself, e.g. from the CRM server's chat history, so that it shows in
 * the chat like the SDK's messages.
 */
public class XIMMessage implements IMMessage {
    /**
     * The uuid is whatever the builder sets, stays null until then, and is not generated here.
     */
    private String uuid;
    private String sessionId;
    private SessionTypeEnum sessionType;
    private String fromAccount;
    private String content;
    private MsgTypeEnum msgType;
    private MsgStatusEnum status;
    private MsgAttachment msgAttachment;
    private AttachStatusEnum attachStatus;
    /**
     * Zero until setTime is called.
     */
    private long time;
    /**
     * The extension maps stay null until set, so readers get null rather than an empty map.
     */
    private Map<String, Object> localExtension;
    private Map<String, Object> remoteExtension;
    private String pushContent;
    private Map<String, Object> pushPayload;
    private CustomMessageConfig config;

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    /** Out when the user's own account sent it. */
    @Override
    public MsgDirectionEnum getDirect() {
        // A null sender counts as In. With fromAccount "1001" and the logged-in account "1001" the
        // result is Out. The account is read on each call, so after the logged-in account changes,
        // the same message can switch direction.
        return fromAccount != null && fromAccount.equals(com.elvania.crm.util.DataUtils.getAccount())
                ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgTypeEnum msgType) {
        this.msgType = msgType;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    /**
     * An override of the interface, so code that works with IMMessage can change this message's
     * status in place.
     */
    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public MsgAttachment getAttachment() {
        return msgAttachment;
    }

    /**
     * Not an interface override; only code that knows this class can attach a file, for instance a
     * FileUploaded.
     */
    public void setMsgAttachment(MsgAttachment msgAttachment) {
        this.msgAttachment = msgAttachment;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    /**
     * Like setStatus, an interface override that lets IMMessage users update the attachment's
     * transfer state.
     */
    @Override
    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    @Override
    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    /**
     * Only stored; this class offers no getter for it.
     */
    @Override
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    @Override
    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = pushPayload;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }
}

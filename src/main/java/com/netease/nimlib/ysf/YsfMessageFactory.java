/*
 * Static builders for IM messages and custom notifications. Audio messages go through
 * createBaseMessage and come out outgoing with status sending. Custom messages are built inline as
 * incoming with status success. Notifications carry the attachment serialized by toJson(true).
 * Both notification builders fix the session type to Ysf, while the message builders take it from
 * the caller, and no state is kept between calls.
 */
package com.netease.nimlib.ysf;

import android.text.TextUtils;

import com.netease.nimlib.c_2;
import com.netease.nimlib.q.s;
import com.netease.nimlib.q.u_2;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.session.c;

import java.io.File;

public class YsfMessageFactory {

    /**
     * The file is read for path, size and name, so f must be non-null; the returned message
     * already has type audio and its attachment set.
     */
    public static IMMessage createAudioMessage(String sessionId,
            SessionTypeEnum sessionType, File f, long duration,
            boolean isBackupMessage) {
        c msg = createBaseMessage(sessionId, sessionType);
        msg.a(MsgTypeEnum.audio.getValue());
        AudioAttachment attachment = new AudioAttachment();
        attachment.setPath(f.getPath());
        attachment.setSize(f.length());
        // Durations of 1 to 999 are raised to 1000, so 350 becomes 1000; 0, negatives and anything
        // from 1000 up pass through unchanged.
        duration = (duration > 0 && duration < 1000) ? 1000 : duration;
        attachment.setDuration(duration);
        attachment.setAutoTransform(isBackupMessage);
        attachment.setExtension(s.a(f.getName()));
        msg.setAttachment(attachment);
        return msg;
    }

    private static c createBaseMessage(String sessionId,
            SessionTypeEnum sessionType) {
        // Used by createAudioMessage only; it fills the common fields and leaves message type and
        // attachment to the caller.
        c msg = new c();
        msg.a(s.b());
        msg.b(sessionId);
        msg.setFromAccount(c_2.m());
        msg.setDirect(MsgDirectionEnum.Out);
        msg.setStatus(MsgStatusEnum.sending);
        msg.a(sessionType);
        msg.b(u_2.a());
        return msg;
    }

    /**
     * 构建自定义通知
     * 
     * @param attachment
     *            自定义消息内容
     * @return CustomNotification 自定义通知
     */
    public static CustomNotification createCustomNotification(MsgAttachment attachment, String sessionId) {
        // The time is always the current clock, and a null attachment throws NullPointerException
        // at toJson.
        CustomNotification config = new CustomNotification();
        config.setSessionId(sessionId);
        config.setSessionType(SessionTypeEnum.Ysf);
        config.setFromAccount(c_2.m());
        config.setContent(attachment.toJson(true));
        config.setTime(System.currentTimeMillis());
        return config;
    }

    /**
     * 根据附件构建自定义消息
     * 
     * @param sessionId
     *            会话id
     * @param sessionType
     *            会话类型
     * @param attachment
     *            自定义消息内容
     * @return 自定义消息体
     */
    public static c createCustomMessage(String sessionId, SessionTypeEnum sessionType,
            MsgAttachment attachment) {
        // Passes a null fromAccount and a time of 0, so both fall back to the defaults in the
        // overload below: s.b() and the current time.
        return createCustomMessage(sessionId, sessionType, null, attachment, 0);
    }

    /**
     * 根据附件构建自定义消息
     *
     * @param sessionId
     *            会话id
     * @param sessionType
     *            会话类型
     * @param time
     *            自定义消息发送时间,不大于0表示使用当前系统时间
     * @param attachment
     *            自定义消息内容
     * @return 自定义消息体
     */
    public static c createCustomMessage(String sessionId, SessionTypeEnum sessionType,
            String fromAccount, MsgAttachment attachment, long time) {
        c msg = new c();
        msg.a(sessionType);
        msg.b(sessionId);
        // The sender field takes the session id, not the fromAccount argument.
        msg.setFromAccount(sessionId);
        msg.setDirect(MsgDirectionEnum.In);
        msg.setStatus(MsgStatusEnum.success);
        // A null or empty fromAccount is replaced by s.b(), the same value createBaseMessage
        // passes to this setter.
        msg.a(TextUtils.isEmpty(fromAccount) ? s.b() : fromAccount);
        msg.b(time <= 0 ? System.currentTimeMillis() : time);
        msg.a(MsgTypeEnum.custom.getValue());
        msg.setAttachment(attachment);
        return msg;
    }

    public static CustomNotification createCustomNotification(String sessionId, MsgAttachment attachment, long time) {
        // Unlike the overload above, the sender is the session id and the time is caller-given,
        // with 0 or less, e.g. -1, meaning the current clock.
        CustomNotification config = new CustomNotification();
        config.setSessionType(SessionTypeEnum.Ysf);
        config.setSessionId(sessionId);
        config.setFromAccount(sessionId);
        config.setContent(attachment.toJson(true));
        config.setTime(time <= 0 ? System.currentTimeMillis() : time);
        return config;
    }
}

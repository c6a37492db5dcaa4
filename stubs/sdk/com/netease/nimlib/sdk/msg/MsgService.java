// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.LocalStore;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgService {
    /** Passed to setChattingAccount when no chat is open. */
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    private final LocalStore store = LocalStore.get();

    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return store.send(message, resend);
    }

    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        return store.saveLocal(message, notify);
    }

    public void updateIMMessageStatus(IMMessage message) {
        store.updateStatus(message);
    }

    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
            int limit, boolean asc) {
        // direction is not passed on here, unlike NIM, where it chooses older or newer messages
        // around the anchor.
        return LocalStore.done(store.history(anchor, null, limit, asc));
    }

    /** The cloud history: this machine's store is the only one, so it answers from there. */
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        // persist is ignored here, unlike NIM, where it decides whether pulled messages are saved
        // locally.
        return LocalStore.done(store.history(anchor, null, limit, true));
    }

    public InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, IMMessage anchor, int limit) {
        return LocalStore.done(store.history(anchor, type, limit, true));
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return LocalStore.done(store.recentContacts());
    }

    public void updateRecent(RecentContact recent) {
        store.updateRecent(recent);
    }

    public void deleteRecentContact(RecentContact recent) {
        store.deleteRecent(recent);
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        store.clearUnread(account, sessionType);
    }

    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        store.clearHistory(account, sessionType);
    }

    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        store.setChatting(account, sessionType);
    }

    public void clearMsgDatabase(boolean clearRecent) {
        store.clearMessages(clearRecent);
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        store.parser = parser;
    }
}

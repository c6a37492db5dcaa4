// Stand-in for the NetEase IM SDK (NIM): its messaging service cannot be had here, so this store keeps
// accounts, teams, sessions and messages in memory on this machine. A sent message is stored in the
// sender's and the receivers' sessions, handed to the status observers and entered in each one's
// recent-contact list; each receiver gets a copy of its own. Only the logged-in user sends here, so the
// receive observers get nothing; a custom notification the service pushes (push) reaches the logged-in
// user's observers. The connection follows the device's network (network). Observers and callbacks run
// on the main thread, as the SDK's do.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocalStore {
    public static final int CODE_OK = 200;
    /** A wrong token for a known account (the SDK's code for a wrong password). */
    public static final int CODE_WRONG_TOKEN = 302;
    public static final int CODE_NO_RIGHT = 403;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_UNLOGIN = 1000;

    private static final LocalStore INSTANCE = new LocalStore();

    public static LocalStore get() {
        return INSTANCE;
    }

    public final List<Observer<StatusCode>> onlineStatusObservers = new ArrayList<Observer<StatusCode>>();
    public final List<Observer<LoginSyncStatus>> syncObservers = new ArrayList<Observer<LoginSyncStatus>>();
    public final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<Observer<List<IMMessage>>>();
    public final List<Observer<IMMessage>> statusObservers = new ArrayList<Observer<IMMessage>>();
    public final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<Observer<List<RecentContact>>>();
    public final List<Observer<CustomNotification>> notificationObservers = new ArrayList<Observer<CustomNotification>>();
    public final List<Observer<List<Team>>> teamUpdateObservers = new ArrayList<Observer<List<Team>>>();
    public final List<Observer<Team>> teamRemoveObservers = new ArrayList<Observer<Team>>();
    public final List<Observer<List<TeamMember>>> memberUpdateObservers = new ArrayList<Observer<List<TeamMember>>>();
    public final List<Observer<List<TeamMember>>> memberRemoveObservers = new ArrayList<Observer<List<TeamMember>>>();
    public MsgAttachmentParser parser;

    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, TeamData> teams = new LinkedHashMap<String, TeamData>();
    /** Messages per owner and session: key(owner, type, session id). */
    private final Map<String, List<IMMessage>> sessions = new HashMap<String, List<IMMessage>>();
    /** Recent contacts per owner, by key(type, contact id). */
    private final Map<String, Map<String, Recent>> recents = new HashMap<String, Map<String, Recent>>();
    private String account;
    private StatusCode status = StatusCode.UNLOGIN;
    private String chattingId = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;
    /**
     * Team ids come from this counter, so the first team created in a process gets "100001" and
     * the count starts over in each new process; the SDK's ids are assigned by its server instead.
     */
    private int lastTeamId = 100000;

    // ---- accounts

    public synchronized String account() {
        return account;
    }

    public synchronized StatusCode status() {
        return status;
    }

    public synchronized AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
            return failed(CODE_WRONG_TOKEN);
        }
        // Unlike the service, which checks the token against the account registered on its server,
        // this accepts any non-empty token the first time an account logs in and remembers it
        // until the process ends.
        String known = tokens.get(info.getAccount());
        if (known != null && !known.equals(info.getToken())) {
            setStatus(StatusCode.PWD_ERROR);
            return failed(CODE_WRONG_TOKEN);
        }
        tokens.put(info.getAccount(), info.getToken());
        account = info.getAccount();
        setStatus(StatusCode.LOGINED);
        notifyAll(syncObservers, LoginSyncStatus.BEGIN_SYNC);
        notifyAll(syncObservers, LoginSyncStatus.SYNC_COMPLETED);
        return done(info);
    }

    public synchronized void logout() {
        account = null;
        setStatus(StatusCode.UNLOGIN);
    }

    /**
     * The device's network went down or came back: a logged-in connection breaks (NET_BROKEN) and, once the network
     * is back, logs in again by itself, as the SDK does.
     */
    public synchronized void network(boolean available) {
        if (!available && status == StatusCode.LOGINED) {
            setStatus(StatusCode.NET_BROKEN);
        } else if (available && status == StatusCode.NET_BROKEN) {
            setStatus(StatusCode.LOGINING);
            setStatus(StatusCode.LOGINED);
        }
    }

    /**
     * A custom notification the service delivers (what the CRM server pushes through it) to the account logged in
     * here: the custom-notification observers get it. Another account's is not delivered on this device.
     */
    public synchronized void push(String toAccount, String content) {
        if (!toAccount.equals(account)) {
            return;
        }
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(toAccount);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setContent(content);
        notification.setTime(System.currentTimeMillis());
        notifyAll(notificationObservers, notification);
    }

    private void setStatus(StatusCode code) {
        status = code;
        notifyAll(onlineStatusObservers, code);
    }

    public synchronized <T> void observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    // ---- messages

    public synchronized InvocationFuture<Void> send(IMMessage message, boolean resend) {
        if (account == null) {
            message.setStatus(MsgStatusEnum.fail);
            notifyAll(statusObservers, message);
            return failed(CODE_UNLOGIN);
        }
        List<String> receivers = receivers(message);
        if (receivers == null) {
            message.setStatus(MsgStatusEnum.fail);
            notifyAll(statusObservers, message);
            return failed(CODE_NOT_FOUND);
        }
        message.setFromAccount(account);
        message.setStatus(MsgStatusEnum.success);
        if (message instanceof Message && !resend) {
            ((Message) message).time = System.currentTimeMillis();
        }
        deliver(message, receivers);
        notifyAll(statusObservers, message);
        return done(null);
    }

    /** Who gets a message besides its sender: the peer of a P2P session, the other members of a team. */
    private List<String> receivers(IMMessage message) {
        List<String> receivers = new ArrayList<String>();
        if (message.getSessionType() == SessionTypeEnum.Team) {
            TeamData team = teams.get(message.getSessionId());
            if (team == null || !team.members.containsKey(account)) {
                return null;
            }
            receivers.addAll(team.members.keySet());
            receivers.remove(account);
        } else if (!account.equals(message.getSessionId())) {
            receivers.add(message.getSessionId());
        }
        return receivers;
    }

    private void deliver(IMMessage message, List<String> receivers) {
        List<IMMessage> own = session(account, message.getSessionType(), message.getSessionId(), true);
        own.remove(message);
        own.add(message);
        List<RecentContact> changed = new ArrayList<RecentContact>();
        changed.add(enterRecent(account, message.getSessionType(), message.getSessionId(), message, false));
        for (String receiver : receivers) {
            IMMessage copy = Message.incoming(message);
            session(receiver, copy.getSessionType(), copy.getSessionId(), true).add(copy);
            enterRecent(receiver, copy.getSessionType(), copy.getSessionId(), copy, true);
        }
        notifyAll(recentObservers, changed);
    }

    private Recent enterRecent(String owner, SessionTypeEnum type, String contactId, IMMessage message, boolean unread) {
        Map<String, Recent> list = recentsOf(owner);
        Recent recent = list.get(type + "|" + contactId);
        if (recent == null) {
            recent = new Recent(contactId, type);
            list.put(type + "|" + contactId, recent);
        }
        recent.take(message);
        boolean chatting = owner.equals(account) && contactId.equals(chattingId) && type == chattingType;
        if (unread && !chatting) {
            recent.unreadCount++;
        }
        return recent;
    }

    public synchronized InvocationFuture<Void> saveLocal(IMMessage message, boolean notify) {
        if (account == null) {
            return failed(CODE_UNLOGIN);
        }
        session(account, message.getSessionType(), message.getSessionId(), true).add(message);
        Recent recent = enterRecent(account, message.getSessionType(), message.getSessionId(), message, false);
        if (notify) {
            notifyAll(recentObservers, Collections.<RecentContact>singletonList(recent));
        }
        return done(null);
    }

    public synchronized void updateStatus(IMMessage message) {
        if (account == null) {
            return;
        }
        Recent recent = recentsOf(account).get(message.getSessionType() + "|" + message.getSessionId());
        if (recent != null && message.getUuid().equals(recent.recentMessageId)) {
            recent.msgStatus = message.getStatus();
        }
    }

    /**
     * Up to limit messages before the anchor in its session, of one type when type is given. An anchor
     * with time 0 stands for "now": the newest messages.
     */
    public synchronized List<IMMessage> history(IMMessage anchor, MsgTypeEnum type, int limit, boolean asc) {
        List<IMMessage> all = session(account, anchor.getSessionType(), anchor.getSessionId(), false);
        long before = anchor.getTime() == 0 ? Long.MAX_VALUE : anchor.getTime();
        List<IMMessage> found = new ArrayList<IMMessage>();
        for (IMMessage message : all) {
            if (message.getUuid().equals(anchor.getUuid())) {
                break;
            }
            if (message.getTime() <= before && (type == null || message.getMsgType() == type)) {
                found.add(message);
            }
        }
        found = new ArrayList<IMMessage>(found.subList(Math.max(0, found.size() - limit), found.size()));
        if (!asc) {
            Collections.reverse(found);
        }
        return found;
    }

    public synchronized List<RecentContact> recentContacts() {
        List<RecentContact> list = new ArrayList<RecentContact>(recentsOf(account).values());
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return list;
    }

    public synchronized void updateRecent(RecentContact contact) {
        Map<String, Recent> list = recentsOf(account);
        Recent recent = list.get(contact.getSessionType() + "|" + contact.getContactId());
        if (recent == null) {
            recent = new Recent(contact.getContactId(), contact.getSessionType());
            recent.fromAccount = contact.getFromAccount();
            recent.recentMessageId = contact.getRecentMessageId();
            recent.msgType = contact.getMsgType();
            recent.attachment = contact.getAttachment();
            recent.time = contact.getTime();
            recent.content = contact.getContent();
            recent.unreadCount = contact.getUnreadCount();
            list.put(contact.getSessionType() + "|" + contact.getContactId(), recent);
        }
        recent.msgStatus = contact.getMsgStatus();
        recent.extension = contact.getExtension();
    }

    public synchronized void deleteRecent(RecentContact contact) {
        recentsOf(account).remove(contact.getSessionType() + "|" + contact.getContactId());
    }

    public synchronized void clearUnread(String contactId, SessionTypeEnum type) {
        Recent recent = recentsOf(account).get(type + "|" + contactId);
        if (recent != null && recent.unreadCount > 0) {
            recent.unreadCount = 0;
            notifyAll(recentObservers, Collections.<RecentContact>singletonList(recent));
        }
    }

    public synchronized void clearHistory(String contactId, SessionTypeEnum type) {
        sessions.remove(key(account, type, contactId));
    }

    /** While a session is open its new messages count as read. */
    public synchronized void setChatting(String contactId, SessionTypeEnum type) {
        chattingId = contactId;
        chattingType = type;
        if (!MsgService.MSG_CHATTING_ACCOUNT_NONE.equals(contactId)) {
            clearUnread(contactId, type);
        }
    }

    public synchronized void clearMessages(boolean clearRecent) {
        String prefix = account + "|";
        for (String key : new ArrayList<String>(sessions.keySet())) {
            if (key.startsWith(prefix)) {
                sessions.remove(key);
            }
        }
        if (clearRecent) {
            recentsOf(account).clear();
        }
    }

    private List<IMMessage> session(String owner, SessionTypeEnum type, String id, boolean create) {
        List<IMMessage> list = sessions.get(key(owner, type, id));
        if (list == null) {
            list = new ArrayList<IMMessage>();
            if (create) {
                sessions.put(key(owner, type, id), list);
            }
        }
        return list;
    }

    private Map<String, Recent> recentsOf(String owner) {
        Map<String, Recent> list = recents.get(owner);
        if (list == null) {
            list = new LinkedHashMap<String, Recent>();
            if (owner != null) {
                recents.put(owner, list);
            }
        }
        return list;
    }

    private static String key(String owner, SessionTypeEnum type, String id) {
        return owner + "|" + type + "|" + id;
    }

    // ---- teams

    public synchronized InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields,
            List<String> accounts) {
        if (account == null) {
            return failed(CODE_UNLOGIN);
        }
        TeamData team = new TeamData(String.valueOf(++lastTeamId), account);
        team.name = (String) fields.get(TeamFieldEnum.Name);
        team.extension = (String) fields.get(TeamFieldEnum.Extension);
        team.add(account, account);
        for (String member : accounts) {
            team.add(member, account);
        }
        teams.put(team.id, team);
        notifyAll(teamUpdateObservers, Collections.<Team>singletonList(team));
        notifyAll(memberUpdateObservers, new ArrayList<TeamMember>(team.members.values()));
        return done(new CreateTeamResult(team));
    }

    public synchronized Team team(String id) {
        return teams.get(id);
    }

    public synchronized List<Team> myTeams() {
        List<Team> list = new ArrayList<Team>();
        for (TeamData team : teams.values()) {
            if (team.members.containsKey(account)) {
                list.add(team);
            }
        }
        return list;
    }

    public synchronized InvocationFuture<List<TeamMember>> members(String id) {
        TeamData team = teams.get(id);
        if (team == null) {
            return failed(CODE_NOT_FOUND);
        }
        return done(new ArrayList<TeamMember>(team.members.values()));
    }

    public synchronized InvocationFuture<List<String>> addMembers(String id, List<String> accounts) {
        TeamData team = teams.get(id);
        if (team == null || !team.members.containsKey(account)) {
            return failed(team == null ? CODE_NOT_FOUND : CODE_NO_RIGHT);
        }
        List<String> added = new ArrayList<String>();
        List<TeamMember> members = new ArrayList<TeamMember>();
        for (String member : new LinkedHashSet<String>(accounts)) {
            if (!team.members.containsKey(member)) {
                members.add(team.add(member, account));
                added.add(member);
            }
        }
        notifyAll(teamUpdateObservers, Collections.<Team>singletonList(team));
        notifyAll(memberUpdateObservers, members);
        return done(added);
    }

    /** Only the creator removes others; the creator cannot leave but dismisses the team. */
    public synchronized InvocationFuture<Void> removeMember(String id, String member, boolean quit) {
        TeamData team = teams.get(id);
        if (team == null || !team.members.containsKey(member)) {
            return failed(CODE_NOT_FOUND);
        }
        boolean creator = team.creator.equals(member);
        if (creator || (!quit && !team.creator.equals(account))) {
            return failed(CODE_NO_RIGHT);
        }
        NotificationType type = quit ? NotificationType.LeaveTeam : NotificationType.KickMember;
        notice(team, new MemberChangeAttachment(type, Collections.singletonList(member)));
        TeamMember removed = team.members.remove(member);
        notifyAll(teamUpdateObservers, Collections.<Team>singletonList(team));
        notifyAll(memberRemoveObservers, Collections.singletonList(removed));
        return done(null);
    }

    public synchronized InvocationFuture<Void> dismissTeam(String id) {
        TeamData team = teams.get(id);
        if (team == null) {
            return failed(CODE_NOT_FOUND);
        }
        if (!team.creator.equals(account)) {
            return failed(CODE_NO_RIGHT);
        }
        notice(team, new NotificationAttachment(NotificationType.DismissTeam));
        teams.remove(id);
        notifyAll(teamRemoveObservers, (Team) team);
        return done(null);
    }

    public synchronized InvocationFuture<Void> updateTeam(String id, TeamFieldEnum field, Serializable value) {
        TeamData team = teams.get(id);
        if (team == null || !team.members.containsKey(account)) {
            return failed(team == null ? CODE_NOT_FOUND : CODE_NO_RIGHT);
        }
        if (field == TeamFieldEnum.Name) {
            team.name = (String) value;
        } else if (field == TeamFieldEnum.Extension) {
            team.extension = (String) value;
        }
        notifyAll(teamUpdateObservers, Collections.<Team>singletonList(team));
        return done(null);
    }

    /** A team notification message, from the account that caused it, to every member. */
    private void notice(TeamData team, NotificationAttachment attachment) {
        Message message = new Message(team.id, SessionTypeEnum.Team, MsgTypeEnum.notification, null, attachment);
        message.status = MsgStatusEnum.success;
        List<String> receivers = new ArrayList<String>(team.members.keySet());
        receivers.remove(account);
        deliver(message, receivers);
    }

    // ---- results and observers

    public static <T> AbortableFuture<T> done(T value) {
        return new Result<T>(CODE_OK, value);
    }

    public static <T> AbortableFuture<T> failed(int code) {
        return new Result<T>(code, null);
    }

    private static <T> void notifyAll(List<Observer<T>> observers, final T event) {
        for (final Observer<T> observer : new ArrayList<Observer<T>>(observers)) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(event);
                }
            });
        }
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static class Result<T> implements AbortableFuture<T> {
        private final int code;
        private final T value;

        Result(int code, T value) {
            this.code = code;
            this.value = value;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (code == CODE_OK) {
                        callback.onSuccess(value);
                    } else {
                        callback.onFailed(code);
                    }
                }
            });
        }

        /**
         * Does nothing and reports false, as every result here is already settled when it is
         * returned; the SDK's abort cancels a request still in flight.
         */
        @Override
        public boolean abort() {
            return false;
        }
    }

    public static class Message implements IMMessage {
        private String uuid = UUID.randomUUID().toString().replace("-", "");
        private String sessionId;
        private SessionTypeEnum sessionType;
        private String fromAccount;
        private MsgDirectionEnum direct = MsgDirectionEnum.Out;
        private String content;
        private MsgTypeEnum msgType;
        private MsgStatusEnum status = MsgStatusEnum.sending;
        private MsgAttachment attachment;
        private AttachStatusEnum attachStatus = AttachStatusEnum.def;
        public long time = System.currentTimeMillis();
        private Map<String, Object> localExtension;
        private Map<String, Object> remoteExtension;
        private String pushContent;
        private Map<String, Object> pushPayload;
        private CustomMessageConfig config;

        public Message(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                MsgAttachment attachment) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.content = content;
            this.attachment = attachment;
            this.fromAccount = get().account();
        }

        /**
         * A receiver's copy of a message: the session of a P2P message is its sender; a custom attachment arrives as
         * the JSON it is sent as, read by the registered parser.
         */
        static Message incoming(IMMessage sent) {
            MsgAttachment attachment = sent.getAttachment();
            if (sent.getMsgType() == MsgTypeEnum.custom && attachment != null && get().parser != null) {
                attachment = get().parser.parse(attachment.toJson(true));
            }
            Message copy = new Message(sent.getSessionType() == SessionTypeEnum.Team ? sent.getSessionId() : sent.getFromAccount(),
                    sent.getSessionType(), sent.getMsgType(), sent.getContent(), attachment);
            copy.uuid = sent.getUuid();
            copy.fromAccount = sent.getFromAccount();
            copy.direct = MsgDirectionEnum.In;
            copy.status = MsgStatusEnum.unread;
            copy.attachStatus = sent.getAttachStatus();
            copy.time = sent.getTime();
            copy.remoteExtension = sent.getRemoteExtension();
            return copy;
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public void setFromAccount(String account) {
            this.fromAccount = account;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return direct;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public MsgStatusEnum getStatus() {
            return status;
        }

        @Override
        public void setStatus(MsgStatusEnum status) {
            this.status = status;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public AttachStatusEnum getAttachStatus() {
            return attachStatus;
        }

        @Override
        public void setAttachStatus(AttachStatusEnum attachStatus) {
            this.attachStatus = attachStatus;
        }

        @Override
        public long getTime() {
            return time;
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

    private static class Recent implements RecentContact {
        private final String contactId;
        private final SessionTypeEnum sessionType;
        private String fromAccount;
        private String recentMessageId;
        private MsgTypeEnum msgType;
        private MsgStatusEnum msgStatus;
        private MsgAttachment attachment;
        private long time;
        private int unreadCount;
        private String content;
        private Map<String, Object> extension;

        Recent(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        void take(IMMessage message) {
            fromAccount = message.getFromAccount();
            recentMessageId = message.getUuid();
            msgType = message.getMsgType();
            msgStatus = message.getStatus();
            attachment = message.getAttachment();
            time = message.getTime();
            content = message.getContent();
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public String getRecentMessageId() {
            return recentMessageId;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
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
            return attachment;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public Map<String, Object> getExtension() {
            return extension;
        }

        @Override
        public void setExtension(Map<String, Object> extension) {
            this.extension = extension;
        }
    }

    private static class TeamData implements Team {
        private final String id;
        private final String creator;
        private String name;
        private String extension;
        private final transient Map<String, Member> members = new LinkedHashMap<String, Member>();

        TeamData(String id, String creator) {
            this.id = id;
            this.creator = creator;
        }

        Member add(String member, String invitor) {
            Member added = new Member(id, member, invitor);
            members.put(member, added);
            return added;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getCreator() {
            return creator;
        }

        @Override
        public int getMemberCount() {
            return members.size();
        }

        @Override
        public String getExtension() {
            return extension;
        }
    }

    private static class Member implements TeamMember {
        private final String tid;
        private final String account;
        private final String invitor;
        private final long joinTime = System.currentTimeMillis();

        Member(String tid, String account, String invitor) {
            this.tid = tid;
            this.account = account;
            this.invitor = invitor;
        }

        @Override
        public String getTid() {
            return tid;
        }

        @Override
        public String getAccount() {
            return account;
        }

        /**
         * Always Normal, even for the creator, whom the SDK reports as Owner, so no member is ever
         * seen as owner or manager.
         */
        @Override
        public TeamMemberType getType() {
            return TeamMemberType.Normal;
        }

        /**
         * Fixed values: no team nickname and never muted, as nothing here sets them; the SDK
         * returns what was set for the member.
         */
        @Override
        public String getTeamNick() {
            return null;
        }

        @Override
        public boolean isMute() {
            return false;
        }

        /**
         * Always true; a member who leaves or is removed is dropped from the team's map instead,
         * whereas the SDK reports false for such a member.
         */
        @Override
        public boolean isInTeam() {
            return true;
        }

        @Override
        public long getJoinTime() {
            return joinTime;
        }

        /**
         * Always null, as nothing here keeps a member extension; the SDK returns the one set for
         * the member.
         */
        @Override
        public Map<String, Object> getExtension() {
            return null;
        }

        @Override
        public String getInvitorAccid() {
            return invitor;
        }
    }
}

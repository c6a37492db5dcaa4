/*
 * Drives a migration that replays each tenant's recent conversations into the NIM
 * instant-messaging SDK. It runs either for one tenant typed into the screen or for every tenant
 * the server lists, and tenants are handled one after another. A server check decides whether a
 * tenant still needs work; its users, groups and session count are then loaded, and each session
 * is fetched by its number. A one-to-one session is resent after logging in as its sender. A group
 * session logs in as the group admin, creates a team from the members, posts a welcome message and
 * then the original, with callbacks starting the next session or tenant.
 */
package com.elvania.crm.activity.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.notification.FileUploaded;
import com.netease.notification.Messages;
import com.netease.result.TenantAccount;
import com.netease.result.TenantGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class TeamSyncActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Set in onStart and cleared in onStop, so it is true only while this screen is started. Being
     * public and static, other code can read it without a reference to the activity.
     */
    public static boolean teamUpdate = false;

    private EditText tenant;
    private TextView start;
    private TextView start_all;
    private TextView progress;
    private TextView progress_all;
    /**
     * Group id to IM team. It is filled when createTeamAndSendMessage creates a team and when
     * getTeamId reads the SDK's team list, and it is read whenever a group message is resent.
     * handleRecentByTenantId clears it at the start of each tenant, so teams found for one tenant
     * are not reused for the next.
     */
    private Map<Long, Team> teamsMap = new HashMap<Long, Team>();

    /**
     * Passes no extras, so the tenant to migrate always comes from the screen itself.
     */
    public static void create(Context context) {
        Intent intent = new Intent(context, TeamSyncActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTvRightNext().setVisibility(View.GONE);
        getTopbarTitle().setText("同步组关系");
    }

    @Override
    protected void onStart() {
        super.onStart();
        teamUpdate = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        teamUpdate = false;
    }

    @Override
    protected void onTvLeftClick() {
        confirmExit();
    }

    /**
     * Routes the system back key to the same confirmation as the top-bar back button. Together
     * these make finish reachable only from confirmExit's confirm button.
     */
    @Override
    public void onBackPressed() {
        onTvLeftClick();
    }

    @Override
    protected void findView() {
        super.findView();
        tenant = (EditText) findViewById(R.id.tenant);
        start = (TextView) findViewById(R.id.start);
        start_all = (TextView) findViewById(R.id.start_all);
        progress = (TextView) findViewById(R.id.progress);
        progress_all = (TextView) findViewById(R.id.progress_all);
    }

    @Override
    protected void setListener() {
        super.setListener();
        start.setOnClickListener(this);
        start_all.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_team_sync;
    }

    @Override
    public void onClick(View view) {
        // start_all runs every tenant, while start runs the one typed into the tenant field after
        // trimming. An empty field only shows a toast. Non-numeric text passes this check and is
        // rejected later, in confirmHandleRecents.
        switch (view.getId()) {
            case R.id.start_all:
                confirmHandleAllTenantsRecents();
                break;
            case R.id.start:
                String tenantId = tenant.getText().toString().trim();
                if (tenantId.length() > 0) {
                    confirmHandleRecents(tenantId);
                } else {
                    showToast("请输入租户");
                }
                break;
        }
    }

    /**
     * Returns the result directly, so it blocks until the reply arrives and is called here only
     * from a worker thread. A non-OK result code or an exception yields an empty list, and with an
     * empty list the tenant loop finishes at once with nothing processed.
     */
    public static List<Long> getTenants() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            Type type = new TypeToken<Result<List<Long>>>() {
            }.getType();
            RequestResult result = HttpRequestProxy.getInstance().request(type, R.string.act_team_tenant_ids, params, null);
            if (result.getResultCode() == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
                return (List<Long>) result.getResultData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<Long>();
    }

    /**
     * Same blocking pattern, for the tenant's user accounts. An empty list, whether from a failure
     * or a tenant with no users, makes handleRecentByTenantId end a tenant that has sessions with
     * a count of -1.
     */
    public static List<TenantAccount> getUsers(String tenantId) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tenantId", tenantId);
            Type type = new TypeToken<Result<List<TenantAccount>>>() {
            }.getType();
            RequestResult result = HttpRequestProxy.getInstance().request(type, R.string.act_team_tenant_users, params, null);
            if (result.getResultCode() == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
                return (List<TenantAccount>) result.getResultData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<TenantAccount>();
    }

    /**
     * Same pattern for groups. Here an empty result is not treated as a failure; every group
     * session of the tenant is then skipped by loginAndCreateTeam because its group is not found.
     */
    public static List<TenantGroup> getGroups(String tenantId) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tenantId", tenantId);
            Type type = new TypeToken<Result<List<TenantGroup>>>() {
            }.getType();
            RequestResult result = HttpRequestProxy.getInstance().request(type, R.string.act_team_tenant_groups, params, null);
            if (result.getResultCode() == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
                return (List<TenantGroup>) result.getResultData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<TenantGroup>();
    }

    /**
     * Indexes users by user id; if two entries share an id, the later one replaces the earlier.
     */
    private HashMap<Long, TenantAccount> getUserMap(List<TenantAccount> users) {
        HashMap<Long, TenantAccount> userMap = new HashMap<Long, TenantAccount>();
        for (TenantAccount user : users) {
            userMap.put(user.getUserId(), user);
        }
        return userMap;
    }

    /**
     * Indexes groups by id, with later duplicates replacing earlier ones. loginAndCreateTeam looks
     * groups up here by the session's receiver id.
     */
    private HashMap<Long, TenantGroup> getGroupMap(List<TenantGroup> groups) {
        HashMap<Long, TenantGroup> groupMap = new HashMap<Long, TenantGroup>();
        for (TenantGroup group : groups) {
            groupMap.put(group.getId(), group);
        }
        return groupMap;
    }

    /**
     * Maps member ids to IM account ids in member order, dropping members that are no longer in
     * userMap. For example, members [1, 2, 3] with only users 1 and 3 known give two accounts. An
     * empty result makes loginAndCreateTeam skip the session.
     */
    private List<String> getAccounts(List<Long> memberIds, HashMap<Long, TenantAccount> userMap) {
        List<String> accounts = new ArrayList<String>();
        for (Long id : memberIds) {
            TenantAccount account = userMap.get(id);
            if (account == null) {
                logger.error("用户 " + id + " 已经不存在,不加入更新后的讨论组");
                continue;
            }
            accounts.add(account.getAccountId());
        }
        return accounts;
    }

    /**
     * Reports a finished tenant to the server asynchronously; success and failure are only logged.
     * The tenant loop is continued by the caller right after this call and does not wait for or
     * depend on the reply.
     */
    private void syncTeamComplete(final String tenantId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tenantId", tenantId);
        HttpRequestProxy.getInstance().request(String.class, R.string.act_team_tenant_complete, params, new SubRequestCallback<String>() {
            @Override
            public void success(String data) {
                logger.debug("租户同步创建群组完成 tenantId：" + tenantId);
            }

            @Override
            public void responseError(int resultCode, String errorMessage) {
                logger.debug("租户同步创建群组失败 resultCode：" + resultCode + " errorMessage:" + errorMessage);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                logger.debug("租户同步创建群组失败" + Utils.getStackTrace(error));
            }
        }, new Boolean[0]);
    }

    /**
     * Blocking status check whose raw result code is the answer. handleAllTenantRecent processes
     * the tenant on 200 and skips it as already done on 0. Anything else, including -1 from an
     * exception, is treated as a failed check and the loop moves on.
     */
    private int checkTeamComplete(String tenantId) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tenantId", tenantId);
            RequestResult result = HttpRequestProxy.getInstance().request(String.class, R.string.act_team_tenant_check, params, null, new Boolean[0]);
            return result.getResultCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * On confirm, the all-tenants run starts on a worker thread and start_all stops accepting
     * clicks. Nothing in this class makes it clickable again, so the full run can be started only
     * once per screen.
     */
    private void confirmHandleAllTenantsRecents() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCenter(true);
        dialog.setmCancelText(getResources().getString(R.string.cancel));
        dialog.setMessageText("确定升级该环境下所有租户的讨论组？？？");
        dialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handleAllTenantRecent();
                start_all.setClickable(false);
            }
        });
        dialog.show();
    }

    /**
     * The single tenant goes through the same tenant loop as the full run, as a one-element list,
     * including the IM logout and login at the end.
     */
    private void confirmHandleRecents(final String tenantId) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCenter(true);
        dialog.setmCancelText(getResources().getString(R.string.cancel));
        dialog.setMessageText("确定升级租户 " + tenantId + " 下的所有讨论组？");
        dialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                try {
                    // Long.valueOf throws on text such as "12a" or on a value out of range, and
                    // the catch turns that into the toast. A leading-zero entry such as "007" runs
                    // tenant 7, because the id is turned back into a string from the Long.
                    Long id = Long.valueOf(tenantId);

                    final List<Long> tenants = new ArrayList<Long>();
                    tenants.add(id);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handleAllTenantRecent(tenants, 0);
                        }
                    }).start();
                    // start is disabled only after the thread has been launched, and nothing in
                    // this class enables it again.
                    start.setClickable(false);
                } catch (Exception e) {
                    showToast("请输入正确的租户id");
                    logger.error(Utils.getStackTrace(e));
                }
            }
        });
        dialog.show();
    }

    /**
     * Finishing does not interrupt a run already in progress; its threads and pending callbacks
     * are not tracked here.
     */
    private void confirmExit() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCenter(true);
        dialog.setmCancelText(getResources().getString(R.string.cancel));
        dialog.setMessageText("你确定退出升级讨论组吗？");
        dialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Loads the tenant list on a worker thread because getTenants blocks, then starts the loop at
     * index 0.
     */
    private void handleAllTenantRecent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Long> tenants = getTenants();
                logger.debug("该环境下所有租户数据：" + new Gson().toJson(tenants));
                logger.debug("该环境下所有租户数量：" + tenants.size());
                handleAllTenantRecent(tenants, 0);
            }
        }).start();
    }

    // ==================handle all tenants recent messages==============
    private void handleAllTenantRecent(final List<Long> tenants, final int index) {
        // Handles tenants[index] and arranges for index + 1 to follow, so the list is walked by
        // recursion instead of a loop. Past the end it logs and finishes the run. With three
        // tenants, indices 0, 1 and 2 are handled, and the call with index 3 ends it.
        if (index >= tenants.size()) {
            logger.debug("该环境下所有租户升级完毕 size:" + tenants.size());
            // 升级中依次登录了各个用户，完毕后重新登录当前用户
            IMManager.logoutIM();
            IMManager.loginIM();
            return;
        }
        logger.debug("==================================================");
        // Posted to the UI thread because this method runs on worker threads. The progress is
        // 1-based, so index 0 of 3 tenants shows 1/3.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress_all.setText((index + 1) + "/" + tenants.size());
            }
        });

        final Long tenantId = tenants.get(index);
        // The null test must come first, because tenantId == 0 unboxes the Long and would throw on
        // null. Ids that are null or 0 are skipped.
        if (tenantId == null || tenantId == 0) {
            logger.error("第" + index + "个租户，id不存在，进行下一个");
            handleAllTenantRecent(tenants, index + 1);
            return;
        }

        // Tenants skipped here, as done or after a failed check, call the next index directly on
        // the same thread. A processed tenant instead continues from the listener, on whichever
        // thread its last session finished.
        int status = checkTeamComplete(String.valueOf(tenantId));
        if (status == 200) {
            logger.error("处理第" + (index + 1) + "个租户");
            // The next tenant starts only from complete, so tenants do not overlap. A tenant whose
            // session chain stops early, as after repeated login failures, never calls complete,
            // and the whole run ends there.
            handleRecentByTenantId(String.valueOf(tenantId), new HandleRecentListener() {
                @Override
                public void complete(String tenantId, int pageNum, int pageCount) {
                    if (pageCount < 0) {
                        logger.error("第" + (index + 1) + "个租户 [" + tenantId + "] 数据获取失败，不记录完成状态，进行下一个");
                    } else if (pageCount == 0) {
                        logger.error("第" + (index + 1) + "个租户 [" + tenantId + "] 会话总数为0，进行下一个");
                    } else {
                        logger.error("第" + (index + 1) + "个租户 [" + tenantId + "] 所有会话处理完成，记录该租户已完成状态到服务端");
                    }
                    // A pageCount below 0 means the tenant's data could not be loaded, so it is
                    // not recorded as complete.
                    if (pageCount >= 0) {
                        syncTeamComplete(tenantId);
                    }
                    handleAllTenantRecent(tenants, index + 1);
                }
            });
        } else if (status == 0) {
            logger.error("第" + (index + 1) + "个租户," + tenantId + " 已经处理过，进行下一个");
            handleAllTenantRecent(tenants, index + 1);
        } else {
            logger.error("第" + (index + 1) + "个租户," + tenantId + " 处理情况检测异常，进行下一个");
            handleAllTenantRecent(tenants, index + 1);
        }
    }

    /**
     * All three requests block, so they run on their own thread. Users and groups are loaded
     * before the count, and teamsMap is reset before any session of this tenant is handled.
     */
    private void handleRecentByTenantId(final String tenantId, final HandleRecentListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TenantAccount> users = getUsers(tenantId);
                List<TenantGroup> groups = getGroups(tenantId);
                final HashMap<Long, TenantAccount> userMap = getUserMap(users);
                final HashMap<Long, TenantGroup> groupMap = getGroupMap(groups);

                teamsMap.clear();

                // A failed count request returns -1. That takes the branch below and ends the
                // tenant without recording it as complete.
                int pageCount = getRecentCount(tenantId);
                logger.debug("租户 tenantId：" + tenantId + ",最近会话总数 pageCount:" + pageCount);
                // Order matters here. A tenant with zero sessions is reported with count 0 and
                // recorded complete even when its user list is empty; only a tenant with sessions
                // and no users gets -1. With a null listener, a count of 0 falls through, and
                // handleRecentPage then stops at once because 1 > 0.
                if (pageCount <= 0 && listener != null) {
                    listener.complete(tenantId, 1, pageCount);
                    return;
                }
                // Sessions exist but no users were loaded, so the user list request failed.
                if (users.isEmpty() && listener != null) {
                    listener.complete(tenantId, 1, -1);
                    return;
                }
                // Sessions are numbered 1 to pageCount, and each step fetches exactly one of them
                // by its number.
                handleRecent(tenantId, userMap, groupMap, 1, pageCount, listener);
            }
        }).start();
    }

    /**
     * Every path that finishes a session, whether sent, skipped or failed, calls this with pageNum
     * + 1. The exception is the login callbacks once their retries run out.
     */
    private void handleRecent(final String tenantId, final HashMap<Long, TenantAccount> userMap, final HashMap<Long, TenantGroup> groupMap, final int pageNum, final int pageCount,
            final HandleRecentListener listener) {
        // Each page starts on a new thread, so its blocking requests stay off the UI thread and a
        // run of skipped sessions does not deepen the stack.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handleRecentPage(tenantId, userMap, groupMap, pageNum, pageCount, listener);
            }
        }).start();
    }

    /**
     * Handles the session numbered pageNum. With pageCount 3 it runs for 1, 2 and 3, and the call
     * with 4 reports complete(tenantId, 4, 3).
     */
    private void handleRecentPage(final String tenantId, final HashMap<Long, TenantAccount> userMap, final HashMap<Long, TenantGroup> groupMap, final int pageNum, final int pageCount,
            final HandleRecentListener listener) {
        if (pageNum > pageCount) {
            logger.debug("租户 tenantId：" + tenantId + ",全部升级完毕 pageCount:" + pageCount);
            if (listener != null) {
                listener.complete(tenantId, pageNum, pageCount);
            }
            return;
        }
        logger.debug("--------------------------------------------------");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setText(pageNum + "/" + pageCount);
            }
        });

        // A failed fetch skips only this number. getLastMessage returns null on any non-OK code or
        // exception.
        final RecentSessionVO lastMessage = getLastMessage(tenantId, pageNum);
        if (lastMessage == null) {
            logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,获取失败,处理下一条会话");
            handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            return;
        }

        // isTwoGroup 1 marks a one-to-one session. Any other value, including 0 when the reply
        // lacks the field, takes the group path; that path reaches loginAndSendMessage only after
        // a team exists.
        if (lastMessage.getIsTwoGroup() == 1) {
            logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,是单人会话，处理会话 msgId:" + lastMessage.getMsgId());
            loginAndSendMessage(lastMessage, tenantId, userMap, groupMap, pageNum, pageCount, listener);
        } else {
            logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,是群组会话，处理会话 msgId:" + lastMessage.getMsgId());
            loginAndCreateTeam(lastMessage, tenantId, userMap, groupMap, pageNum, pageCount, listener);
        }
    }

    /**
     * Resends one message as its original sender. It is reached directly for one-to-one sessions,
     * and from createTeamAndSendMessage when a group message's sender is not the admin. All checks
     * run before login, so no login is spent on a session that cannot be delivered; each failed
     * check moves on to the next session.
     */
    private void loginAndSendMessage(final RecentSessionVO recent, final String tenantId, final HashMap<Long, TenantAccount> userMap, final HashMap<Long, TenantGroup> groupMap,
            final int pageNum, final int pageCount, final HandleRecentListener listener) {
        if (recent.getSenderId() == null) {
            logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,senderId为空,处理下一条会话");
            handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            return;
        }

        final TenantAccount sender = userMap.get(recent.getSenderId());
        if (sender == null || sender.getAccountId() == null || sender.getToken() == null) {
            logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,登陆,发送者 " + recent.getSenderId() + " 的IM账户不存在,处理下一条会话");
            handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            return;
        }

        if (recent.getReceiverId() == null) {
            logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,receiverId为空,处理下一条会话");
            handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            return;
        }

        // The receiver check depends on the session type. A one-to-one session needs the
        // receiver's IM account with a token. A group session needs the team created earlier in
        // this tenant's run, held in teamsMap.
        if (recent.getIsTwoGroup() == 1) {
            TenantAccount receiver = userMap.get(recent.getReceiverId());
            if (receiver == null || receiver.getAccountId() == null || receiver.getToken() == null) {
                logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,单人的,接收者 " + recent.getReceiverId() + " 的IM账户不存在,处理下一条会话");
                handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
                return;
            }
        } else {
            Team team = teamsMap.get(recent.getReceiverId());
            if (team == null || team.getId() == null) {
                logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,讨论组,接收者 " + recent.getReceiverId() + " 的IM账户不存在,处理下一条会话");
                handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
                return;
            }

        }

        // One callback object serves the first login and every retry, so requestCount counts
        // consecutive failures for this session. Code 302 moves on to the next session without
        // retrying. Other failures and exceptions retry through reLogin; once the fifth retry has
        // failed, the method returns without starting another session.
        final RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            private int requestCount = 0;

            @Override
            public void onSuccess(LoginInfo param) {
                requestCount = 0;
                logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,登陆成功 Account:" + param.getAccount());
                sendMessage(recent, tenantId, userMap, groupMap, pageNum, pageCount, listener);
            }

            @Override
            public void onFailed(int code) {
                if (requestCount >= 5) {
                    logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,连续重登陆5次失败,终止升级");
                    return;
                }
                if (code == 302) {
                    logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,登陆失败, 用户名或者密码错误:" + code + ",处理下一条会话");
                    handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
                } else {
                    this.requestCount++;
                    logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,登陆失败:" + code + ",重登陆第" + this.requestCount + "次，并发送消息");
                    reLogin(sender.getAccountId(), sender.getToken(), this);
                }
            }

            @Override
            public void onException(Throwable exception) {
                logger.error(Utils.getStackTrace(exception));
                if (requestCount >= 5) {
                    logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,连续重登陆5次失败,终止升级");
                    return;
                }
                this.requestCount++;
                logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,登陆失败,重登陆第" + this.requestCount + "次，并发送消息");
                reLogin(sender.getAccountId(), sender.getToken(), this);
            }
        };

        login(sender.getAccountId(), sender.getToken(), callback);
    }

    /**
     * Logs in as the group's admin, since the team is created by whichever account is logged in.
     * The group, its id, the member accounts and the admin's IM account are checked first; a
     * missing one skips the session.
     */
    private void loginAndCreateTeam(final RecentSessionVO recent, final String tenantId, final HashMap<Long, TenantAccount> userMap, final HashMap<Long, TenantGroup> groupMap,
            final int pageNum, final int pageCount, final HandleRecentListener listener) {
        final TenantGroup group = groupMap.get(recent.getReceiverId());
        if (group == null) {
            logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条，对应群组找不到，groupId：" + recent.getReceiverId() + ",处理下一条会话");
            handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            return;
        }

        if (group.getId() == null) {
            logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条，对应群组id为空,处理下一条会话");
            handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            return;
        }

        // Only members with a known user record become team members; the admin's account is the
        // one logged in.
        final List<String> accounts = getAccounts(group.getMemberIds(), userMap);
        if (accounts.isEmpty()) {
            logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条，对应群组accounts全为空,处理下一条会话");
            handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            return;
        }

        if (group.getAdminUserId() == null) {
            logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条，群组管理员为空,处理下一条会话");
            handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            return;
        }

        final TenantAccount admin = userMap.get(group.getAdminUserId());
        if (admin == null || admin.getAccountId() == null || admin.getToken() == null) {
            logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条，群组管理员找不到对应IM账户,处理下一条会话");
            handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            return;
        }

        // Same retry rules as the callback in loginAndSendMessage, with the same 302 skip and the
        // same stop once the fifth retry fails. A successful login leads to team creation instead
        // of a plain send.
        final RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {

            private int requestCount = 0;

            @Override
            public void onSuccess(LoginInfo param) {
                requestCount = 0;
                logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,登陆成功 Account:" + param.getAccount());
                createTeamAndSendMessage(group, accounts, recent, tenantId, userMap, groupMap, pageNum, pageCount, listener);
            }

            @Override
            public void onFailed(int code) {
                if (requestCount >= 5) {
                    logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,连续重登陆5次失败,终止升级");
                    return;
                }
                if (code == 302) {
                    logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,登陆失败, 用户名或者密码错误:" + code + ",处理下一条会话");
                    handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
                } else {
                    this.requestCount++;
                    logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,登陆失败:" + code + ",重登陆第" + this.requestCount + "次，继续重试");
                    reLogin(admin.getAccountId(), admin.getToken(), this);
                }
            }

            @Override
            public void onException(Throwable exception) {
                logger.error(Utils.getStackTrace(exception));
                if (requestCount >= 5) {
                    logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,连续重登陆5次失败,终止升级");
                    return;
                }
                this.requestCount++;
                logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,登陆失败,重登陆第" + this.requestCount + "次，继续重试");
                reLogin(admin.getAccountId(), admin.getToken(), this);
            }
        };

        login(admin.getAccountId(), admin.getToken(), callback);
    }

    /**
     * Creates a normal NIM team from the member accounts, joinable without verification and named
     * after the group, or a default name when that is empty. The group id goes into the team
     * extension, which is how getTeamId matches teams back to groups. Each failure moves on to the
     * next session.
     */
    private void createTeamAndSendMessage(final TenantGroup group, List<String> accounts, final RecentSessionVO recent, final String tenantId, final HashMap<Long, TenantAccount> userMap,
            final HashMap<Long, TenantGroup> groupMap, final int pageNum, final int pageCount, final HandleRecentListener listener) {
        Map<TeamFieldEnum, Serializable> params = new HashMap<TeamFieldEnum, Serializable>();
        params.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);// 群加入验证模式
        params.put(TeamFieldEnum.Name, StringUtils.hasLength(group.getName()) ? group.getName() : "讨论组");// 群名称

        // 群扩展字段，存放群组id
        params.put(TeamFieldEnum.Extension, String.valueOf(group.getId()));

        NIMClient.getService(TeamService.class).createTeam(params, TeamTypeEnum.Normal, "", accounts).setCallback(new RequestCallback<CreateTeamResult>() {
            @Override
            public void onSuccess(CreateTeamResult param) {
                logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条，群组创建成功" + ",groupId：" + param.getTeam().getExtension() + " teamId:" + param.getTeam().getId() + " teamName:"
                        + param.getTeam().getName());

                // Recorded before any message is sent, so that loginAndSendMessage and
                // messagesTransform can find the team by group id.
                TeamSyncActivity.this.teamsMap.put(group.getId(), param.getTeam());

                try {
                    // A one-second pause before the welcome message; an interruption is only
                    // printed and does not stop the flow.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 创建群组时的欢迎消息
                final IMMessage messageTwo = MessageBuilder.createTextMessage(param.getTeam().getId(), SessionTypeEnum.Team, "欢迎使用智销云CRM新版本消息功能");
                // Only a positive date is used. For example, a createdDate of 5000 puts 4000 on
                // the welcome message, while the migrated message carries 5000, so the welcome
                // holds the earlier time of the two.
                if (recent.getCreatedDate() != null && recent.getCreatedDate() > 0) {
                    Map<String, Object> remoteExtension = new HashMap<String, Object>();
                    remoteExtension.put("oldCreatedTime", recent.getCreatedDate() - 1000); // 对应消息的时间的上一秒
                    messageTwo.setRemoteExtension(remoteExtension);
                }
                // These flags turn off unread counting, push and push nicknames, while keeping the
                // message in history, roaming and self-sync.
                CustomMessageConfig config = new CustomMessageConfig();
                config.enableUnreadCount = false;
                config.enablePush = false;
                config.enablePushNick = false;
                config.enableHistory = true;
                config.enableRoaming = true;
                config.enableSelfSync = true;
                messageTwo.setConfig(config);
                NIMClient.getService(MsgService.class).sendMessage(messageTwo, false).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void arg0) {
                        logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条, 欢迎消息发送成功");

                        // The admin is still logged in after team creation, so the admin's own
                        // message is sent directly. Any other sender needs a new login through
                        // loginAndSendMessage, which finds the new team in teamsMap.
                        // getAdminUserId was already checked non-null in loginAndCreateTeam.
                        if (!group.getAdminUserId().equals(recent.getSenderId())) {
                            logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,登陆,发送者 " + recent.getSenderId() + " 不是管理员,登陆成员再发送");
                            loginAndSendMessage(recent, tenantId, userMap, groupMap, pageNum, pageCount, listener);
                        } else {
                            logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,登陆,发送者 " + recent.getSenderId() + " 是管理员,管理者发送消息");
                            sendMessage(recent, tenantId, userMap, groupMap, pageNum, pageCount, listener);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,欢迎消息发送失败：" + code + " " + recent.showLog() + ",IM recieveId:" + messageTwo.getSessionId());
                        handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        logger.error(Utils.getStackTrace(exception));
                        logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,欢迎消息发送失败：" + recent.showLog() + ",IM recieveId:" + messageTwo.getSessionId());
                        handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条，群组创建失败,错误码:" + code + ",groupId:" + group.getId() + " groupName:" + group.getName() + ",处理下一条会话");
                handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            }

            @Override
            public void onException(Throwable exception) {
                logger.error(Utils.getStackTrace(exception));
                logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条，群组创建失败,groupId:" + group.getId() + " groupName:" + group.getName() + ",处理下一条会话");
                handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            }
        });
    }

    /**
     * Sends the converted message as whichever account is logged in. Success, failure and
     * exception all move on to the next session, so one bad message does not halt the tenant.
     */
    private void sendMessage(final RecentSessionVO recent, final String tenantId, final HashMap<Long, TenantAccount> userMap, final HashMap<Long, TenantGroup> groupMap, final int pageNum,
            final int pageCount, final HandleRecentListener listener) {

        final IMMessage message = messagesTransform(recent, userMap);
        if (message == null) {
            logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,转换消息失败");
            handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            return;
        }

        logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,转换消息成功,群消息：" + (recent.getIsTwoGroup() == 1 ? "否" : "是") + ",发送者:" + recent.getSenderId()
                + " ,接收者" + recent.getReceiverId() + ",消息发送");
        try {
            // A short 100 ms pause before sending; an interruption is only printed.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Unlike the welcome message, this one carries the original createdDate unchanged.
        if (recent.getCreatedDate() != null && recent.getCreatedDate() > 0) {
            Map<String, Object> remoteExtension = new HashMap<String, Object>();
            remoteExtension.put("oldCreatedTime", recent.getCreatedDate()); // 对应消息的时间
            message.setRemoteExtension(remoteExtension);
        }
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                logger.debug("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,消息发送成功");
                handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            }

            @Override
            public void onFailed(int code) {
                logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,消息发送失败：" + code + " " + recent.showLog() + ",IM recieveId:" + message.getSessionId());
                handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            }

            @Override
            public void onException(Throwable exception) {
                logger.error(Utils.getStackTrace(exception));
                logger.error("租户 tenantId：" + tenantId + " 最近会话第 " + pageNum + " 条,消息发送失败：" + recent.showLog() + ",IM recieveId:" + message.getSessionId());
                handleRecent(tenantId, userMap, groupMap, pageNum + 1, pageCount, listener);
            }
        });
    }

    /**
     * Builds the IM message for a session. It returns null when the type is unknown, the
     * attachment JSON cannot be read, a mixed message has no image, or the receiver has no IM
     * account or team. Text stays a text message; image, file and voice become custom messages
     * carrying a FileUploaded attachment and a short digest.
     */
    public IMMessage messagesTransform(RecentSessionVO recentSessionVO, HashMap<Long, TenantAccount> userMap) {
        Messages.Type type;
        try {
            // valueOf throws on an unknown name and on a null type, and both are caught here.
            type = Messages.Type.valueOf(recentSessionVO.getMsgType());
        } catch (Exception e) {
            logger.error("消息类型无法识别，放弃处理：" + recentSessionVO.getMsgType());
            return null;
        }
        String digest = "";
        FileUploaded fileUploaded = null;
        MsgTypeEnum msgTypeEnum = MsgTypeEnum.undef;
        switch (type) {
            case text:// 消息：文本
                msgTypeEnum = MsgTypeEnum.text;
                digest = recentSessionVO.getContent();
                break;
            case image:// 消息：图片
                msgTypeEnum = MsgTypeEnum.custom;
                fileUploaded = getFileUploaded(recentSessionVO.getContent());
                if (fileUploaded == null) {
                    logger.error("消息附件转换异常，放弃处理，实际消息内容是：" + recentSessionVO.getContent());
                    return null;
                }
                fileUploaded.setFileType(recentSessionVO.getMsgType());
                digest = "图片";
                break;
            case file:// 消息：文件
                msgTypeEnum = MsgTypeEnum.custom;
                fileUploaded = getFileUploaded(recentSessionVO.getContent());
                if (fileUploaded == null) {
                    logger.error("消息附件转换异常，放弃处理，实际消息内容是：" + recentSessionVO.getContent());
                    return null;
                }
                fileUploaded.setFileType(recentSessionVO.getMsgType());
                digest = "文件";
                break;
            case voice:// 消息：语音
                msgTypeEnum = MsgTypeEnum.custom;
                fileUploaded = getFileUploaded(recentSessionVO.getContent());
                if (fileUploaded == null) {
                    logger.error("消息附件转换异常，放弃处理，实际消息内容是：" + recentSessionVO.getContent());
                    return null;
                }
                // Voice attachments are typed "audio" rather than with the session's msgType,
                // unlike image and file.
                fileUploaded.setFileType("audio");
                digest = "语音";
                break;
            case mixed:// 消息：图文
                // Only the first image part is kept, with its query string cut off: "a.png?w=100"
                // becomes "a.png". Text parts are ignored. If no image is found or parsing throws,
                // msgTypeEnum stays undef, and the method returns null after the receiver lookup.
                String mixed = recentSessionVO.getContent();
                try {
                    Gson gson = new Gson();
                    ArrayList<Messages.MixedMessage> mixedMessages = gson.fromJson(mixed, new TypeToken<ArrayList<Messages.MixedMessage>>() {
                    }.getType());
                    // fromJson gives null for empty input, which makes this loop throw; the empty
                    // catch absorbs that too.
                    for (Messages.MixedMessage mixedMessage : mixedMessages) {
                        if (Messages.Type.text.name().equals(mixedMessage.getType())) { // 文本
                        } else if (Messages.Type.image.name().equals(mixedMessage.getType())) { // 图片
                            String url = mixedMessage.getSrc().trim();
                            int index = url.indexOf("?");
                            if (index != -1) {
                                url = url.substring(0, index);
                            }

                            msgTypeEnum = MsgTypeEnum.custom;
                            digest = "图片";
                            fileUploaded = new FileUploaded();
                            fileUploaded.setUrl(url);
                            fileUploaded.setDisplayName(digest);
                            fileUploaded.setFileType(mixedMessage.getType());
                            fileUploaded.setCompressibility(Common.ImageCompressibility.ORIGINAL);
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                break;
            default:
                return null;
        }

        SessionTypeEnum sessionType;
        String receiverId;

        // A one-to-one session resolves the receiver to its IM account id. A group session
        // resolves to the team id through getTeamId, which may query the SDK.
        if (recentSessionVO.getIsTwoGroup() == 1) {
            sessionType = SessionTypeEnum.P2P;
            TenantAccount account = userMap.get(recentSessionVO.getReceiverId());
            if (account == null) {
                logger.error("找不到接收者的IM账号：" + recentSessionVO.getReceiverId());
                return null;
            }
            receiverId = account.getAccountId();
        } else {
            sessionType = SessionTypeEnum.Team;
            receiverId = getTeamId(recentSessionVO.getReceiverId());
            if (receiverId == null) {
                logger.error("找不到群组的IM账号：" + recentSessionVO.getReceiverId());
                return null;
            }
        }

        // These are the same flags as on the welcome message. A text message gets them through
        // setConfig, while the custom builder takes them as an argument.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        config.enablePush = false;
        config.enablePushNick = false;
        config.enableHistory = true;
        config.enableRoaming = true;
        config.enableSelfSync = true;

        IMMessage message = null;
        switch (msgTypeEnum) {
            case text:
                message = MessageBuilder.createTextMessage(receiverId, sessionType, recentSessionVO.getContent());
                message.setConfig(config);
                break;
            case custom:
                message = MessageBuilder.createCustomMessage(receiverId, sessionType, digest, fileUploaded, config);
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * Checks the cache first. On a miss it loads the SDK's team list with a blocking call, indexes
     * every team that has an extension by that extension read as a group id, and looks again. A
     * miss after that returns null.
     */
    private String getTeamId(Long groupId) {
        Team team = teamsMap.get(groupId);
        if (team == null) {
            List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
            for (Team tempTeam : teams) {
                if (tempTeam.getExtension() != null) {
                    teamsMap.put(Long.valueOf(tempTeam.getExtension()), tempTeam);
                }
            }
            team = teamsMap.get(groupId);
        }
        return team == null ? null : team.getId();
    }

    /**
     * 文件转换
     */
    private FileUploaded getFileUploaded(String json) {
        // Malformed JSON is logged and null is returned, and every caller treats null as a failed
        // conversion.
        FileUploaded fileUploaded = null;
        try {
            Gson gson = new Gson();
            fileUploaded = gson.fromJson(json, FileUploaded.class);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return fileUploaded;
    }

    /**
     * Switches the IM login to the given account. After 1.5 seconds on the main thread it logs the
     * current account out, then after another 3 seconds it logs in. Each login therefore starts at
     * least 4.5 seconds after the call, and the callback receives the SDK's login result.
     */
    private void login(final String accountId, final String token, final RequestCallback<LoginInfo> callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                IMManager.logoutIM();
                logger.debug("延时1.5秒，退出上一个用户");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("延时3秒，准备登陆 accountId：" + accountId);
                        LoginInfo loginInfo = new LoginInfo(accountId, token);
                        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(callback);
                    }
                }, 3000);
            }
        }, 1500);
    }

    /**
     * Retries without logging out first. It sleeps one second on the thread that delivered the
     * failure, then logs in again with the same callback, which keeps that callback's failure
     * count.
     */
    private void reLogin(final String accountId, final String token, final RequestCallback<LoginInfo> callback) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            logger.error(Utils.getStackTrace(e));
        }
        logger.debug("准备登陆 accountId：" + accountId);
        LoginInfo loginInfo = new LoginInfo(accountId, token);
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(callback);
    }

    /**
     * Returns -1 on a non-200 reply or an exception, so a failure is not mistaken for "no
     * sessions".
     */
    public static Integer getRecentCount(String tenantId) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tenantId", tenantId);
            RequestResult result = HttpRequestProxy.getInstance().request(Count.class, R.string.act_team_tenant_count, params, null, new Boolean[0]);
            if (result.getResultCode() == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
                return ((Count) result.getResultData()).getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Blocking fetch of the single session numbered pageNum for the tenant. It returns null on any
     * non-OK code or exception, and the caller skips that number.
     */
    public RecentSessionVO getLastMessage(String tenantId, int pageNum) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tenantId", tenantId);
            params.put("pageNum", String.valueOf(pageNum));
            RequestResult result = HttpRequestProxy.getInstance().request(RecentSessionVO.class, R.string.act_team_tenant_recent_message, params, null, new Boolean[0]);
            if (result.getResultCode() == Common.HttpStatusCode.SUCCESS_OK.getValue()) {
                return (RecentSessionVO) result.getResultData();
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Called once per tenant, when its sessions are exhausted or with a count of 0 or below, where
     * below 0 means the tenant's data could not be loaded.
     * pageNum is pageCount + 1 after a full pass and 1 when there were no sessions.
     */
    interface HandleRecentListener {
        void complete(String tenantId, int pageNum, int pageCount);
    }

    /**
     * Holds the reply of the session-count request; getRecentCount returns its count as the
     * tenant's number of sessions.
     */
    class Count {
        int count;

        public int getCount() {
            return count;
        }
    }

    /**
     * Reply of getLastMessage for one session, read only through getters. isTwoGroup is 1 for
     * one-to-one sessions, and receiverId is a user id there but a group id otherwise. msgType
     * names a Messages.Type, content holds text or attachment JSON, and createdDate becomes
     * oldCreatedTime.
     */
    public class RecentSessionVO implements Serializable {
        private static final long serialVersionUID = 1L;

        private Long dbId;
        private int isTwoGroup;
        private Long senderId;
        private Long receiverId;
        private Long createdDate;
        private String content;
        private String msgId;
        private String msgType;

        public Long getDbId() {
            return dbId;
        }

        public String getContent() {
            return content;
        }

        public int getIsTwoGroup() {
            return isTwoGroup;
        }

        public Long getSenderId() {
            return senderId;
        }

        public Long getReceiverId() {
            return receiverId;
        }

        public String getMsgType() {
            return msgType;
        }

        public Long getCreatedDate() {
            return createdDate;
        }

        public String getMsgId() {
            return msgId;
        }

        /**
         * One-line dump of the session's identifying fields, used in send-failure logs.
         */
        public String showLog() {
            return "dbId：" + dbId + " isTwoGroup：" + isTwoGroup + " senderId：" + senderId + " receiverId：" + receiverId + " msgType:" + msgType + "msgId:" + msgId;
        }
    }
}

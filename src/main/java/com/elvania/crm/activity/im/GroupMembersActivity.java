/*
 * Shows the members of a chat session and lets the user act on it: for a one-to-one chat it lists
 * two locally built members, and for a group it loads the team and its member list from the NIM
 * TeamService. initData picks the path from the "sessionType" extra; in the group case it
 * registers two TeamDataCache observers that keep the header and the adapter current, and
 * onDestroy unregisters them. The add button, the subject row and the banned button each start
 * another screen or a confirm dialog. Each result is routed back through onActivityResult by
 * request code, which then calls addMembers, IMManager.createTeam or updateTeam.
 */
package com.elvania.crm.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.netease.cache.TeamDataCache;
import com.netease.cache.TeamDataCache.TeamDataChangedObserver;
import com.netease.cache.TeamDataCache.TeamMemberDataChangedObserver;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.google.gson.Gson;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.adapter.im.GroupMembersAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupMembersActivity extends CommonActivity implements OnItemClickListener, OnClickListener,
        SearchDataSetAccessible<Employee> {
    private final Logger logger = LoggerFactory.getLogger(GroupMembersActivity.class);
    /**
     * Request codes for the three startActivityForResult calls; onActivityResult switches on them,
     * so each must stay distinct.
     */
    private final int INVITE_MEMBER = 0;
    private final int CREATE_GROUP = 1;
    private final int UPDATE_GROUP_NAME = 2;
    private ListView gridView;
    private RelativeLayout rlSubject;
    private RelativeLayout rlComplaint;

    private TextView tvName;
    private TextView tvMemberCount;
    private Button btnBanned;

    private GroupMembersAdapter adapter;
    /**
     * Read once from the launching intent in initData; null leaves the screen without data.
     */
    private SessionTypeEnum sessionType;
    /**
     * Set only on the group path, by initData and later by updateTeam(Team); it stays null for a
     * one-to-one chat or when the team lookup fails.
     */
    private Team team;

    /**
     * Shared between onTvRightNextClick, which clears it and seeds the filter set before opening
     * the contact picker, and onActivityResult, which reads the selection back from it; the
     * SearchDataSetAccessible methods below only delegate to it.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();

    @Override
    protected int getLayoutResID() {
        return R.layout.im_group_members;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNext(0, R.mipmap.btn_groud_member_add);
        initData();
    }

    protected void onDestroy() {
        super.onDestroy();
        TeamDataCache.getInstance().unregisterTeamDataChangedObserver(teamDataChangedObserver);
        TeamDataCache.getInstance().unregisterTeamMemberDataChangedObserver(teamMemberDataChangedObserver);
    }

    /**
     * Results are ignored unless the picked screen returned RESULT_OK with a non-null intent, even
     * where the intent's contents are not read.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case INVITE_MEMBER:
                    // Inviting relies on team, which initData only sets in the group path, the
                    // only path that starts the picker with INVITE_MEMBER.
                    String teamId = team.getId();
                    addMembers(teamId, searchDataSetHolder.getSelectedDataSet());
                    break;
                case CREATE_GROUP:
                    List<Employee> selectedDataSet = searchDataSetHolder.getSelectedDataSet();
                    if (selectedDataSet != null) {
                        // Turning a one-to-one chat into a group: the current members, excluding
                        // the local account, are appended to the picked employees before the team
                        // is created.
                        selectedDataSet.addAll(getTeamEmployees(true));
                        IMManager.createTeam(this, selectedDataSet);
                    }
                    break;
                case UPDATE_GROUP_NAME:
                    // The new subject comes back under the same "name" key that onClick used to
                    // send the current one.
                    String teamName = data.getStringExtra("name");
                    updateTeam(TeamFieldEnum.Name, teamName);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void findView() {
        super.findView();
        gridView = (ListView) findViewById(R.id.gv_member_add);
        rlSubject = (RelativeLayout) findViewById(R.id.rl_subject);
        rlComplaint = (RelativeLayout) findViewById(R.id.rl_complaint);
        tvName = (TextView) findViewById(R.id.tv_subject);
        tvMemberCount = (TextView) findViewById(R.id.tv_member_count);
        btnBanned = (Button) findViewById(R.id.btn_banned);
    }

    @Override
    protected void setListener() {
        super.setListener();
        gridView.setOnItemClickListener(this);
        rlSubject.setOnClickListener(this);
        btnBanned.setOnClickListener(this);
        rlComplaint.setOnClickListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onTvLeftClick();
    }

    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDataSet) {
        searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selectedDataSet) {
        searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    @Override
    protected void onTvRightNextClick() {
        // Passing false keeps the local account in the list, so the seeded filter set holds every
        // member that has an employee record.
        ArrayList<Employee> filterData = getTeamEmployees(false);
        // When no member resolves to an employee, the add button does nothing.
        if (!filterData.isEmpty()) {
            Intent intent = new Intent(this, ContactsActivity.class);
            intent.putExtra("module", Common.Module.IM.getValue());
            intent.putExtra("exceptme", true);

            searchDataSetHolder.clear();
            searchDataSetHolder.setFilterDataSet(filterData);

            // A one-to-one chat opens the picker for a new group, while a group opens it for
            // inviting into the existing team.
            switch (sessionType) {
                case P2P:
                    startActivityForResult(intent, CREATE_GROUP);
                    break;
                case Team:
                    startActivityForResult(intent, INVITE_MEMBER);
                    break;
            }
        }
    }

    /**
     * Maps the adapter's TeamMember list to Employee records by account through EmployeeDaoImpl.
     * Members with no local record are dropped silently, and with exceptme set the local account
     * from DataUtils is skipped. Before the adapter exists it returns an empty list.
     */
    private ArrayList<Employee> getTeamEmployees(boolean exceptme) {
        ArrayList<Employee> result = new ArrayList<>();
        if (adapter != null) {
            List<TeamMember> items = adapter.getItems();
            if (items != null) {
                for (TeamMember teamMember : items) {
                    if (exceptme && teamMember.getAccount().equals(DataUtils.getAccount())) {
                        continue;
                    }
                    Employee emp = EmployeeDaoImpl.getInstance().getEmployee(teamMember.getAccount());
                    if (emp != null) {
                        result.add(emp);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        TeamMember teamMember = (TeamMember) adapter.getAdapter().getItem(position);
        if (teamMember != null) {
            if (teamMember.getAccount().equals(DataUtils.getAccount())) {
                return;
            } else {
                Employee emp = EmployeeDaoImpl.getInstance().getEmployee(teamMember.getAccount());
                if (emp == null) {
                    return;
                } else {
                    List<Employee> employees = new ArrayList<>();
                    employees.add(emp);
                    IMManager.createChat(this, employees);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_subject:
                Intent intent = new Intent(this, UpdateSubjectAcitity.class);
                intent.putExtra("name", tvName.getText().toString().trim());
                startActivityForResult(intent, UPDATE_GROUP_NAME);
                break;
            case R.id.btn_banned:
                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setCenter(true);
                confirmDialog.setmCancelText(getResources().getString(R.string.cancel));
                // The choice between dismissing and leaving is made from the button label, which
                // updateTeam(Team) sets by comparing the team creator with the local account; a
                // label that matches neither string shows no dialog.
                String bt = btnBanned.getText().toString();
                if (bt.equals(getString(R.string.im_banned_dismiss))) {
                    confirmDialog.setMessageText(getString(R.string.im_banned_dismiss_prompt));
                    confirmDialog.setShowConfirm(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is closed before the request is sent; the request itself
                            // runs asynchronously.
                            confirmDialog.dismiss();
                            dismissTeam();
                        }
                    });
                    confirmDialog.show();
                } else if (bt.equals(getString(R.string.im_banned_exit))) {
                    confirmDialog.setMessageText(getString(R.string.im_banned_exit_prompt));
                    confirmDialog.setShowConfirm(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            quitTeam();
                        }
                    });
                    confirmDialog.show();
                }
                break;
            case R.id.rl_complaint:
                Intent intent1 = new Intent(this, ComplaintReasonActivity.class);
                // The default is "PrivateChat", and a second putExtra under the same key replaces
                // it with "GroupChat" whenever the top bar title differs from
                // R.string.chat_single, which initData sets only for one-to-one chats.
                intent1.putExtra("module", "PrivateChat");
                if (!getTopbarTitle().getText().toString().equalsIgnoreCase(getResources().getString(R.string.chat_single))) {
                    intent1.putExtra("module", "GroupChat");
                }

                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    private void initData() {
        String contactId = getIntent().getStringExtra("contactId");
        String contactName = getIntent().getStringExtra("contactName");
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("sessionType");
        if (sessionType != null) {
            switch (sessionType) {
                case P2P:
                    getTopbarTitle().setText(R.string.chat_single);
                    rlSubject.setVisibility(View.GONE);
                    btnBanned.setVisibility(View.GONE);

                    TeamMember teamMember1 = createTeamMember(DataUtils.getAccount(), DataUtils.getDisplayName());
                    TeamMember teamMember2 = createTeamMember(contactId, contactName);

                    List<TeamMember> items = new ArrayList<>();
                    items.add(teamMember1);
                    items.add(teamMember2);

                    // There is no real creator here, so a fixed placeholder string goes to the
                    // adapter instead of an account.
                    showData(items, "unknow");
                    break;
                case Team:
                    getTopbarTitle().setText(R.string.im_subject_default);
                    team = IMManager.queryTeam(contactId);
                    // When the team can't be found, the method returns before registering
                    // observers or loading members, so the list stays empty and the observers are
                    // never attached.
                    if (team == null) {
                        btnBanned.setVisibility(View.GONE);
                        return;
                    }

                    // The header is filled synchronously from the cached team; the member list
                    // arrives later, when loadData's callback reaches showData, and that first
                    // call creates the adapter.
                    updateTeam(team);

                    TeamDataCache.getInstance().registerTeamDataChangedObserver(teamDataChangedObserver);
                    TeamDataCache.getInstance().registerTeamMemberDataChangedObserver(teamMemberDataChangedObserver);
                    loadData();
                    break;
            }
        }
    }

    /**
     * Builds a minimal TeamMember for the one-to-one view: a null tid, Normal type, isInTeam
     * false, join time 0 and no extension or inviter. Only the account and nickname carry data.
     * The null tid means these entries would never match the tid filters in the member observers,
     * which are not registered on this path anyway.
     */
    private TeamMember createTeamMember(final String account, final String nick) {
        TeamMember teamMember = new TeamMember() {
            @Override
            public String getTid() {
                return null;
            }

            @Override
            public String getAccount() {
                return account;
            }

            @Override
            public TeamMemberType getType() {
                return TeamMemberType.Normal;
            }

            @Override
            public String getTeamNick() {
                return nick;
            }

            @Override
            public boolean isMute() {
                return false;
            }

            @Override
            public boolean isInTeam() {
                return false;
            }

            @Override
            public long getJoinTime() {
                return 0;
            }

            @Override
            public Map<String, Object> getExtension() {
                return null;
            }

            @Override
            public String getInvitorAccid() {
                return null;
            }
        };
        return teamMember;
    }

    /**
     * Refreshes the cached team and the header. It is called with the initial lookup and again
     * from onUpdateTeams, so a rename or a change in member count made elsewhere shows up here.
     */
    private void updateTeam(Team team) {
        if (team == null) {
            logger.error("updateTeam: team == null");
            return;
        }
        this.team = team;
        tvName.setText(team.getName());
        // The member count is formatted into the R.string.im_subject_member_count pattern, for
        // example a count of 5 filling its placeholder.
        tvMemberCount.setText(String.format(getString(R.string.im_subject_member_count), team.getMemberCount()));

        // Only the creator sees the dismiss label; any other member sees the exit label, and
        // onClick reads the label back to decide which request to send.
        if (team.getCreator().equals(DataUtils.getAccount())) {
            btnBanned.setText(getString(R.string.im_banned_dismiss));
        } else {
            btnBanned.setText(getString(R.string.im_banned_exit));
        }
    }

    /**
     * Creates the adapter on the first call and fixes its creator value then. Later calls only
     * swap the items and notify, so a different creator passed afterwards has no effect.
     */
    private void showData(List<TeamMember> members, String creator) {
        if (adapter == null) {
            adapter = new GroupMembersAdapter(this, members, creator);
            gridView.setAdapter(adapter);
        } else {
            adapter.setItems(members);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadData() {
        // Asynchronous; until onSuccess runs the adapter is null, and member change events that
        // arrive before then are dropped by the observer null checks.
        NIMClient.getService(TeamService.class).queryMemberList(team.getId())
                .setCallback(new RequestCallback<List<TeamMember>>() {
                    @Override
                    public void onSuccess(List<TeamMember> members) {
                        showData(members, team.getCreator());
                    }

                    @Override
                    public void onFailed(int code) {
                        // A failure is only logged, leaving the list as it was.
                        logger.error("获取群成员失败：" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        logger.error("获取群成员失败：" + Utils.getStackTrace(exception));
                    }
                });
    }

    TeamDataChangedObserver teamDataChangedObserver = new TeamDataChangedObserver() {

        @Override
        public void onUpdateTeams(List<Team> teams) {
            logger.debug("群资料更改：" + new Gson().toJson(teams));
            // Team updates arrive in batches for any team; only the first one whose id equals the
            // displayed team is applied.
            for (Team itemTeam : teams) {
                if (itemTeam.getId().equals(team.getId())) {
                    updateTeam(itemTeam);
                    break;
                }
            }
        }

        @Override
        public void onRemoveTeam(Team team) {
            logger.debug("群解散：" + new Gson().toJson(team));
            if (team.getId().equals(GroupMembersActivity.this.team.getId())) {
                finish();
            }
        }
    };

    TeamMemberDataChangedObserver teamMemberDataChangedObserver = new TeamMemberDataChangedObserver() {

        @Override
        public void onUpdateTeamMember(List<TeamMember> members) {
            logger.debug("群成员变更：" + members.size());
            logger.debug("群成员变更：" + new Gson().toJson(members));
            // Member updates are filtered by tid to the displayed team and then appended through
            // the adapter; updates for other teams are discarded.
            if (adapter != null) {
                List<TeamMember> teamMembers = new ArrayList<>();
                for (TeamMember member : members) {
                    if (team.getId().equals(member.getTid())) {
                        teamMembers.add(member);
                    }
                }
                adapter.addAndShowItems(teamMembers);
            }
        }

        @Override
        public void onRemoveTeamMember(List<TeamMember> members) {
            logger.debug("群成员移除：" + new Gson().toJson(members));
            // Removals are likewise limited to members whose tid matches the displayed team, and
            // each one is removed from the adapter.
            if (adapter != null) {
                for (int i = 0; i < members.size(); i++) {
                    if (team.getId().equals(members.get(i).getTid())) {
                        adapter.removeItem(members.get(i));
                    }
                }
            }
        }
    };

    /**
     * Converts the picked employees to accounts through IMManager and sends one addMembers
     * request. An empty account list sends nothing. On success only a toast is shown; the list
     * itself changes only through the member observer.
     */
    private void addMembers(String teamId, List<Employee> employees) {
        List<String> accounts = IMManager.getAccounts(employees);
        if (!accounts.isEmpty()) {
            NIMClient.getService(TeamService.class).addMembers(teamId, accounts)
                    .setCallback(new RequestCallback<List<String>>() {
                        @Override
                        public void onSuccess(List<String> param) {
                            Utils.showToast("操作成功");
                        }

                        @Override
                        public void onFailed(int code) {
                            logger.error("添加组员失败" + code);
                            Utils.showToast("添加组员失败：" + code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            logger.error("添加组员失败" + Utils.getStackTrace(exception));
                            Utils.showToast("添加组员失败");
                        }
                    });
        }
    }

    /**
     * Either outcome only shows a toast and the activity stays open. Closing the screen is left to
     * onRemoveTeam, if the cache reports the removal.
     */
    private void dismissTeam() {
        NIMClient.getService(TeamService.class).dismissTeam(team.getId()).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Utils.showToast("操作成功");
            }

            @Override
            public void onFailed(int code) {
                Utils.showToast("操作失败：" + code);
            }

            @Override
            public void onException(Throwable exception) {
                Utils.showToast("操作失败：" + Utils.getStackTrace(exception));
            }
        });
    }

    /**
     * Leaving the team follows the same pattern: the result is logged and shown as a toast, and no
     * callback here finishes the activity.
     */
    private void quitTeam() {
        NIMClient.getService(TeamService.class).quitTeam(team.getId()).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                logger.error("退群成功");
                GroupMembersActivity.this.showToast("退群成功");
            }

            @Override
            public void onFailed(int code) {
                logger.error("退群失败：" + code);
                GroupMembersActivity.this.showToast("退出失败：" + code);
            }

            @Override
            public void onException(Throwable exception) {
                logger.error("退出失败：" + Utils.getStackTrace(exception));
                GroupMembersActivity.this.showToast("退群失败");
            }
        });
    }

    /**
     * Sends one field update for the displayed team and does nothing when team is null. tvName is
     * not changed here; it changes only when updateTeam(Team) runs, for example from onUpdateTeams
     * after the cache reports the change.
     */
    private void updateTeam(TeamFieldEnum teamFieldEnum, String value) {
        if (team == null) {
            return;
        }

        NIMClient.getService(TeamService.class).updateTeam(team.getId(), teamFieldEnum, value)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Utils.showToast("群名修改成功");
                    }

                    @Override
                    public void onFailed(int code) {
                        Utils.showToast("群名修改失败：" + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Utils.showToast("群名修改失败：" + Utils.getStackTrace(exception));
                    }
                });
    }
}

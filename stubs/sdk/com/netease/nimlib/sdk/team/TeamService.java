// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.LocalStore;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TeamService {
    private final LocalStore store = LocalStore.get();

    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
            String postscript, List<String> members) {
        // type and postscript are ignored here, unlike NIM, where type sets the kind of team.
        return store.createTeam(fields, members);
    }

    public InvocationFuture<Team> queryTeam(String teamId) {
        Team team = queryTeamBlock(teamId);
        return team == null ? LocalStore.<Team>failed(LocalStore.CODE_NOT_FOUND) : LocalStore.done(team);
    }

    public Team queryTeamBlock(String teamId) {
        return store.team(teamId);
    }

    public List<Team> queryTeamListBlock() {
        return store.myTeams();
    }

    public InvocationFuture<List<Team>> queryTeamListByType(TeamTypeEnum type) {
        // type is ignored and store.myTeams() comes back whole, unlike NIM, which filters by type.
        return LocalStore.done(store.myTeams());
    }

    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        return store.members(teamId);
    }

    public InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts) {
        return store.addMembers(teamId, accounts);
    }

    public InvocationFuture<Void> removeMember(String teamId, String account) {
        return store.removeMember(teamId, account, false);
    }

    public InvocationFuture<Void> quitTeam(String teamId) {
        return store.removeMember(teamId, store.account(), true);
    }

    public InvocationFuture<Void> dismissTeam(String teamId) {
        return store.dismissTeam(teamId);
    }

    public InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Serializable value) {
        return store.updateTeam(teamId, field, value);
    }
}

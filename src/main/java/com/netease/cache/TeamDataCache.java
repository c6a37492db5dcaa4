/*
 * Keeps an in-memory copy of the user's teams, keyed by team id, and of each team's member list,
 * filled from the IM SDK's team service and then kept current by the SDK's team observers.
 * buildCache fills the team map with a query whose list is used as soon as it returns.
 * buildTeamMemberCach starts one asynchronous member query per cached team, so member lists arrive
 * later. registerObservers(true) must be called before SDK updates and removals reach the maps.
 * Each observer updates the maps first and then passes the same batch to the screens registered
 * here, and the list getters return new lists rather than the cached ones.
 */
package com.netease.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's teams and their members, kept from the IM SDK and its team observers; screens register
 * here to hear of changed or removed teams and members.
 */
public class TeamDataCache {
    /**
     * Created once when the class is loaded; getInstance hands out this one object, so every
     * caller shares the same maps and observer lists.
     */
    private static final TeamDataCache instance = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return instance;
    }

    public interface TeamDataChangedObserver {
        void onUpdateTeams(List<Team> teams);

        void onRemoveTeam(Team team);
    }

    public interface TeamMemberDataChangedObserver {
        void onUpdateTeamMember(List<TeamMember> members);

        void onRemoveTeamMember(List<TeamMember> members);
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a team or member whose id is null makes
     * put throw.
     */
    private final Map<String, Team> teams = new ConcurrentHashMap<String, Team>();
    /**
     * Lists put by buildTeamMemberCach are ArrayList copies of the query result, while lists first
     * created by memberUpdateObserver are CopyOnWriteArrayList.
     */
    private final Map<String, List<TeamMember>> members = new ConcurrentHashMap<String, List<TeamMember>>();
    /**
     * Copy-on-write lists iterate over a snapshot, so an observer may register or unregister while
     * a notification loop runs without disturbing that loop.
     */
    private final List<TeamDataChangedObserver> teamObservers = new CopyOnWriteArrayList<TeamDataChangedObserver>();
    private final List<TeamMemberDataChangedObserver> memberObservers = new CopyOnWriteArrayList<TeamMemberDataChangedObserver>();

    /**
     * The map is cleared first, so teams missing from the new query result drop out instead of
     * lingering.
     */
    public void buildCache() {
        teams.clear();
        for (Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
            teams.put(team.getId(), team);
        }
    }

    /** Loads the members of every cached team. */
    public void buildTeamMemberCach() {
        // Without cached teams there would be no ids to query members for.
        if (teams.isEmpty()) {
            buildCache();
        }
        // Returns before any callback runs, so right after this call isTeamMemberUnCached can
        // still be true.
        for (final Team team : teams.values()) {
            NIMClient.getService(TeamService.class).queryMemberList(team.getId())
                    .setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                        @Override
                        public void onResult(int code, List<TeamMember> result, Throwable exception) {
                            // A null result leaves the team's earlier list, if any, in place; a
                            // non-null result replaces it with a copy, whatever the code says.
                            if (result != null) {
                                members.put(team.getId(), new ArrayList<TeamMember>(result));
                            }
                        }
                    });
        }
    }

    /**
     * True until at least one member query has returned a list or a member update has arrived, for
     * any team.
     */
    public boolean isTeamMemberUnCached() {
        return members.isEmpty();
    }

    public List<Team> getAllTeams() {
        // Loads lazily on first use; a user with no teams keeps the map empty, so every call
        // queries again.
        if (teams.isEmpty()) {
            buildCache();
        }
        return new ArrayList<Team>(teams.values());
    }

    public List<TeamMember> getTeamMemberList(String teamId) {
        List<TeamMember> list = members.get(teamId);
        // An unknown team id gives a new empty list, never null.
        return list != null ? new ArrayList<TeamMember>(list) : new ArrayList<TeamMember>();
    }

    public String getTeamName(String teamId) {
        Team team = teams.get(teamId);
        if (team == null) {
            // The result of this single-team lookup is not stored in the team map, so the next
            // call for the same id queries again.
            team = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        }
        // Falls back to the id itself: for an id "123" that is neither cached nor found, the name
        // is "123".
        return team != null ? team.getName() : teamId;
    }

    /**
     * True adds and false removes the same four observer objects; they are final fields, so
     * unregistering matches what was registered.
     */
    public void registerObservers(boolean register) {
        TeamServiceObserver service = NIMClient.getService(TeamServiceObserver.class);
        service.observeTeamUpdate(teamUpdateObserver, register);
        service.observeTeamRemove(teamRemoveObserver, register);
        service.observeMemberUpdate(memberUpdateObserver, register);
        service.observeMemberRemove(memberRemoveObserver, register);
    }

    /**
     * Each updated team is inserted or replaces the cached one by id, then the whole batch goes to
     * every registered team observer.
     */
    private final Observer<List<Team>> teamUpdateObserver = new Observer<List<Team>>() {
        @Override
        public void onEvent(List<Team> updated) {
            for (Team team : updated) {
                teams.put(team.getId(), team);
            }
            for (TeamDataChangedObserver observer : teamObservers) {
                observer.onUpdateTeams(updated);
            }
        }
    };

    /**
     * Drops the team and its member list together, so getTeamMemberList gives an empty list for it
     * afterwards.
     */
    private final Observer<Team> teamRemoveObserver = new Observer<Team>() {
        @Override
        public void onEvent(Team team) {
            teams.remove(team.getId());
            members.remove(team.getId());
            for (TeamDataChangedObserver observer : teamObservers) {
                observer.onRemoveTeam(team);
            }
        }
    };

    /**
     * Members are matched by account within their team's list: with a cached list [a, b] and an
     * update of b' and c, the list becomes [a, b', c], and a team with no list gets a new one.
     */
    private final Observer<List<TeamMember>> memberUpdateObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> updated) {
            for (TeamMember member : updated) {
                List<TeamMember> list = members.get(member.getTid());
                if (list == null) {
                    list = new CopyOnWriteArrayList<TeamMember>();
                    members.put(member.getTid(), list);
                }
                boolean replaced = false;
                for (int i = 0; i < list.size(); i++) {
                    if (member.getAccount().equals(list.get(i).getAccount())) {
                        list.set(i, member);
                        replaced = true;
                        // Stops at the first account match, so if a list ever holds the same
                        // account twice only the first entry is replaced.
                        break;
                    }
                }
                if (!replaced) {
                    list.add(member);
                }
            }
            for (TeamMemberDataChangedObserver observer : memberObservers) {
                observer.onUpdateTeamMember(updated);
            }
        }
    };

    /**
     * Removal goes by list.remove, which matches through TeamMember equality rather than by
     * account as the update does; members of teams without a cached list are skipped, but
     * observers still get the full batch.
     */
    private final Observer<List<TeamMember>> memberRemoveObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> removed) {
            for (TeamMember member : removed) {
                List<TeamMember> list = members.get(member.getTid());
                if (list != null) {
                    list.remove(member);
                }
            }
            for (TeamMemberDataChangedObserver observer : memberObservers) {
                observer.onRemoveTeamMember(removed);
            }
        }
    };

    public void registerTeamDataChangedObserver(TeamDataChangedObserver observer) {
        // Adding the same observer twice makes it receive every notification twice; one unregister
        // removes only the first occurrence.
        teamObservers.add(observer);
    }

    public void unregisterTeamDataChangedObserver(TeamDataChangedObserver observer) {
        teamObservers.remove(observer);
    }

    public void registerTeamMemberDataChangedObserver(TeamMemberDataChangedObserver observer) {
        memberObservers.add(observer);
    }

    public void unregisterTeamMemberDataChangedObserver(TeamMemberDataChangedObserver observer) {
        memberObservers.remove(observer);
    }
}

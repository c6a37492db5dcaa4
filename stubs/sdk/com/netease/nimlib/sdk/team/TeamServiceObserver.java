// Stand-in for the NetEase IM SDK (NIM), which cannot be had here: see LocalStore.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.LocalStore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/**
 * As in MsgServiceObserve, team observers are handed to LocalStore's lists; no NIM server
 * connection feeds them.
 */
public class TeamServiceObserver {
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        LocalStore.get().observe(LocalStore.get().teamUpdateObservers, observer, register);
    }

    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        LocalStore.get().observe(LocalStore.get().teamRemoveObservers, observer, register);
    }

    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        LocalStore.get().observe(LocalStore.get().memberUpdateObservers, observer, register);
    }

    public void observeMemberRemove(Observer<List<TeamMember>> observer, boolean register) {
        LocalStore.get().observe(LocalStore.get().memberRemoveObservers, observer, register);
    }
}

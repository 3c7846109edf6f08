// Stand-in for the IM SDK's team service.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.model.Team;

public interface TeamService {
    InvocationFuture<Team> applyJoinTeam(String tid, String postscript);

    /** The team when the logged-in account is in it, else null. */
    Team queryTeamBlock(String tid);
}

// Stand-in for the IM SDK's team: its all-mute flag (the service keeps teams by id).
package com.netease.nimlib.sdk.team.model;

public class Team {
    private boolean allMute;

    public boolean isAllMute() {
        return allMute;
    }

    public void setAllMute(boolean allMute) {
        this.allMute = allMute;
    }
}

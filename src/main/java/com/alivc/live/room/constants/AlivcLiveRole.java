/*
 * Room roles, each with a numeric code and a name; getLiveRole resolves a name to its role.
 */
package com.alivc.live.room.constants;

public enum AlivcLiveRole {

    ROLE_NONE(-1, "none"),
    ROLE_HOST(0, "host"),
    ROLE_AUDIENCE(1, "audience"),
    ROLE_MCLINK(2, "mic_link"),
    ROLE_ADMINSTRATOR(3, "adminstrator"),
    ROLE_ROOM_ADMINSTRATOR(3,"roomAdminstrator");

    private int livingRole;
    private String livingRoleName;

    AlivcLiveRole(int livingRole, String livingRoleName) {
        this.livingRole = livingRole;
        this.livingRoleName = livingRoleName;
    }


    /**
     * A linear scan that compares names exactly and case-sensitively. "host" gives ROLE_HOST,
     * while "Host", null or any unknown name gives ROLE_NONE.
     */
    public static AlivcLiveRole getLiveRole(String roleName) {
        for (AlivcLiveRole role : AlivcLiveRole.values()) {
            if (role.getLivingRoleName().equals(roleName)) {
                return role;
            }
        }
        return ROLE_NONE;
    }

    public int getLivingRole() {
        return livingRole;
    }

    public String getLivingRoleName() {
        return livingRoleName;
    }
}

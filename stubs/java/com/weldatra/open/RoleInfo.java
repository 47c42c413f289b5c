// Stand-in for the channel sign-in and billing SDK (not rebuilt): role handed to uploadRole().
package com.weldatra.open;

public class RoleInfo {
    private String serverId;
    private String serverName;
    private String roleName;
    private String roleId;
    private String roleLevel;
    private String roleCombat;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleCombat(String roleCombat) {
        this.roleCombat = roleCombat;
    }

    public String getRoleCombat() {
        return roleCombat;
    }
}

// Stand-in for the channel sign-in and billing SDK (not rebuilt): order handed to pay().
package com.weldatra.open;

public class OrderInfo {
    private String productName;
    private String productDesc;
    private int amount;
    private String serverName;
    private String gameServerId;
    private String roleName;
    private String roleId;
    private String roleLevel;
    private String extra_param;
    private String extendInfo;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerId() {
        return gameServerId;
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

    public void setExtra_param(String extra_param) {
        this.extra_param = extra_param;
    }

    public String getExtra_param() {
        return extra_param;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getExtendInfo() {
        return extendInfo;
    }
}

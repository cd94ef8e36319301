/*
 * Mutable holder for the order a game asks to create: order id, server, role, item, price and a
 * free extend field. Every value is a String, including the role level and the price, so parsing
 * is left to whoever reads them. Unset fields stay null.
 */
package com.bririnix.baselibrary.entity;

/**
 * 游戏下单信息
 */
public class GamePropsInfo {

    private String gameOrderId;
    /**
     * Optional. The example order leaves it unset, so it stays null.
     */
    private String extend;
    private String serverName;
    private String serverId;
    private String roleLevel;
    private String roleId;
    private String roleName;
    private String propsName;
    private String propsId;
    /**
     * Price in yuan as text, for example "6" for a 6-yuan item. Nothing here checks that it is
     * numeric.
     */
    private String propsPriceAtYuan;

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getPropsName() {
        return propsName;
    }

    public void setPropsName(String propsName) {
        this.propsName = propsName;
    }

    public String getPropsId() {
        return propsId;
    }

    public void setPropsId(String propsId) {
        this.propsId = propsId;
    }

    public String getPropsPriceAtYuan() {
        return propsPriceAtYuan;
    }

    public void setPropsPriceAtYuan(String propsPriceAtYuan) {
        this.propsPriceAtYuan = propsPriceAtYuan;
    }
}

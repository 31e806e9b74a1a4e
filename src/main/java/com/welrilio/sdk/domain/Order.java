/*
 * Holds the fields of one order: cpOrderId, the order name and amount, the server and role, an
 * extra string and platforms. It is Serializable, so it can be put into an Intent or a Bundle. The
 * amount is held as a string, so no rounding happens here, and whatever parses it decides the
 * format.
 */
package com.welrilio.sdk.domain;

import java.io.Serializable;

/**
 * 游戏下的订单
 */
public class Order implements Serializable {

    private String cpOrderId;
    private String orderName;
    private String orderMoney;
    private String serverId;
    private String roleId;
    private String roleName;
    private String extra;
    private String platforms;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPlatforms() {
        return platforms;
    }

    public void setPlatforms(String platforms) {
        this.platforms = platforms;
    }
}

/*
 * Bundle of string values reported to an ad SDK after an event: the event type and the username,
 * plus the order name, amount, pay platform and trade number for payments. newInstance gives an
 * empty one. toString joins every field as name=value pairs separated by commas and prints null
 * for fields that were never set.
 */
package com.welrilio.sdk.domain;

/**
 * 上报给广告sdk的参数
 */
public class ThirdParam {

    private String type;
    private String username;
    private String orderName;
    private String orderMoney;
    private String payPlatform;
    private String tradeNo;

    public static ThirdParam newInstance() {
        return new ThirdParam();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getPayPlatform() {
        return payPlatform;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    @Override
    public String toString() {
        // For example, with type set to a and username to b and nothing else set, this prints
        // type=a, username=b, orderName=null, orderMoney=null, payPlatform=null, tradeNo=null.
        return "type=" + type + ", " + "username=" + username + ", " + "orderName=" + orderName + ", " + "orderMoney=" + orderMoney + ", " + "payPlatform=" + payPlatform + ", " + "tradeNo=" + tradeNo;
    }
}

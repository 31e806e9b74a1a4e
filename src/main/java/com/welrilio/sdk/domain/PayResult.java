/*
 * Outcome of a payment handed to the game's onPayFinish: the trade number plus a status code and
 * message, which GameActivity prints as they are.
 */
package com.welrilio.sdk.domain;

/**
 * 支付结果
 */
public class PayResult {

    private String tradeNo;
    private int statusCode;
    private String statusMsg;

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }
}

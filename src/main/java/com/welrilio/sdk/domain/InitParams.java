/*
 * Values the game passes to init: the debug flag, the app id and client secret, and the wx app id
 * and secret. GameActivity fills one and hands it to ZDSdkManager.init. The fields mirror the
 * static ones in AppConfig.
 */
package com.welrilio.sdk.domain;

/**
 * 游戏初始化sdk的参数
 */
public class InitParams {

    private boolean debug;
    private String appId;
    private String appClientSecret;
    private String wxAppId;
    private String wxAppSecret;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppClientSecret() {
        return appClientSecret;
    }

    public void setAppClientSecret(String appClientSecret) {
        this.appClientSecret = appClientSecret;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getWxAppSecret() {
        return wxAppSecret;
    }

    public void setWxAppSecret(String wxAppSecret) {
        this.wxAppSecret = wxAppSecret;
    }
}

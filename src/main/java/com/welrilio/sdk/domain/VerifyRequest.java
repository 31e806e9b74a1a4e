/*
 * Holds the access token and the app server secret that a game server sends to check a sign-in;
 * both are plain strings and neither is checked.
 */
package com.welrilio.sdk.domain;

/**
 * 游戏服务端校验登录的参数
 */
public class VerifyRequest {

    private String accessToken;
    private String appServerSecret;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAppServerSecret() {
        return appServerSecret;
    }

    public void setAppServerSecret(String appServerSecret) {
        this.appServerSecret = appServerSecret;
    }
}

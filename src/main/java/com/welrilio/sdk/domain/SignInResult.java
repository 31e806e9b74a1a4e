/*
 * Outcome of a sign-in handed to the game through onSignInSuccess, built with newInstance and
 * filled by the login dialogs. The password login sets only the token, state code and message, so
 * on that path openId and platform stay null and age stays 0.
 */
package com.welrilio.sdk.domain;

/**
 * 登录结果
 */
public class SignInResult {

    private int stateCode;
    private String msg;
    private String accessToken;
    private String openId;
    private String platform;
    /**
     * age is an int, so an age that was never set reads as 0 rather than null.
     */
    private int age;

    public static SignInResult newInstance() {
        return new SignInResult();
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}

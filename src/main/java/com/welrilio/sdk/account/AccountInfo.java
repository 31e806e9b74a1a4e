/*
 * Holds one locally kept account with its credentials, tokens, platform and last login time. It is
 * created empty by create and filled through setters, as PasswordLoginDialog does before saving it
 * through AccountManager. getUserId picks which field identifies the account according to the
 * platform.
 */
package com.welrilio.sdk.account;

import com.welrilio.sdk.Constant;

/**
 * 本地保存的账号
 */
public class AccountInfo {

    /**
     * The shown password login fills username and password, and getUserId uses username only when
     * the platform is PLATFORM_VXINYOU.
     */
    private String username;
    private String password;
    private String openId;
    private String accessToken;
    private String refreshToken;
    private String platform;
    private long lastLoginTime;

    public static AccountInfo create() {
        return new AccountInfo();
    }

    /**
     * 本平台账号以用户名区分，其他平台以openId区分
     */
    public String getUserId() {
        // The constant is compared first, so a null platform yields openId rather than throwing;
        // with platform PLATFORM_VXINYOU and username "a" the result is "a", and any other
        // platform returns openId, which may be null.
        return Constant.PLATFORM_VXINYOU.equals(platform) ? username : openId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}

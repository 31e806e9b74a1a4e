/*
 * Static, process-wide SDK settings that callers fill in and read directly; nothing here checks
 * that they have been set.
 */
package com.welrilio.sdk.base;

import java.util.ArrayList;
import java.util.List;

/**
 * sdk的全局配置
 */
public class AppConfig {

    public static final String IMAGE_NAME_PREFIX = "welrilio_";

    public static boolean isDebug;
    public static String appId;
    public static String appClientSecret;
    public static String wxAppId;
    public static String wxAppSecret;
    /**
     * 悬浮窗菜单中开启的功能，如"libao"、"luntan"
     */
    public static List<String> features = new ArrayList<>();

    @Override
    public String toString() {
        // Leaves out both secrets, so printing the config does not show them.
        return "AppConfig{isDebug=" + isDebug + ", appId=" + appId + ", wxAppId=" + wxAppId
                + ", features=" + features + "}";
    }
}

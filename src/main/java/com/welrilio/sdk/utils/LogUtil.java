/*
 * Writes log lines under one tag; only log depends on the debug flag, while info, warn and error
 * always print.
 */
package com.welrilio.sdk.utils;

import android.util.Log;

import com.welrilio.sdk.base.AppConfig;

/**
 * 日志，log只在调试模式输出
 */
public class LogUtil {

    private static final String TAG = "welrilio";

    public static void log(String msg) {
        if (AppConfig.isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}

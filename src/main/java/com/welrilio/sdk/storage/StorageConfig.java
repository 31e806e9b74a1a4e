/*
 * Builds the SDK's directory paths under external storage; each call works out the root again, and
 * every path ends with a slash so file names can be appended directly.
 */
package com.welrilio.sdk.storage;

import android.os.Environment;

/**
 * sdk在外部存储中的目录，均以"/"结尾
 */
public class StorageConfig {

    private static String getRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/welrilio/";
    }

    public static String getApkDir() {
        return getRootDir() + "apk/";
    }

    public static String getImageDir() {
        return getRootDir() + "image/";
    }

    public static String getDataDir() {
        return getRootDir() + "data/";
    }
}

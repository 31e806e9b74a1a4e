/*
 * Checks that every permission in a list is granted.
 */
package com.welrilio.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class PermissionUtil {

    /**
     * @return 列表中的权限是否全部已授予
     */
    public static boolean hasPermissions(Context context, List<String> permissions) {
        // Stops at the first permission that is not granted; an empty list returns true.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

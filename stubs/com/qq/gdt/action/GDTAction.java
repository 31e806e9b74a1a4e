// Stand-in for the Tencent GDT ad-action SDK (not served by any registry): logs what it is given.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class GDTAction {
    private static final String TAG = "GDTAction";

    private GDTAction() {
    }

    public static void init(Context context, String actionId, String secretKey) {
        Log.i(TAG, "init " + actionId + " " + secretKey);
    }

    public static void logAction(String action, JSONObject params) {
        Log.i(TAG, "logAction " + action + " " + params);
    }
}

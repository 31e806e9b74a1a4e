// Stand-in for the UC (Gism) ad SDK (not served by any registry): logs what it is given.
package com.gism.sdk;

import android.util.Log;

public final class GismSDK {
    private static final String TAG = "GismSDK";

    private GismSDK() {
    }

    public static void init(GismConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void onLaunchApp() {
        Log.i(TAG, "onLaunchApp");
    }

    public static void onExitApp() {
        Log.i(TAG, "onExitApp");
    }

    public static void onEvent(GismEventBuilder.GismEvent event) {
        Log.i(TAG, "onEvent " + event);
    }
}

// Stand-in for the Kuaishou (Turbo) ad SDK (not served by any registry): logs what it is given.
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

public final class TurboAgent {
    private static final String TAG = "TurboAgent";

    private TurboAgent() {
    }

    public static void init(TurboConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void onPageResume(Activity activity) {
        Log.i(TAG, "onPageResume " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        Log.i(TAG, "onPagePause " + activity.getClass().getSimpleName());
    }

    public static void onPay(double money) {
        Log.i(TAG, "onPay " + money);
    }

    public static void onRegister() {
        Log.i(TAG, "onRegister");
    }
}

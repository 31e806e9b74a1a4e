// Stand-in for the Alipay payment SDK (not served by any registry): logs the call and answers UNPAID (6001) unless a test says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String TAG = "PayTask";
    private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only; the SDK never calls it. Makes the NEXT {@link #pay} answer with this
     * resultStatus (e.g. "9000"), empty memo and the order info as result; afterwards pay()
     * answers 6001 (cancelled) again.
     */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    private static synchronized String takeNextResultStatus() {
        String status = nextResultStatus;
        nextResultStatus = null;
        return status;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        Log.i(TAG, "pay " + orderInfo + " " + showPayLoading);
        String status = takeNextResultStatus();
        if (status == null) {
            return UNPAID;
        }
        return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
    }
}

/*
 * Runs before payment: asks the server whether the signed-in user is real-name registered, then
 * either fetches the pay config or shows the payment-side real-name dialog with the same sign-in
 * result and order.
 */
package com.welrilio.sdk.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.pay.RealNameDialog;

import org.json.JSONObject;

import java.util.Map;

/**
 * 支付前检查实名：已实名则获取支付配置，否则打开实名登记
 */
public class CheckRealOnPrePayTask extends ServerTask {

    private SignInResult mSignInResult;
    private Order mOrder;

    public CheckRealOnPrePayTask(Activity activity, SignInResult signInResult, Order order) {
        super(activity, Constant.URL_CHECK_REAL_NAME, "CROPP");
        mSignInResult = signInResult;
        mOrder = order;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("access_token", mSignInResult.getAccessToken());
    }

    @Override
    protected void onSuccess(JSONObject reply) {
        // A missing is_real reads as false, so the dialog is shown; the next task runs on the
        // thread pool executor rather than the default serial one.
        if (reply.optBoolean("is_real")) {
            new GetPayConfigTask(mTaskContext, mSignInResult, mOrder)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            RealNameDialog.showDialog(mTaskContext, mSignInResult, mOrder);
        }
    }
}

/*
 * Fetches the payment platforms available to the signed-in user and opens the pay page for the
 * order.
 */
package com.welrilio.sdk.task;

import android.content.Context;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.pay.PayActivity;

import org.json.JSONObject;

import java.util.Map;

/**
 * 获取可用的支付方式，然后打开支付页
 */
public class GetPayConfigTask extends ServerTask {

    private SignInResult mSignInResult;
    private Order mOrder;

    public GetPayConfigTask(Context context, SignInResult signInResult, Order order) {
        super(context, Constant.URL_PAY_CONFIG, "GPC");
        mSignInResult = signInResult;
        mOrder = order;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("access_token", mSignInResult.getAccessToken());
    }

    @Override
    protected void onSuccess(JSONObject reply) {
        // The raw platforms string is stored on the caller's own order object before the page
        // starts, and the page receives it through that order.
        mOrder.setPlatforms(reply.optString("platforms"));
        PayActivity.start(mTaskContext, mOrder);
    }
}

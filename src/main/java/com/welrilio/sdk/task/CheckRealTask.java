/*
 * Runs after sign-in: asks the server for the real-name status, then either completes sign-in
 * through the manager or shows the login-side real-name dialog.
 */
package com.welrilio.sdk.task;

import android.app.Activity;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.login.RealNameDialog;

import org.json.JSONObject;

import java.util.Map;

/**
 * 登录后检查实名：已实名则登录成功，否则打开实名登记
 */
public class CheckRealTask extends ServerTask {

    private SignInResult mSignInResult;

    public CheckRealTask(Activity activity, SignInResult signInResult) {
        super(activity, Constant.URL_CHECK_REAL_NAME, "CR");
        mSignInResult = signInResult;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("access_token", mSignInResult.getAccessToken());
    }

    @Override
    protected void onSuccess(JSONObject reply) {
        if (reply.optBoolean("is_real")) {
            // The age is stored on the shared sign-in result before the manager is told; a missing
            // age reads as 0.
            mSignInResult.setAge(reply.optInt("age"));
            ZDSdkManager.getInstance().onSignInSuccess();
        } else {
            RealNameDialog.showDialog(mTaskContext, mSignInResult);
        }
    }
}

/*
 * Checks a saved token with the server. On success it stamps and saves the account and hands a new
 * sign-in result to the manager; when the token is refused it clears it and starts the
 * login-config flow.
 */
package com.welrilio.sdk.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.account.AccountInfo;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.domain.SignInResult;

import org.json.JSONObject;

import java.util.Map;

/**
 * 校验本地保存的token：有效则登录，被拒绝则清掉token并打开登录
 */
public class CheckTokenTask extends ServerTask {

    private AccountInfo mAccountInfo;

    public CheckTokenTask(Activity activity, AccountInfo accountInfo) {
        super(activity, Constant.URL_CHECK_TOKEN, "CT");
        mAccountInfo = accountInfo;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        params.put("access_token", mAccountInfo.getAccessToken());
    }

    @Override
    protected void onSuccess(JSONObject reply) {
        mAccountInfo.setLastLoginTime(System.currentTimeMillis());
        AccountManager.getInstance().saveAccount(mTaskContext, mAccountInfo);

        // The result carries the same token that was just checked, with the fixed login-success
        // code and message.
        SignInResult signInResult = SignInResult.newInstance();
        signInResult.setAccessToken(mAccountInfo.getAccessToken());
        signInResult.setStateCode(Constant.CODE_LOGIN_SUCCESS);
        signInResult.setMsg(Constant.MSG_LOGIN_SUCCESS);
        ZDSdkManager.getInstance().onPreSignInSuccess(signInResult);
    }

    /**
     * Runs only when the server answers with success false; a network or parse failure goes to the
     * base prompt and keeps the token.
     */
    @Override
    protected void onFailure(JSONObject reply) {
        AccountManager.getInstance().clearAccessToken(mTaskContext);
        new GetLoginConfigTask(mTaskContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}

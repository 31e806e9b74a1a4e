/*
 * Silently renews a stored sign-in by posting the saved refresh token to the token endpoint and
 * acting on the reply. BaseTask drives the flow: doInBackground calls fetchRefreshToken off the
 * main thread, and the raw response string goes to handleResult, which calls parseTokenResponse. A
 * reply carrying an access token is saved through AccountManager and reported to ZDSdkManager as a
 * successful sign-in. A reply without one clears the stored token and starts GetLoginConfigTask so
 * the user signs in again. A reply that cannot be parsed shows a prompt dialog instead.
 */
package com.welrilio.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.base.AppConfig;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.account.AccountInfo;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.utils.PromptDialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 静默刷新refresh_token
 */
public class RefreshTokenTask extends BaseTask {

    /**
     * Token supplied at construction and sent once as the refresh_token form field; the reply does
     * not update this field.
     */
    private String refreshToken;

    public RefreshTokenTask(Context context,String refreshToken) {

        super(context, null);

        this.refreshToken = refreshToken;
    }


    /**
     * 刷新token
     * @param voids
     */
    protected String fetchRefreshToken(Void... voids) {

        String url = Constant.URL_WX_REFRESH_TOKEN;

        // The form carries the configured app id, the fixed grant type "refresh_token" and the
        // constructor's token, and the string returned by HttpClient.request becomes the task
        // result.
        Map<String, String> postMap = new HashMap<>();
        postMap.put("appid", AppConfig.wxAppId);
        postMap.put("grant_type", "refresh_token");
        postMap.put("refresh_token", this.refreshToken);

        return HttpClient.request("RefreshTokenTask", url, postMap);
    }


    /**
     * 解析微信刷新Token响应报文
     * @param responseStr
     */
    protected void parseTokenResponse(String responseStr){

        try {

            JSONObject jsonObject = new JSONObject(responseStr);

            String accessToken = jsonObject.optString("access_token");
            String refreshToken = jsonObject.optString("refresh_token");
            String openid = jsonObject.optString("openid");

            // optString returns an empty string for a missing key, so an error reply with no
            // access_token field lands in this branch rather than throwing.
            if (TextUtils.isEmpty(accessToken)) {
                // 微信拒绝刷新（错误报文）：清掉token并重新登录
                AccountManager.getInstance().clearAccessToken(mTaskContext);
                new GetLoginConfigTask(mTaskContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }

            // The refresh token stored here comes from the reply, not from this task's field, so
            // the next refresh task should be built with the newly saved token.
            AccountInfo account = AccountInfo.create();
            account.setAccessToken(accessToken);
            account.setRefreshToken(refreshToken);
            account.setOpenId(openid);
            account.setPlatform(Constant.PLATFORM_WEIXIN);
            account.setLastLoginTime(System.currentTimeMillis());

            AccountManager.getInstance().saveAccount(mTaskContext,account);

            SignInResult result = new SignInResult();
            result.setAccessToken(accessToken);
            result.setOpenId(openid);
            result.setPlatform(Constant.PLATFORM_WEIXIN);
            result.setStateCode(Constant.CODE_WEIXIN_LOGIN_SUCCESS);
            result.setMsg(Constant.MSG_WEIXIN_LOGIN_SUCCESS);

            // The result mirrors the saved account and carries the login-success code and message,
            // so listeners see the same outcome as an interactive sign-in.
            ZDSdkManager.getInstance().onPreSignInSuccess(result);

        } catch (Exception e) {

            e.printStackTrace();

            PromptDialogUtils.showPromptDialog(mTaskContext,"网络超时(RTT)");
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The task runs with no real parameters, so the array is only cast to match
        // fetchRefreshToken's signature.
        return fetchRefreshToken((Void[])params);
    }

    @Override
    protected void handleResult(Object result) {
        parseTokenResponse((String)result);
    }
}

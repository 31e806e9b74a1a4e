/*
 * Tells the server that the current account is signing out, and calls the listener once the server
 * confirms.
 */
package com.welrilio.sdk.task;

import android.app.Activity;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.account.AccountManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * 退出登录
 */
public class LogOutTask extends ServerTask {

    private LogOutListener mListener;

    public LogOutTask(Activity activity, LogOutListener listener) {
        super(activity, Constant.URL_LOGOUT, "LO");
        mListener = listener;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // The token is read at request time, in the background.
        params.put("access_token", AccountManager.getInstance().getCurrentAccount(mTaskContext).getAccessToken());
    }

    @Override
    protected void onSuccess(JSONObject reply) {
        // On failure the base prompt shows instead, and the listener is never called.
        mListener.onLogOut();
    }

    public interface LogOutListener {
        void onLogOut();
    }
}

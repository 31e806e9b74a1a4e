/*
 * Fetches the login configuration and opens the SMS login dialog with its login_platform and
 * register_page values.
 */
package com.welrilio.sdk.task;

import android.content.Context;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.login.SmsLoginDialog;

import org.json.JSONObject;

import java.util.Map;

/**
 * 获取登录配置，然后打开短信登录
 */
public class GetLoginConfigTask extends ServerTask {

    public GetLoginConfigTask(Context context) {
        super(context, Constant.URL_LOGIN_CONFIG, "GLC");
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // app_id and sign only
    }

    @Override
    protected void onSuccess(JSONObject reply) {
        // optString passes missing keys on as empty strings.
        SmsLoginDialog.launch(mTaskContext, reply.optString("login_platform"), reply.optString("register_page"));
    }
}

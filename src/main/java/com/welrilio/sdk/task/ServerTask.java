/*
 * Base for signed form requests to the SDK server: doInBackground asks the subclass for params,
 * signs them with app_id and the client secret, and posts them; handleResult parses the reply and
 * routes it by its success flag.
 */
package com.welrilio.sdk.task;

import android.content.Context;

import com.welrilio.sdk.base.AppConfig;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.net.RequestSigner;
import com.welrilio.sdk.utils.PromptDialogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 向sdk服务端发送签名的表单请求；成功交给onSuccess，失败或无法解析时弹出提示
 */
public abstract class ServerTask extends BaseTask {

    private final String mUrl;
    /**
     * Short code shown in the timeout prompt, such as CR for CheckRealTask.
     */
    private final String mErrorMark;

    protected ServerTask(Context context, String url, String errorMark) {
        super(context, null);
        mUrl = url;
        mErrorMark = errorMark;
    }

    protected abstract void putParams(Map<String, String> params);

    protected abstract void onSuccess(JSONObject reply);

    protected void onFailure(JSONObject reply) {
        // Example: a reply with neither message nor error_code shows just (0).
        PromptDialogUtils.showPromptDialog(mTaskContext, reply.optString("message") + "(" + reply.optInt("error_code") + ")");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Map<String, String> postMap = new HashMap<>();
        putParams(postMap);
        return HttpClient.request(getClass().getSimpleName(), mUrl,
                RequestSigner.sign(postMap).withSecret(AppConfig.appClientSecret));
    }

    @Override
    protected void handleResult(Object result) {
        // onSuccess and onFailure run inside this try, so an exception either of them throws also
        // ends in the timeout prompt.
        try {
            JSONObject reply = new JSONObject((String) result);
            if (reply.optBoolean("success")) {
                onSuccess(reply);
            } else {
                onFailure(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PromptDialogUtils.showPromptDialog(mTaskContext, "网络超时(" + mErrorMark + ")");
        }
    }
}

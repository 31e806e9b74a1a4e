/*
 * Sends the app's version code to the server, stores the server's feature list, and then either
 * starts an update download or marks the SDK as inited and tells the init listener. It extends
 * BaseTask directly, so unlike ServerTask it shows no prompt on failure, and any error ends in
 * init success.
 */
package com.welrilio.sdk.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.AppConfig;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.net.RequestSigner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查更新：有新版本时下载安装；没有新版本或检查失败时初始化完成
 */
public class CheckVersionTask extends BaseTask {

    private Activity mActivity;

    public CheckVersionTask(Activity activity) {
        super(activity, null);
        mActivity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Map<String, String> postMap = new HashMap<>();
        // If the version code cannot be read, the request is still sent, just without
        // version_code.
        try {
            postMap.put("version_code", String.valueOf(mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), 0).versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HttpClient.request("CheckVersionTask", Constant.URL_CHECK_VERSION,
                RequestSigner.sign(postMap).withSecret(AppConfig.appClientSecret));
    }

    @Override
    protected void handleResult(Object result) {
        try {
            JSONObject reply = new JSONObject((String) result);
            if (reply.optBoolean("success")) {
                List<String> features = new ArrayList<>();
                JSONArray array = reply.optJSONArray("features");
                for (int i = 0; array != null && i < array.length(); i++) {
                    features.add(array.optString(i));
                }
                // A success reply without a features array sets an empty list, replacing any
                // earlier one.
                AppConfig.features = features;
            }
            if (reply.optBoolean("success") && reply.optBoolean("update")) {
                new UpdateDownloadTask(mActivity, reply.optString("url"), reply.optInt("version_code"),
                        reply.optInt("size")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                // Returning here skips the init-success steps below, so this task never reports
                // init as done when an update starts.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when there is no update, when success is false, and on any exception, including
        // a null or non-JSON result.
        ZDSdkManager.getInstance().setInited(true);
        ZDSdkManager.getInstance().getInitListener().onInitSuccess();
    }
}

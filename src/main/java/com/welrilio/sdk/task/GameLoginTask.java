/*
 * Reports the game role the player entered and passes the server's red_envelope flag to the
 * listener as one of two callbacks.
 */
package com.welrilio.sdk.task;

import android.app.Activity;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.domain.GameLoginParams;

import org.json.JSONObject;

import java.util.Map;

/**
 * 上报游戏角色登录，服务端决定是否开启红包
 */
public class GameLoginTask extends ServerTask {

    private GameLoginParams mParams;
    private GameLoginListener mListener;

    public GameLoginTask(Activity activity, GameLoginParams params, GameLoginListener listener) {
        super(activity, Constant.URL_GAME_LOGIN, "GL");
        mParams = params;
        mListener = listener;
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // The token is read from the current account when the request is built in the background,
        // so it is whatever token is saved at that moment.
        params.put("access_token", AccountManager.getInstance().getCurrentAccount(mTaskContext).getAccessToken());
        params.put("server_id", mParams.getServerId());
        params.put("role_id", mParams.getRoleId());
        params.put("role_name", mParams.getRoleName());
        params.put("role_level", mParams.getRoleLevel());
    }

    @Override
    protected void onSuccess(JSONObject reply) {
        // Exactly one callback fires on success; on failure the base prompt shows and the listener
        // is not called.
        if (reply.optBoolean("red_envelope")) {
            mListener.onRedEnvelopeEnabled();
        } else {
            mListener.onRedEnvelopeDisabled();
        }
    }

    public interface GameLoginListener {
        void onRedEnvelopeEnabled();

        void onRedEnvelopeDisabled();
    }
}

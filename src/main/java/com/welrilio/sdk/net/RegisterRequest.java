/*
 * Builds the account-registration body from a username, password and device ID, and can add
 * real-name data on top.
 */
package com.welrilio.sdk.net;

import android.content.Context;

import com.welrilio.sdk.utils.DeviceInfo;

/**
 * 账号注册，可带实名信息
 */
public class RegisterRequest extends JsonRequest {

    public static RegisterRequest create(Context context, String username, String password) {
        RegisterRequest request = new RegisterRequest();
        request.params.put("username", username);
        request.params.put("password", password);
        request.params.put("device_id", DeviceInfo.getAndroidId(context));
        return request;
    }

    /**
     * Reuses the three-field create and then adds the real-name fields; the telNum argument is
     * sent under the key phone.
     */
    public static RegisterRequest create(Context context, String realName, String idCard, String telNum,
                                         String username, String password) {
        RegisterRequest request = create(context, username, password);
        request.params.put("real_name", realName);
        request.params.put("id_card", idCard);
        request.params.put("phone", telNum);
        return request;
    }
}

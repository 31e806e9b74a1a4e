/*
 * Builds the phone-and-code sign-in body: create fills phone, code and the device's Android ID,
 * and the inherited build signs and serialises them.
 */
package com.welrilio.sdk.net;

import android.content.Context;

import com.welrilio.sdk.utils.DeviceInfo;

/**
 * 手机号+验证码登录
 */
public class LoginRequest extends JsonRequest {

    public static LoginRequest create(Context context, String phone, String code) {
        LoginRequest request = new LoginRequest();
        request.params.put("phone", phone);
        request.params.put("code", code);
        request.params.put("device_id", DeviceInfo.getAndroidId(context));
        return request;
    }
}

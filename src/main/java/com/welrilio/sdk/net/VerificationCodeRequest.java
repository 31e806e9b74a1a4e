/*
 * Builds the SMS code request body, which holds just the phone number plus the app_id and sign
 * added by build.
 */
package com.welrilio.sdk.net;

/**
 * 获取短信验证码
 */
public class VerificationCodeRequest extends JsonRequest {

    public static VerificationCodeRequest create(String phone) {
        VerificationCodeRequest request = new VerificationCodeRequest();
        request.params.put("phone", phone);
        return request;
    }
}

/*
 * Builds the body of a real-name registration request: create copies the sign-in token and the
 * given name, id card number and phone into the params map inherited from JsonRequest.
 */
package com.welrilio.sdk.net;

import com.welrilio.sdk.domain.SignInResult;

/**
 * 实名登记
 */
public class BindIdCardRequestBuilder extends JsonRequest {

    public static BindIdCardRequestBuilder create(SignInResult signInResult, String realName, String idCard,
                                                  String phone) {
        BindIdCardRequestBuilder builder = new BindIdCardRequestBuilder();
        // Only the access token comes from the sign-in result; the other values are stored as
        // given.
        builder.params.put("access_token", signInResult.getAccessToken());
        builder.params.put("real_name", realName);
        builder.params.put("id_card", idCard);
        builder.params.put("phone", phone);
        return builder;
    }
}

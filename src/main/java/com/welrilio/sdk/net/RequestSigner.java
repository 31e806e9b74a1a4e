/*
 * Signs request parameters: the constructor copies non-null values into a sorted map along with
 * app_id, and withSecret joins them as k=v pairs, appends the secret and stores the hash as sign.
 * The returned map still holds every signed field.
 */
package com.welrilio.sdk.net;

import com.welrilio.sdk.base.AppConfig;
import com.welrilio.sdk.domain.VerifyRequest;
import com.welrilio.sdk.utils.HashUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：除sign外的参数按键名排序，拼成k=v&k=v，再接上&key=密钥，取MD5
 */
public class RequestSigner {

    /**
     * Keys sort in String order, which fixes the order in which the plain text is built.
     */
    private final TreeMap<String, String> mParams = new TreeMap<>();

    private RequestSigner(Map<String, String> params) {
        // Put first, so a caller map that holds its own app_id replaces this value.
        mParams.put("app_id", AppConfig.appId);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                mParams.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public static RequestSigner sign(Map<String, String> params) {
        return new RequestSigner(params);
    }

    public static RequestSigner sign(VerifyRequest verifyRequest) {
        Map<String, String> params = new TreeMap<>();
        params.put("access_token", verifyRequest.getAccessToken());
        return new RequestSigner(params);
    }

    /**
     * @return 带app_id和sign的参数
     */
    public Map<String, String> withSecret(String secret) {
        // Example: app_id=A, code=1234, phone=P gives app_id=A&code=1234&phone=P&key=<secret>;
        // values are not escaped.
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            plain.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        plain.append("key=").append(secret);
        Map<String, String> signed = new TreeMap<>(mParams);
        signed.put("sign", HashUtils.hash(plain.toString()));
        return signed;
    }
}

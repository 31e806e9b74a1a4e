/*
 * Gives JSON request bodies one shared path: subclasses fill params, and build signs them and
 * serialises the signed map as a JSON object.
 */
package com.welrilio.sdk.net;

import com.welrilio.sdk.base.AppConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON请求体的共同部分：参数签名后转为JSON
 */
abstract class JsonRequest {

    protected final Map<String, String> params = new HashMap<>();

    public String build() {
        return new JSONObject(RequestSigner.sign(params).withSecret(AppConfig.appClientSecret)).toString();
    }
}

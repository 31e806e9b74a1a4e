/*
 * Collects the device fields for guest registration and returns them already signed as a plain
 * map, not as JSON like the JsonRequest subclasses.
 */
package com.welrilio.sdk.net;

import android.content.Context;

import com.welrilio.sdk.base.AppConfig;
import com.welrilio.sdk.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 游客注册的设备参数
 */
public class RegisterParamsBuilder {

    private final Context mContext;

    private RegisterParamsBuilder(Context context) {
        mContext = context;
    }

    public static RegisterParamsBuilder of(Context context) {
        return new RegisterParamsBuilder(context);
    }

    /**
     * Each call reads the device values afresh and returns a new map holding app_id, whichever of
     * the four device fields are not null, and sign.
     */
    public Map<String, String> build() {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", DeviceInfo.getAndroidId(mContext));
        params.put("model", DeviceInfo.getModel());
        params.put("os_version", DeviceInfo.getOsVersion());
        params.put("manufacturer", DeviceInfo.getManufacturer());
        return RequestSigner.sign(params).withSecret(AppConfig.appClientSecret);
    }
}

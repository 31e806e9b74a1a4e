/*
 * Callbacks through which the SDK hands results to the game; onInitSuccess must arrive before
 * signIn or pay is called.
 */
package com.welrilio.sdk;

import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.SignInResult;

/**
 * 游戏接收sdk结果的回调
 */
public interface ZDInitListener {

    /**
     * 初始化完成，此后才能调用signIn和pay
     */
    void onInitSuccess();

    void onSignInSuccess(SignInResult signInResult);

    void onSignOutSuccess();

    void onPayFinish(PayResult payResult);
}

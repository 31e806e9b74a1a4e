/*
 * Acts as a host game screen that drives the SDK through its singleton. onCreate fills InitParams
 * and calls init with itself as the listener, and the lifecycle and permission callbacks are
 * passed straight on. Only onInitSuccess starts signIn. Sign-in, sign-out and payment outcomes
 * come back through the ZDInitListener methods and are only printed to standard output. The order
 * matters because the listener contract allows signIn and pay only after init reports success.
 */
package com.welrilio.example;

import android.app.Activity;
import android.os.Bundle;

import com.welrilio.sdk.ZDInitListener;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.domain.InitParams;
import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.SignInResult;

/**
 * The host game's part, as an example: starts the SDK, forwards the lifecycle and the permission
 * results, signs in once the SDK says init is done, and prints every callback.
 */
public class GameActivity extends Activity implements ZDInitListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The params object is filled completely before init is called, so every setter here must
        // run before that call for the SDK to see its value.
        InitParams params = new InitParams();
        params.setDebug(true);
        params.setAppId("demo_app");
        params.setAppClientSecret("demo_secret");
        params.setWxAppId("wx_demo");
        params.setWxAppSecret("wx_demo_secret");
        ZDSdkManager.getInstance().init(this, params, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZDSdkManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK is told before super.onPause and before super.onDestroy, so it still sees a live
        // activity; on resume it is told after super.
        ZDSdkManager.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ZDSdkManager.getInstance().onDestory(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ZDSdkManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onInitSuccess() {
        System.out.println("[game] onInitSuccess -> signIn");
        // Signing in here rather than in onCreate keeps the call behind the init-complete signal.
        ZDSdkManager.getInstance().signIn(this);
    }

    @Override
    public void onSignInSuccess(SignInResult result) {
        System.out.println("[game] onSignInSuccess code=" + result.getStateCode() + " msg=" + result.getMsg()
                + " token=" + result.getAccessToken() + " age=" + result.getAge());
    }

    @Override
    public void onSignOutSuccess() {
        System.out.println("[game] onSignOutSuccess");
    }

    @Override
    public void onPayFinish(PayResult result) {
        System.out.println("[game] onPayFinish trade_no=" + result.getTradeNo() + " code=" + result.getStatusCode()
                + " msg=" + result.getStatusMsg());
    }
}

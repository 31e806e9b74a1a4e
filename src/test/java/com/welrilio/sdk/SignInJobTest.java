package com.welrilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welrilio.sdk.account.AccountInfo;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.login.AccountRegisterDialog;
import com.welrilio.sdk.login.OneKeyRegisterDialog;
import com.welrilio.sdk.login.PasswordLoginDialog;
import com.welrilio.sdk.login.RealNameDialog;
import com.welrilio.sdk.login.RealNameRegisterDialog;
import com.welrilio.sdk.login.RegisterDialog;
import com.welrilio.sdk.login.SmsLoginDialog;
import com.welrilio.sdk.login.W_WebCenterActivity;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.storage.StorageConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SignInJobTest extends SdkTestSupport {

    /** A fresh device gets a guest account, confirms it (screenshot, stored), passes the real-name check. */
    @Test
    public void freshDeviceSignsInAsGuest() {
        initSdk();
        ZDSdkManager.getInstance().signIn(activity);
        OneKeyRegisterDialog dialog = waitForDialog(OneKeyRegisterDialog.class);
        String username = ((EditText) view(dialog, "welrilio_username_et")).getText().toString();
        assertTrue(username.startsWith("g"));

        ((CheckBox) view(dialog, "welrilio_protocol_cb")).setChecked(true);
        click(dialog, "welrilio_onekey_btn");
        assertEquals(username, AccountManager.getInstance().getCurrentAccount(app).getUsername());
        assertEquals(1, new File(StorageConfig.getImageDir()).list().length);

        click(waitForDialog(RealNameDialog.class), "welrilio_skip_btn");
        waitForEvent("signIn");
        assertEquals(Constant.CODE_REGISTER_SUCCESS, signInResult.getStateCode());
    }

    /** A stored token the server accepts signs in with no dialog, and the login time is renewed. */
    @Test
    public void storedTokenSignsIn() {
        signInRealNamed();
        assertEquals(Constant.CODE_LOGIN_SUCCESS, signInResult.getStateCode());
        assertEquals(36, signInResult.getAge());
        assertTrue(System.currentTimeMillis() - AccountManager.getInstance().getCurrentAccount(app).getLastLoginTime() < 60000);
    }

    /** Token branches: a token the server refuses is cleared and the login dialog opens. */
    @Test
    public void refusedTokenIsClearedAndLoginOpens() {
        initSdk();
        storeAccount("u" + unique(), "unknown-token");
        ZDSdkManager.getInstance().signIn(activity);
        waitForDialog(SmsLoginDialog.class);
        assertEquals("", AccountManager.getInstance().getCurrentAccount(app).getAccessToken());
    }

    /** Token branches: a WeChat token over two hours old is refreshed; a fresh one is used as it is. */
    @Test
    public void wechatTokenIsRefreshedOnlyWhenOld() throws Exception {
        initSdk();
        String refreshToken = server.issueWechatRefreshToken("openid" + unique());
        storeWechatAccount("old-token", refreshToken, System.currentTimeMillis() - 3 * 3600 * 1000L);
        ZDSdkManager.getInstance().signIn(activity);
        click(waitForDialog(RealNameDialog.class), "welrilio_skip_btn");
        waitForEvent("signIn");
        AccountInfo refreshed = AccountManager.getInstance().getCurrentAccount(app);
        assertEquals(Constant.CODE_WEIXIN_LOGIN_SUCCESS, signInResult.getStateCode());
        assertNotEquals("old-token", signInResult.getAccessToken());
        assertNotEquals(refreshToken, refreshed.getRefreshToken());

        events.clear();
        ZDSdkManager.getInstance().signIn(activity);
        click(waitForDialog(RealNameDialog.class), "welrilio_skip_btn");
        waitForEvent("signIn");
        assertEquals(refreshed.getAccessToken(), signInResult.getAccessToken());
        assertEquals(refreshed.getRefreshToken(), AccountManager.getInstance().getCurrentAccount(app).getRefreshToken());
    }

    /** Token branches: a refresh token that WeChat refuses is cleared and the login dialog opens. */
    @Test
    public void refusedWechatRefreshOpensLogin() {
        initSdk();
        AccountInfo info = AccountInfo.create();
        info.setOpenId("openid" + unique());
        info.setAccessToken("old-token");
        info.setRefreshToken("expired-refresh-token");
        info.setPlatform("weixin");
        AccountManager.getInstance().saveAccount(app, info);
        ZDSdkManager.getInstance().signIn(activity);
        waitForDialog(SmsLoginDialog.class);
        assertEquals("", AccountManager.getInstance().getCurrentAccount(app).getAccessToken());
        assertFalse(events.contains("signIn"));
    }

    private void storeWechatAccount(String accessToken, String refreshToken, long time) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appid", "wx_test");
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        JSONObject reply = new JSONObject(HttpClient.request("test", Constant.URL_WX_REFRESH_TOKEN, params));
        AccountInfo info = AccountInfo.create();
        info.setOpenId(reply.getString("openid"));
        info.setAccessToken(accessToken);
        info.setRefreshToken(reply.getString("refresh_token"));
        info.setPlatform("weixin");
        info.setLastLoginTime(time);
        AccountManager.getInstance().saveAccount(app, info);
    }

    /** Request a code (countdown starts), then log in with phone and code; the account is stored. */
    @Test
    public void smsLogin() {
        initSdk();
        SmsLoginDialog.launch(activity, "welrilio", "");
        SmsLoginDialog dialog = waitForDialog(SmsLoginDialog.class);
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        type(dialog, "welrilio_phone_et", phone);
        click(dialog, "welrilio_get_verification_code_text");
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return "验证码已发送".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        TextView codeButton = (TextView) view(dialog, "welrilio_get_verification_code_text");
        assertTrue(codeButton.getText().toString().endsWith("秒后重发"));
        assertFalse(codeButton.isClickable());

        type(dialog, "welrilio_verification_code_et", server.smsCode(phone));
        ((CheckBox) view(dialog, "welrilio_protocol_cb")).setChecked(true);
        click(dialog, "welrilio_login_btn");
        waitForDialog(RealNameDialog.class);
        assertEquals(phone, AccountManager.getInstance().getCurrentAccount(app).getUsername());
    }

    /** Switch to password login and back, forgotten password page, then log in with a password. */
    @Test
    public void passwordLoginAndSwitches() {
        initSdk();
        String username = "u" + unique();
        registerOnServer(username, "pass1234", "张三", ADULT_ID);
        SmsLoginDialog.launch(activity, "welrilio", "");
        SmsLoginDialog sms = waitForDialog(SmsLoginDialog.class);
        click(sms, "welrilio_password_login_item");
        PasswordLoginDialog password = waitForDialog(PasswordLoginDialog.class);
        assertFalse(sms.isShowing());
        click(password, "welrilio_sms_login_tv");
        assertFalse(password.isShowing());
        click(waitForDialog(SmsLoginDialog.class), "welrilio_password_login_item");
        password = waitForDialog(PasswordLoginDialog.class);

        click(password, "welrilio_forget_password_tv");
        Intent page = startedActivity(W_WebCenterActivity.class).get().getIntent();
        assertEquals(Constant.W_TYPE_FINDPASS, page.getIntExtra("type", 0));
        assertEquals("", Uri.parse(page.getStringExtra("url")).getQueryParameter("access_token"));

        type(password, "welrilio_username_et", username);
        type(password, "welrilio_password_et", "pass1234");
        click(password, "welrilio_login_btn");
        waitForEvent("signIn");
        assertEquals(Constant.CODE_LOGIN_SUCCESS, signInResult.getStateCode());
        assertEquals(username, AccountManager.getInstance().getCurrentAccount(app).getUsername());
    }

    /** The register dialog makes an account, stores it and reports the register to the ad SDKs. */
    @Test
    public void registerDialogRegisters() {
        initSdk();
        ShadowLog.clear();
        SmsLoginDialog.launch(activity, "welrilio", "");
        click(waitForDialog(SmsLoginDialog.class), "welrilio_register_btn");
        RegisterDialog dialog = waitForDialog(RegisterDialog.class);
        String username = "r" + unique();
        type(dialog, "welrilio_username_et", username);
        type(dialog, "welrilio_password_et", "pass1234");
        type(dialog, "welrilio_repassword_et", "pass1234");
        ((CheckBox) view(dialog, "welrilio_protocol_cb")).setChecked(true);
        click(dialog, "welrilio_register_btn");
        waitForDialog(RealNameDialog.class);
        assertFalse(dialog.isShowing());
        assertEquals(username, AccountManager.getInstance().getCurrentAccount(app).getUsername());
        assertTrue(ShadowLog.getLogsForTag("GDTAction").toString().contains("REGISTER"));
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").toString().contains("onRegister"));
    }

    /** A name the server refuses is reported in the prompt dialog, and the register dialog stays. */
    @Test
    public void takenNameIsRefusedWithPrompt() {
        initSdk();
        String username = "r" + unique();
        registerOnServer(username, "pass1234", null, null);
        RegisterDialog.showDialog(activity);
        RegisterDialog dialog = waitForDialog(RegisterDialog.class);
        type(dialog, "welrilio_username_et", username);
        type(dialog, "welrilio_password_et", "pass1234");
        type(dialog, "welrilio_repassword_et", "pass1234");
        ((CheckBox) view(dialog, "welrilio_protocol_cb")).setChecked(true);
        click(dialog, "welrilio_register_btn");
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return view(ShadowDialog.getLatestDialog(), "welrilio_error_msg_tv") != null;
            }
        });
        String prompt = ((TextView) view(ShadowDialog.getLatestDialog(), "welrilio_error_msg_tv")).getText().toString();
        assertTrue(prompt, prompt.contains("(11001)"));
        assertTrue(dialog.isShowing());
        assertNull(AccountManager.getInstance().getCurrentAccount(app).getUsername());
    }

    /** Register page "70th": real name first, then the account; the game is told with the age. */
    @Test
    public void realNameRegisterPage() {
        initSdk();
        SmsLoginDialog.launch(activity, "welrilio", "70th");
        click(waitForDialog(SmsLoginDialog.class), "welrilio_register_btn");
        RealNameRegisterDialog realName = waitForDialog(RealNameRegisterDialog.class);
        type(realName, "welrilio_real_name_et", "李四");
        type(realName, "welrilio_id_card_et", ADULT_ID);
        type(realName, "welrilio_tel_num_et", "13800000000");
        click(realName, "welrilio_next_btn");
        AccountRegisterDialog account = waitForDialog(AccountRegisterDialog.class);
        type(account, "welrilio_username_et", "r" + unique());
        type(account, "welrilio_password_et", "pass1234");
        type(account, "welrilio_repassword_et", "pass1234");
        ((CheckBox) view(account, "welrilio_protocol_cb")).setChecked(true);
        click(account, "welrilio_register_btn");
        waitForEvent("signIn");
        assertEquals(Constant.CODE_REGISTER_SUCCESS, signInResult.getStateCode());
        assertEquals(36, signInResult.getAge());
        assertNull(shownDialog(RealNameRegisterDialog.class));
    }

    /** The WeChat entry shows when the config names WeChat, and says so when WeChat is not installed. */
    @Test
    public void wechatLoginWithoutWechatApp() {
        initSdk();
        SmsLoginDialog.launch(activity, "welrilio,weixin", "");
        SmsLoginDialog dialog = waitForDialog(SmsLoginDialog.class);
        View weixin = view(dialog, "welrilio_weixin_login_item");
        assertEquals(View.VISIBLE, weixin.getVisibility());
        weixin.performClick();
        assertEquals("未安装微信，不能使用微信登录", ShadowToast.getTextOfLatestToast());
        assertNotNull(ThirdOperation.getInstance().getWXApi());
    }
}

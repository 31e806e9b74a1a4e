/*
 * Exercises SDK pieces that can run alone: the protocol page behind the agreement links, the game
 * server's check of a login, saved accounts, request signing, input validation, and the toast each
 * dialog shows for a bad entry. Most checks call the classes or launch the dialogs directly on the
 * test activity, without a full init. The signing and verification tests still reach the shared
 * server. assertRefused is the common check that a dialog turned an entry down and stayed on top.
 */
package com.welrilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrilio.sdk.account.AccountInfo;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.base.AppConfig;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.domain.VerifyRequest;
import com.welrilio.sdk.login.AccountRegisterDialog;
import com.welrilio.sdk.login.OneKeyRegisterDialog;
import com.welrilio.sdk.login.PasswordLoginDialog;
import com.welrilio.sdk.login.RealNameDialog;
import com.welrilio.sdk.login.RealNameRegisterDialog;
import com.welrilio.sdk.login.RegisterDialog;
import com.welrilio.sdk.login.SmsLoginDialog;
import com.welrilio.sdk.login.W_ProtocolActivity;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.net.RequestSigner;
import com.welrilio.sdk.utils.IdValidator;
import com.welrilio.sdk.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class RulesAndPagesTest extends SdkTestSupport {

    /** The agreement and privacy links open the protocol page with their address and title. */
    @Test
    public void agreementLinksOpenProtocolPage() {
        // The login dialog's protocol line carries clickable spans: the first opens the user
        // agreement, the second the privacy policy.
        SmsLoginDialog.launch(activity, "welrilio", "");
        TextView links = (TextView) view(waitForDialog(SmsLoginDialog.class), "welrilio_user_protocol_tv");
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        spans[0].onClick(links);
        W_ProtocolActivity page = startedActivity(W_ProtocolActivity.class).get();
        assertEquals("用户服务协议", ((TextView) view(page, "welrilio_title_tv")).getText().toString());
        WebView webView = (WebView) view(page, "welrilio_web_view");
        assertTrue(Shadows.shadowOf(webView).getLastLoadedUrl().endsWith("/legal_m.html"));
        spans[1].onClick(links);
        assertEquals("隐私政策", startedActivity(W_ProtocolActivity.class).get().getIntent().getStringExtra("title"));
    }

    /** The game's server checks a login: signed with its secret it gets the user, otherwise not. */
    @Test
    public void fakeSignVerifyChecksTheServerSecret() throws Exception {
        initSdk();
        String username = "u" + unique();
        VerifyRequest request = new VerifyRequest();
        request.setAccessToken(registerOnServer(username, "pass1234", null, null));
        // The server secret given to SdkServer gets the user back; the client secret is refused
        // with success false.
        request.setAppServerSecret("test_server_secret");
        assertEquals(username, new JSONObject(ZDSdkManager.getInstance().fakeSignVerify(request)).getString("username"));
        request.setAppServerSecret("test_secret");
        assertFalse(new JSONObject(ZDSdkManager.getInstance().fakeSignVerify(request)).getBoolean("success"));
    }

    /** Saved accounts: latest first, only this platform's listed, update in place, remove, clear token. */
    @Test
    public void savedAccounts() {
        // Saved with login times 1, 2 and 3. The current account is the newest of all (the weixin
        // one), yet getAccounts lists only welrilio accounts, newest first: bob, then alice, two
        // in all.
        AccountManager manager = AccountManager.getInstance();
        manager.saveAccount(app, account("welrilio", "alice", null, 1));
        manager.saveAccount(app, account("welrilio", "bob", null, 2));
        manager.saveAccount(app, account("weixin", null, "openid1", 3));
        assertEquals("openid1", manager.getCurrentAccount(app).getUserId());
        assertEquals("bob", manager.getAccounts(app).getFirst().getUserId());
        assertEquals(2, manager.getAccounts(app).size());

        // Saving alice again with time 4 updates her entry in place: she moves to the front and
        // the count stays 2.
        manager.saveAccount(app, account("welrilio", "alice", null, 4));
        LinkedList<AccountInfo> accounts = manager.getAccounts(app);
        assertEquals("alice", accounts.getFirst().getUsername());
        assertEquals(2, accounts.size());
        // Removes the oldest, bob, leaving alice alone.
        manager.removeAccount(app, accounts.getLast());
        assertEquals(1, manager.getAccounts(app).size());

        // Clearing the token keeps alice as current but blanks her token to an empty string.
        manager.clearAccessToken(app);
        assertEquals("alice", manager.getCurrentAccount(app).getUsername());
        assertEquals("", manager.getCurrentAccount(app).getAccessToken());
    }

    private static AccountInfo account(String platform, String username, String openId, long time) {
        AccountInfo info = AccountInfo.create();
        info.setPlatform(platform);
        info.setUsername(username);
        info.setOpenId(openId);
        // The token is built from the username or, for an account without one, the openId, so
        // every account's token differs.
        info.setAccessToken("token-" + (username == null ? openId : username));
        info.setLastLoginTime(time);
        return info;
    }

    /** The signing rule: sorted parameters, nulls left out, app_id added, the secret appended; a wrong secret is refused. */
    @Test
    public void signingRule() throws Exception {
        // appId is a static field set straight; sign adds it to the parameters as app_id.
        AppConfig.appId = "a";
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a0", "1");
        // A null value is dropped from both the signed string and the returned map.
        params.put("c", null);
        Map<String, String> signed = RequestSigner.sign(params).withSecret("s");
        // A fixed digest: any change to the key order, null handling, the app_id key or how the
        // secret is appended changes it.
        assertEquals("2fccb8ab84c8007dccc9b07719879377", signed.get("sign"));
        assertFalse(signed.containsKey("c"));

        // Restores the app id the server knows, so only the secret is wrong and the server answers
        // error_code 10001.
        AppConfig.appId = "test_app";
        JSONObject reply = new JSONObject(HttpClient.request("test", Constant.URL_LOGIN_CONFIG,
                RequestSigner.sign(new HashMap<String, String>()).withSecret("wrong")));
        assertEquals(10001, reply.getInt("error_code"));
    }

    @Test
    public void idValidator() {
        // Phone: 11 digits starting with 1. Account: letters and digits only, at least 4.
        // Password: at least 8 with both letters and digits. Name: 2 to 6 Chinese characters. ID
        // card: 18 characters, the last may be X, and the check digit must agree; ADULT_ID and
        // 110105199003071238 differ only in that last digit.
        assertTrue(IdValidator.isValidPhone("13800000000"));
        assertFalse(IdValidator.isValidPhone("23800000000"));
        assertFalse(IdValidator.isValidPhone("1380000000"));
        assertTrue(IdValidator.isValidAccount("abc1"));
        assertFalse(IdValidator.isValidAccount("ab_1"));
        assertFalse(IdValidator.isValidAccount("abc"));
        assertTrue(IdValidator.isValidPassword("abcd1234"));
        assertFalse(IdValidator.isValidPassword("abcdefgh"));
        assertFalse(IdValidator.isValidPassword("12345678"));
        assertFalse(IdValidator.isValidPassword("abc1234"));
        assertTrue(IdValidator.isValidName("张三"));
        assertFalse(IdValidator.isValidName("张"));
        assertFalse(IdValidator.isValidName("Zhang"));
        assertFalse(IdValidator.isValidName("张三李四王五赵"));
        assertTrue(IdValidator.isValidIdCard(ADULT_ID));
        assertTrue(IdValidator.isValidIdCard("11010519850101008X"));
        assertFalse(IdValidator.isValidIdCard("110105199003071238"));
        assertFalse(IdValidator.isValidIdCard("11010519900307123"));
    }

    /** Each dialog refuses one harmless mistake with its message and stays open. */
    @Test
    public void dialogsRefuseInputMistakes() {
        // The protocol tip is read from the resources so the check follows whatever text is
        // bundled.
        String tips = ResourceUtils.getStringValue(app, "welrilio_user_protocol_tips");
        SmsLoginDialog.launch(activity, "welrilio", "");
        Dialog dialog = waitForDialog(SmsLoginDialog.class);
        type(dialog, "welrilio_phone_et", "13800000000");
        type(dialog, "welrilio_verification_code_et", "123456");
        // Phone and code are valid but the protocol box is left unchecked, so the protocol tip is
        // what is refused.
        assertRefused(dialog, "welrilio_login_btn", tips);
        type(dialog, "welrilio_phone_et", "12345");
        // A 5-digit phone is refused before any code is requested.
        assertRefused(dialog, "welrilio_get_verification_code_text", "手机号不合法\n请输入正确");

        PasswordLoginDialog.launch(activity, "welrilio", "");
        assertRefused(waitForDialog(PasswordLoginDialog.class), "welrilio_login_btn", "账号或密码不能为空");

        OneKeyRegisterDialog.showDialog(activity);
        assertRefused(waitForDialog(OneKeyRegisterDialog.class), "welrilio_onekey_btn", tips);

        RegisterDialog.showDialog(activity);
        dialog = waitForDialog(RegisterDialog.class);
        type(dialog, "welrilio_username_et", "abcd1");
        type(dialog, "welrilio_password_et", "pass1234");
        type(dialog, "welrilio_repassword_et", "pass4321");
        ((android.widget.CheckBox) view(dialog, "welrilio_protocol_cb")).setChecked(true);
        // The protocol box is checked and the username valid, so the differing passwords are the
        // only mistake.
        assertRefused(dialog, "welrilio_register_btn", "两次输入的密码不一致");

        AccountRegisterDialog.launch(activity, null, null, null);
        dialog = waitForDialog(AccountRegisterDialog.class);
        type(dialog, "welrilio_username_et", "abcd1");
        type(dialog, "welrilio_password_et", "pass1234");
        type(dialog, "welrilio_repassword_et", "pass1234");
        // All fields match but the protocol box is unchecked in this dialog, so the protocol tip
        // is shown.
        assertRefused(dialog, "welrilio_register_btn", tips);

        RealNameRegisterDialog.launch(activity);
        // An ID card whose check digit does not agree.
        dialog = fillRealName(waitForDialog(RealNameRegisterDialog.class), "张三", "110105199003071238", "13800000000");
        assertRefused(dialog, "welrilio_next_btn", "身份证不合法，请输入正确的身份证号码");

        RealNameDialog.showDialog(activity, SignInResult.newInstance());
        // A Latin name fails the Chinese-name rule.
        dialog = fillRealName(waitForDialog(RealNameDialog.class), "Zhang", ADULT_ID, "13800000000");
        assertRefused(dialog, "welrilio_confirm_btn", "姓名格式不合法\n长度应为2至6个汉字");

        com.welrilio.sdk.pay.RealNameDialog.showDialog(activity, SignInResult.newInstance(), new Order());
        // An empty phone is refused by the pay-side dialog before any request.
        dialog = fillRealName(waitForDialog(com.welrilio.sdk.pay.RealNameDialog.class), "张三", ADULT_ID, "");
        assertRefused(dialog, "welrilio_confirm_btn", "手机号不能为空");
    }

    /**
     * Types the three real-name fields shared by the real-name dialogs and returns the dialog so
     * the call can be chained.
     */
    private static Dialog fillRealName(Dialog dialog, String name, String idCard, String phone) {
        type(dialog, "welrilio_real_name_et", name);
        type(dialog, "welrilio_id_card_et", idCard);
        type(dialog, "welrilio_tel_num_et", phone);
        return dialog;
    }

    /**
     * Checks that the toast matches, that the dialog is still showing, and that it is the newest
     * visible dialog, so no other dialog opened over it after the refusal.
     */
    private void assertRefused(Dialog dialog, String button, String message) {
        click(dialog, button);
        idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(shownDialog(Dialog.class) == dialog);
    }
}

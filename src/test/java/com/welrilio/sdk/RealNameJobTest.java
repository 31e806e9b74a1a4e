/*
 * Checks the login-side real-name dialog that appears after signing in an account registered
 * without a real name, and the server's rules for minors. Every scenario registers and signs in a
 * new account to get a fresh dialog, then binds an ID card and waits for the result. The server's
 * minor switches are static and shared by the class, so the @After hook puts them back.
 */
package com.welrilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrilio.sdk.login.RealNameDialog;
import com.welrilio.sdk.login.SmsLoginDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RealNameJobTest extends SdkTestSupport {

    @After
    public void resetServer() {
        server.minorsProhibited = false;
        server.minorPlayedMinutes = 0;
    }

    /** A signed-in account that is not real-named: the real-name check opens the dialog. */
    private RealNameDialog openRealNameDialog() {
        initSdk();
        String username = "u" + unique();
        storeAccount(username, registerOnServer(username, "pass1234", null, null));
        ZDSdkManager.getInstance().signIn(activity);
        return waitForDialog(RealNameDialog.class);
    }

    /**
     * Fills name, ID card and phone with values the validators accept, then confirms; the outcome
     * arrives asynchronously.
     */
    private void bind(RealNameDialog dialog, String idCard) {
        type(dialog, "welrilio_real_name_et", "张三");
        type(dialog, "welrilio_id_card_et", idCard);
        type(dialog, "welrilio_tel_num_et", "13800000000");
        click(dialog, "welrilio_confirm_btn");
    }

    /** Binding an adult's ID card after sign-in tells the game, with the age. */
    @Test
    public void bindIdCardSignsIn() {
        bind(openRealNameDialog(), ADULT_ID);
        waitForEvent("signIn");
        // ADULT_ID must yield an age of 36 in the sign-in result.
        assertEquals(36, signInResult.getAge());
    }

    /** Minor rules: a minor within the day's time signs in; over it, or while minors are barred, is turned away. */
    @Test
    public void minorRules() {
        // 30 and 90 played minutes fall on either side of the day's limit for minors; only the
        // first lets the minor sign in.
        server.minorPlayedMinutes = 30;
        bind(openRealNameDialog(), MINOR_ID);
        waitForEvent("signIn");
        assertTrue(signInResult.getAge() > 0 && signInResult.getAge() < 18);

        // Clears the events so the final check can show the later binds never signed in.
        events.clear();
        server.minorPlayedMinutes = 90;
        bind(openRealNameDialog(), MINOR_ID);
        // An over-limit minor is sent back to the SMS login dialog with the RN_TIP_2 toast.
        waitForDialog(SmsLoginDialog.class);
        assertEquals(Constant.RN_TIP_2, ShadowToast.getTextOfLatestToast());

        server.minorPlayedMinutes = 0;
        server.minorsProhibited = true;
        bind(openRealNameDialog(), MINOR_ID);
        // The barred-minor toast follows a server reply, so the test polls for the text instead of
        // reading it once.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return "未成年人当前时段不能进入游戏".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(events.contains("signIn"));
    }

    /** Back turns the player away to the login dialog; skip lets them in. */
    @Test
    public void backAndSkip() {
        RealNameDialog dialog = openRealNameDialog();
        click(dialog, "welrilio_back_iv");
        assertEquals(Constant.RN_TIP_1, ShadowToast.getTextOfLatestToast());
        waitForDialog(SmsLoginDialog.class);
        assertFalse(events.contains("signIn"));

        // Skip signs in synchronously; the event is there straight after the click.
        click(openRealNameDialog(), "welrilio_skip_btn");
        assertTrue(events.contains("signIn"));
    }
}

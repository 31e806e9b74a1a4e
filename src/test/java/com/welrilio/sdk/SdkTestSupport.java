/*
 * Base of the Robolectric tests: starts an SdkServer for each test class and points the SDK at it
 * through the welrilio.server system property, gives every test a fresh activity and device ID,
 * and records listener callbacks in events. The SDK's background work is run by idling the main
 * looper in a polling loop (waitUntil). Dialogs are found by type among those shown since the last
 * one taken. Helpers create accounts on the server and store them on the device, so sign-in tests
 * can skip the login dialogs.
 */
package com.welrilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.EditText;

import com.welrilio.sdk.account.AccountInfo;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.domain.InitParams;
import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.floatwindow.FloatView;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.net.RegisterRequest;
import com.welrilio.sdk.utils.ResourceUtils;
import com.welrilio.stubserver.SdkServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in server on loopback for each test class, and drives the SDK as a game and a
 * player would: init, dialogs found by type, views by name, waits that idle the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

    /**
     * Valid ID cards of an adult and a minor, used wherever a bind must pass the validators.
     */
    protected static final String ADULT_ID = "110105199003071239";
    protected static final String MINOR_ID = "110105201503071235";
    /**
     * Static, so unique() keeps counting across test instances in the same run.
     */
    private static int sCounter;
    /**
     * Position in ShadowDialog's shown list below which dialogs count as already taken; newDialog
     * never looks under it.
     */
    private int seenDialogs;

    protected static SdkServer server;
    protected Application app;
    protected Activity activity;
    /**
     * Names of listener callbacks in arrival order; tests wait on it and clear it between repeated
     * flows.
     */
    protected final List<String> events = new ArrayList<>();
    protected SignInResult signInResult;
    protected PayResult payResult;

    protected final ZDInitListener listener = new ZDInitListener() {
        @Override
        public void onInitSuccess() {
            events.add("init");
        }

        @Override
        public void onSignInSuccess(SignInResult result) {
            signInResult = result;
            events.add("signIn");
        }

        @Override
        public void onSignOutSuccess() {
            events.add("signOut");
        }

        @Override
        public void onPayFinish(PayResult result) {
            payResult = result;
            events.add("pay");
        }
    };

    @BeforeClass
    public static void startServer() {
        // Port 0 with the same app id, client secret and WeChat id that initParams sends, plus the
        // server secret that fakeSignVerify tests use.
        server = new SdkServer(0, "test_app", "test_secret", "test_server_secret", "wx_test").start();
        // Set once per class before any test, so every SDK request in the class goes to this
        // server.
        System.setProperty("welrilio.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        // A new ANDROID_ID per test so each test presents a new device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + unique());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts past dialogs shown by earlier tests, so waitForDialog only takes ones shown in
        // this test.
        seenDialogs = ShadowDialog.getShownDialogs().size();
    }

    protected static String unique() {
        // Nanotime modulo 10^9 followed by the counter: a time of 123456789 with counter 7 gives
        // "1234567897"; the counter keeps two calls in the same nanosecond apart.
        return System.nanoTime() % 1000000000L + "" + (++sCounter);
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    protected InitParams initParams() {
        InitParams params = new InitParams();
        params.setAppId("test_app");
        params.setAppClientSecret("test_secret");
        params.setWxAppId("wx_test");
        params.setWxAppSecret("wx_secret");
        return params;
    }

    /** Init with the permissions granted, until the game is told. */
    protected void initSdk() {
        grantPermissions();
        ZDSdkManager.getInstance().init(activity, initParams(), listener);
        waitForEvent("init");
    }

    /** A real-named account made on the server, stored on the device, and signed in with its token. */
    protected String signInRealNamed() {
        initSdk();
        String username = "u" + unique();
        storeAccount(username, registerOnServer(username, "pass1234", "张三", ADULT_ID));
        ZDSdkManager.getInstance().signIn(activity);
        waitForEvent("signIn");
        return username;
    }

    protected String registerOnServer(String username, String password, String realName, String idCard) {
        // A phone number is sent only with a real name, so passing null, null registers an account
        // without a real name.
        String json = RegisterRequest.create(app, realName, idCard, realName == null ? null : "13800000000",
                username, password).build();
        try {
            return new JSONObject(HttpClient.post("test", Constant.URL_REGISTER, json)).getString("access_token");
        } catch (Exception e) {
            // Any failure becomes an AssertionError, failing the test without a throws clause on
            // every caller.
            throw new AssertionError(e);
        }
    }

    /**
     * Saved for the welrilio platform with the current time, so it is the newest account and the
     * one signIn picks up.
     */
    protected void storeAccount(String username, String token) {
        AccountInfo info = AccountInfo.create();
        info.setUsername(username);
        info.setAccessToken(token);
        info.setPlatform("welrilio");
        info.setLastLoginTime(System.currentTimeMillis());
        AccountManager.getInstance().saveAccount(app, info);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, background tasks included. */
    protected void waitUntil(Condition condition) {
        // 500 rounds with a 20 ms sleep give roughly ten seconds plus idle time before failing.
        for (int i = 0; i < 500; i++) {
            idle();
            // Checked after idling, so main-thread work posted by background tasks has run first.
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    protected void waitForEvent(final String event) {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return events.contains(event);
            }
        });
    }

    /** Waits for a dialog of that type shown after the one found last, so a dialog left open is not taken. */
    protected <T extends Dialog> T waitForDialog(final Class<T> type) {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return newDialog(type) != null;
            }
        });
        T dialog = newDialog(type);
        // Moves the mark just past the dialog returned, so the next call only takes dialogs shown
        // after it.
        seenDialogs = ShadowDialog.getShownDialogs().lastIndexOf(dialog) + 1;
        return dialog;
    }

    private <T extends Dialog> T newDialog(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest down to the mark and skips dismissed dialogs, so the latest
        // visible match wins.
        for (int i = dialogs.size() - 1; i >= seenDialogs; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /**
     * Unlike newDialog, ignores the mark and searches the whole list for the newest visible
     * dialog.
     */
    protected static <T extends Dialog> T shownDialog(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    protected static View view(Dialog dialog, String name) {
        // View ids are resolved by name at run time through ResourceUtils rather than from R
        // constants.
        return dialog.findViewById(ResourceUtils.getIdId(dialog.getContext(), name));
    }

    protected static View view(Activity activity, String name) {
        return activity.findViewById(ResourceUtils.getIdId(activity, name));
    }

    protected static void type(Dialog dialog, String name, String text) {
        ((EditText) view(dialog, name)).setText(text);
    }

    protected static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
    }

    /** The next activity the SDK started, checked for its class and brought up with its intent. */
    protected <T extends Activity> ActivityController<T> startedActivity(Class<T> type) {
        // Skips intents without a component, such as ACTION_VIEW ones, and takes the first
        // explicit one, which must be of the class asked for. If none is left, intent is null and
        // the assertion line throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the SDK's own intent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected FloatView floatView() {
        // The float window is looked up among the views the shadow window manager has recorded as
        // added.
        WindowManagerImpl windowManager = (WindowManagerImpl) activity.getSystemService(Activity.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof FloatView) {
                return (FloatView) view;
            }
        }
        return null;
    }

    /**
     * Casts the view's layout params, which must be WindowManager.LayoutParams, as they are for
     * views added through a window manager.
     */
    protected static WindowManager.LayoutParams windowParams(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    protected interface Condition {
        boolean holds();
    }
}

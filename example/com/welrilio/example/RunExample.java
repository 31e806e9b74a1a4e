/*
 * Runs the example game end to end under Robolectric. It starts a local SdkServer on a free port,
 * points the SDK's HTTP client at it through a system property, grants permissions and launches
 * GameActivity. It then pumps the main looper until a OneKeyRegisterDialog is showing, prints the
 * username and password fields it was filled with, and stops the server.
 */
package com.welrilio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.welrilio.sdk.login.OneKeyRegisterDialog;
import com.welrilio.sdk.utils.ResourceUtils;
import com.welrilio.stubserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game under Robolectric against the stand-in server on this machine, and prints
 * what the SDK did: the callbacks and the first sign-in dialog with the guest account.
 * Started by the README's example command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        // Port 0 lets the server pick any free port, and baseUrl then reports the real one; the
        // ids and secrets match those GameActivity passes to init.
        SdkServer server = new SdkServer(0, "demo_app", "demo_secret", "demo_server_secret", "wx_demo").start();
        // HttpClient reads this property on every request and swaps the scheme, host and port of
        // each SDK URL for it, so it must be set before the activity starts.
        System.setProperty("welrilio.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The player has allowed the SDK's permissions, on a device with this id.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");

        Robolectric.buildActivity(GameActivity.class).setup();
        Dialog dialog = null;
        // Waits at most 200 rounds of 50 ms, about 10 seconds in all; each round runs queued
        // main-thread work, including results posted back from background tasks, then scans every
        // dialog shown so far.
        for (int i = 0; i < 200 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof OneKeyRegisterDialog && shown.isShowing()) {
                    dialog = shown;
                }
            }
        }
        if (dialog == null) {
            throw new AssertionError("the SDK opened no sign-in dialog");
        }
        System.out.println("[sdk] dialog open: OneKeyRegisterDialog username="
                + text(dialog, "welrilio_username_et") + " password=" + text(dialog, "welrilio_password_et"));
        server.stop();
    }

    /**
     * Looks a field up by resource name through ResourceUtils, as the SDK's own dialogs do, and
     * assumes the view exists and is an EditText.
     */
    private static String text(Dialog dialog, String name) {
        return ((EditText) dialog.findViewById(ResourceUtils.getIdId(dialog.getContext(), name))).getText().toString();
    }
}

/*
 * Drives ZDSdkManager.init through its startup paths as a game would: the permission prompt and
 * its two denial branches, the update download that resumes or restarts a temp APK, and the
 * refusal of empty credentials. All tests share the class-wide server from SdkTestSupport, so the
 * @After hook resets the update and range switches that some tests change. Prompts are answered by
 * clicking the latest alert dialog and idling. Permission results are passed to the SDK by hand,
 * because the shadow activity only records the request.
 */
package com.welrilio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welrilio.sdk.domain.InitParams;
import com.welrilio.sdk.storage.StorageConfig;
import com.welrilio.sdk.utils.ApkInstaller;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class InitJobTest extends SdkTestSupport {

    /**
     * The three permissions the SDK requests, in the order answerPermissions expects; a change to
     * the SDK's list or its order fails the assertArrayEquals there.
     */
    private static final String[] BASIC = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Runs after every test because server is static and shared; without it, a test that set
     * latestVersionCode to 99 would make the next test's init start a download instead of
     * finishing.
     */
    @After
    public void resetServer() {
        server.latestVersionCode = 0;
        server.rangeSupported = true;
    }

    /**
     * Reads the message before clicking, since the click dismisses the dialog, then idles the main
     * looper so whatever the click triggers (another dialog, a new permission request, a started
     * activity) has run before the caller checks it.
     */
    private String clickLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        idle();
        return message;
    }

    /**
     * Answers the SDK's last permission request as the system would: one identical result per
     * permission, sent with the request's own code so the SDK treats the call as the answer to its
     * request.
     */
    private void answerPermissions(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(BASIC, request.requestedPermissions);
        int[] results = {result, result, result};
        ZDSdkManager.getInstance().onRequestPermissionsResult(activity, request.requestCode, BASIC, results);
    }

    /** First run asks for the permissions; once granted the float window and ad SDKs are set up and the game told. */
    @Test
    public void firstRunAsksForPermissionsThenInits() {
        // Clears the log so the later tag checks only see lines written during this init.
        ShadowLog.clear();
        ZDSdkManager.getInstance().init(activity, initParams(), listener);
        assertTrue(clickLatestDialog(DialogInterface.BUTTON_POSITIVE).startsWith("为了您能正常使用"));
        // Grants the permissions on the application as well, so a permission check the SDK makes
        // after the callback agrees with the GRANTED result.
        grantPermissions();
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        waitForEvent("init");
        assertNotNull(floatView());
        // Ad SDK setup is checked through log output: each tag must have a line containing "init".
        assertTrue(ShadowLog.getLogsForTag("GDTAction").toString().contains("init"));
        assertTrue(ShadowLog.getLogsForTag("GismSDK").toString().contains("init"));
    }

    /** Permission branches: a denial asks again; "never ask again" sends the player to the settings page. */
    @Test
    public void deniedPermissionsAskAgainThenSendToSettings() {
        // With the rationale flag set for every permission, a denial takes the branch that
        // explains and asks again.
        PackageManager packageManager = app.getPackageManager();
        for (String permission : BASIC) {
            shadowOf(packageManager).setShouldShowRequestPermissionRationale(permission, true);
        }
        ZDSdkManager.getInstance().init(activity, initParams(), listener);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertTrue(clickLatestDialog(DialogInterface.BUTTON_POSITIVE).startsWith("这些是游戏的基础权限"));

        // A false rationale flag after a denial is how Android signals "never ask again", so the
        // next denial takes the settings branch.
        for (String permission : BASIC) {
            shadowOf(packageManager).setShouldShowRequestPermissionRationale(permission, false);
        }
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertTrue(clickLatestDialog(DialogInterface.BUTTON_POSITIVE).contains("去设置中打开权限"));
        // The denied path opens the app details settings page and finishes the game activity, so
        // init is never reported.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertTrue(activity.isFinishing());
        assertFalse(events.contains("init"));
    }

    /** A newer version is downloaded, resuming a partial file, and handed to the installer. */
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // 100000 bytes is shorter than the 204800 served, so the download continues from the end
        // of the temp file.
        downloadWithTempFile(100000);
    }

    /** A temp file larger than the served file is dropped and the whole file downloaded again. */
    @Test
    public void oversizeTempFileIsDownloadedAgain() throws Exception {
        // 300000 bytes is longer than the served file, so the temp file cannot be a prefix of it
        // and must be replaced.
        downloadWithTempFile(300000);
    }

    /** A server that ignores the range sends the whole file; it replaces the partial one. */
    @Test
    public void wholeFileReplyReplacesPartialFile() throws Exception {
        server.rangeSupported = false;
        downloadWithTempFile(100000);
    }

    /**
     * Writes a partial APK under the temp name the SDK uses for version 99, runs init and waits
     * for the install intent. Byte i of the temp file holds (byte) i, and the check at index
     * 150000 expects the same pattern from the served file. So the result passes only when the
     * missing bytes were appended at the right offset or the whole file replaced the temp one. In
     * every case the final length must be the served 204800.
     */
    private void downloadWithTempFile(int length) throws Exception {
        // A latest version code of 99 makes init download an update instead of finishing, and
        // gives the temp file its _99_ name.
        server.latestVersionCode = 99;
        File apk = new File(StorageConfig.getApkDir() + ApkInstaller.getAppName(app) + "_99_temp.apk");
        // Creates the APK directory, which need not exist on a fresh test file system, before the
        // stream opens the file.
        apk.getParentFile().mkdirs();
        byte[] head = new byte[length];
        for (int i = 0; i < head.length; i++) {
            head[i] = (byte) i;
        }
        FileOutputStream out = new FileOutputStream(apk);
        out.write(head);
        out.close();

        grantPermissions();
        ZDSdkManager.getInstance().init(activity, initParams(), listener);
        // The download runs off the main thread, so the wait idles and polls until an activity
        // start is recorded.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] whole = Files.readAllBytes(apk.toPath());
        assertEquals(204800, whole.length);
        assertEquals((byte) 150000, whole[150000]);
        // The install takes the place of finishing init, so no init event arrives.
        assertFalse(events.contains("init"));
    }

    @Test
    public void missingAppIdThrows() {
        InitParams params = initParams();
        // An empty appId counts as missing; init throws at once, before any dialog or request.
        params.setAppId("");
        try {
            ZDSdkManager.getInstance().init(activity, params, listener);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("appId and appClientSecret can not be null", expected.getMessage());
        }
    }
}

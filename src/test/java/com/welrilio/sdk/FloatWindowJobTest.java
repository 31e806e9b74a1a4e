/*
 * Robolectric tests of the floating window after sign-in. They cover red-envelope toggling from
 * role reports, showing and hiding across pause and resume, menu entries opening the user-center
 * web page, entries the server enables, sign-out, and snapping to an edge after a drag. They drive
 * a fake server through its redEnvelope and features fields, and wait for background tasks with
 * waitUntil or waitForEvent.
 */
package com.welrilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.domain.GameLoginParams;
import com.welrilio.sdk.floatwindow.FloatView;
import com.welrilio.sdk.login.W_WebCenterActivity;
import com.welrilio.sdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

public class FloatWindowJobTest extends SdkTestSupport {

    /**
     * Puts back the server flags some tests change, red envelope on and both features, so later
     * tests start from that state.
     */
    @After
    public void resetServer() {
        server.redEnvelope = true;
        server.features = new ArrayList<>(Arrays.asList("libao", "luntan"));
    }

    /**
     * Finds a float-window child by resource name through the SDK's id lookup.
     */
    private View menuItem(FloatView floatView, String name) {
        return floatView.findViewById(ResourceUtils.getIdId(activity, name));
    }

    /** The role is reported and the server's red-envelope answer turns the menu entry on or off. */
    @Test
    public void gameLoginTurnsRedEnvelopeOnAndOff() {
        signInRealNamed();
        final View redEnvelope = menuItem(floatView(), "welrilio_red_envelope_tv");
        GameLoginParams params = new GameLoginParams();
        params.setServerId("s1");
        params.setRoleId("r1");
        params.setRoleName("勇者");
        params.setRoleLevel("10");
        ZDSdkManager.getInstance().gameLogin(activity, params);
        // Polls, because the game-login request finishes on a background task and the view changes
        // later.
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return redEnvelope.getVisibility() == View.VISIBLE;
            }
        });
        // The same params are reported again; only the server's answer changes.
        server.redEnvelope = false;
        ZDSdkManager.getInstance().gameLogin(activity, params);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return redEnvelope.getVisibility() == View.GONE;
            }
        });
    }

    /** Shown after sign-in, hidden on pause, back dimmed on resume; the menu opens the user center. */
    @Test
    public void floatWindowShowsHidesAndOpensPages() {
        signInRealNamed();
        FloatView floatView = floatView();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertEquals(1.0f, windowParams(floatView).alpha, 0.001);
        ZDSdkManager.getInstance().onPause(activity);
        assertEquals(View.GONE, floatView.getVisibility());
        ZDSdkManager.getInstance().onResume(activity);
        // Lets posted work run before the view state is checked.
        idle();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // After resume the window comes back at 0.7 alpha, unlike the 1.0 seen right after
        // sign-in.
        assertEquals(0.7f, windowParams(floatView).alpha, 0.001);

        View menu = menuItem(floatView, "welrilio_float_menu");
        String[] entries = {"welrilio_usercenter_tv", "welrilio_gift_tv", "welrilio_bbs_tv"};
        for (int i = 0; i < entries.length; i++) {
            // Clicking the logo opens the menu, and each entry click then closes it and starts the
            // web page.
            floatView.getChildAt(0).performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            assertEquals(View.VISIBLE, menuItem(floatView, entries[i]).getVisibility());
            menuItem(floatView, entries[i]).performClick();
            assertEquals(View.GONE, menu.getVisibility());
            Uri url = loadedUrl(startedActivity(W_WebCenterActivity.class).get());
            assertTrue(url.toString().startsWith(Constant.URL_HELP_USERCENTER));
            assertEquals(AccountManager.getInstance().getCurrentAccount(app).getAccessToken(), url.getQueryParameter("access_token"));
            // The type follows the entry order: usercenter gives 2, gift 3 and bbs 4.
            assertEquals(String.valueOf(i + 2), url.getQueryParameter("type"));
        }

        menuItem(floatView, "welrilio_quit_tv").performClick();
        // Quit removes the window, so the helper no longer finds it.
        assertNull(floatView());
    }

    /** Features: with none enabled on the server, the menu opens without the gift and forum entries. */
    @Test
    public void menuHidesEntriesTheServerDoesNotEnable() {
        // Set before signing in, so the menu checked right after reflects an empty feature list.
        server.features = new ArrayList<>();
        signInRealNamed();
        FloatView floatView = floatView();
        floatView.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, menuItem(floatView, "welrilio_float_menu").getVisibility());
        assertEquals(View.GONE, menuItem(floatView, "welrilio_gift_tv").getVisibility());
        assertEquals(View.GONE, menuItem(floatView, "welrilio_bbs_tv").getVisibility());
    }

    /** "change user" in the float menu signs out: the token is cleared, the window hidden, the game told. */
    @Test
    public void changeUserSignsOut() {
        signInRealNamed();
        FloatView floatView = floatView();
        menuItem(floatView, "welrilio_changeuser_tv").performClick();
        waitForEvent("signOut");
        // A cleared token reads back as an empty string.
        assertEquals("", AccountManager.getInstance().getCurrentAccount(app).getAccessToken());
        assertEquals(View.GONE, floatView.getVisibility());
    }

    /** Sign-out while the game's activity closes still clears the token and tells the game. */
    @Test
    public void signOutWhileActivityCloses() {
        signInRealNamed();
        ZDSdkManager.getInstance().signOut(activity);
        // Finishing right after the call, before the request returns, checks that sign-out still
        // completes.
        activity.finish();
        waitForEvent("signOut");
        assertEquals("", AccountManager.getInstance().getCurrentAccount(app).getAccessToken());
    }

    /** Drag and snap: released past the middle it docks on the right edge, before it on the left. */
    @Test
    public void dragSnapsToNearerEdge() {
        signInRealNamed();
        FloatView floatView = floatView();
        View logo = floatView.getChildAt(0);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Example: with a width of 480, a drag to 360 passes the middle at 240 and docks at x 480,
        // and a drag to 120 docks at 0.
        drag(logo, width * 3 / 4);
        assertEquals(width, windowParams(floatView).x);
        drag(logo, width / 4);
        assertEquals(0, windowParams(floatView).x);
    }

    private static Uri loadedUrl(W_WebCenterActivity page) {
        // Reads, through Robolectric's shadow, the last URL that the page's web view loaded.
        return Uri.parse(Shadows.shadowOf((WebView) view(page, "welrilio_web_view")).getLastLoadedUrl());
    }

    private static void drag(View view, float toX) {
        long time = SystemClock.uptimeMillis();
        // Down at (10, 10), then move and up at the target x with y 300; all three events share
        // one timestamp.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, toX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX, 300, 0));
    }
}

/*
 * Pays an order through the SDK's pay page by each channel: WeChat H5 with a real HTTP call to the
 * pay URL, Alipay through PayTask with a preset result status, and the back button. Each pay test
 * first signs in a real-named account, so pay opens PayActivity directly. The outcome reaches the
 * game through the shared listener as a "pay" event with payResult set. realNameBeforePay covers
 * the other order of steps, where an account without a real name must pass the pay-side real-name
 * dialog before the page opens.
 */
package com.welrilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.login.RealNameDialog;
import com.welrilio.sdk.pay.PayActivity;
import com.welrilio.sdk.pay.WX_H5_PayActivity;
import com.welrilio.sdk.pay.alipay.AlipayResultParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;

public class PayJobTest extends SdkTestSupport {

    /**
     * Each order gets a new cp order id, so orders from different tests never share one.
     */
    private Order order() {
        Order order = new Order();
        order.setCpOrderId("cp" + unique());
        order.setOrderName("60钻石");
        // The money "6" is what appears as "6.0" in the TurboAgent log after a successful payment.
        order.setOrderMoney("6");
        order.setServerId("s1");
        order.setRoleId("r1");
        order.setRoleName("勇者");
        return order;
    }

    /**
     * pay starts PayActivity off the main thread; the wait polls until the start is recorded, then
     * startedActivity builds the page from that intent so it receives the order extra.
     */
    private PayActivity openPayPage() {
        signInRealNamed();
        ZDSdkManager.getInstance().pay(activity, order());
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return startedActivity(PayActivity.class).get();
    }

    /**
     * A null status leaves PayTask on its default result, which alipayOutcomes expects to be
     * reported as failed.
     */
    private void payWithAlipay(String resultStatus) {
        PayActivity page = openPayPage();
        if (resultStatus != null) {
            PayTask.setNextResultStatus(resultStatus);
        }
        view(page, "welrilio_pay_btn").performClick();
        waitForEvent("pay");
    }

    /** WeChat H5 pay: order made, the pay page opened, paid there, the order queried on return. */
    @Test
    public void wechatH5Pay() throws Exception {
        // Registering a package named com.tencent.mm makes WeChat appear installed, so the WeChat
        // choice can be used.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        PayActivity page = openPayPage();
        ((RadioButton) view(page, "welrilio_weixin_rb")).setChecked(true);
        view(page, "welrilio_pay_btn").performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        // The H5 pay activity is started first; it then opens the pay URL with an ACTION_VIEW
        // intent, which the second wait looks for.
        ActivityController<WX_H5_PayActivity> h5 = startedActivity(WX_H5_PayActivity.class);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        String payUrl = shadowOf(app).getNextStartedActivity().getDataString();
        // Loading the pay URL plays the player's payment on the server page, which must answer
        // 200.
        HttpURLConnection connection = (HttpURLConnection) new URL(payUrl).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();

        // Pause then resume is the return from the browser; on resume the page queries the order,
        // reports success and finishes.
        h5.pause().resume();
        waitForEvent("pay");
        assertEquals(Constant.CODE_PAY_SUCCESS, payResult.getStatusCode());
        // The reported trade number must match the one the SDK holds for the current order.
        assertEquals(ZDSdkManager.getInstance().getTradeNo(), payResult.getTradeNo());
        assertTrue(h5.get().isFinishing());
    }

    /** An account that is not real-named registers its ID card before the pay page opens. */
    @Test
    public void realNameBeforePay() {
        initSdk();
        String username = "u" + unique();
        storeAccount(username, registerOnServer(username, "pass1234", null, null));
        ZDSdkManager.getInstance().signIn(activity);
        // Skip lets sign-in finish without a real name, so the account is still unverified when
        // pay is called.
        click(waitForDialog(RealNameDialog.class), "welrilio_skip_btn");

        ZDSdkManager.getInstance().pay(activity, order());
        // Fully qualified because the pay package has its own RealNameDialog beside the login one
        // imported above.
        com.welrilio.sdk.pay.RealNameDialog dialog = waitForDialog(com.welrilio.sdk.pay.RealNameDialog.class);
        type(dialog, "welrilio_real_name_et", "张三");
        type(dialog, "welrilio_id_card_et", ADULT_ID);
        type(dialog, "welrilio_tel_num_et", "13800000000");
        click(dialog, "welrilio_confirm_btn");
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        // Once the real name is accepted the pay page opens, and its order carries the channel
        // list "alipay,weixin".
        assertEquals("alipay,weixin", ((Order) startedActivity(PayActivity.class).get().getIntent()
                .getSerializableExtra("order")).getPlatforms());
    }

    /** Back on the pay page tells the game the pay failed. */
    @Test
    public void backMeansFailed() {
        PayActivity page = openPayPage();
        view(page, "welrilio_back_iv").performClick();
        // Back reports the failure synchronously, so no wait comes before the check.
        assertEquals(Constant.CODE_PAY_FAILED, payResult.getStatusCode());
        assertTrue(page.isFinishing());
    }

    /** An Alipay payment that succeeds is reported as paid and to the ad SDKs. */
    @Test
    public void alipaySuccessIsReported() {
        ShadowLog.clear();
        payWithAlipay("9000");
        assertEquals(Constant.CODE_PAY_SUCCESS, payResult.getStatusCode());
        assertTrue(ShadowLog.getLogsForTag("GDTAction").toString().contains("PURCHASE"));
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").toString().contains("6.0"));
    }

    /** The other two Alipay outcomes: cancelled is failed, 8000 is in process. */
    @Test
    public void alipayOutcomes() {
        payWithAlipay(null);
        assertEquals(Constant.CODE_PAY_FAILED, payResult.getStatusCode());
        // Clears the events so the second waitForEvent waits for the new payment instead of
        // finding the first one's event.
        events.clear();
        payWithAlipay("8000");
        assertEquals(Constant.CODE_PAY_ON_PROCESS, payResult.getStatusCode());
        assertEquals(Constant.MSG_PAY_ON_PROCESS, payResult.getStatusMsg());
    }

    @Test
    public void alipayResultParser() {
        // The parser finds resultStatus wherever it sits in the string and returns what is inside
        // its braces; a string without it gives null.
        assertEquals("9000", new AlipayResultParser("resultStatus={9000};memo={};result={a=1}").getResultStatus());
        assertEquals("6001", new AlipayResultParser("memo={取消};resultStatus={6001};result={}").getResultStatus());
        assertEquals(null, new AlipayResultParser("garbage").getResultStatus());
    }
}

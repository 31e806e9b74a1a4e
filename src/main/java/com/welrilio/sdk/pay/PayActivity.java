/*
 * Runs checkout for one Order: it shows the allowed payment platforms, creates the order on the
 * server, then starts either the Alipay SDK or a browser-based H5 payment. A pay-button click in
 * onClick fixes payType, payOption, payMode and payRequestCode. CreateOrderTask then sends those
 * fields off the UI thread, stores the returned trade number and branches on payRequestCode. The
 * Alipay result comes back from a worker thread through the handler. The handler maps it to a
 * PayResult for the SDK's init listener and finishes the activity. Back actions report a failed
 * payment to the same listener.
 */
package com.welrilio.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.AppConfig;
import com.welrilio.sdk.base.BaseActivity;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.net.PayRequestBuilder;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.ThirdParam;
import com.welrilio.sdk.pay.alipay.AlipayResultParser;
import com.welrilio.sdk.utils.ApkInstaller;
import com.welrilio.sdk.utils.LogUtil;
import com.welrilio.sdk.utils.PromptDialogUtils;
import com.welrilio.sdk.utils.ResourceUtils;
import com.welrilio.sdk.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 创建订单并调用支付接口
 */
public class PayActivity extends BaseActivity {

    private ImageView backButton;
    private TextView amountText;
    private RadioGroup platformGroup;
    private RadioButton alipayButton;
    private RadioButton weixinButton;
    private Button payButton;

    private Context context;

    /**
     * Read from the launching Intent in onCreate. In debug builds its amount is overwritten just
     * before the order is created.
     */
    private Order order;

    /**
     * Comma-free substring matching is used on this value, so any string containing "alipay" or
     * "weixin" enables that option.
     */
    private String platforms;

    private ZDSdkManager sdkManager;

    /**
     * These three values are set together in onClick, just before CreateOrderTask starts, and are
     * passed unchanged to PayRequestBuilder.
     */
    private String payType; // alipay or weixin
    private String payOption; // directPay or ""
    private String payMode; // app or wap

    /**
     * 9001 selects the Alipay branch and 9002 the H5 branch in handleCreateOrderResponse. 9001 is
     * also the Message.what the Alipay thread posts.
     */
    private int payRequestCode;

    /**
     * Empty until the create-order response arrives. It is then reused in the pay result and in
     * the H5 activity's extras.
     */
    private String tradeNo;

    /**
     * Created during field initialisation on the main thread, so messages posted from the Alipay
     * worker thread are handled on the main thread, where finish() and UI calls are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (9001 == msg.what) {
                AlipayResultParser parser = new AlipayResultParser((String) msg.obj);
                String resultStatus = parser.getResultStatus();
                int statusCode;
                String statusMsg;
                // Only "9000" counts as success and also fires ThirdOperation.onPaySuc. "8000" is
                // reported as still processing. Any other status, including a null one, becomes a
                // failure. For example, a result whose status parses to "6001" yields
                // CODE_PAY_FAILED.
                if (TextUtils.equals(resultStatus, "9000")) {
                    ThirdParam param = ThirdParam.newInstance();
                    param.setOrderName(order.getOrderName());
                    param.setOrderMoney(order.getOrderMoney());
                    param.setPayPlatform(ThirdOperation.TYPE_PAY_ALIPAY);
                    param.setTradeNo(tradeNo);
                    ThirdOperation.getInstance().onPaySuc(context, param);

                    statusCode = Constant.CODE_PAY_SUCCESS;
                    statusMsg = Constant.MSG_PAY_SUCCESS;
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    statusCode = Constant.CODE_PAY_ON_PROCESS;
                    statusMsg = Constant.MSG_PAY_ON_PROCESS;
                } else {
                    statusCode = Constant.CODE_PAY_FAILED;
                    statusMsg = Constant.MSG_PAY_FAILED;
                }
                PayResult result = new PayResult();
                result.setTradeNo(tradeNo);
                result.setStatusCode(statusCode);
                result.setStatusMsg(statusMsg);
                // The listener is called exactly once per Alipay result, and the activity then
                // closes whatever the outcome.
                sdkManager.getInitListener().onPayFinish(result);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The activity must be launched through start(), which puts the Serializable Order under
        // "order". The next line dereferences it.
        order = (Order) getIntent().getSerializableExtra("order");
        platforms = order.getPlatforms();
        sdkManager = ZDSdkManager.getInstance();

        setContentView(ResourceUtils.getLayoutId(context, "welrilio_activity_pay"));
        initViews();

        updatePlatformSelection();
    }

    private void initViews() {
        backButton = (ImageView) findViewByName("welrilio_back_iv");
        amountText = (TextView) findViewByName("welrilio_amount_tv");
        platformGroup = (RadioGroup) findViewByName("welrilio_pay_platform_rg");
        alipayButton = (RadioButton) findViewByName("welrilio_alipay_rb");
        weixinButton = (RadioButton) findViewByName("welrilio_weixin_rb");
        payButton = (Button) findViewByName("welrilio_pay_btn");

        amountText.setText(order.getOrderMoney());
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            notifyPayFailed();
            finish();
        } else if (v.getId() == payButton.getId()) {
            // Debug builds always charge 0.1 regardless of the real amount, and the Order object
            // itself is changed.
            if (AppConfig.isDebug) {
                order.setOrderMoney("0.1");
            }

            int checkedId = platformGroup.getCheckedRadioButtonId();
            if (checkedId == alipayButton.getId()) {
                // The button is disabled to stop a second order being created while one is in
                // flight. Only the failure paths of handleCreateOrderResponse turn it back on.
                payButton.setEnabled(false);
                payRequestCode = 9001;
                payType = "alipay";
                payOption = "directPay";
                payMode = "app";
            } else if (checkedId == weixinButton.getId()) {
                // The install check runs before the button is disabled, so returning here leaves
                // the button usable.
                boolean isInstalled = ApkInstaller.isAppInstalled(context, "com.tencent.mm");
                if (!isInstalled) {
                    ToastUtil.def("未安装微信，无法使用微信支付", context);
                    return;
                }
                payButton.setEnabled(false);
                payRequestCode = 9002;
                payType = "weixin";
                payOption = "";
                payMode = "wap";
            } else {
                ToastUtil.def("请选择支付方式", context);
                return;
            }
            // THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of
            // waiting on the serial default executor.
            new CreateOrderTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public static void start(Context context, Order order) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    /**
     * 选择展示支付方式
     */
    private void updatePlatformSelection() {
        // An empty or null list shows both options with Alipay preselected. For example, "weixin"
        // hides Alipay and checks WeChat, and "alipay,weixin" shows both with Alipay checked. A
        // non-empty string matching neither changes nothing here, and then onClick may find no
        // checked button.
        if (TextUtils.isEmpty(platforms)) {
            alipayButton.setVisibility(View.VISIBLE);
            weixinButton.setVisibility(View.VISIBLE);
            alipayButton.setChecked(true);
        } else if (platforms.contains("alipay") && platforms.contains("weixin")) {
            alipayButton.setVisibility(View.VISIBLE);
            weixinButton.setVisibility(View.VISIBLE);
            alipayButton.setChecked(true);
        } else if (platforms.contains("weixin")) {
            alipayButton.setVisibility(View.GONE);
            weixinButton.setVisibility(View.VISIBLE);
            weixinButton.setChecked(true);
        } else if (platforms.contains("alipay")) {
            alipayButton.setVisibility(View.VISIBLE);
            weixinButton.setVisibility(View.GONE);
            alipayButton.setChecked(true);
        }
    }

    /**
     * PayTask.pay blocks until the payment UI returns, so it runs on a new thread. Its raw result
     * string is handed to the handler as message 9001.
     */
    private void startAlipayPay(final String payParams) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payParams, true);

                LogUtil.log("alipay result:" + result);

                Message msg = new Message();
                msg.what = 9001;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * No trade number is set, because this path is taken before or without a completed payment.
     */
    private void notifyPayFailed() {
        PayResult result = new PayResult();
        result.setStatusCode(Constant.CODE_PAY_FAILED);
        result.setStatusMsg(Constant.MSG_PAY_FAILED);
        sdkManager.getInitListener().onPayFinish(result);
    }

    /**
     * PayActivity is not finished here; the H5 activity opens on top of it.
     */
    private void startWxH5Pay(String payUrl) {
        WX_H5_PayActivity.start(context, order, tradeNo, payUrl);
    }

    private class CreateOrderTask extends BaseTask {

        public CreateOrderTask(Context context) {
            super(context, null);
        }

        /**
         * Runs off the UI thread and reads order and the pay fields set in onClick before the task
         * started.
         */
        protected String requestCreateOrder(Void... params) {
            PayRequestBuilder builder = PayRequestBuilder.create(order, payType, payOption,
                    payMode);
            return HttpClient.post("CreateOrderTask", "https://api.paysdk.example/pay/api/order",
                    builder.build());
        }

        protected void handleCreateOrderResponse(String result) {
            try {
                JSONObject resp = new JSONObject(result);
                boolean success = resp.optBoolean("success");
                int errCode = resp.optInt("error_code");
                String errMsg = resp.optString("message");
                if (success) {
                    // The local shadows the field. The value is stored both on the activity and in
                    // the SDK manager singleton.
                    String tradeNo = resp.optString("trade_no");
                    PayActivity.this.tradeNo = tradeNo;
                    sdkManager.setTradeNo(tradeNo);
                    ThirdOperation.getInstance().onCreateOrder(PayActivity.this.context);
                    // A code other than 9001 or 9002 starts nothing, and the pay button stays
                    // disabled.
                    switch (payRequestCode) {
                        case 9001:
                            String payParamsStr = resp.optString("pay_params_str");
                            startAlipayPay(payParamsStr);
                            break;
                        case 9002:
                            String payUrl = resp.optString("pay_url");
                            startWxH5Pay(payUrl);
                            break;
                    }
                } else {
                    payButton.setEnabled(true);
                    PromptDialogUtils.showPromptDialog(PayActivity.this.context, errMsg + "(" + errCode + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
                payButton.setEnabled(true);
                PromptDialogUtils.showPromptDialog(PayActivity.this.context, "请求订单出错(PA)");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The returned response string is what handleResult receives and casts back to String.
            return requestCreateOrder((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            handleCreateOrderResponse((String) result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key reports a failure first, then falls through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyPayFailed();
        }
        return super.onKeyDown(keyCode, event);
    }
}

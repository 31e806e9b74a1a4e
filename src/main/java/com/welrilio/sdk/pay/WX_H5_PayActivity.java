/*
 * Hands an H5 payment URL to an external viewer and checks the order status on the server when the
 * user comes back. onCreate schedules a one-second timer. Its task posts message 12238 to the
 * main-thread handler, which sets timerFired and opens payUrl with ACTION_VIEW. Every onResume
 * after that runs QueryOrderTask. On a successful query it reports a PayResult to the SDK listener
 * and clears the activity stack. A failed query leaves the activity open for the next resume.
 */
package com.welrilio.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseActivity;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.base.stack.ActivityStack;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.net.QueryRequestBuilder;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.ThirdParam;
import com.welrilio.sdk.utils.PromptDialogUtils;
import com.welrilio.sdk.utils.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WX_H5_PayActivity extends BaseActivity {
    private Context context;
    private TextView tipText;

    private Order order;

    private Timer timer;

    private TimerTask timerTask;

    /**
     * Guards onResume. It is false during the first resume, which happens before the timer fires,
     * so no query runs until the payment URL has been opened.
     */
    private boolean timerFired = false;

    /**
     * Set in handleOrderStatusResponse just before being copied into the PayResult.
     */
    private int statusCode;

    private String statusMsg;

    private String tradeNo;

    private String payUrl;

    /**
     * Built on the main thread, so the timer thread's message is handled there and startActivity
     * runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // The flag is set before the viewer opens, so the resume that follows the user's
            // return triggers a status query.
            if (12238 == what) {
                // 打开支付链接，返回本页面时查询订单状态
                timerFired = true;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
                startActivity(i);
            }
        }
    };

    public static void start(Context context, Order order, String tradeNo, String payUrl) {
        Intent intent = new Intent(context, WX_H5_PayActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("trade_no", tradeNo);
        intent.putExtra("pay_url", payUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(ResourceUtils.getLayoutId(this, "welrilio_activity_wx_h5"));
        tipText = (TextView) findViewByName("welrilio_tip_tv");
        order = (Order) getIntent().getSerializableExtra("order");
        tradeNo = getIntent().getStringExtra("trade_no");
        payUrl = getIntent().getStringExtra("pay_url");
        // Timer runs its task once on its own background thread after 1000 ms. That is why the
        // task only posts a message instead of starting an activity directly.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(12238);
            }
        };
        timer.schedule(timerTask, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume once the URL was opened. Leaving and returning again queries the
        // status again.
        if (timerFired) {
            tipText.setText("充值完成");
            new QueryOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a still-pending task, so the URL is not opened after the activity
        // closes within the first second.
        timer.cancel();
        super.onDestroy();
    }

    private class QueryOrderTask extends BaseTask {

        public QueryOrderTask() {
            super(context, null);
        }

        /**
         * tradeNo comes from the launching Intent and is the only value the query request is built
         * from.
         */
        protected String requestOrderStatus(Void... params) {
            QueryRequestBuilder builder = QueryRequestBuilder.create(tradeNo);

            String reqBody = builder.build();
            return HttpClient.post("QueryOrderTask", "https://api.paysdk.example/pay/api/pay_status",
                    reqBody);
        }

        protected void handleOrderStatusResponse(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.optBoolean("success");
                String err_msg = jsonObject.optString("message");
                int err_code = jsonObject.optInt("error_code");
                if (success) {
                    // Only a status of exactly 1 counts as paid. A missing field reads as 0
                    // through optInt and is reported as a failure.
                    int payStatus = jsonObject.optInt("pay_status");
                    PayResult payResult = new PayResult();
                    if (payStatus != 1) {
                        statusCode = Constant.CODE_PAY_FAILED;
                        statusMsg = Constant.MSG_PAY_FAILED;
                    } else {
                        ThirdParam param = ThirdParam.newInstance();
                        param.setOrderName(order.getOrderName());
                        param.setOrderMoney(order.getOrderMoney());
                        param.setPayPlatform(ThirdOperation.TYPE_PAY_WEIXIN_H5);
                        param.setTradeNo(tradeNo);
                        ThirdOperation.getInstance().onPaySuc(WX_H5_PayActivity.this.context, param);

                        statusCode = Constant.CODE_PAY_SUCCESS;
                        statusMsg = Constant.MSG_PAY_SUCCESS;
                    }
                    payResult.setTradeNo(tradeNo);
                    payResult.setStatusCode(statusCode);
                    payResult.setStatusMsg(statusMsg);
                    ZDSdkManager.getInstance().getInitListener().onPayFinish(payResult);
                    // After the listener is notified, the activity stack is cleared.
                    ActivityStack.getInstance().clearAll();
                } else {
                    // On a server error nothing is reported to the listener and the activity stays
                    // open, so the next resume queries again.
                    PromptDialogUtils.showPromptDialog(mTaskContext, err_msg + "(" + err_code + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
                PromptDialogUtils.showPromptDialog(mTaskContext, "网络超时(WHPA)");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestOrderStatus((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            handleOrderStatusResponse((String) result);
        }
    }
}

/*
 * Collects real name, ID card number and phone number before a top-up and submits them to the
 * bind-ID-card endpoint. submitForm validates the input on the UI thread and copies it into
 * fields. BindIdCardTask then reads those fields in the background to build the request. On a
 * successful response the dialog starts GetPayConfigTask with the same SignInResult and Order it
 * was given, then dismisses itself. Closing instead shows a toast and drops the payment.
 */
package com.welrilio.sdk.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.net.BindIdCardRequestBuilder;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.domain.Order;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.task.GetPayConfigTask;
import com.welrilio.sdk.utils.IdValidator;
import com.welrilio.sdk.utils.PromptDialogUtils;
import com.welrilio.sdk.utils.ResourceUtils;
import com.welrilio.sdk.utils.ToastUtil;

import org.json.JSONObject;

public class RealNameDialog extends BaseDialog implements View.OnClickListener {

    private EditText realNameEt;
    private EditText idCardEt;
    private EditText phoneEt;
    private Button confirmButton;
    private ImageView closeButton;

    /**
     * These are written by submitForm just before BindIdCardTask starts and read by its background
     * request. They hold the trimmed input.
     */
    private String realName;
    private String idCard;
    private String phone;

    /**
     * Not used by the dialog itself. They are forwarded to the bind request and then to
     * GetPayConfigTask.
     */
    private SignInResult signInResult;
    private Order order;

    public RealNameDialog(Context context, SignInResult signInResult, Order order) {
        super(context);
        this.signInResult = signInResult;
        this.order = order;
    }

    public static void showDialog(Context context, SignInResult signInResult, Order order) {
        RealNameDialog dialog = new RealNameDialog(context, signInResult, order);
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(mContext, "welrilio_dialog_realname_registration_on_pre_pay");
    }

    private void initViews() {
        realNameEt = (EditText) findViewByName("welrilio_real_name_et");
        idCardEt = (EditText) findViewByName("welrilio_id_card_et");
        phoneEt = (EditText) findViewByName("welrilio_tel_num_et");
        confirmButton = (Button) findViewByName("welrilio_confirm_btn");
        closeButton = (ImageView) findViewByName("welrilio_close_iv");
        TextView titleText = (TextView) findViewByName("welrilio_title_tv");
        titleText.setText("实名登记");
        titleText.getPaint().setFakeBoldText(true);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == confirmButton.getId()) {
            submitForm();
        } else if (v.getId() == closeButton.getId()) {
            ToastUtil.defL("未实名用户不能充值", mContext);
            dismiss();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. For example, a filled name with
     * an empty ID card gets the empty-fields toast even if the phone is also empty.
     */
    private void submitForm() {
        realName = realNameEt.getText().toString().trim();
        idCard = idCardEt.getText().toString().trim();
        phone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            ToastUtil.def("姓名、身份证号码不能为空", mContext);
            return;
        }

        // The phone number is only checked for emptiness; no format validation is applied.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.def("手机号不能为空", mContext);
            return;
        }

        if (!IdValidator.isValidName(realName)) {
            ToastUtil.centerL("姓名格式不合法\n长度应为2至6个汉字", mContext);
            return;
        }

        if (!IdValidator.isValidIdCard(idCard)) {
            ToastUtil.centerL("身份证不合法，请输入正确的身份证号码", mContext);
            return;
        }

        // The task is started only after every check passes, so the fields it reads are non-empty.
        new BindIdCardTask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private class BindIdCardTask extends BaseTask {

        public BindIdCardTask(Context context) {
            super(context, null);
        }

        protected String requestBindIdCard(Void... params) {
            BindIdCardRequestBuilder builder = BindIdCardRequestBuilder.create(signInResult,
                    realName, idCard, phone);

            return HttpClient.post("BindIdCardTask",
                    "https://api.paysdk.example/user/api/bind_id_card", builder.build());
        }

        /**
         * On success the flow moves on to proceedToPay. On a server error the dialog stays open
         * with its input, so the user can correct and resubmit.
         */
        protected void handleBindIdCardResponse(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean success = jsonObject.optBoolean("success");
                String err_msg = jsonObject.optString("message");
                int err_code = jsonObject.optInt("error_code");
                if (success) {
                    proceedToPay();
                } else {
                    PromptDialogUtils.showPromptDialog(RealNameDialog.this.mContext, err_msg + "(" + err_code + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
                PromptDialogUtils.showPromptDialog(RealNameDialog.this.mContext, "网路超时(RNROPPD)");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestBindIdCard((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            handleBindIdCardResponse((String) result);
        }
    }

    /**
     * 获取支付配置并关闭当前对话框
     */
    private void proceedToPay() {
        // The task is started with the dialog's context before dismiss(), so it does not depend on
        // the dialog remaining shown.
        new GetPayConfigTask(mContext, signInResult, order).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        dismiss();
    }
}

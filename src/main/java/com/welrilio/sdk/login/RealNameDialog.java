/*
 * Collects a real name, an ID number and a phone number after sign-in and binds them to the
 * account in the SignInResult passed in. Skip completes sign-in right away. Back shows a tip,
 * restarts the login config fetch and closes the dialog. Confirm checks the input locally and then
 * runs BindIdCardTask, whose response either completes sign-in or sends the user back to the login
 * flow. submit writes realName, idCard and phone, and the task reads them in the background, so
 * they must not change while a request is in flight.
 */
package com.welrilio.sdk.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.stack.ActivityStack;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.net.BindIdCardRequestBuilder;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.task.GetLoginConfigTask;
import com.welrilio.sdk.utils.IdValidator;
import com.welrilio.sdk.utils.PromptDialogUtils;
import com.welrilio.sdk.utils.ResourceUtils;
import com.welrilio.sdk.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 实名登记弹窗。
 *
 * 动态布局（资源名通过 ResourceUtils 加载）。
 */
public class RealNameDialog extends BaseDialog implements View.OnClickListener {

    private ImageView backImage;
    private EditText realNameEdit;
    private EditText idCardEdit;

    private EditText phoneEdit;
    private Button skipButton;
    private Button confirmButton;

    /**
     * Set by submit just before the task starts; read by requestBind off the UI thread.
     */
    private String realName;
    private String idCard;
    private String phone;
    /**
     * Sent with the bind request and given the age from the response before any blocking decision.
     */
    private SignInResult signInResult;

    public RealNameDialog(Context context, SignInResult signInResult) {
        super(context);
        this.signInResult = signInResult;
    }

    public static void showDialog(Context context, SignInResult signInResult) {
        new RealNameDialog(context, signInResult).show();
    }

    private void initViews() {
        realNameEdit = (EditText) findViewByName("welrilio_real_name_et");
        idCardEdit = (EditText) findViewByName("welrilio_id_card_et");
        phoneEdit = (EditText) findViewByName("welrilio_tel_num_et");
        skipButton = (Button) findViewByName("welrilio_skip_btn");
        confirmButton = (Button) findViewByName("welrilio_confirm_btn");
        backImage = (ImageView) findViewByName("welrilio_back_iv");
        TextView titleTV = (TextView) findViewByName("welrilio_title_tv");
        titleTV.setText("实名登记");
        titleTV.getPaint().setFakeBoldText(true);

        skipButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(context, "welrilio_dialog_realname_registration");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Skip and back fall through to dismiss. Confirm returns, so the dialog stays open while
        // validating and while the request runs. Unknown ids return without dismissing.
        if (view.getId() == skipButton.getId()) {
            onRealNameVerified();
        } else if (view.getId() == confirmButton.getId()) {
            submit();
            return;
        } else if (view.getId() == backImage.getId()) {
            ToastUtil.centerL(Constant.RN_TIP_1, context);
            new GetLoginConfigTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            return;
        }
        dismiss();
    }

    /**
     * 回调登录成功并关闭 SDK 页面
     */
    private void onRealNameVerified() {
        // 回调登录成功事件，关闭SDK创建的页面
        ZDSdkManager.getInstance().onSignInSuccess();
        // onRealNameVerified does not dismiss this dialog itself; only the skip branch of onClick
        // is followed by dismiss.
        ActivityStack.getInstance().clearAll();
    }

    private void submit() {
        realName = realNameEdit.getText().toString().trim();
        idCard = idCardEdit.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();

        // Checks run in this order: empty name or ID, then empty phone, then name format, then ID
        // format. The phone is only checked for emptiness here.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            ToastUtil.def("姓名、身份证号码不能为空", context);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.def("手机号不能为空", context);
            return;
        }
        if (!IdValidator.isValidName(realName)) {
            ToastUtil.centerL("姓名格式不合法\n长度应为2至6个汉字", context);
            return;
        }
        if (!IdValidator.isValidIdCard(idCard)) {
            ToastUtil.centerL("身份证不合法，请输入正确的身份证号码", context);
            return;
        }

        // Each confirm tap that passes validation starts a new task; nothing here stops a second
        // tap while one request is pending.
        new BindIdCardTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private class BindIdCardTask extends BaseTask {

        public BindIdCardTask(Context context) {
            super(context, null);
        }

        /**
         * The varargs are ignored; all input comes from the dialog fields and signInResult.
         */
        protected String requestBind(Void... params) {
            String url = "https://gameapi.platform.example/user/api/bind_id_card";

            BindIdCardRequestBuilder builder = BindIdCardRequestBuilder.create(signInResult, realName, idCard, phone);

            return HttpClient.post("BindIdCardTask", url, builder.build());
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The array handed to executeOnExecutor is a real Void[0], so this cast succeeds at
            // runtime.
            return requestBind((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            // Any parse failure, such as a body that is not JSON, ends in the catch block and
            // shows the timeout prompt.
            handleBindResult((String) result);
        }

        protected void handleBindResult(String resultStr) {
            try {
                JSONObject responseJo = new JSONObject(resultStr);
                boolean success = responseJo.optBoolean("success");
                String message = responseJo.optString("message");
                // The opt getters supply defaults for missing keys: success becomes false, message
                // becomes an empty string, and error_code becomes 0.
                int errorCode = responseJo.optInt("error_code");

                if (success) {
                    JSONObject data = responseJo.optJSONObject("data");
                    // A success response without data, or without fcm, counts as allowed and
                    // completes sign-in.
                    if (data == null) {
                        onRealNameVerified();
                        return;
                    }

                    JSONObject fcm = data.optJSONObject("fcm");
                    if (fcm == null) {
                        onRealNameVerified();
                        return;
                    }

                    boolean ignore = fcm.optBoolean("ignore");
                    int userTotalTime = fcm.optInt("user_total_time");
                    int userUsedTime = fcm.optInt("user_userd_time");
                    boolean underageProhibition = fcm.optBoolean("underage_prohibition");
                    // A missing user_age reads as 0, and age 0 never meets the minor checks below.
                    int userAge = fcm.optInt("user_age");
                    String prohibitionTip = fcm.optString("prohibition_tip");

                    // 设置年龄
                    signInResult.setAge(userAge);

                    // Blocks a minor outright when the response is not ignored and the prohibition
                    // flag is set. For example, with age 16, underage_prohibition true and ignore
                    // false, the tip is shown and the user returns to the login flow.
                    if (!ignore && underageProhibition && (userAge > 0 && userAge < 18)) {
                        ToastUtil.centerL(prohibitionTip, mTaskContext);
                        // 重新获取登录配置
                        new GetLoginConfigTask(mTaskContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        dismiss();
                        return;
                    }

                    // Blocks a minor whose allowance is used up. With total 90, used 90 and age
                    // 15, the check is 90 >= 90, so the user is blocked. A used or total value of
                    // 0 never blocks, and ages of 18 or more are never blocked.
                    if (!ignore && userUsedTime > 0 && userTotalTime > 0 && userUsedTime >= userTotalTime
                            && (userAge > 0 && userAge < 18)) {
                        ToastUtil.centerL(Constant.RN_TIP_2, mTaskContext);
                        // 重新获取登录配置
                        new GetLoginConfigTask(mTaskContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        dismiss();
                        return;
                    }

                    // 正常允许登录
                    onRealNameVerified();
                } else {
                    // On failure the server message is shown with its code, and the dialog stays
                    // open so the user can retry.
                    PromptDialogUtils.showPromptDialog(RealNameDialog.this.context, message + "(" + errorCode + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
                PromptDialogUtils.showPromptDialog(RealNameDialog.this.context, "网路超时(RNRD)");
            }
        }
    }

}

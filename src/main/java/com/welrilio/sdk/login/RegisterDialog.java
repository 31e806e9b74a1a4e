/*
 * Registers an account from a username and password typed by the user. submitRegister checks, in
 * order, the protocol box, empty fields, the account format, the password format and that both
 * passwords match. Only then does RegisterTask post the credentials. A successful response saves
 * the account, builds a SignInResult from the returned token, reports a normal register event,
 * clears the SDK activity stack and hands the result to ZDSdkManager. submitRegister writes
 * username and password to fields that the task later reads. The back image only dismisses.
 */
package com.welrilio.sdk.login;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.account.AccountInfo;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.base.stack.ActivityStack;
import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.net.RegisterRequest;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.domain.ThirdParam;
import com.welrilio.sdk.utils.IdValidator;
import com.welrilio.sdk.utils.PromptDialogUtils;
import com.welrilio.sdk.utils.ResourceUtils;
import com.welrilio.sdk.utils.ToastUtil;
import com.welrilio.sdk.view.ProtocolClickSpan;

import org.json.JSONObject;

/**
 * 用户注册弹窗。
 *
 * 动态布局（资源名通过 ResourceUtils 加载）。
 * 注册成功后直接处理登录回调和第三方统计。
 */
public class RegisterDialog extends BaseDialog implements View.OnClickListener {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private CheckBox protocolCheck;
    private TextView protocolText;
    private Button registerButton;
    private ImageView backImage;

    /**
     * Written by submitRegister on the UI thread; read by RegisterTask when it builds the request
     * and saves the account.
     */
    private String username;
    private String password;
    private String confirmPassword;

    /**
     * Private, so instances come only from showDialog.
     */
    private RegisterDialog(Context context) {
        super(context);
    }

    public static void showDialog(Context context) {
        new RegisterDialog(context).show();
    }

    private void initViews() {
        usernameEdit = (EditText) findViewByName("welrilio_username_et");
        passwordEdit = (EditText) findViewByName("welrilio_password_et");
        confirmPasswordEdit = (EditText) findViewByName("welrilio_repassword_et");

        protocolCheck = (CheckBox) findViewByName("welrilio_protocol_cb");
        protocolText = (TextView) findViewByName("welrilio_user_protocol_tv");
        protocolText.setText(buildProtocolText());
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        // Without a transparent highlight, tapping a span would leave a visible selection colour
        // behind.
        protocolText.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        registerButton = (Button) findViewByName("welrilio_register_btn");
        backImage = (ImageView) findViewByName("welrilio_back_iv");
        TextView titleTV = (TextView) findViewByName("welrilio_title_tv");
        titleTV.setText("用户注册");
        titleTV.getPaint().setFakeBoldText(true);

        // No onClick branch matches protocolText, so this registration has no effect outside the
        // spans.
        protocolText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(context, "welrilio_dialog_register");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Other ids, protocolText included, are ignored.
        if (view.getId() == registerButton.getId()) {
            submitRegister();
        } else if (view.getId() == backImage.getId()) {
            dismiss();
        }
    }

    private void submitRegister() {
        // The protocol box is checked before any input is read, so an unchecked box always wins
        // over empty fields.
        if (!protocolCheck.isChecked()) {
            ToastUtil.def(ResourceUtils.getStringValue(context, "welrilio_user_protocol_tips"),
                    context);
            return;
        }
        username = usernameEdit.getText().toString().trim();
        // Passwords are trimmed too, so "  abc12345 " is validated, sent and saved as "abc12345".
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.def("账号或密码不能为空", context);
            return;
        }
        if (!IdValidator.isValidAccount(username)) {
            ToastUtil.centerL("账号不合法\n账号为4-50位字母+数字组合", context);
            return;
        }
        // Both entries must pass the format rule before they are compared, so a mismatch is
        // reported only between two valid passwords.
        if (!IdValidator.isValidPassword(password)
                || !IdValidator.isValidPassword(confirmPassword)) {
            ToastUtil.centerL("密码不合法\n密码至少8位且必须是字母和数字组合", context);
            return;
        }
        if (!password.equals(confirmPassword)) {
            ToastUtil.def("两次输入的密码不一致", context);
            return;
        }

        // The inner task reads username and password from this dialog, so they must stay unchanged
        // until the request is built.
        new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Same fixed text and offsets as the one-key dialog: the terms span covers 9 to 17 and the
     * privacy span covers 18 to 24.
     */
    private SpannableString buildProtocolText() {
        String fullText = "我已详细阅读并同意《用户服务协议》和《隐私政策》";
        SpannableString spannable = new SpannableString(fullText);

        int startIndex = fullText.indexOf("《用户服务协议》");
        int endIndex = startIndex + "《用户服务协议》".length();
        spannable.setSpan(new ProtocolClickSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                W_ProtocolActivity.start(context,
                        "https://mycenter.platform.example/legal_m.html", "用户服务协议");
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyStart = fullText.indexOf("《隐私政策》");
        int privacyEnd = privacyStart + "《隐私政策》".length();
        spannable.setSpan(new ProtocolClickSpan() {
            @Override
            public void onClick(View widget) {
                W_ProtocolActivity.start(context,
                        "https://mycenter.platform.example/privacy_policy.html", "隐私政策");
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), privacyStart, privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    private class RegisterTask extends BaseTask {

        public RegisterTask() {
            super(RegisterDialog.this.context, null);
        }

        protected String requestRegister(Void... params) {
            String url = "https://gameapi.platform.example/user/api/reg";
            // The request body is built from the context and the trimmed credentials captured by
            // submitRegister.
            RegisterRequest builder = RegisterRequest.create(
                    RegisterDialog.this.context, username, password);
            return HttpClient.post("RegisterTask", url, builder.build());
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Works because executeOnExecutor was given a Void[0].
            return requestRegister((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            handleRegisterResult((String) result);
        }

        protected void handleRegisterResult(String resultStr) {
            try {
                JSONObject responseJo = new JSONObject(resultStr);
                boolean success = responseJo.optBoolean("success");
                String message = responseJo.optString("message");
                int errorCode = responseJo.optInt("error_code");

                if (success) {
                    // The token is read from the top level of the response. If it is missing, an
                    // empty string is stored and passed on.
                    String accessToken = responseJo.optString("access_token");

                    // 保存账号密码
                    AccountInfo accountInfo = AccountInfo.create();
                    // The trimmed password typed by the user is what gets saved.
                    accountInfo.setUsername(username);
                    accountInfo.setPassword(password);
                    accountInfo.setAccessToken(accessToken);
                    accountInfo.setLastLoginTime(System.currentTimeMillis());
                    accountInfo.setPlatform(Constant.PLATFORM_VXINYOU);
                    AccountManager.getInstance().saveAccount(RegisterDialog.this.context, accountInfo);

                    // 注册结果
                    SignInResult signInResult = SignInResult.newInstance();
                    signInResult.setAccessToken(accessToken);
                    signInResult.setStateCode(Constant.CODE_REGISTER_SUCCESS);
                    signInResult.setMsg(Constant.MSG_REGISTER_SUCCESS);

                    // 第三方注册统计
                    ThirdParam param = ThirdParam.newInstance();
                    // Marks this as a form registration, not a one-key one.
                    param.setType(ThirdOperation.TYPE_REGISTER_NORMAL);
                    param.setUsername(username);
                    ThirdOperation.getInstance().onRegister(RegisterDialog.this.context, param);

                    // 关闭SDK创建的页面
                    ActivityStack.getInstance().clearAll();

                    // 回调预登录成功
                    ZDSdkManager.getInstance().onPreSignInSuccess(signInResult);
                } else {
                    // A failed registration keeps the dialog open and shows the server message
                    // with its error code.
                    PromptDialogUtils.showPromptDialog(RegisterDialog.this.context, message + "(" + errorCode + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parsing or casting error, including a non-JSON body, is reported with this
                // fixed timeout prompt.
                PromptDialogUtils.showPromptDialog(RegisterDialog.this.context, "网络超时(RD)");
            }
        }
    }

}

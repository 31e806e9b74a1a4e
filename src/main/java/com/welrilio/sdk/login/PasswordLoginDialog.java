/*
 * Shows the username and password login dialog and signs the player in. launch stores the login
 * platform and register page as arguments, and onCreate reads them and wires the buttons. The
 * login button starts PasswordLoginTask on the thread pool. On success the task saves the account
 * locally, closes every SDK dialog and activity, and reports through
 * ZDSdkManager.onPreSignInSuccess; on failure it shows the server's message. The other buttons
 * open registration, switch to SMS login or open the find-password web page.
 */
package com.welrilio.sdk.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.account.AccountInfo;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.base.stack.ActivityStack;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.task.ServerTask;
import com.welrilio.sdk.utils.ResourceUtils;
import com.welrilio.sdk.utils.ToastUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * 账号密码登录，可切回短信登录、注册或找回密码
 */
public class PasswordLoginDialog extends BaseDialog implements View.OnClickListener {

    private EditText usernameEt;
    private EditText passwordEt;
    private Button loginBtn;
    private Button registerBtn;
    private TextView smsLoginTv;
    private TextView forgetPasswordTv;

    private String loginPlatform;
    private String registerPage;
    private String username;
    private String password;

    public PasswordLoginDialog(Context context) {
        super(context);
    }

    /**
     * Arguments are set before show because show triggers onCreate, which is where they are read.
     */
    public static void launch(Context context, String loginPlatform, String registerPage) {
        PasswordLoginDialog dialog = new PasswordLoginDialog(context);
        dialog.putArgument("login_platform", loginPlatform);
        dialog.putArgument("register_page", registerPage);
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(context, "welrilio_dialog_password_login");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginPlatform = getArgument("login_platform");
        registerPage = getArgument("register_page");

        ((TextView) findView("welrilio_title_tv")).setText("账号登录");
        usernameEt = (EditText) findView("welrilio_username_et");
        passwordEt = (EditText) findView("welrilio_password_et");
        loginBtn = (Button) findView("welrilio_login_btn");
        registerBtn = (Button) findView("welrilio_register_btn");
        smsLoginTv = (TextView) findView("welrilio_sms_login_tv");
        forgetPasswordTv = (TextView) findView("welrilio_forget_password_tv");

        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        smsLoginTv.setOnClickListener(this);
        forgetPasswordTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves all four controls, so the clicked view is told apart by comparing
        // ids.
        if (view.getId() == loginBtn.getId()) {
            // Input is trimmed, so "  a " logs in as "a", and input made only of spaces counts as
            // empty.
            username = usernameEt.getText().toString().trim();
            password = passwordEt.getText().toString().trim();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                ToastUtil.def("账号或密码不能为空", context);
                return;
            }
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            new PasswordLoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else if (view.getId() == registerBtn.getId()) {
            // The register page argument picks the flow: only the exact string "70th" opens
            // RealNameRegisterDialog, and null or any other value opens RegisterDialog.
            if ("70th".equals(registerPage)) {
                RealNameRegisterDialog.launch(context);
            } else {
                RegisterDialog.showDialog(context);
            }
        } else if (view.getId() == smsLoginTv.getId()) {
            // Everything open is closed first, this dialog included, so the SMS dialog is the only
            // SDK window left; the platform and register page are passed on so they carry over to
            // it.
            ActivityStack.getInstance().clearAll();
            SmsLoginDialog.launch(context, loginPlatform, registerPage);
        } else if (view.getId() == forgetPasswordTv.getId()) {
            W_WebCenterActivity.start(context, Constant.W_TYPE_FINDPASS);
        }
    }

    private class PasswordLoginTask extends ServerTask {

        public PasswordLoginTask() {
            super(PasswordLoginDialog.this.context, Constant.URL_LOGIN, "PL");
        }

        @Override
        protected void putParams(Map<String, String> params) {
            // These are the fields set in onClick, so the request carries the trimmed values that
            // passed the empty check.
            params.put("username", username);
            params.put("password", password);
        }

        @Override
        protected void onSuccess(JSONObject jsonObject) {
            // optString returns an empty string rather than throwing when access_token is missing,
            // so a success reply without it still saves an account and signs in with an empty
            // token.
            String accessToken = jsonObject.optString("access_token");

            AccountInfo info = AccountInfo.create();
            info.setUsername(username);
            info.setPassword(password);
            info.setAccessToken(accessToken);
            info.setLastLoginTime(System.currentTimeMillis());
            // With the platform set to PLATFORM_VXINYOU, AccountInfo.getUserId keys this account
            // by username.
            info.setPlatform(Constant.PLATFORM_VXINYOU);
            AccountManager.getInstance().saveAccount(context, info);

            SignInResult signInResult = SignInResult.newInstance();
            signInResult.setAccessToken(accessToken);
            signInResult.setStateCode(Constant.CODE_LOGIN_SUCCESS);
            signInResult.setMsg(Constant.MSG_LOGIN_SUCCESS);
            // All SDK windows are closed before the game is told, so when onPreSignInSuccess runs
            // no login dialog is still on screen.
            ActivityStack.getInstance().clearAll();
            ZDSdkManager.getInstance().onPreSignInSuccess(signInResult);
        }

        @Override
        protected void onFailure(JSONObject jsonObject) {
            // The server's message field is shown as it is; if the field is missing, optString
            // makes the toast text empty.
            ToastUtil.def(jsonObject.optString("message"), context);
        }
    }
}

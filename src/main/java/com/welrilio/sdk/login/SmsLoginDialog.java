/*
 * SMS-code login dialog that also offers WeChat login, password login and a way into registration.
 * launch stores the login platform and the register page as arguments; onCreate reads them, wires
 * the views and shows the WeChat entry only when it is allowed. A verification-code tap runs
 * VerificationCodeTask, which starts a 60-second countdown on success, and a login tap runs
 * SmsLoginTask. Both tasks read the phone and code fields of the enclosing dialog, which onClick
 * assigns just before starting them. A successful login saves the account, clears the dialog stack
 * and reports the result to the SDK manager.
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
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.account.AccountInfo;
import com.welrilio.sdk.account.AccountManager;
import com.welrilio.sdk.base.stack.ActivityStack;
import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.net.HttpClient;
import com.welrilio.sdk.net.LoginRequest;
import com.welrilio.sdk.net.VerificationCodeRequest;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.utils.IdValidator;
import com.welrilio.sdk.utils.PromptDialogUtils;
import com.welrilio.sdk.utils.ResourceUtils;
import com.welrilio.sdk.utils.ToastUtil;
import com.welrilio.sdk.utils.VerifyCodeTimer;
import com.welrilio.sdk.view.EditTextWithVerificationCode;
import com.welrilio.sdk.view.ProtocolClickSpan;

import org.json.JSONObject;

public class SmsLoginDialog extends BaseDialog implements View.OnClickListener {

	private TextView titleTv;
	private EditTextWithVerificationCode phoneEt;
	private EditTextWithVerificationCode verificationCodeEt;
	private Button loginBtn;
	private Button registerBtn;
	private TextView verificationCodeTv;
	private TextView separateView1;
	private TextView separateView2;
	private View weixinLoginItem;
	private View passwordLoginItem;

	/**
	 * Platform string from launch; a substring check against it decides whether the WeChat entry
	 * appears, and it is passed on to password login.
	 */
	private String loginPlatform;
	/**
	 * Null until the first successful code request; resetVerificationButton does nothing while it
	 * is null.
	 */
	private VerifyCodeTimer countDownTimer;
	/**
	 * Set by onClick right before a task starts, then read by that task in the background.
	 */
	private String phone;
	private String verificationCode;

	private String registerPage;	// "70th" 时使用实名注册页

	/**
	 * Time of the previous WeChat tap in milliseconds; starting at 0 lets the first tap through.
	 */
	private long lastClickTime = 0;

	private CheckBox protocolCb;
	private TextView protocolTv;

	public SmsLoginDialog(Context context) {
		super(context);
	}

	public static void launch(Context context, String loginPlatform, String registerPage) {
		SmsLoginDialog dialog = new SmsLoginDialog(context);
		dialog.putArgument("login_platform", loginPlatform);
		dialog.putArgument("register_page", registerPage);
		dialog.show();
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(context, "welrilio_dialog_sms_login");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginPlatform	= getArgument("login_platform");
		registerPage = getArgument("register_page");

		initViews();
		refreshWeixinVisibility();
	}

	private void initViews() {
		phoneEt 			= (EditTextWithVerificationCode) findView("welrilio_phone_et");
		verificationCodeEt	= (EditTextWithVerificationCode) findView("welrilio_verification_code_et");
		verificationCodeTv 	= (TextView) findView("welrilio_get_verification_code_text");
		loginBtn 			= (Button) findView("welrilio_login_btn");
		registerBtn 		= (Button) findView("welrilio_register_btn");
		weixinLoginItem		= findView("welrilio_weixin_login_item");
		passwordLoginItem	= findView("welrilio_password_login_item");
		separateView1		= (TextView) findView("welrilio_separate_view1");
		separateView2		= (TextView) findView("welrilio_separate_view2");

		titleTv		= (TextView) findView("welrilio_title_tv");
		titleTv.setText("短信登录");

		protocolCb	= (CheckBox) findView("welrilio_protocol_cb");
		protocolTv	= (TextView) findView("welrilio_user_protocol_tv");
		protocolTv.setText(buildProtocolText());
		protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
		// 解决点击后的背景色问题
		protocolTv.setHighlightColor(context.getResources().getColor(
				android.R.color.transparent));

		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		weixinLoginItem.setOnClickListener(this);
		verificationCodeTv.setOnClickListener(this);
		passwordLoginItem.setOnClickListener(this);
		// The protocol text has no branch in onClick; its links act through the spans.
		protocolTv.setOnClickListener(this);
	}

	/**
	 * Shows the WeChat entry and its separator only when the platform string contains the WeChat
	 * constant and the API handle exists; otherwise both keep the visibility set by the layout.
	 * Since contains is a substring match, any platform string that includes the constant
	 * qualifies.
	 */
	private void refreshWeixinVisibility() {
		if (!TextUtils.isEmpty(loginPlatform) && loginPlatform.contains(Constant.PLATFORM_WEIXIN)) {
			if (ThirdOperation.getInstance().getWXApi() != null) {
				weixinLoginItem.setVisibility(View.VISIBLE);
				separateView1.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Stops with a toast if the API handle is missing or the app is not installed; otherwise it
	 * sends an auth request for the user-info scope. The method only sends the request and neither
	 * waits for nor handles the reply.
	 */
	private void startWeixinLogin() {
		IWXAPI wxApi = ThirdOperation.getInstance().getWXApi();
		if (wxApi == null) {
			ToastUtil.def("微信初始化失败", context);
			return;
		}

		if (!wxApi.isWXAppInstalled()) {
			ToastUtil.def("未安装微信，不能使用微信登录", context);
			return;
		}

		SendAuth.Req auth = new SendAuth.Req();
		auth.scope = "snsapi_userinfo";
		auth.state = "wechat_sdk_demo_test";
		wxApi.sendReq(auth);
	}

	/**
	 * Cancels the countdown and restores the code button's text, clickability, background and
	 * color. It acts only once a timer exists, so a failed first request leaves the button
	 * untouched.
	 */
	private void resetVerificationButton() {
		if (countDownTimer != null) {
			countDownTimer.cancel();

			verificationCodeTv.setText("获取验证码");
			verificationCodeTv.setClickable(true);
			verificationCodeTv.setBackgroundResource(ResourceUtils.getDrawableId(context, "welrilio_dialog_verification_code_bg"));
			verificationCodeTv.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "welrilio_color_f6b018")));
		}
	}

	/**
	 * Same text and ranges as in the register dialog: [9,17) covers 《用户服务协议》 and [18,24) covers
	 * 《隐私政策》, so any change to the text means recomputing both ranges.
	 */
	private SpannableString buildProtocolText() {
		SpannableString spannableString = new SpannableString("我已详细阅读并同意《用户服务协议》和《隐私政策》");
		//用户服务协议
		spannableString.setSpan(new ProtocolClickSpan() {
			@Override
			public void onClick(View view) {
				((TextView) view).setHighlightColor(context.getResources().getColor(
						android.R.color.transparent));
				W_ProtocolActivity.start(context, "https://mycenter.vendor.example/legal_m.html", "用户服务协议");
			}
		}, 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		//隐私政策
		spannableString.setSpan(new ProtocolClickSpan() {
			@Override
			public void onClick(View view) {
				W_ProtocolActivity.start(context, "https://mycenter.vendor.example/privacy_policy.html", "隐私政策");
			}
		}, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == loginBtn.getId()) {
			// The agreement is checked before the inputs are read, so an unchecked box is reported
			// ahead of empty fields.
			if (!protocolCb.isChecked()) {
				String tips = ResourceUtils.getStringValue(context, "welrilio_user_protocol_tips");
				ToastUtil.def(tips, context);
				return;
			}
			phone = phoneEt.getText().toString().trim();
			verificationCode = verificationCodeEt.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.def("手机号不能为空", context);
				return;
			}
			if (TextUtils.isEmpty(verificationCode)) {
				ToastUtil.def("验证码不能为空", context);
				return;
			}
			// The phone format is checked only after both fields are non-empty, and the code
			// itself is only checked for emptiness.
			if (!IdValidator.isValidPhone(phone)) {
				ToastUtil.def("手机号不合法\n请输入正确", context);
				return;
			}
			new SmsLoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else if (view.getId() == registerBtn.getId()) {
			// Any other value, null included, opens the plain register dialog.
			if ("70th".equals(registerPage)) {
				RealNameRegisterDialog.launch(context);
			} else {
				RegisterDialog.showDialog(context);
			}
		} else if (view.getId() == weixinLoginItem.getId()) {
			// lastClickTime is updated even on ignored taps. Taps at 0, 1500 and 3000 ms after a
			// first accepted tap are all dropped, because each comes within 2000 ms of the
			// previous one.
			long current = System.currentTimeMillis();
			long subTime = current - lastClickTime;
			lastClickTime = current;
			if (subTime < 2000) {
				return;
			}
			startWeixinLogin();
		} else if (view.getId() == verificationCodeTv.getId()) {
			// Requesting a code needs only the phone, which gets the same emptiness and format
			// checks as login before the task starts.
			phone = phoneEt.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.def("手机号不能为空", context);
				return;
			}
			if (!IdValidator.isValidPhone(phone)) {
				ToastUtil.def("手机号不合法\n请输入正确", context);
				return;
			}
			new VerificationCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else if (view.getId() == passwordLoginItem.getId()) {
			// Clears the dialog stack before opening password login with the same platform and
			// register-page arguments.
			ActivityStack.getInstance().clearAll();
			PasswordLoginDialog.launch(context, loginPlatform, registerPage);
		}
	}

	private class SmsLoginTask extends BaseTask {

		public SmsLoginTask() {
			super(SmsLoginDialog.this.context, null);
		}

		/**
		 * Posts the phone and code captured by onClick; the returned string is parsed by
		 * handleResponse.
		 */
		protected String requestLogin(Void... voids) {
			String json = LoginRequest.create(context, phone, verificationCode).build();
			return HttpClient.post("TextMassageLoginTask", "https://gameapi.vendor.example/user/api/mobile_auto_reg_login", json);
		}

		protected void handleResponse(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				boolean success = jsonObject.optBoolean("success");
				String message = jsonObject.optString("message");
				if (success) {
					String accessToken = jsonObject.optString("access_token");

					AccountInfo info = AccountInfo.create();
					// The phone number becomes the saved username and the password is stored
					// empty, because this login uses none.
					info.setUsername(phone);
					info.setPassword("");
					info.setAccessToken(accessToken);
					info.setLastLoginTime(System.currentTimeMillis());
					info.setPlatform(Constant.PLATFORM_VXINYOU);
					AccountManager.getInstance().saveAccount(context, info);

					SignInResult result = new SignInResult();
					result.setAccessToken(accessToken);
					result.setStateCode(Constant.CODE_LOGIN_SUCCESS);
					result.setMsg(Constant.MSG_LOGIN_SUCCESS);
					// 登录成功，清空Dialog缓存
					ActivityStack.getInstance().clearAll();
					ZDSdkManager.getInstance().onPreSignInSuccess(result);
				} else {
					// Unlike registration, a failure shows only the server message as a toast,
					// with no error code.
					ToastUtil.def(message, context);
				}
			} catch (Exception e) {
				// A response that cannot be parsed as JSON ends here with the fixed timeout
				// prompt.
				e.printStackTrace();
				PromptDialogUtils.showPromptDialog(context, "网络超时(LT)");
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Same pattern as the other tasks: the raw response string is returned here and cast
			// back in handleResult.
			return requestLogin((Void[]) params);
		}

		@Override
		protected void handleResult(Object result) {
			handleResponse((String) result);
		}
	}

	private class VerificationCodeTask extends BaseTask {

		public VerificationCodeTask() {
			super(SmsLoginDialog.this.context, null);
		}

		protected String requestVerificationCode(Void... voids) {
			// 获取短信验证码
			String json = VerificationCodeRequest.create(phone).build();
			return HttpClient.post("GetLoginVerificationCodeTask", "https://gameapi.vendor.example/user/api/sms", json);
		}

		protected void handleResponse(String response) {
			try {
				JSONObject returnData = new JSONObject(response);
				boolean success = returnData.optBoolean("success");
				String message = returnData.optString("message");
				if (success) {
					ToastUtil.def("验证码已发送", context);
					// 60 * 1000 ms in total with 1000 ms ticks, which is sixty one-second steps on
					// the code button. Each success creates a new timer and replaces the stored
					// reference.
					countDownTimer = new VerifyCodeTimer(context, verificationCodeTv, 60 * 1000, 1000);
					countDownTimer.start();
				} else {
					// Restores the button only if an earlier success created a timer; the server
					// message is then shown as a toast.
					resetVerificationButton();
					ToastUtil.def(message, context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				PromptDialogUtils.showPromptDialog(context, "网络超时(LT)");
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestVerificationCode((Void[]) params);
		}

		@Override
		protected void handleResult(Object result) {
			handleResponse((String) result);
		}
	}
}

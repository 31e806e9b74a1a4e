/*
 * Registration step that collects a username and password and posts them to the register endpoint,
 * together with the real-name, ID and phone values handed over by launch (each may be null).
 * launch stores those three values as dialog arguments, and onCreate reads them back into fields
 * and wires the views. A register tap runs submit, which validates the input and then starts
 * RegisterTask. The task reads realName, idCard, telNum, username and password from the enclosing
 * dialog, so submit must assign the credential fields before the task starts. On success the
 * account is saved, the dialog stack is cleared and the SDK manager is told sign-in succeeded;
 * otherwise a prompt shows the server message with its error code.
 */
package com.welrilio.sdk.login;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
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
 * 注册账号页
 */
public class AccountRegisterDialog extends BaseDialog implements View.OnClickListener {

	private ImageView backIv;
	private TextView protocolTv;
	private EditText usernameEt;
	private EditText passwordEt;
	private EditText repasswordEt;
	private CheckBox protocolCb;
	private Button registerBtn;

	/**
	 * Real-name values received through launch; all three are null when the real-name step is
	 * skipped, and they are passed to the request as they are.
	 */
	private String realName;
	private String idCard;
	private String telNum;

	/**
	 * Trimmed input captured by submit and read later by RegisterTask, both to build the request
	 * and to save the account, so they always hold the values from the most recent submit.
	 */
	private String username;
	private String password;
	private String repassword;

	private AccountRegisterDialog(Context context) {
		super(context);
	}

	/**
	 * The only way to open this dialog, since the constructor is private; the argument keys here
	 * must match the ones onCreate reads back.
	 */
	public static void launch(Context context, String realName, String idCard, String telNum) {
		AccountRegisterDialog dialog = new AccountRegisterDialog(context);
		dialog.putArgument("real_name", realName);
		dialog.putArgument("id_card", idCard);
		dialog.putArgument("tel_num", telNum);
		dialog.show();
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(context, "welrilio_dialog_register");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		realName 	= getArgument("real_name");
		idCard 		= getArgument("id_card");
		telNum 		= getArgument("tel_num");

		initViews();
	}

	private void initViews() {
		usernameEt 		= (EditText)findView("welrilio_username_et");
		passwordEt 		= (EditText)findView("welrilio_password_et");
		repasswordEt 	= (EditText)findView("welrilio_repassword_et");
		protocolCb		= (CheckBox) findView("welrilio_protocol_cb");
		protocolTv		= (TextView) findView("welrilio_user_protocol_tv");
		protocolTv.setText(buildProtocolText());
		protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
		// 解决点击后的背景色问题
		protocolTv.setHighlightColor(context.getResources().getColor(
				android.R.color.transparent));

		registerBtn 	= (Button)findView("welrilio_register_btn");
		backIv			= (ImageView)findView("welrilio_back_iv");

		TextView titleTv	= (TextView) findView("welrilio_title_tv");
		titleTv.setText("用户注册");

		TextPaint paint = titleTv.getPaint();
		paint.setFakeBoldText(true);

		// The protocol text has no branch in onClick, so tapping it does nothing there; its two
		// links work through the spans and LinkMovementMethod.
		protocolTv.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		backIv.setOnClickListener(this);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: empty fields,
	 * account format, password format, passwords equal, then the agreement checkbox. The request
	 * is sent only when all of them pass.
	 */
	private void submit() {
		username 	= usernameEt.getText().toString().trim();
		password   	= passwordEt.getText().toString().trim();
		repassword 	= repasswordEt.getText().toString().trim();

		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword)) {
			ToastUtil.def("用户名或密码不能为空", context);
			return;
		}

		if (!IdValidator.isValidAccount(username)) {
			ToastUtil.centerL("账号不合法\n账号为4-50位字母或数字的组合", context);
			return;
		}

		// Both entries are format-checked before they are compared, so a malformed second entry
		// reports the format error rather than the mismatch.
		if (!IdValidator.isValidPassword(password) || !IdValidator.isValidPassword(repassword)) {
			ToastUtil.centerL("密码不合法\n密码至少8位且必须是字母和数字组合", context);
			return;
		}

		if (!password.equals(repassword)) {
			ToastUtil.def("两次输入的密码不一致", context);
			return;
		}

		if (!protocolCb.isChecked()) {
			String tips = ResourceUtils.getStringValue(context, "welrilio_user_protocol_tips");
			ToastUtil.def(tips, context);
			return;
		}

		new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Span offsets are character indices into the fixed text. 《 of the first title is at 9 and its
	 * 》 at 16, so [9,17) covers 《用户服务协议》. 和 sits at 17, and [18,24) covers 《隐私政策》 up to the last
	 * character at 23. Editing the text means recomputing both ranges.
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
		if (view.getId() == registerBtn.getId()) {
			submit();
		} else if (view.getId() == backIv.getId()) {
			dismiss();
		}
	}

	private class RegisterTask extends BaseTask {

		public RegisterTask() {
			super(AccountRegisterDialog.this.context, null);
		}

		/**
		 * Builds the request body from all five dialog fields and posts it; the returned string is
		 * parsed later by handleResponse.
		 */
		protected String requestRegister(Void... voids) {
			String json = RegisterRequest
					.create(context, realName, idCard, telNum, username, password)
					.build();

			return HttpClient.post("RegisterTask", "https://gameapi.vendor.example/user/api/reg", json);
		}

		protected void handleResponse(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				boolean success = jsonObject.optBoolean("success");
				String message = jsonObject.optString("message");
				// optInt yields 0 when error_code is missing, so such a failure shows as
				// message(0).
				int errorCode = jsonObject.optInt("error_code");
				if (success) {
					String accessToken = jsonObject.optString("access_token");

					// On success the steps run in this order: persist the account with the
					// submitted credentials and the new token, report the registration, clear the
					// dialog stack, and only then hand the result to the SDK manager.
					AccountInfo info = AccountInfo.create();
					info.setUsername(username);
					info.setPassword(password);
					info.setAccessToken(accessToken);
					info.setLastLoginTime(System.currentTimeMillis());
					info.setPlatform(Constant.PLATFORM_VXINYOU);
					AccountManager.getInstance().saveAccount(context, info);

					SignInResult result = new SignInResult();
					result.setAccessToken(accessToken);
					result.setStateCode(Constant.CODE_REGISTER_SUCCESS);
					result.setMsg(Constant.MSG_REGISTER_SUCCESS);
					// 记录注册成功操作
					ThirdParam param = ThirdParam.newInstance();
					param.setType(ThirdOperation.TYPE_REGISTER_NORMAL);
					param.setUsername(username);
					ThirdOperation.getInstance().onRegister(context, param);
					// 注册成功，清空Dialog缓存
					ActivityStack.getInstance().clearAll();
					ZDSdkManager.getInstance().onPreSignInSuccess(result);
				} else {
					// For example, message "exists" with error_code 1002 shows "exists(1002)".
					String tips = message + "(" + errorCode + ")";
					PromptDialogUtils.showPromptDialog(context, tips);
				}
			} catch (Exception e) {
				e.printStackTrace();
				PromptDialogUtils.showPromptDialog(context, "网络超时(RD_70th_2)");
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The params are cast to Void[] only to fit requestRegister's signature; it never
			// reads them.
			return requestRegister((Void[]) params);
		}

		@Override
		protected void handleResult(Object result) {
			// Casts the background result back to the response string returned by requestRegister.
			handleResponse((String) result);
		}
	}
}

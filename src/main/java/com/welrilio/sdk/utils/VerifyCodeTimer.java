/*
 * Counts down on a verification-code button. Each tick disables it and shows the remaining seconds
 * with the loading background and color. onFinish restores the button's text, clickability,
 * background and color. The caller chooses the duration and interval, then calls start().
 */
package com.welrilio.sdk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

public class VerifyCodeTimer extends CountDownTimer {

	private TextView verifyButton;
	private Context context;
	
	public VerifyCodeTimer(Context context,TextView verifyButton, long millisInFuture,
			long countDownInterval) {
		
		super(millisInFuture, countDownInterval);
		
		this.verifyButton = verifyButton;
		this.context = context;
	}


	@Override
	public void onFinish() {

		verifyButton.setText("获取验证码");
		verifyButton.setClickable(true);
		verifyButton.setBackgroundResource(ResourceUtils.getDrawableId(context,"welrilio_dialog_verification_code_bg"));
		// Drawable and color are resolved by name on every call, so renaming these resources
		// breaks the button's styling.
		verifyButton.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"welrilio_color_f6b018")));
	}

	@Override
	public void onTick(long millisUntilFinished) {

		verifyButton.setClickable(false);
		// Integer division truncates: 59,600 ms remaining shows "59".
		verifyButton.setText(millisUntilFinished / 1000 + "秒后重发");
		verifyButton.setBackgroundResource(ResourceUtils.getDrawableId(context,"welrilio_dialog_verification_code_loading_bg"));
		verifyButton.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"welrilio_color_verification_code_loading")));
	}
}

/*
 * First step of real-name registration: it collects a name, an ID card number and a phone number,
 * checks them, and opens AccountRegisterDialog with the values. Skip opens that dialog with no
 * values at all. launch shows the dialog, onCreate wires the views, and onClick routes skip, next
 * and back.
 */
package com.welrilio.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.utils.IdValidator;
import com.welrilio.sdk.utils.ResourceUtils;
import com.welrilio.sdk.utils.ToastUtil;

/**
 * 实名注册页
 */
public class RealNameRegisterDialog extends BaseDialog implements View.OnClickListener {

	private EditText realNameEt;
	private EditText idCardEt;
	private EditText telNumEt;
	private Button skipBtn;
	private Button nextBtn;
	private ImageView backIv;

	private String realName;
	private String idCard;
	private String telNum;

	private RealNameRegisterDialog(Context context) {
		super(context);
	}

	/**
	 * Opens a fresh instance with no arguments, because this dialog starts the real-name flow.
	 */
	public static void launch(Context context) {
		BaseDialog dialog = new RealNameRegisterDialog(context);
		dialog.show();
	}

	private void initViews() {
		realNameEt 	= (EditText) findView("welrilio_real_name_et");
		idCardEt 	= (EditText) findView("welrilio_id_card_et");
		telNumEt 	= (EditText) findView("welrilio_tel_num_et");
		skipBtn  	= (Button) findView("welrilio_skip_btn");
		nextBtn		= (Button) findView("welrilio_next_btn");
		backIv 		= (ImageView) findView("welrilio_back_iv");

		TextView titleTv = (TextView) findView("welrilio_title_tv");
		titleTv.setText("用户注册");

		TextPaint paint = titleTv.getPaint();
		paint.setFakeBoldText(true);

		skipBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		backIv.setOnClickListener(this);
	}

	/**
	 * Checks stop at the first failure: empty name or ID, empty phone, name format, then ID
	 * format. The phone is only checked for emptiness here. On success the account step opens with
	 * the three trimmed values, and this dialog is not dismissed.
	 */
	private void submit() {
		realName 	= realNameEt.getText().toString().trim();
		idCard 		= idCardEt.getText().toString().trim();
		telNum		= telNumEt.getText().toString().trim();

		if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
			ToastUtil.def("姓名、身份证号码不能为空", context);
			return;
		}

		if (TextUtils.isEmpty(telNum)) {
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

		AccountRegisterDialog.launch(context, realName, idCard, telNum);
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(context, "welrilio_dialog_register_rn_1");
	}

	@Override
	public void onClick(View view) {
		// Skip registers without real-name data.
		if (view.getId() == skipBtn.getId()) {
			// Each of the three values arrives in the next step as null.
			AccountRegisterDialog.launch(context, null, null, null);
		} else if (view.getId() == nextBtn.getId()) {
			submit();
		} else if (view.getId() == backIv.getId()) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
	}
}

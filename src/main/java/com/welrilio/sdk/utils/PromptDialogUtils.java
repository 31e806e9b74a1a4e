/*
 * Shows a fixed-size message dialog whose single confirm button dismisses it. Layout, style and
 * view ids are looked up by name, and the shown dialog is returned.
 */
package com.welrilio.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PromptDialogUtils {

	public static Dialog showPromptDialog(final Context context, String msg){
		
		View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"welrilio_dialog_prompt"), null);
		
		final Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(context,"welrilioPromptDialogStyle"));

		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		
		//获取像素密度
		float density = context.getResources().getDisplayMetrics().density;
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  
		
		// Sizes are in dp scaled by density: at 3.0 the window becomes 750 px wide and 540 px
		// high.
		params.height = (int) (180 * density);
		params.width = (int) (250 * density);
		
        dialog.getWindow().setAttributes(params);
		
		TextView errorText = (TextView)view.findViewById(ResourceUtils.getIdId(context,"welrilio_error_msg_tv"));
		Button confirmBtn = (Button)view.findViewById(ResourceUtils.getIdId(context,"welrilio_confirm_btn"));

		// The trailing newline adds an empty line below the message.
		errorText.setText(msg+"\n");
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		
		// Applied after content and size but before show(), so its show listener is registered in
		// time to clear the not-focusable flag.
		DialogWindowHelper.applyImmersive(dialog);
		dialog.show();
		
		return dialog;
	}
}

/*
 * Shows and dismisses a modal loading dialog built from named resources. showProgressDialog
 * returns null without showing anything when the Activity is finishing or destroyed; callers pass
 * the result to dismissDialog, which ignores null.
 */
package com.welrilio.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

public class ProgressDialogUtils {

	public static Dialog showProgressDialog(Context context,String messageStr) {

		if(context instanceof Activity){

			Activity activity = (Activity)context;

		    boolean isFinishing = activity.isFinishing() || activity.isDestroyed();
		    
		    if(isFinishing){
		    	return null;
		    }
			
		}

		// Style, layout and message view are looked up by name through ResourceUtils, so these
		// resources must exist in the host package.
		final Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(context,"welrilioProgressStyle"));

		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(ResourceUtils.getLayoutId(context,"welrilio_dialog_progress"));

		// A transparent window background leaves only the layout's own drawing visible.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Called before show(), so the not-focusable flag set there is cleared by its show
		// listener.
		DialogWindowHelper.applyImmersive(dialog);

		// A null or empty message falls back to the default waiting text.
		if(TextUtils.isEmpty(messageStr)) {
			messageStr = "请稍后...";
		}

		TextView message = (TextView)dialog.findViewById(ResourceUtils.getIdId(context,"welrilio_progress_msg"));
		message.setText(messageStr);

		dialog.show();

		return dialog;
	}
	
	public static void dismissDialog(Dialog dialog){
		
		if(dialog == null) return;
		
		dialog.dismiss();
	}

}

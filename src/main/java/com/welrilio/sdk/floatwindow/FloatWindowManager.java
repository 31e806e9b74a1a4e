/*
 * Null-checking wrapper around a single FloatView: createView builds the view, and show, hide and
 * setRedEnvelopeMode do nothing until it has run or after destroy.
 */
package com.welrilio.sdk.floatwindow;

import android.content.Context;

public class FloatWindowManager {

	private Context context;
	/** 悬浮窗 */
	private FloatView floatView;

	public static FloatWindowManager create(Context context) {
		return new FloatWindowManager(context);
	}

	/** 构造函数 */
	private FloatWindowManager(Context context) {
		this.context = context;
	}

	public void createView() {
		// Each call builds a new view and window; any earlier view is not destroyed here.
		floatView = new FloatView(context);
	}

	public void setRedEnvelopeMode(boolean redEnvelopeMode) {
		if (floatView != null) {
			floatView.setRedEnvelopeMode(redEnvelopeMode);
		}
	}

	public void show() {
		if (floatView != null) {
			floatView.show();
		}
	}

	public void hide() {
		if (floatView != null) {
			floatView.hide();
		}
	}

	public void destroy() {
		try {
			if (floatView != null) {
				floatView.destroy();
			}
			// After this, the other calls do nothing until createView runs again.
			floatView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Returns the screen density scale factor from the context's display metrics, or 1.0 (unscaled) if
 * reading them throws.
 */
package com.welrilio.sdk.utils;

import android.content.Context;

/**
 * Android的Display
 * 
 */
public class DisplayUtils {

	/**
	 * 获取像素密度
	 * 
	 * @param context
	 */
	public static float getDensity(Context context) {
		
		try {
			
			return context.getResources().getDisplayMetrics().density;
			
		} catch (Throwable e) {

			e.printStackTrace();
		}
		
		return 1.0f;
	}
}

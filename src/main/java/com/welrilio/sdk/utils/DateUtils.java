/*
 * Formats an epoch-millisecond time in the default time zone as year-month-day-hour-minute-second
 * on a 24-hour clock, with every field separated by a dash.
 */
package com.welrilio.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	
	/**
	 * 获取当前时间字符串
	 */
	public static String getCurrentTimeString(){
		
		return formatTime(System.currentTimeMillis());
	}
	
	/**
	 * 格式化时间
	 * @param timemillis
	 */
	public static String formatTime(long timemillis){
		
		// A new formatter per call keeps concurrent callers apart, since SimpleDateFormat holds
		// mutable state.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		 
		return dateFormat.format(new Date(timemillis));
	}
}

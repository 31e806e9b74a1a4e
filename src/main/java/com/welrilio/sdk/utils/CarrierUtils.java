/*
 * Reads values from the SIM: an operator code matched by subscriber-id prefix, the line number
 * with "+86" removed, and the SIM country code. The first two catch failures and return an empty
 * string; getSimCountry does not catch.
 */
package com.welrilio.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Android网络运营商操作类
 * 
 * 
 */
public class CarrierUtils {

	
	/**
	 * 获取网络运营商代码
	 * 
	 * @param context
	 * 
	 */
	public static String getOperatorCode(Context context) {
		
		// Stays empty for an id matching none of the four prefixes, and for an exception thrown by
		// the telephony calls.
		String operator = "";
		
		try {
			
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			String imsi = telephonyManager.getSubscriberId();
			if (TextUtils.isEmpty(imsi)) {
				
				return "";
			}else if (imsi.startsWith("46000")){//中国移动
				
				// Only the five-digit prefix is returned, never the full subscriber id.
				operator = "46000";
			
			}else if (imsi.startsWith("46002")) {//中国移动
				
				operator = "46002";
				
			}else if (imsi.startsWith("46001")) {//中国联通
				operator = "46001";
				
			}else if (imsi.startsWith("46003")) {//中国电信
				operator = "46003";
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return operator;
	}
	
	/***根据Sim卡获取电话号码 */
	public static String getPhoneNumber(Context context) {

		String number = "";
		
		try {
			
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			number = telephonyManager.getLine1Number();
			
			if (number != null) {
				
				// replace removes every occurrence, so "+86123" becomes "123"; a null number
				// becomes an empty string.
				number = number.replace("+86", "");
			} else {

				number = "";
			}

		} catch (Exception e) {
			
			e.printStackTrace();
			number = "";
		}
		
		return number;
	}
	
	
	/**
	 * 根据Sim卡获取国家代码
	 * @param context
	 */
	public static String getSimCountry(Context context){
		
		// Unlike the other methods this one has no try block, so exceptions reach the caller.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso();
		
	}
}

/*
 * Thin wrappers over SharedPreferences: each call opens the named file in private mode, and writes
 * use commit(), which writes synchronously and returns whether it succeeded. Writers return false
 * on any exception without logging. Readers return the caller's default when the key is missing or
 * the read throws, printing the stack trace.
 */
package com.welrilio.sdk.utils;

import android.content.Context;

/**
 * 此类实现了往sp文件中存储字符串,Java原始
 * 语言的各种数据类型的操作
 *
 */

public class SpUtils {

	/*** 向sp文件中存储字符串 */
	public static boolean putString(Context context, String file, String key, String value) {
		boolean result = false;
		try {
			
			// Passing a null value to putString removes the key rather than storing null.
			result = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
			
		} catch (Exception e) {}
		
		return result;
		
	}

	/*** 向sp文件中存储布尔类型 */
	public static boolean putBoolean(Context context, String file, String key, Boolean value) {
		boolean result = false;
		try {
			
			// The Boolean is unboxed, so a null value throws NullPointerException, which is
			// caught, and false is returned.
			result = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
			
		} catch (Exception e) {}
		
		return result;
	}

	/*** 向sp文件中存储 长整形类型 */
	public static boolean putLong(Context context, String file, String key, long value) {
		
		boolean result = false;
		
		try {
			
			result = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
			
		} catch (Exception e) {}
		
		return result;
	}

	/*** 从sp文件中获取Long型值 */
	public static long getLong(Context context, String file, String key, long defValue) {
		
		long value = defValue;
		
		try {
			
			// A key stored under another type makes getLong throw ClassCastException; it is caught
			// and the default is returned.
			value = context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, defValue);
			
		} catch (Exception e) {e.printStackTrace();}
		
		return value;
	}

	/*** 从sp文件中获取布尔类型值 */
	public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
		
		boolean value = defValue;
		
		try {
			
			value = context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
			
		} catch (Exception e) {e.printStackTrace();}
		
		return value;
	}

	/*** 从sp文件中获取字符串值 */
	public static String getString(Context context, String file, String key, String defValue) {
		
		String value = defValue;
		
		try {
			
			value = context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
			
		} catch (Exception e) {e.printStackTrace();}
		
		return value;
	}
	
	/*** 清除Sp文件的全部键值 */
	public static boolean clearAll(Context context,String file){
		
		boolean result = false;
		
		try {
			
			// Clears every key in this file only; other preference files are untouched.
			result = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
			
		} catch (Exception e) { }
		
		return result;
	}
}

/*
 * Static getters that gather device and system details as strings: Build fields, a telephony id,
 * the secure Android id, memory and data-partition sizes formatted for display, the time zone and
 * the default home-screen package. Each method stands alone. Only getImei and getAndroidId catch
 * exceptions; the others let them reach the caller.
 */
package com.welrilio.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.welrilio.sdk.storage.StorageConfig;

import java.io.File;
import java.util.TimeZone;

public class DeviceInfo {
	
	/**
	 * 获取设备型号
	 */
	public static String getModel() {

		return Build.MODEL;
	}
	
	/**
	 * 获取唯一标识
	 * 
	 * @param context
	 */
	public static String getImei(Context context) {

		try {
			
			// Any exception, such as a missing permission, returns an empty string; a null from
			// getDeviceId is passed through as is.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			
		} catch (Exception e) {

			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * 获取系统版本
	 */
	public static String getOsVersion() {

		return "android "+Build.VERSION.RELEASE;
	}
	
	/**
	 * 此方法功能和getImei相同，但是在不插SIM卡的情况下依然能获取到设备的唯一标识
	 * 同时在数据目录下创建以该标识命名的.ai文件
	 */
	public static String getAndroidId(Context context){

		String id = "";

		try {

			// As a side effect, an empty file named id + ".ai" is created in the data directory,
			// only if it is not already there. A null id yields the name "null.ai" through string
			// concatenation.
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			File aidDir = new File(StorageConfig.getDataDir());
			if(!aidDir.exists()) {

				aidDir.mkdirs();
			}

			String aidFileName = id+".ai";
			File aidFile = new File(aidDir,aidFileName);
			if(!aidFile.exists()){
				aidFile.createNewFile();
			}

		} catch (Exception e) {

			// A failure while creating the directory or file still returns the id that was already
			// read.
			e.printStackTrace();
		}

		return id;
	}
	
	/**
	 * 获取设备制造商
	 * 
	 */
	public static String getManufacturer(){
		
		return Build.MANUFACTURER;
	}
	
	
	/**
	 * 获取设备内存
	 * 
	 * @param context
	 */
	public static String getTotalMemory(Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// formatFileSize turns the byte count into a localized readable size such as "3.67 GB".
		return Formatter.formatFileSize(context, mi.totalMem);
	}

	
	/**
	 * 获取CPU架构
	 * 结尾包含v7标识则代表其支持增强型浮点运算
	 */
	public static String getCpuAbi(){
		
		return Build.CPU_ABI;
	}
	
	/**
	 * 获取有效的内存
	 * 
	 * @param context
	 */
	public static String getAvailableMemory(Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
	}
	
	
	/**
	 * 获取第二CPU架构
	 */
	public static String getCpuAbi2(){

		return Build.CPU_ABI2;
	}
	
	/**
	 * 设备的磁盘总大小
	 * @param context
	 */
	public static String getTotalStorage(Context context) {
		
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		
		long blockSize = stat.getBlockSize();
		
		long totalBlocks = stat.getBlockCount();
		
		// Block size times block count of the data partition, computed in long: 4096 × 1,000,000
		// gives 4,096,000,000 bytes.
		return Formatter.formatFileSize(context, blockSize*totalBlocks);
	}
	
	/**
	 * 获取设备的所在时区
	 */
	public static String getTimeZone(){
		
		TimeZone tz = TimeZone.getDefault();  
	    // Short standard-time name followed by the zone id, for example "GMT+08:00 Asia/Shanghai".
	    return tz.getDisplayName(false, TimeZone.SHORT)+" "+tz.getID();
	}
	
	/**
	 * 设备的磁盘可用大小
	 * @param context
	 */
	public static String getAvailableStorage(Context context) {
		
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		
		long blockSize = stat.getBlockSize();
		
		long availableBlocks = stat.getAvailableBlocks();
		
		return Formatter.formatFileSize(context, blockSize*availableBlocks);
	}

	/**
	 * 得到桌面应用程序的包名
	 */
	public static String getHomePackageName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
		// Returns the package of whichever activity resolves for the main/home intent.
		return resolveInfo.activityInfo.packageName;
	}
}

/*
 * Reads meta-data entries from the app's own manifest. getMetaData returns the raw bundle value,
 * or null when the package is not found or the key is absent. getBooleanMetaData accepts a Boolean
 * or a String, and returns the default for missing keys, other types or any exception.
 */
package com.welrilio.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

public class MetaDataUtils {
	
	private static Object getMetaData(Context context, String key) {
		
	    ApplicationInfo ai;  
        Object objectValue = null;  
        try {  

            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);  
            Bundle bundle = ai.metaData;  
            
            // ai.metaData is null when the manifest declares no meta-data; the
            // NullPointerException is not caught here but by getBooleanMetaData, which then
            // returns the default.
            objectValue = bundle.get(key);
            
        } catch (NameNotFoundException e) {
        }  
        return objectValue;  
	}

	/**
	 * 获取应用的Meta Boolean配置数据
	 *
	 * @param context
	 * @param key
	 * @param defaultValue
	 */
	public static Boolean getBooleanMetaData(Context context,String key,boolean defaultValue){

		try{

			Boolean result = defaultValue;

			Object data = getMetaData(context,key);

			if(data instanceof Boolean){

				result = (Boolean)data;

			}else if(data instanceof String){

				// Only "true", in any letter case, gives true; a String such as "yes" gives false,
				// not the default.
				result = Boolean.valueOf((String)data);
			}

			return result;

		}catch (Exception e){

			e.printStackTrace();
		}

		return defaultValue;
	}
}

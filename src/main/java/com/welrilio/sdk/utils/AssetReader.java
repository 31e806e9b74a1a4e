package com.welrilio.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetReader {

	public static String readAsset(String fileName,Context context){
		
		try {
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = context.getAssets().open(fileName); 
			
			int i;
			
			while ((i=in.read())!=-1) {  
				
				out.write(i);
			} 


			return out.toString();
			
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		return null;
	}
}

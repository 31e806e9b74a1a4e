/*
 * Reads a named asset file fully into a string, returning null if it cannot be opened or read.
 */
package com.welrilio.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetReader {

	public static String readAsset(String fileName,Context context){
		
		// Try-with-resources closes the stream; bytes are copied one at a time and decoded by
		// toString with the platform default charset.
		try (InputStream in = context.getAssets().open(fileName)) {
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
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

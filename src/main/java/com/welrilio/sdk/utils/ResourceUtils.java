/*
 * Resolves resource ids at runtime by name and type with Resources.getIdentifier in the context's
 * own package, so code can reach resources by name rather than through compiled constants. Each
 * getter returns 0 when no resource of that name and type exists.
 */
package com.welrilio.sdk.utils;

import android.content.Context;

/**
 * Android的Resource
 * 
 */
public class ResourceUtils {

	/**
	 * 根据资源名称获取字符串
	 * 
	 * @param context
	 * @param name
	 */
	public static String getStringValue(Context context,String name) {
		
		int rsId = getStringId(context,name);

		// getString throws Resources.NotFoundException when the lookup returned 0, so a misspelled
		// name surfaces here rather than as an empty string.
		return context.getResources().getString(rsId);
	}
	
	/**
	 * 获取layout的Id
	 * 
	 * @param context
	 * @param name
	 */
	public static int getLayoutId(Context context, String name) {

		// Searches only the context's own package; a resource that exists only in another package
		// resolves to 0.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	/**
	 * 获取string的Id
	 * 
	 * @param context
	 * @param name
	 */
	public static int getStringId(Context context, String name) {

		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/**
	 * 获取Drawable资源Id
	 * 
	 * @param context
	 * @param name
	 */
	public static int getDrawableId(Context context, String name) {

		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * 获取style资源Id
	 * 
	 * @param context
	 * @param name
	 */
	public static int getStyleId(Context context, String name) {

		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	/**
	 * 获取动画资源Id
	 * 
	 * @param context
	 * @param name
	 */
	public static int getAnimId(Context context, String name) {

		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}

	/**
	 * 获取Id类型资源Id
	 * 
	 * @param context
	 * @param name
	 */
	public static int getIdId(Context context, String name) {

		// The "id" type covers view ids, as used with findViewById in the dialog helpers.
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * 获取color资源Id
	 *
	 * @param context
	 * @param name
	 */
	public static int getColorId(Context context, String name) {

		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}
}

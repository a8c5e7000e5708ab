package com.pelneno.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the named SharedPreferences file.
 */
public class Preference {

	/**
	 * The value stored under key, or "notexist" when there is none.
	 */
	public static String getPreference(String key, Context context, String prefsName) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getString(key, "notexist");
	}

	public static void setPreference(String key, String value, Context context, String prefsName) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).commit();
	}
}

/*
 * Stores and reads typed values in one SharedPreferences file, reached through LghApp.appContext.
 * The file is named "sp_" followed by the constructor argument. putValue picks the typed setter
 * from the value's runtime class and commits each write synchronously. A value of any other type,
 * null included, is not stored. The getters return 0, false or null when a key is absent.
 */
package com.example.lghdialog.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.lghdialog.LghApp;

public class PreferenceStore {

	private String namePrefix = "sp_";

	/**
	 * The int is appended as decimal text, so 7 gives the file "sp_7", the same file that new
	 * PreferenceStore("7") uses.
	 */
	public PreferenceStore(int packagePrefix) {
		namePrefix = namePrefix + packagePrefix;
	}

	public PreferenceStore(String packagePrefix) {
		namePrefix = namePrefix + packagePrefix;
	}

	public <T> void putValue(String key, T value) {
		SharedPreferences sharedPreferences = LghApp.appContext.getSharedPreferences(namePrefix, Context.MODE_APPEND);
		if (value instanceof Integer) {
			sharedPreferences.edit().putInt(key, (Integer) value).commit();
		} else if (value instanceof Long) {
			sharedPreferences.edit().putLong(key, (Long) value).commit();
		} else if (value instanceof Float) {
			sharedPreferences.edit().putFloat(key, (Float) value).commit();
		} else if (value instanceof Double) {
			// SharedPreferences has no double type, so doubles are stored as floats
			sharedPreferences.edit().putFloat(key, ((Double) value).floatValue()).commit();
		} else if (value instanceof String) {
			sharedPreferences.edit().putString(key, (String) value).commit();
		} else if (value instanceof Boolean) {
			sharedPreferences.edit().putBoolean(key, (Boolean) value).commit();
		}
	}


	public int getInt(String key) {
		// Without an application context, the default 0 is returned and the file is not read.
		if (LghApp.appContext != null) {
			return LghApp.appContext.getSharedPreferences(namePrefix, Context.MODE_APPEND).getInt(key, 0);
		}
		return 0;
	}

	public boolean getBoolean(String key) {
		if (LghApp.appContext != null) {
			return LghApp.appContext.getSharedPreferences(namePrefix, Context.MODE_APPEND).getBoolean(key, false);
		}
		return false;
	}

	public String getString(String key) {
		return LghApp.appContext.getSharedPreferences(namePrefix, Context.MODE_APPEND).getString(key, null);
	}

}

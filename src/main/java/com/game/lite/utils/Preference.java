/*
 * Keeps single string or boolean values in app-private SharedPreferences, where the same name is
 * both the file name and the key. Writes use apply, so a read in this process sees the value at
 * once while the disk write finishes later.
 */
package com.game.lite.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each name is a preference file of its own (see Constants), holding one value under that name.
 */
public class Preference {

	private static SharedPreferences get(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void save(Context context, String name, String value) {
		get(context, name).edit().putString(name, value).apply();
	}

	public static void save(Context context, String name, boolean value) {
		get(context, name).edit().putBoolean(name, value).apply();
	}

	public static String getString(Context context, String name) {
		// Returns null when nothing was saved under this name, or after remove.
		return get(context, name).getString(name, null);
	}

	public static boolean getBoolean(Context context, String name, boolean defValue) {
		// Returns defValue when the name holds no value.
		return get(context, name).getBoolean(name, defValue);
	}

	public static void remove(Context context, String name) {
		get(context, name).edit().remove(name).apply();
	}
}

package com.game.lite.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

	/**
	 * The device's ANDROID_ID, which the guest login sends as its "mac_address".
	 */
	public static String getUniqueDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}

package com.game.lite.utils;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;

public class DeviceUtils {

	/**
	 * The device's ANDROID_ID, which the guest login sends as its "mac_address".
	 */
	public static String getUniqueDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A random secret made on this install's first use and kept in its preferences. The guest
	 * login's key rests on it, so the device id alone makes no valid key.
	 */
	public static String getInstallSecret(Context context) {
		String secret = Preference.getString(context, Constants.SHARED_PREF_INSTALL_SECRET);
		if (secret == null) {
			secret = new BigInteger(130, new SecureRandom()).toString(32);
			Preference.save(context, Constants.SHARED_PREF_INSTALL_SECRET, secret);
		}
		return secret;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}

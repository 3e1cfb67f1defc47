/*
 * Logs the user out on a background thread. It removes the saved cookie preference and all WebView
 * cookies, clears the stored access token, user info, character info and unread flag, and logs out
 * of Facebook.
 */
package com.game.lite.api;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.game.lite.GameSDK;
import com.game.lite.components.FacebookManager;
import com.game.lite.components.GameConfigManager;
import com.game.lite.utils.Constants;
import com.game.lite.utils.Preference;

public class LogoutTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		// Remove cookies
		Preference.remove(GameSDK.getApplicationContext(), Constants.SHARED_PREF_COOKIES);
		CookieManager manager = CookieManager.getInstance();
		// Removes session cookies first and then all remaining ones. These older CookieManager
		// calls take no callback.
		manager.removeSessionCookie();
		manager.removeAllCookie();
		// Clear data
		GameConfigManager.getInstance().clearAccessToken();
		GameConfigManager.getInstance().clearUserInfo();
		GameConfigManager.getInstance().clearCharacterInfo();
		GameConfigManager.getInstance().clearUnreadNotifications();
		FacebookManager.getInstance().logout();
		return null;
	}
}

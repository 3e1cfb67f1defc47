/*
 * Runs the blocking config request on a background thread, parses its data into a GameConfig, and
 * reports on the UI thread. An exception goes to onFailure; any other outcome goes to onSuccess,
 * whose config may be null.
 */
package com.game.lite.api;

import android.os.AsyncTask;

import com.game.lite.components.GameConfigManager;
import com.game.lite.model.GameConfig;

import org.json.JSONObject;

/**
 * Fetches the game's config for the app key. An answer with status false gives a null config; the
 * panel switches of GameConfigManager are set from the answer.
 */
public class GetInfoBeforeAuthenTask extends AsyncTask<Void, Void, GameConfig> {
	public interface Listener {
		void onSuccess(GameConfig gameConfig);

		void onFailure(Throwable t);
	}

	private Listener listener;
	private Throwable error;
	/**
	 * Kept from doInBackground so onPostExecute can read the panel switches; it is only set when
	 * status was true.
	 */
	private JSONObject data;

	public GetInfoBeforeAuthenTask(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected GameConfig doInBackground(Void... params) {
		try {
			JSONObject json = RestfulApi.execute(RestfulApi.getInstance().getInfoBeforeAuthen());
			if (!json.optBoolean("status")) {
				// A refused key is not treated as an error: error stays null, so the listener's
				// onSuccess receives null.
				return null;
			}
			data = json.getJSONObject("data");
			return GameConfig.parse(data);
		} catch (Exception e) {
			e.printStackTrace();
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(GameConfig gameConfig) {
		if (error != null) {
			listener.onFailure(error);
			return;
		}
		// A non-null config means data was set, so the switches are read only from a parsed
		// answer; a missing switch reads as false.
		if (gameConfig != null) {
			GameConfigManager.getInstance().setDashboardEnabled(data.optBoolean("dashboard"));
			GameConfigManager.getInstance().setShowProfileEnabled(data.optBoolean("show_profile"));
			GameConfigManager.getInstance().setShowExtrasEnabled(data.optBoolean("show_extras"));
		}
		listener.onSuccess(gameConfig);
	}
}

package com.game.lite.api;

import android.os.AsyncTask;

import com.game.lite.components.GameConfigManager;
import com.game.lite.model.UserInfo;

import org.json.JSONObject;

/**
 * Fetches the logged-in user with the stored token. A refused token (status false) is a failure;
 * the user's switches (account popup, greeting) are set from the answer.
 */
public class GetInfoAfterAuthenTask extends AsyncTask<Void, Void, UserInfo> {
	public interface Listener {
		void onSuccess(UserInfo userInfo);

		void onFailure(Throwable t);
	}

	private Listener listener;
	private Throwable error;
	private JSONObject data;

	public GetInfoAfterAuthenTask(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected UserInfo doInBackground(Void... params) {
		try {
			JSONObject json = RestfulApi.execute(RestfulApi.getInstance().getInfoAfterAuthen());
			if (!json.optBoolean("status")) {
				throw new Exception(json.optString("message"));
			}
			data = json.getJSONObject("data");
			return UserInfo.parse(data);
		} catch (Exception e) {
			e.printStackTrace();
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(UserInfo userInfo) {
		if (error != null) {
			listener.onFailure(error);
			return;
		}
		GameConfigManager.getInstance().setShouldShowAccountPopup(data.optBoolean("show_account_popup"));
		GameConfigManager.getInstance().setShow_username(data.optBoolean("show_username"));
		listener.onSuccess(userInfo);
	}
}

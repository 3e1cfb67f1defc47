package com.game.lite.api;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Posts form fields with the mob headers and returns the page the server answers; get() gives it
 * to the caller, and the callback hears of it on the UI thread.
 */
public class PostTask extends AsyncTask<Void, Void, String> {
	public interface Callback {
		void onSuccess(String response);

		void onFailure(Throwable exception);
	}

	private String url;
	private Map<String, String> params;
	private Callback callback;
	private Throwable error;

	public PostTask(String url, Map<String, String> params, Callback callback) {
		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... voids) {
		try {
			return RestfulApi.getInstance().post(url, params).execute().body().string();
		} catch (Exception e) {
			e.printStackTrace();
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String response) {
		if (callback == null) {
			return;
		}
		if (error == null) {
			callback.onSuccess(response);
		} else {
			callback.onFailure(error);
		}
	}
}

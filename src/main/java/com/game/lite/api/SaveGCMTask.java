/*
 * Sends the GCM registration id to the server with a blocking call on the task's thread. The
 * response is ignored, and I/O errors are only printed.
 */
package com.game.lite.api;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class SaveGCMTask extends AsyncTask<Void, Void, Void> {
	private String regId;

	public SaveGCMTask(String regId) {
		this.regId = regId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			RestfulApi api = RestfulApi.getInstance();
			Call<ResponseBody> call = api.saveGCM(regId);
			call.execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}

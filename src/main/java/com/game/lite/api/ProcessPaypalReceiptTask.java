/*
 * Sends a PayPal receipt to the server together with the current character's area and role ids,
 * which are read when the task runs.
 */
package com.game.lite.api;

import android.os.AsyncTask;

import com.game.lite.components.GameConfigManager;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public class ProcessPaypalReceiptTask extends AsyncTask<Void, Void, Void> {
	private String receipt;
	private Callback<ResponseBody> callback;

	public ProcessPaypalReceiptTask(String receipt) {
		this.receipt = receipt;
	}
	
	public ProcessPaypalReceiptTask(String receipt, Callback<ResponseBody> callback){
		this.receipt = receipt;
		this.callback = callback;
	}

	/**
	 * Needed when the one-argument constructor was used, and it must be called before execute,
	 * because doInBackground passes this field to enqueue.
	 */
	public void setCallback(Callback<ResponseBody> callback) {
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String areaId = GameConfigManager.getInstance().getCharacterInfo().getAreaId();
		String roleId = GameConfigManager.getInstance().getCharacterInfo().getRoleId();
		RestfulApi api = RestfulApi.getInstance();
		Call<ResponseBody> call = api.processPaypalPayment(receipt, areaId, roleId);
		// enqueue returns at once, so the task finishes before the request does. The result
		// arrives only through the callback.
		call.enqueue(callback);
		return null;
	}
}

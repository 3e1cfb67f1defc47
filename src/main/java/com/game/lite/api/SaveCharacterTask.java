package com.game.lite.api;

import android.os.AsyncTask;

import com.game.lite.components.GameConfigManager;
import com.game.lite.model.CharacterInfo;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Keeps the character in GameConfigManager and sends it to the server with a blocking call on the
 * background thread; the response is ignored and I/O errors are only logged.
 */
public class SaveCharacterTask extends AsyncTask<Void, Void, Void> {
	private String areaId;
	private String areaName;
	private String roleId;
	private String roleName;

	public SaveCharacterTask(String areaId, String areaName, String roleId, String roleName) {
		this.areaId = areaId;
		this.areaName = areaName;
		this.roleId = roleId;
		this.roleName = roleName;
	}

	@Override
	protected Void doInBackground(Void... params) {
		GameConfigManager.getInstance().setCharacterInfo(new CharacterInfo(areaId, areaName, roleId, roleName));
		try {
			RestfulApi api = RestfulApi.getInstance();
			Call<ResponseBody> call = api.saveCharacter(areaId, areaName, roleId, roleName);
			call.execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}

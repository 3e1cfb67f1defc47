/*
 * Holds one lazily made Retrofit service on a client whose interceptor adds the mob headers to
 * every request. The headers are read afresh from GameConfigManager each time, so a token stored
 * after login goes out on later calls. Endpoint methods return unstarted Calls, which callers run
 * blocking through execute or queue themselves. fields builds both the headers and the form
 * bodies, dropping pairs whose value is null.
 */
package com.game.lite.api;

import com.game.lite.components.GameConfigManager;
import com.game.lite.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The portal's API over Retrofit. Every request, and every page GameFragment opens, carries the
 * mob headers from getMobHeaders().
 */
public class RestfulApi {
	private static RestfulApi INSTANCE;
	private Service service;

	interface Service {
		@GET
		Call<ResponseBody> get(@Url String url);

		@FormUrlEncoded
		@POST
		Call<ResponseBody> post(@Url String url, @FieldMap Map<String, String> fields);
	}

	/**
	 * The base URL is read from Constants once, when the first call here builds the service.
	 */
	public static RestfulApi getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RestfulApi();
		}
		return INSTANCE;
	}

	private RestfulApi() {
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
			@Override
			public okhttp3.Response intercept(Chain chain) throws IOException {
				Request.Builder builder = chain.request().newBuilder();
				for (Map.Entry<String, String> header : getMobHeaders().entrySet()) {
					// header() replaces any header of the same name already on the request, so the
					// mob values take precedence.
					builder.header(header.getKey(), header.getValue());
				}
				return chain.proceed(builder.build());
			}
		}).build();
		// Retrofit requires a base URL ending in a slash; endpoint paths are resolved against it.
		service = new Retrofit.Builder().baseUrl(Constants.BASE_URL_DOMAIN + "/").client(client).build().create(Service.class);
	}

	/**
	 * The app key, the access token (when logged in) and the SDK version.
	 */
	public static Map<String, String> getMobHeaders() {
		// When the access token is null, fields leaves its header out and only the app key and SDK
		// version are sent.
		return fields(Constants.MOBGAME_APPKEY, GameConfigManager.getInstance().getAppKey(),
				Constants.MOBGAME_TOKEN, GameConfigManager.getInstance().getAccessToken(),
				Constants.MOBGAME_SDK_VERSION, Constants.SDK_VERSION);
	}

	// Pairs of name and value; a null value is left out.
	private static Map<String, String> fields(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Steps through name and value pairs two at a time, and every caller here passes an even
		// count. For example, fields("a", "1", "b", null) gives {a=1}.
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				map.put(pairs[i], pairs[i + 1]);
			}
		}
		return map;
	}

	/**
	 * Runs the call on this thread and reads its JSON answer; an HTTP error is thrown as IOException.
	 */
	public static JSONObject execute(Call<ResponseBody> call) throws IOException, JSONException {
		Response<ResponseBody> response = call.execute();
		// A non-2xx status, for example 404, becomes IOException("HTTP 404") before the body is
		// read, so callers handle it like a network failure.
		if (!response.isSuccessful()) {
			throw new IOException("HTTP " + response.code());
		}
		// The body is read once as text and must be a JSON object, otherwise a JSONException is
		// thrown.
		return new JSONObject(response.body().string());
	}

	public Call<ResponseBody> post(String url, Map<String, String> params) {
		return service.post(url, params);
	}

	public Call<ResponseBody> getInfoBeforeAuthen() {
		return service.get(Constants.URL_GET_GAME_V3);
	}

	public Call<ResponseBody> getInfoAfterAuthen() {
		return service.get(Constants.URL_INFO_AFTER_V3);
	}

	public Call<ResponseBody> saveGCM(String regId) {
		// A null regId is dropped by fields, which leaves an empty form.
		return service.post(Constants.URL_SAVE_GCM, fields("gcm_id", regId));
	}

	public Call<ResponseBody> saveCharacter(String areaId, String areaName, String roleId, String roleName) {
		return service.post(Constants.URL_SAVE_CHARACTER, fields("area_id", areaId, "area_name", areaName, "role_id", roleId, "role_name", roleName));
	}

	public Call<ResponseBody> processPaypalPayment(String receipt, String areaId, String roleId) {
		return service.post(Constants.URL_RECEIVE_PAYPAL_RECEIPT, fields("receipt", receipt, "area_id", areaId, "role_id", roleId));
	}

	public Call<ResponseBody> processIabPayment(String purchaseData, String signature, String areaId, String roleId) {
		return service.post(Constants.URL_RECEIVE_IAB_RECEIPT, fields("purchase_data", purchaseData, "signature", signature, "area_id", areaId, "role_id", roleId));
	}
}

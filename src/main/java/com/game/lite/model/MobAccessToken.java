/*
 * Parses the login page's JSON. A missing access_token, or text that is not JSON, becomes an
 * IllegalArgumentException wrapping the JSONException, so callers need not handle a checked
 * exception.
 */
package com.game.lite.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token a login page hands to mobLoginSuccess, as {"access_token": "..."}.
 */
public class MobAccessToken {
    private String token;

    public static MobAccessToken parse(String json) {
        try {
            MobAccessToken accessToken = new MobAccessToken();
            accessToken.token = new JSONObject(json).getString("access_token");
            return accessToken;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getToken() {
        return token;
    }
}

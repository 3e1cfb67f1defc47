/*
 * parse reads the user object inside data. account_id and user_name are required, so a missing one
 * throws JSONException, while a missing avatar_url reads as an empty string.
 */
package com.game.lite.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as the server's getInfoAfterAuthen answer gives it.
 */
public class UserInfo {
    private User user;

    public static UserInfo parse(JSONObject data) throws JSONException {
        JSONObject json = data.getJSONObject("user");
        UserInfo info = new UserInfo();
        // The user is always made here, so a parsed UserInfo never has a null user.
        info.user = new User();
        info.user.accountId = json.getString("account_id");
        info.user.userName = json.getString("user_name");
        info.user.avatarUrl = json.optString("avatar_url");
        return info;
    }

    public User getUser() {
        return user;
    }

    public static class User {
        private String accountId;
        private String userName;
        private String avatarUrl;

        public String getAccountId() {
            return accountId;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}

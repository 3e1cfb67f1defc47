/*
 * Keeps one CallbackManager for the process and drives the Facebook SDK's LoginManager. init sets
 * the app id and initializes the SDK. login registers a callback and starts a read-permission
 * login. The result comes back only when the activity result is passed to onActivityResult, which
 * feeds the CallbackManager.
 */
package com.game.lite.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Set;

/**
 * Facebook login for the web pages' commands. Facebook answers through the activity result, which
 * GameSDK.onActivityResult hands to onActivityResult here.
 */
public class FacebookManager {
    public interface LoginCallback {
        void onSuccess(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions);

        void onCancel();

        void onError(Throwable t);
    }

    private static FacebookManager INSTANCE;
    /**
     * One manager shared by every login; each login call registers a new callback on it.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    public static FacebookManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FacebookManager();
        }
        return INSTANCE;
    }

    private FacebookManager() {
    }

    /**
     * The app id is set before sdkInitialize, so the SDK starts with it.
     */
    public void init(Context context, String facebookAppId) {
        FacebookSdk.setApplicationId(facebookAppId);
        FacebookSdk.sdkInitialize(context);
    }

    public void login(Activity activity, final LoginCallback callback) {
        // Registered before the login starts, so the callback is in place when the result arrives.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.onSuccess(result.getAccessToken(), result.getRecentlyGrantedPermissions(), result.getRecentlyDeniedPermissions());
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
        // Asks only for the public profile and email permissions.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Needed for login to finish: the CallbackManager reports only results it is given here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the Facebook login state; no LoginCallback is told.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }
}

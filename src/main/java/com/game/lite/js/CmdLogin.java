/*
 * Runs login-related commands for the web game view: guest login by device id, Facebook login and
 * Facebook account upgrade. Each flow shows one shared progress dialog, posts its data through
 * GameFragment.postUrlWithMobHeaders, and reports failures by hiding the dialog, showing a toast
 * and broadcasting a "login" intent whose status is false. mobLoginSuccess ends a login by parsing
 * the returned token, persisting it through GameConfigManager, and broadcasting a "login" intent.
 * Facebook activity results must be passed in through handleActivityResult for the Facebook
 * callbacks to fire.
 */
package com.game.lite.js;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.game.lite.GameSDK;
import com.game.lite.api.PostTask;
import com.game.lite.components.FacebookManager;
import com.game.lite.components.GameConfigManager;
import com.game.lite.gui.GameFragment;
import com.game.lite.model.MobAccessToken;
import com.game.lite.utils.Constants;
import com.game.lite.utils.DeviceUtils;
import com.game.lite.utils.Res;
import com.game.lite.utils.Utils;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * A single shared instance, so every flow works on the same progressDialog field.
 */
public class CmdLogin {
    private static final String TAG = CmdLogin.class.getSimpleName();
    /**
     * Replaced by each showLoading call and dismissed by hideLoading or by the 10-second timer.
     */
    private ProgressDialog progressDialog;
    public static CmdLogin getInstance()
    {
        if (INSTANCE == null) {
            INSTANCE = new CmdLogin();
        }
        return INSTANCE;
    }

    private static CmdLogin INSTANCE;

    private CmdLogin(){
    }

    // Reports a failed post of a Facebook token as a failed login.
    private final PostTask.Callback postFailure = new PostTask.Callback() {
        @Override
        public void onSuccess(String response) {
        }

        @Override
        public void onFailure(Throwable exception) {
            handleException(exception.getMessage());
        }
    };


    /**
     * Sends a guest login by posting the device id plus a checksum key. The loading dialog is
     * hidden on both the success and the failure callback.
     */
    public void mobLoginGuest(final Activity activity, final GameFragment webFragment, String json){
        Log.i(TAG, "mobLoginGuest");
        try {
            showLoading(activity);

            String mac_address = DeviceUtils.getUniqueDeviceID(activity);
            // The key is the SHA checksum of the device id with the install secret appended; for
            // example, device id "abc" and secret "xyz" are hashed as "abcxyz".
            String key	= Utils.getSHACheckSum( mac_address + DeviceUtils.getInstallSecret(activity));
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("mac_address", mac_address);
            postParams.put("key", key);

            webFragment.postUrlWithMobHeaders(Constants.URL_RECEIVE_MAC_ADDRESS, postParams, new PostTask.Callback() {
                @Override
                public void onSuccess(final String response) {
                    hideLoading();
                }

                @Override
                public void onFailure(Throwable exception) {
                    hideLoading();
                    handleException(exception.getMessage());
                }
            });
        } catch (Exception e) {
            // Any exception thrown while building or sending the request is reported as a failed
            // login, the same as a failed post.
            e.printStackTrace();
            handleException(e.getMessage());
        }
    }


    /**
     * Starts a Facebook login and, if it succeeds, sends the Facebook token to the server.
     */
    public void mobLoginFacebook(final Activity activity, final GameFragment webFragment, String json){
        Log.i(TAG, "mobLoginStartFb:"+json);
        showLoading(activity);

        FacebookManager.getInstance().login(activity, new FacebookManager.LoginCallback() {
            @Override
            public void onSuccess(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
                // The dialog is hidden as soon as Facebook returns, so the server post below runs
                // with no dialog showing.
                hideLoading();

                // Send access token to server
                try {
                    HashMap<String, String> postParams = new HashMap<String, String>();
                    // This endpoint takes the token as "access_token", while the upgrade flow
                    // sends it as "token".
                    postParams.put("access_token", accessToken.getToken());

                    webFragment.postUrlWithMobHeaders(Constants.URL_RECEIVE_ACCESS_TOKEN, postParams, postFailure);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    handleException(e.getMessage());
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    handleException(e.getMessage());
                }
            }

            @Override
            public void onCancel() {
                // A cancel only hides the dialog; no failure broadcast is sent.
                hideLoading();
            }

            @Override
            public void onError(Throwable t) {
                hideLoading();
                handleException(t.getMessage());
            }
        });
    }

    /**
     * Same flow as mobLoginFacebook, but the token goes to the account-upgrade endpoint.
     */
    public void mobUpgradeFacebook(final Activity activity, final GameFragment webFragment, String json){
        Log.i(TAG, "mobFacebookForUpdate:"+json);
        showLoading(activity);

        FacebookManager.getInstance().login(activity, new FacebookManager.LoginCallback() {
            @Override
            public void onSuccess(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
                hideLoading();

                // Send access token to server
                try {
                    HashMap<String, String> postParams = new HashMap<String, String>();
                    postParams.put("token", accessToken.getToken());

                    webFragment.postUrlWithMobHeaders(Constants.URL_UPDATE_FROM_FACEBOOK, postParams, postFailure);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    handleException(e.getMessage());
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    handleException(e.getMessage());
                }
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onError(Throwable t) {
                hideLoading();
                handleException(t.getMessage());
            }
        });
    }

    /**
     * The json must parse to a MobAccessToken, because its token is read without a null check.
     */
    public void mobLoginSuccess(Activity activity, GameFragment webFragment, String json){
        Log.i(TAG, "mobLoginSuccess");

        hideLoading();


        MobAccessToken token = MobAccessToken.parse(json);
        // Persisted through GameConfigManager, so the login survives app restarts.
        GameConfigManager.getInstance().setAccessToken(token.getToken());

        // Unlike the failure broadcast from handleException, this one carries no "status" or
        // "message" extra.
        Intent intent = new Intent(Constants.INTENT_FILTER);
        intent.putExtra("category", "login");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Only the three Facebook request codes are forwarded; any other result is ignored here.
     */
    public void handleActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data){
        Log.d(TAG, "handleActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        // Request codes handled by the Facebook SDK
        switch(requestCode) {
            case Constants.REQUEST_CODE_FACEBOOK_LOGIN:
            case Constants.REQUEST_CODE_FACEBOOK_SHARE:
            case Constants.REQUEST_CODE_FACEBOOK_INVITE:
                FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }


    /**
     * Hides the dialog, shows a generic localised error toast on the UI thread, and broadcasts the
     * failure. The raw message appears only in the broadcast, never in the toast.
     */
    private void handleException(final String message) {
        final Activity activity = GameSDK.currentActivity;

        hideLoading();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, Res.str(activity, Constants.STR_ERROR_OCCURS), Toast.LENGTH_LONG).show();
            }
        });

        Intent intent = new Intent(Constants.INTENT_FILTER);
        intent.putExtra("category", "login");
        intent.putExtra("status", false);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * The activity argument is not passed on; the dialog is built on GameSDK.currentActivity.
     */
    private void showLoading(Activity activity) {
        showLoading("Loading");
    }


    private void showLoading(final String message) {
        final Activity activity = GameSDK.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                // Dismisses any dialog still showing, so only one is visible at a time.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(wrapper);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminateDrawable(null);
                // The user can close the dialog with the back button.
                progressDialog.setCancelable(true);
                progressDialog.show();

                // Hide after 10s
                CountDownTimer mTimer = new CountDownTimer(10000, 1000) {

                    public void onTick(long millisUntilFinished) {}
                    public void onFinish() {
                        hideLoading();
                    }
                };
                mTimer.start();
            }
        });
    }

    /**
     * The null check happens on the calling thread, and the dismiss is posted to the UI thread.
     */
    private void hideLoading() {
        if(progressDialog != null) {
            final Activity activity = GameSDK.currentActivity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }
}

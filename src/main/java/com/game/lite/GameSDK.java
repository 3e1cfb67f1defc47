/*
 * Lets a host game open URL panels (login, payment, dashboard and others) in a dialog fragment,
 * load remote game config and user info, and report results to the game's listener. Each public
 * action first checks that game config is loaded; if it is not, it starts a remote fetch and
 * stops, and otherwise, once a non-empty access token is stored, it opens a URL through
 * showFragment, which reuses an open fragment or adds a new one. A successful login flows from
 * handleLogin through a wrapping listener that runs the built-in handler before the game's own,
 * and the built-in handler queues follow-up panels that showPanel opens one at a time. Lifecycle
 * callbacks registered by init track the current activity and register or unregister the local
 * broadcast receiver that turns incoming messages into login and payment callbacks. init must run
 * before the other methods, since nearly all of them use the static activity it stores.
 */
package com.game.lite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.game.lite.api.GetInfoAfterAuthenTask;
import com.game.lite.api.GetInfoBeforeAuthenTask;
import com.game.lite.api.LogoutTask;
import com.game.lite.api.SaveCharacterTask;
import com.game.lite.api.UploadBitmapTask;
import com.game.lite.components.GameConfigManager;
import com.game.lite.gui.GameFragment;
import com.game.lite.js.CmdLogin;
import com.game.lite.js.CmdPayment;
import com.game.lite.model.GameConfig;
import com.game.lite.model.MUrl;
import com.game.lite.model.UserInfo;
import com.game.lite.utils.Constants;
import com.game.lite.utils.PermissionUtils;
import com.game.lite.utils.Res;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class GameSDK {
    private static final String TAG = GameSDK.class.getSimpleName();

    /**
     * Created lazily by getInstance on first use and shared by every later caller.
     */
    private static GameSDK INSTANCE = null;
    /**
     * Content row made by selectImage for a camera shot; onActivityResult reads the photo from it
     * or deletes it, so it must outlive the round trip to the camera.
     */
    private Uri imageUri;
    /**
     * Activity passed to init; all dialogs, fragments and lifecycle filtering use it, so it stays
     * null until init runs.
     */
    public static Activity activity;
    /**
     * Last resumed activity of any kind, set in onActivityResumed, used for toasts, analytics
     * context and permission requests.
     */
    public static Activity currentActivity;

    /**
     * Kept so a new fetch can cancel one still in progress before starting its own.
     */
    private GetInfoBeforeAuthenTask mGetInfoBeforeAuthenTask;
    /**
     * Filled only when a config fetch succeeds in getGameInfoRemote, then passed to every panel
     * opened by showFragment; it is null until then.
     */
    private String[] listUrlClose;

    /**
     * Built-in handling that setMobGameListener runs before the game's listener for every
     * callback.
     */
    private GameListener mDefaultListener = new GameListener() {
        @Override
        public void onLoginSuccessful(String accountID, String accessToken) {
            Log.i(TAG, "OnLoginListener::onLoginSuccessful");
            Log.i(TAG, "accountID = " + accountID);

            // Removes the login panel; close also calls showPanel, but the queue entries for this
            // login are added after it, so they wait for the steps below.
            close();

            if (GameConfigManager.getInstance().shouldShowAccountPopup()) {
                queuePanels.add("showAccountPopup");
            }

            if (GameConfigManager.getInstance().hasUnreadNotifications()) {
                queuePanels.add("dashboard");
            }

            // With the greeting on, showHello calls showPanel once the greeting times out; without
            // it the first queued panel is opened after the same 4000 ms delay.
            if(GameConfigManager.getInstance().getShow_username()){
                showHello();
            }
            else{
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPanel();
                    }
                }, DEFAULT_HELLO_TIMEOUT);
            }

                GameGCMIntentService.register(activity);

        }

        @Override
        public void onPaySuccessful(String userId, String orderId, String orderProduct, String orderInfo, String orderTime, String platformPrice, String gamePrice, String state, String game_role_id, String game_area_id, String is_sandbox) {
            Log.i(TAG, "OnPayListener:OnPaySuccessful");
            try {
                // The price arrives as a string in hundredths, e.g. "250" becomes 2.5 revenue; a
                // null or non-numeric value throws here and the empty catch just skips the
                // analytics event.
                double amount_d = 0.01 * Double.parseDouble(platformPrice);
                HashMap<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", amount_d);
                eventValue.put("af_content_type", "category_rev");
                eventValue.put("af_content_id", "123456");
                eventValue.put("af_currency", "USD");
                AppsFlyerLib.getInstance().trackEvent(currentActivity.getApplicationContext(), "af_purchase", eventValue);
            } catch (Exception e) {

            }
        }

        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onUploadProfileImageSuccessful(String urlImage) {
            // Posted to the UI thread because a toast must be shown from the main thread, whatever
            // thread delivers the upload result.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(currentActivity, Res.str(currentActivity, Constants.STR_UPLOAD_IMAGE_SUCCESSFULLY), Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    /**
     * Wrapper made by setMobGameListener from the listener given to init; every callback path in
     * this class goes through it.
     */
    private GameListener mMobGameListener;

    /**
     * Names of panels waiting to open, taken in insertion order by showPanel; only
     * "showAccountPopup" and "dashboard" are acted on.
     */
    private ArrayList<String> queuePanels = new ArrayList<>();
    // Set when an activity starts, cleared when one is destroyed; queued panels only open while it is set
    private boolean isDestroy;

    private ComponentCallbacks mComponentCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Only logs the new orientation; no layout or state is changed here.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.i(TAG, "onConfigurationChanged:" + newConfig.orientation);
            }
        }

        @Override
        public void onLowMemory() {

        }
    };

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Log.i(TAG, "onActivityCreated:" + activity.getClass().getCanonicalName());

        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i(TAG, "onActivityStarted:" + activity.getClass().getCanonicalName());
            // Set for any activity, not only the one passed to init, so queued panels can open
            // while any activity of the app is started.
            isDestroy = true;
            //only unregister/register activity when initialized
            if (activity.equals(GameSDK.activity)) {
                // Unregistering first keeps a second start of the same activity from adding the
                // callback twice.
                GameSDK.activity.getApplication().unregisterComponentCallbacks(mComponentCallbacks);
                GameSDK.activity.getApplication().registerComponentCallbacks(mComponentCallbacks);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.i(TAG, "onActivityResumed:" + activity.getClass().getCanonicalName());

            // Updated before the filter below so toasts and permission requests target whichever
            // activity is in front.
            currentActivity = activity;

            //only unregister/register activity when initialized
            if (activity.equals(GameSDK.activity)) {
                // Receiver only listens while the init activity is resumed; onActivityPaused
                // removes it, so messages sent while it is paused are not handled.
                LocalBroadcastManager.getInstance(GameSDK.activity.getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter(Constants.INTENT_FILTER));

                // Relies on init having called CookieSyncManager.createInstance, without which
                // getInstance throws.
                CookieSyncManager.getInstance().startSync();

                // Config can be missing after a failed or never-started fetch; resuming retries
                // it.
                if (GameConfigManager.getInstance().getGameConfig() == null) {
                    getGameInfoRemote();
                }

                // Unread notifications queue the dashboard; dashboard clears the flag when it
                // opens, so the next resume does not queue it again.
                if (GameConfigManager.getInstance().hasUnreadNotifications()) {

                    queuePanels.add("dashboard");
                    showPanel();
                }
            }



        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.i(TAG, "onActivityPaused:" + activity.getClass().getCanonicalName());

            //only unregister/register activity when initialized
            if (activity.equals(GameSDK.activity)) {

                // Mirrors the startSync and receiver registration in onActivityResumed so they
                // stay paired for the init activity.
                CookieSyncManager.getInstance().stopSync();

                LocalBroadcastManager.getInstance(GameSDK.activity.getApplicationContext()).unregisterReceiver(mMessageReceiver);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.i(TAG, "onActivityStopped:" + activity.getClass().getCanonicalName());
            //only unregister/register activity when initialized
            if (activity.equals(GameSDK.activity)) {
                // Pairs with the registration in onActivityStarted, so configuration changes are
                // only watched while the init activity is started.
                GameSDK.activity.getApplication().unregisterComponentCallbacks(mComponentCallbacks);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            Log.i(TAG, "onActivitySaveInstanceState:" + activity.getClass().getCanonicalName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "onActivityDestroyed:" + activity.getClass().getCanonicalName());

            isDestroy = false;
            if (activity.equals(GameSDK.activity)) {
                // Tied to the init activity only; other activities being destroyed leave the
                // registration alone.
                GameGCMIntentService.destroy(GameSDK.activity);
            }
        }
    };

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static GameSDK getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GameSDK();
        }

        return INSTANCE;
    }

    private GameSDK() {
    }

    /**
     * Order matters: the activity is stored first because the later steps and every callback use
     * it, and the app key is set before any remote fetch can run.
     */
    public void init(Activity activity, String appkey, final GameListener listener) {
        Log.i(TAG, "init");
        GameSDK.activity = activity;

        GameConfigManager.getInstance().setAppKey(appkey);

        setMobGameListener(listener);

        // Unregister before register so calling init more than once does not deliver every
        // lifecycle event twice.
        activity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        activity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        // Must come before the first onActivityResumed of the init activity, which calls
        // CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(activity.getApplicationContext());

        GameGCMIntentService.register(activity);
    }

    /**
     * The host activity must forward its results here; each group of request codes goes to its own
     * handler, unknown codes are ignored, and each try keeps a failure in one handler to a printed
     * stack trace.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode);
        switch (requestCode) {
            case Constants.REQUEST_CODE_FACEBOOK_LOGIN:
            case Constants.REQUEST_CODE_FACEBOOK_SHARE:
            case Constants.REQUEST_CODE_FACEBOOK_INVITE:
                try {
                    // Uses the activity from init, not the one that received the result.
                    CmdLogin.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case Constants.REQUEST_CODE_PAYPAL_PAYMENT:
            case Constants.REQUEST_CODE_PAYPAL_FUTURE_PAYMENT:
            case Constants.REQUEST_CODE_PAYPAL_PROFILE_SHARING:
            case Constants.REQUEST_CODE_GOOGLE_IN_APP_BILLING:
                try {
                    CmdPayment.getInstance().handleResult(activity, requestCode, resultCode, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case Constants.SELECT_FILE:
                try {
                    onSelectFromGalleryResult(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case Constants.REQUEST_CAMERA:
                try {
                    // Any result other than RESULT_OK, including a cancelled camera, counts as no
                    // photo.
                    if (resultCode == Activity.RESULT_OK) {
                        onCaptureImageResult(data);
                    } else {
                        // No photo was taken: drop the row that selectImage inserted for it.
                        activity.getContentResolver().delete(imageUri, null, null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Without config it only starts the fetch, which itself calls handleLogin if a token is
     * already stored, so the caller retries login afterwards. Otherwise it opens the login page as
     * a POST, or, with a stored token, refreshes user info and fires the login callbacks again.
     */
    public void login() {
        if (GameConfigManager.getInstance().getGameConfig() == null) {
            getGameInfoRemote();

        } else {
            if (!isLoggedIn()) {
                showFragment(Constants.URL_USER_V3, true);
            } else {

                handleLogin();
            }
        }
    }

    public void logout() {

        Log.i(TAG, "logout");

        // Only starts the logout request; nothing stored here is cleared directly.
        new LogoutTask().execute();
    }

    /**
     * Same config and login checks as the other panel methods; the payment page opens as a POST
     * like the login page.
     */
    public void payment() {
        if (GameConfigManager.getInstance().getGameConfig() == null) {
            getGameInfoRemote();

        } else {
            if (!isLoggedIn()) {
                Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
            } else {
                showFragment(Constants.URL_PAYMENT_V3, true);
            }
        }
    }

    /**
     * A non-empty code is appended as a "state" query parameter, e.g. "abc" gives the payment URL
     * plus state=abc, added with "?" or "&" as the URL needs and encoded by Uri.Builder; an empty
     * or null code opens the plain payment URL.
     */
    public void payment(String paymentCode) {
        if (GameConfigManager.getInstance().getGameConfig() == null) {
            getGameInfoRemote();

        } else {
            if (!isLoggedIn()) {
                Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
            } else {
                String url = Constants.URL_PAYMENT_V3;
                if (!TextUtils.isEmpty(paymentCode)) {
                    Uri uri = Uri.parse(url);
                    url = uri.buildUpon()
                            .appendQueryParameter("state", paymentCode)
                            .build()
                            .toString();
                }
                showFragment(url, true);
            }
        }
    }

    /**
     * Opens only when config enables the dashboard and the user is logged in; clearing unread
     * notifications first stops onActivityResumed and login from queuing it again.
     */
    public void dashboard() {
        if (GameConfigManager.getInstance().getGameConfig() == null) {
            getGameInfoRemote();

        } else {
            if (GameConfigManager.getInstance().isDashboardEnabled()) {
                if (!isLoggedIn()) {
                    Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
                } else {
                    GameConfigManager.getInstance().clearUnreadNotifications();

                    // Reads the close list from config, which throws if getListUrlClose returns
                    // null; the caller sees the exception.
                    Log.d(TAG, "listUrlClose: "+GameConfigManager.getInstance().getListUrlClose().length);

                    showFragment(Constants.URL_DASHBOARD);
                }
            }
        }

    }

    /**
     * Opens any URL the game passes, without the dashboard switch the other panels check; an empty
     * or null link is ignored by showFragment.
     */
    public void GuildCustomLink(String linkGuild) {
        if (GameConfigManager.getInstance().getGameConfig() == null) {
            getGameInfoRemote();

        } else {
            if (!isLoggedIn()) {
                Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
            } else {
                GameConfigManager.getInstance().clearUnreadNotifications();
                showFragment(linkGuild);
            }
        }
    }

    /**
     * Gated by the same dashboard switch as dashboard, but leaves unread notifications alone.
     */
    public void event() {
        if (GameConfigManager.getInstance().getGameConfig() == null) {
            getGameInfoRemote();

        } else {
            if (GameConfigManager.getInstance().isDashboardEnabled()) {
                if (!isLoggedIn()) {
                    Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
                } else {
                    showFragment(Constants.URL_EVENT);
                }
            }
        }
    }
    /**
     * Gated by the dashboard switch as well, opening the VIP page.
     */
    public void privilegeVip() {
        if (GameConfigManager.getInstance().getGameConfig() == null) {
            getGameInfoRemote();

        } else {
            if (GameConfigManager.getInstance().isDashboardEnabled()) {
                if (!isLoggedIn()) {
                    Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
                } else {
                    showFragment(Constants.URL_VIP);
                }
            }
        }
    }

    /**
     * Gated by its own config switch rather than the dashboard switch.
     */
    public void showExtras() {
        if (GameConfigManager.getInstance().getGameConfig() == null) {
            getGameInfoRemote();

        } else {
            if (GameConfigManager.getInstance().isShowExtras()) {
                if (!isLoggedIn()) {
                    Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
                } else {
                    showFragment(Constants.URL_EXTRAS);
                }
            }
        }
    }

    /**
     * Gated by the profile switch in config.
     */
    public void showProfile() {
        if (GameConfigManager.getInstance().getGameConfig() == null) {
            getGameInfoRemote();

        } else {
            if (GameConfigManager.getInstance().isShowProfile()) {
                if (!isLoggedIn()) {
                    Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
                } else {
                    showFragment(Constants.URL_PROFILE);
                }
            }
        }
    }

    /**
     * Reached only from the panel queue; clearing the flag before opening keeps the next login
     * from queuing the popup again.
     */
    private void showAccountPopup() {
        if (GameConfigManager.getInstance().getGameConfig() == null) {
            getGameInfoRemote();

        } else {
            if (GameConfigManager.getInstance().isDashboardEnabled()) {
                if (!isLoggedIn()) {
                    Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
                } else {
                    GameConfigManager.getInstance().setShouldShowAccountPopup(false);
                    showFragment(Constants.URL_ACCOUNT_UPGRADE);
                }
            }
        }
    }

    /**
     * Closing a panel is also what advances the queue: each queued panel opens only after the one
     * before it is closed through here. An exception from removeFragment skips showPanel for this
     * call.
     */
    public void close() {
        try {
            removeFragment();
            showPanel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the character's server and identity to the backend; no result is reported to the
     * listener.
     */
    public void setUserConfig(String serverId, String serverName, String characterId, String characterName) {
        Log.i(TAG, "setUserConfig:areaId=" + serverId + ";areaName=" + serverName + ";roleId=" + characterId + ";roleName=" + characterName);
        new SaveCharacterTask(serverId, serverName, characterId, characterName).execute();
    }


    /**
     * Falls back to the init activity and records it as current when no activity has resumed yet;
     * in that case it returns the activity itself rather than its application context.
     */
    public static Context getApplicationContext() {
        if (currentActivity != null) {
            return currentActivity.getApplicationContext();
        } else {
            currentActivity = activity;
            return activity;
        }
    }

    /**
     * Milliseconds the greeting stays on screen, also used as the wait before panels open when the
     * greeting is off.
     */
    private static final int DEFAULT_HELLO_TIMEOUT = 4000;
    /**
     * Static so only one greeting can exist at a time; showHello returns early while it is set and
     * hideHello clears it.
     */
    private static View helloView;


    /**
     * Logged in means a non-empty stored access token; the token is not checked against the server
     * here.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(GameConfigManager.getInstance().getAccessToken());
    }

    /**
     * Any previous fetch that is not already cancelled is asked to cancel first, so repeated calls
     * from the public methods or the Retry button do not leave older fetches to deliver results.
     */
    private void getGameInfoRemote() {
        if (mGetInfoBeforeAuthenTask != null && !mGetInfoBeforeAuthenTask.isCancelled()) {
            mGetInfoBeforeAuthenTask.cancel(true);
        }

        mGetInfoBeforeAuthenTask = new GetInfoBeforeAuthenTask(new GetInfoBeforeAuthenTask.Listener() {
            @Override
            public void onSuccess(final GameConfig gameConfig) {
                // A null config is treated like a network failure and shows the retry dialog.
                if (gameConfig == null) {
                    onGetGameInfoRemoteFailed();
                } else {
                    GameConfigManager.getInstance().setGameConfig(gameConfig);
                    listUrlClose =GameConfigManager.getInstance().getListUrlClose();
                    Log.e(TAG, "listUrl:"+listUrlClose.length);

                    // A token kept from an earlier session logs the user in again automatically
                    // once config is available.
                    if (isLoggedIn()) {
                        handleLogin();
                    }

                }
            }

            @Override
            public void onFailure(Throwable t) {
                onGetGameInfoRemoteFailed();
            }
        });

        mGetInfoBeforeAuthenTask.execute();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the only ways out are Retry,
     * which fetches again, or Exit, which sends the user to the home screen.
     */
    private void onGetGameInfoRemoteFailed() {
        String strMessage = Res.str(activity, Constants.STR_ERROR_CONNECTION_DETAILS);
        String strRetry   = Res.str(activity, Constants.STR_RETRY);
        String strExitGame   = Res.str(activity, Constants.STR_EXIT_GAME);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(strMessage);
        builder.setPositiveButton(strRetry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getGameInfoRemote();
            }
        });

        builder.setNegativeButton(strExitGame, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Launches the home screen rather than finishing the activity; the game process
                // keeps running.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

        builder.show();
    }

    /**
     * Fetches user info with the stored token. Success with a user stores it and fires
     * onLoginSuccessful through the wrapper; a null user is stored but fires no callback; a
     * failure logs out and reports error 10000.
     */
    private void handleLogin() {
        new GetInfoAfterAuthenTask(new GetInfoAfterAuthenTask.Listener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                GameConfigManager.getInstance().setUserInfo(userInfo);

                if (userInfo != null) {
                    // Uses the stored copy just saved above; throws if the user info has no user
                    // object.
                    String accountId = GameConfigManager.getInstance().getUserInfo().getUser().getAccountId();
                    String accessToken = GameConfigManager.getInstance().getAccessToken();

                    mMobGameListener.onLoginSuccessful(accountId, accessToken);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                logout();

                mMobGameListener.onError(10000, "Unable to login to MobGame server");
            }
        }).execute();
    }

    /**
     * Each callback runs the built-in handler first, then the game's listener, so built-in steps
     * such as closing the login panel happen before the game reacts.
     */
    private void setMobGameListener(final GameListener listener) {
        mMobGameListener = new GameListener() {
            @Override
            public void onLoginSuccessful(String accountID, String accessToken) {
                mDefaultListener.onLoginSuccessful(accountID, accessToken);
                listener.onLoginSuccessful(accountID, accessToken);
            }

            @Override
            public void onPaySuccessful(String userId, String orderId, String orderProduct, String orderInfo, String orderTime, String platformPrice, String gamePrice, String state, String game_role_id, String game_area_id, String is_sandbox) {
                mDefaultListener.onPaySuccessful(userId, orderId, orderProduct, orderInfo, orderTime, platformPrice, gamePrice, state, game_role_id, game_area_id, is_sandbox);
                listener.onPaySuccessful(userId, orderId, orderProduct, orderInfo, orderTime, platformPrice, gamePrice, state, game_role_id, game_area_id, is_sandbox);
            }

            @Override
            public void onUploadProfileImageSuccessful(String urlImage) {
                mDefaultListener.onUploadProfileImageSuccessful(urlImage);
                listener.onUploadProfileImageSuccessful(urlImage);

            }

            @Override
            public void onError(int code, String message) {
                mDefaultListener.onError(code, message);
                listener.onError(code, message);
            }
        };
    }

    /**
     * Dispatches on the "category" extra, compared without case; only "login" and "payment" do
     * anything, and unknown or null categories are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String category = intent.getStringExtra("category");

            Log.d(TAG, "BroadcastReceiver::onReceive - category: " + category);

            if (category == null) {
                // nothing to handle
            } else if ("getGameInfo".equalsIgnoreCase(category)) {
                // nothing to handle

            } else if ("login".equalsIgnoreCase(category)) {
                // A login message re-reads user info with the stored token instead of trusting
                // values in the intent.
                handleLogin();

            } else if ("payment".equalsIgnoreCase(category)) {
                // A missing "status" extra counts as failure and reports error 10002 with the
                // intent's "message", which may be null.
                boolean status = intent.getBooleanExtra("status", false);
                if (status) {
                    String userId = intent.getStringExtra("user_id");
                    String orderId = intent.getStringExtra("order_id");

                    String orderProduct = intent.getStringExtra("order_product");
                    String orderInfo = intent.getStringExtra("order_info");
                    String orderTime = intent.getStringExtra("order_time");

                    String platformPrice = intent.getStringExtra("platform_price");
                    String gamePrice = intent.getStringExtra("game_price");

                    String state = intent.getStringExtra("state");
                    String game_role_id = intent.getStringExtra("game_role_id");
                    String game_area_id = intent.getStringExtra("game_area_id");
                    String is_sandbox = intent.getStringExtra("is_sandbox");

                    mMobGameListener.onPaySuccessful(userId, orderId, orderProduct, orderInfo,
                            orderTime, platformPrice, gamePrice,
                            state, game_role_id, game_area_id, is_sandbox);
                } else {
                    String message = intent.getStringExtra("message");
                    mMobGameListener.onError(10002, message);
                }
            } else if ("gcm".equalsIgnoreCase(category)) {
                // nothing to handle
            }
        }
    };

    /**
     * Returns whether a fragment was found and removed; commit here, unlike showFragment, is not
     * state-loss tolerant, so it can throw after the activity saved its state.
     */
    private boolean removeFragment() {
        boolean hasClose = false;

        FragmentManager fm = activity.getFragmentManager();
        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(Constants.TAG_FRAGMENT);
        if (dialogFragment != null) {
            fm.beginTransaction().remove(dialogFragment).commit();

            hasClose = true;
        }

        return hasClose;
    }

    /**
     * Returns the user name at index 0 and the avatar URL at index 1; user info must already be
     * loaded by a successful login, or this throws.
     */
    public String[] getInfoUser() {
        String[] infoUser = new String[2];
        UserInfo userInfo = GameConfigManager.getInstance().getUserInfo();
        String userName = userInfo.getUser().getUserName();
        String avatarUrl = userInfo.getUser().getAvatarUrl();
        infoUser[0] = userName;
        infoUser[1] = avatarUrl;

        return infoUser;
    }

    private void showFragment(String url) {
        showFragment(url, false);

    }

    /**
     * Only one panel exists at a time: an open fragment is reused by loading the new URL into it,
     * otherwise a new one is added under the shared tag. commitAllowingStateLoss lets the panel
     * open even after the activity saved its state.
     */
    private void showFragment(String url, final boolean isPost) {
        if (url == null || url.equals("")) {
            Log.d(TAG, "url null");
            return;
        }

        FragmentManager fm = activity.getFragmentManager();
        GameFragment fr = (GameFragment) fm.findFragmentByTag(Constants.TAG_FRAGMENT);

        if (fr == null) {
            // Login and payment pass isPost as true; every other panel uses the one-argument
            // overload, which passes false.
            GameFragment newFragment = new GameFragment(new MUrl(url, isPost, listUrlClose));
            newFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(newFragment, Constants.TAG_FRAGMENT);
            ft.commitAllowingStateLoss();

        } else {
            try {
                fr.loadUrlWithMobHeaders(new MUrl(url, isPost, listUrlClose));
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes one queued name per call and opens it after 500 ms, but only if an activity is still
     * started at that time; otherwise the entry is dropped. The next entry waits for another call,
     * usually from close.
     */
    private void showPanel() {
        if (queuePanels != null && queuePanels.size() > 0) {
            String name = queuePanels.get(0);
            queuePanels.remove(0);


            if (name.equals("showAccountPopup")) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            showAccountPopup();
                    }
                }, 500);
            } else if (name.equals("dashboard")) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy)
                            dashboard();
                    }
                }, 500);
            }
        }
    }

    private void showHello() {
        showHello(DEFAULT_HELLO_TIMEOUT);
    }

    /**
     * Adds a greeting with the user's name to the activity's content view and schedules its
     * removal after delay ms, which also opens the first queued panel; a second call while a
     * greeting is shown does nothing.
     */
    private void showHello(long delay) {

        try {
            if (helloView != null) {
                return;
            }

            UserInfo userInfo = GameConfigManager.getInstance().getUserInfo();
            // Needs user info loaded; if it is missing the exception is caught and no greeting is
            // shown, but the removal below is still scheduled.
            final String username = userInfo.getUser().getUserName();

            Log.i(TAG, "showHello:" + username);

            activity.runOnUiThread(new Runnable() {
                @SuppressLint("InflateParams")
                @Override
                public void run() {
                    ViewGroup rootView = activity.findViewById(android.R.id.content);

                    LayoutInflater inflater = LayoutInflater.from(activity);
                    // Inflated without a parent; the view gets its layout parameters from addView
                    // below.
                    helloView = inflater.inflate(R.layout.layout_hello, null);

                    TextView tv_hello = helloView.findViewById(R.id.txt_hello);
                    TextView tv = helloView.findViewById(R.id.txt_username);

                    tv_hello.setText(Res.str(activity, Constants.STR_HELLO) + " ");
                    tv.setText(username + "");

                    rootView.addView(helloView);

                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.top_in);
                    helloView.startAnimation(animation);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept outside the first try so the panel queue advances even if the greeting failed; new
        // Handler binds to the calling thread's looper, and this try catches the failure when that
        // thread has none.
        try {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideHello(true);
                    showPanel();

                }
            }, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Animated removal takes the view out and clears helloView only when the exit animation ends;
     * the plain path removes it at once and ignores any failure.
     */
    private void hideHello(final boolean isAnimated) {
        if (isAnimated) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.top_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ViewGroup rootView = activity.findViewById(android.R.id.content);
                            rootView.removeView(helloView);
                            helloView = null;

                        }
                    });

                    // Runs after the view was added by showHello; if helloView is already null
                    // this throws on the UI thread.
                    helloView.startAnimation(animation);
                }

            });



        } else {
            try {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.removeView(helloView);
                helloView = null;
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Shows the picked bitmap for confirmation and uploads it only on Yes. The response must be
     * JSON whose "status" is true with a "url"; a false status, unparsable body or request failure
     * all report error 10003.
     */
    private void showDialogUpload(final Bitmap bitmap) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(Res.str(activity, Constants.STR_ARE_YOU_SURE));
        dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new UploadBitmapTask(Constants.URL_UPLOAD_IMAGE, bitmap, new UploadBitmapTask.Callback() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getBoolean("status")) {
                                String urlImage = json.getString("url");
                                mMobGameListener.onUploadProfileImageSuccessful(urlImage);
                            } else {
                                String message = json.getString("message");
                                mMobGameListener.onError(10003, message);
                            }
                        } catch (Exception e) {
                            mMobGameListener.onError(10003, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        mMobGameListener.onError(10003, e.getMessage());
                    }
                }).execute();
            }
        });

        dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Inflated and set after the buttons; AlertDialog.Builder applies them all when show is
        // called.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_fragment_preview_image, null);
        ImageView imv = view.findViewById(R.id.imv_preview_image);
        imv.setImageBitmap(bitmap);
        dialogBuilder.setView(view);
        dialogBuilder.show();
    }

    /**
     * Each missing permission is requested on its own, and the picker opens only when all three
     * were already granted, so after granting the user must trigger this again.
     */
    public void chooseProfileImage() {
        if (GameConfigManager.getInstance().getGameConfig() == null) {
            getGameInfoRemote();
        } else if (!isLoggedIn()) {
            Toast.makeText(activity, "You must login first", Toast.LENGTH_SHORT).show();
        } else {

            boolean grantedCamera = PermissionUtils.hasPermission(Manifest.permission.CAMERA);
            boolean grantedStorage = PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean grantedReadStorage = PermissionUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (!grantedCamera) {
                PermissionUtils.requestPermission(GameSDK.currentActivity, Manifest.permission.CAMERA);
            }

            if (!grantedStorage) {
                PermissionUtils.requestPermission(GameSDK.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!grantedReadStorage) {
                PermissionUtils.requestPermission(GameSDK.currentActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (grantedCamera && grantedStorage && grantedReadStorage) {
                selectImage();
            }

        }

    }

    /**
     * Item 0 takes a photo, item 1 picks one from the gallery, and item 2, Cancel, just dismisses;
     * results come back through onActivityResult.
     */
    private void selectImage() {
        final CharSequence[] items = {Res.str(activity, Constants.STR_TAKE_PHOTO), Res.str(activity, Constants.STR_CHOOSE_FROM_GALLERY),
                Res.str(activity, Constants.STR_CANCEL)};

        AlertDialog.Builder alerts = new AlertDialog.Builder(activity);
        alerts.setTitle(Res.str(activity, Constants.STR_CHANGE_PROFILE_IMAGE));
        alerts.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, "New Picture");
                        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                        // Creates an empty image row first and passes its URI as EXTRA_OUTPUT, so
                        // the camera writes the full image there instead of returning a thumbnail
                        // in the intent.
                        imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        activity.startActivityForResult(intent, Constants.REQUEST_CAMERA);

                        break;

                    case 1:
                        Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent1.setType("image/*");
                        activity.startActivityForResult(Intent.createChooser(intent1, Res.str(activity, Constants.STR_CHOOSE_PHOTO)), Constants.SELECT_FILE);

                        break;

                    default:
                        dialog.dismiss();
                        break;

                }
            }
        });
        alerts.show();
    }

    /**
     * The intent is not read because the photo was written to imageUri set in selectImage.
     */
    private void onCaptureImageResult(final Intent data) {
        Bitmap bitmap = getCompressedBitmapFromUri(imageUri);
        if (bitmap != null) {
            showDialogUpload(bitmap);
        }
    }


    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(final Intent data) {
        // The picked image's content URI comes from the result intent; a null intent throws, and
        // onActivityResult catches it.
        Uri selectImageUri = data.getData();
        Bitmap bitmap = getCompressedBitmapFromUri(selectImageUri);
        if (bitmap != null) {
            showDialogUpload(bitmap);
        }
    }

    /**
     * Resolves the URI to a file path through the DATA column, reads only the image bounds, then
     * decodes with a power-of-two sample size chosen from those bounds.
     */
    private Bitmap getCompressedBitmapFromUri(Uri imageUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle; moveToFirst assumes the URI
        // matched a row.
        Cursor cursor = activity.managedQuery(imageUri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String selectImagePath = cursor.getString(column_index);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds at full size, so the scale below is computed from the image's real sides.
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(selectImagePath, options);

        // Halve the sample size until either side would drop below 75 px
        int scale = 1;
        // Integer division throughout; e.g. 1000x600: scale becomes 2 (500, 300 pass), 4 (250, 150
        // pass), 8 (125, 75 pass), then 1000/8/2 = 62 fails, so the image decodes at 1/8, about
        // 125x75.
        while (options.outWidth / scale / 2 >= 75
                && options.outHeight / scale / 2 >= 75) {
            scale *= 2;
        }
        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = scale;
        // A fresh Options object is used so inJustDecodeBounds is off and real pixels are decoded;
        // returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(selectImagePath, sampleOptions);
    }
}

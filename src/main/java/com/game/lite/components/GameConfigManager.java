/*
 * Holds the SDK's process-wide settings and session state in one lazily created singleton.
 * setGameConfig is the entry point: it stores the server config, normalises its language code,
 * starts the Facebook, AppsFlyer, Google Analytics and AdWords integrations, and keeps the
 * close-URL list. The access token is cached in memory and mirrored to shared preferences under a
 * fixed key, so it survives restarts until clearAccessToken or clearLogin removes it. The user and
 * character objects and the UI feature flags live only in memory and reset with the process.
 */
package com.game.lite.components;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.game.lite.GameSDK;
import com.game.lite.model.CharacterInfo;
import com.game.lite.model.GameConfig;
import com.game.lite.model.UserInfo;
import com.game.lite.utils.Constants;
import com.game.lite.utils.Preference;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class GameConfigManager {
    private static final String TAG = GameConfigManager.class.getSimpleName();

    /**
     * Preference key for the persisted access token; getAccessToken, setAccessToken and
     * clearAccessToken all go through it, so changing it drops any token saved by earlier runs.
     */
    private static final String SHARED_PREF_MACCESS_TOKEN = "mobgame_maccess_token";

    /**
     * Null until setGameConfig runs, so getFacebookId and anything else reading through it must
     * come after that call.
     */
    private GameConfig gameConfig;
    private String appKey;
    private UserInfo userInfo;
    private CharacterInfo characterInfo;
    private String accessToken;
    /**
     * These flags are plain fields, default to false and are never written to preferences.
     */
    private boolean shouldShowAccountPopup;
    private boolean isDashboardEnabled;
    private boolean isShowProfileEnabled;
    private boolean isShowExtrasEnabled;
    private boolean isFloatButtonEnabled;
    private String[] listUrlClose;

    private boolean show_username;

    private static GameConfigManager INSTANCE =  null;

    /**
     * Created on first call and reused after that, so every caller shares the same token, config
     * and flags.
     */
    public static GameConfigManager getInstance(){
        if(INSTANCE == null){
            INSTANCE = new GameConfigManager();
        }
        return INSTANCE;
    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    /**
     * gConfig must be non-null, because its language is read straight away.
     */
    public void setGameConfig(GameConfig gConfig) {
        gameConfig = gConfig;

        // Has to run after the field is assigned, since initLang writes the normalised code back
        // through gameConfig.
        initLang(gameConfig.getLang());

        // Each of the four service initialisers catches its own exceptions, so a missing id or
        // sub-config leaves that one service off while the rest still start.
        initFacebook(gameConfig.getFacebookId());
        initAppsFlyer(gameConfig.getAppsflyer());
        initGoogleAnalytics(gameConfig.getGoogleAnalyticsId());
        initAdwords(gameConfig.getAdwords());
        initCloseUrl(gameConfig.getListUrlClose());
    }

    public boolean getShow_username() {
        return show_username;
    }

    public void setShow_username(boolean show_usr) {
        show_username = show_usr;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Never returns null: after clearUserInfo, the next call hands back a fresh, empty UserInfo.
     */
    public UserInfo getUserInfo() {
        if(userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public void clearUserInfo() {
        userInfo = null;
    }

    public CharacterInfo getCharacterInfo() {
        if(characterInfo == null) {
            characterInfo = new CharacterInfo();
        }
        return characterInfo;
    }

    public void setCharacterInfo(CharacterInfo info) {
        characterInfo = info;
    }

    public void clearCharacterInfo() {
        characterInfo = null;
    }

    /**
     * Reads preferences only while the cached value is null, so a missing stored token causes a
     * new read on every call.
     */
    public String getAccessToken() {
        if(accessToken == null) {
            accessToken = Preference.getString(GameSDK.activity, SHARED_PREF_MACCESS_TOKEN);
        }
        return accessToken;
    }

    public String[] getListUrlClose(){
        return listUrlClose;
    }

    /**
     * Writes to preferences before updating the cache, so the token is both persisted and returned
     * by later getAccessToken calls.
     */
    public void setAccessToken(String token) {
        Preference.save(GameSDK.activity, SHARED_PREF_MACCESS_TOKEN, token);
        accessToken = token;
    }

    public void clearAccessToken() {
        Preference.remove(GameSDK.activity, SHARED_PREF_MACCESS_TOKEN);
        accessToken = null;
    }

    /**
     * Clears only the user and the token; character info and the unread-notification flag are left
     * as they are.
     */
    public void clearLogin() {
        clearUserInfo();
        clearAccessToken();
    }

    /**
     * Returns false both when no application context is available and when the flag was never
     * saved.
     */
    public boolean hasUnreadNotifications() {
        Context context = GameSDK.getApplicationContext();
        if (context != null) {
            return Preference.getBoolean(context, Constants.SHARED_PREF_UNREAD_NTFS, false);
        }
        return false;
    }

    public void setHasUnreadNotifications(Context context, boolean unread) {
        Preference.save(context, Constants.SHARED_PREF_UNREAD_NTFS, unread);
    }

    public void clearUnreadNotifications() {
        Preference.remove(GameSDK.getApplicationContext(), Constants.SHARED_PREF_UNREAD_NTFS);
    }

    public boolean shouldShowAccountPopup() {
        return shouldShowAccountPopup;
    }

    public void setShouldShowAccountPopup(boolean show) {
        shouldShowAccountPopup = show;
    }

    public boolean isDashboardEnabled() {
        return isDashboardEnabled;
    }

    public void setDashboardEnabled(boolean enabled) {
        isDashboardEnabled = enabled;
    }

    public boolean isShowProfile() {
        return isShowProfileEnabled;
    }

    public void setShowProfileEnabled(boolean showProfile) {
        isShowProfileEnabled = showProfile;
    }

    public boolean isShowExtras() {
        return isShowExtrasEnabled;
    }

    public void setShowExtrasEnabled(boolean showExtras) {
        isShowExtrasEnabled = showExtras;
    }

    public boolean isFloatButtonEnabled() {
        return isFloatButtonEnabled;
    }

    public void setFloatButtonEnabled(boolean enabled) {
        isFloatButtonEnabled = enabled;
    }

    /**
     * Reads through gameConfig, so it depends on setGameConfig having run first.
     */
    public String getFacebookId() {
        return gameConfig.getFacebookId();
    }

    private void initFacebook(String facebookAppId) {
        try {
            Log.i(TAG,"initFacebook");
            Activity activity = GameSDK.activity;
            // Initialises with the application context rather than the activity itself.
            FacebookManager.getInstance().init(activity.getApplicationContext(), facebookAppId);
        } catch (Exception e){
        }
    }

    private void initAppsFlyer(final GameConfig.AppsFlyerConfig appsFlyerConfig) {
        try {
            Log.i(TAG,"initAppsFlyer");
            Activity activity = GameSDK.activity;

            // The HTTP fallback and currency options are set before startTracking is called with
            // the dev key.
            AppsFlyerLib.getInstance().setUseHTTPFalback(appsFlyerConfig.isUseHttp());
            AppsFlyerLib.getInstance().setCurrencyCode(appsFlyerConfig.getCurrency());
            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), appsFlyerConfig.getDevKey());

        }catch (Exception e){
        }
    }

    private void initGoogleAnalytics(String googleAnalyticsId) {
        try{
            Activity activity = GameSDK.activity;
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity.getBaseContext());
            // A new tracker is built on each call; it sends one "UX"/"appstart" event flagged as
            // the start of a new session.
            Tracker tracker = analytics.newTracker(googleAnalyticsId);

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UX")
                            .setAction("appstart")
                            .setNewSession()
                            .build()
            );
        } catch (Exception e) {
        }
    }


    private void initAdwords(GameConfig.AdwordsConfig adwordsConfig) {
        try {
            Activity activity = GameSDK.activity;
            String conversionId = adwordsConfig.getConversionId();

            // Turns on automated usage reporting for the configured conversion id, using the
            // application context.
            AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(activity.getApplicationContext(),
                    conversionId);
        } catch(Exception e){
        }
    }

    /**
     * Maps aliases to one canonical code, ignoring case: "EN" becomes "eng", "zh_tw" becomes
     * "zh_cn", "ID" becomes "ind". An unmatched code such as "fr", or null, leaves the config
     * value unchanged.
     */
    private void initLang(String lang){
        if("vie".equalsIgnoreCase(lang) || "vi".equalsIgnoreCase(lang)){
            gameConfig.setLang("vie");
        }else if("eng".equalsIgnoreCase(lang) || "en".equalsIgnoreCase(lang)){
            gameConfig.setLang("eng");
        }else if("es_es".equalsIgnoreCase(lang)){
            gameConfig.setLang("es_es");
        }else if("zh".equalsIgnoreCase(lang) || "zh_cn".equalsIgnoreCase(lang) || "zh_tw".equalsIgnoreCase(lang)){
            gameConfig.setLang("zh_cn");
        }else if("th".equalsIgnoreCase(lang) || "tha".equalsIgnoreCase(lang)){
            gameConfig.setLang("tha");
        }else if("ind".equalsIgnoreCase(lang) || "id".equalsIgnoreCase(lang)){
            gameConfig.setLang("ind");
        }
    }

    private void initCloseUrl(String[] listClose) {
        // Keeps the caller's array reference as it is, so getListUrlClose returns that same array.
        listUrlClose = listClose;
    }

}

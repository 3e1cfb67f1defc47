/*
 * Stand-in for AppsFlyer's tracking SDK (its old API is not served by any registry): it only logs
 * what it is given.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setUseHTTPFalback(boolean useHttp) {
        Log.i(TAG, "setUseHTTPFalback:" + useHttp);
    }

    public void setCurrencyCode(String currencyCode) {
        Log.i(TAG, "setCurrencyCode:" + currencyCode);
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking:" + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent:" + eventName + " " + eventValues);
    }
}

/*
 * Stand-in for the Facebook SDK's FacebookSdk (the SDK is left out here): it keeps the app id that
 * the login hands to Facebook.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
        // The stand-in loads no settings of its own.
    }
}

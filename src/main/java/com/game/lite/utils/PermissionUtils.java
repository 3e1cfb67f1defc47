/*
 * Wraps the support-library permission calls: one checks a permission against the SDK's
 * application context, the other asks the given activity for it.
 */
package com.game.lite.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.game.lite.GameSDK;

public class PermissionUtils {

	public static boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(GameSDK.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(Activity activity, String permission) {
		// Whatever permission is asked for, the answer reaches the activity's permission callback
		// under the request code Constants.REQUEST_CAMERA.
		ActivityCompat.requestPermissions(activity, new String[]{permission}, Constants.REQUEST_CAMERA);
	}
}

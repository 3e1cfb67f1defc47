/*
 * Receives push messages from Google Cloud Messaging and turns each one into a short vibration, an
 * optional system notification, an unread flag and a local broadcast. The static register method
 * records which activity a notification should open, then either starts GCM registration or sends
 * an existing registration id to the server through SaveGCMTask. The onRegistered callback later
 * sends a newly issued id along the same path. The static mainClass is shared by register and
 * showNotification, and it is restored from preferences when it is empty. destroy cancels pending
 * work on the shared handler and releases GCMRegistrar.
 */
package com.game.lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.game.lite.api.SaveGCMTask;
import com.game.lite.components.GameConfigManager;
import com.game.lite.utils.Constants;
import com.game.lite.utils.DeviceUtils;
import com.game.lite.utils.Preference;
import com.game.lite.utils.Utils;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

@SuppressLint("NewApi")
public class GameGCMIntentService extends GCMBaseIntentService {
	/**
	 * The same sender id goes to the superclass constructor and to GCMRegistrar.register, so the
	 * service and the registration request agree.
	 */
	private final static String GCM_SENDER_ID = "000000000000";
	/**
	 * Holds the activity a notification tap opens. Its name is also saved in preferences so
	 * showNotification can restore it when this static field is empty.
	 */
	private static Class<?> mainClass;
	private static Handler registerHandler = new Handler();

	public GameGCMIntentService() {
		super(GCM_SENDER_ID);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("GCMBaseIntentService", "onMessage:" + intent);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(30);
		Bundle extras = intent.getExtras();
		String title = extras.getString("title");
		String message = extras.getString("message");
		// A notification is shown when either field is non-empty. A message with neither field
		// still sets the unread flag and sends the broadcast below.
		if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
			showNotification(context, title, message);
		}
		GameConfigManager.getInstance().setHasUnreadNotifications(context, true);
		// Send local broadcast to BroadcastReceiver
		Intent broadcastIntent = new Intent(Constants.INTENT_FILTER);
        // The "gcm" category lets receivers listening on Constants.INTENT_FILTER tell this event
        // apart from other broadcasts on the same filter.
        broadcastIntent.putExtra("category", "gcm");
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i("GCMBaseIntentService", "onError:" + errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("GCMBaseIntentService", "onRegistered:" + registrationId);
		// A newly issued id takes the same path as an id that register already found stored.
		registerToServer(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCMBaseIntentService", "onUnregistered:" + registrationId);
	}

	/**
	 * Only an Activity argument updates mainClass. Any other Context leaves the previous value or
	 * the saved preference in place.
	 */
	public static void register(Context ctx) {
		Log.i("GCMBaseIntentService", "register");
		try {
			if (ctx instanceof Activity) {
				Activity activity = (Activity) ctx;
				mainClass = activity.getClass();
				Preference.save(ctx, Constants.SHARED_PREF_MAIN_ACTIVITY, mainClass.getName());
				Log.i("GCMBaseIntentService", "mainClass:" + mainClass.getName());
			}
			// GCMRegistrar is always given the application context, never the caller's context.
			Context context = ctx.getApplicationContext();
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(context);
			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(context);

			// Get GCM registration id
			final String regId = GCMRegistrar.getRegistrationId(context);
			Log.i("GCMBaseIntentService", "regId= " + regId);

			// Check if regid already presents
			if (TextUtils.isEmpty(regId)) {
				// Register with GCM
				GCMRegistrar.register(context, GCM_SENDER_ID);
			} else {
				// Device is already registered on GCM Server
				registerToServer(context, regId);
			}
		} catch (Exception e) {
			// Failures from checkDevice, checkManifest or registration end here, so the caller
			// gets no error back.
			e.printStackTrace();
		}
	}

	/**
	 * The Handler is also used as the token-free key, so passing null removes every callback and
	 * message queued on it.
	 */
	public static void destroy(Context context) {
		if (registerHandler != null) {
			registerHandler.removeCallbacksAndMessages(null);
		}
		GCMRegistrar.onDestroy(context.getApplicationContext());
	}

	private void showNotification(Context context, String title, String message) {
		Log.i("GCMBaseIntentService", "showNotification:title=" + title + ";msg= " + message);

		try {
			Log.i("GCMBaseIntentService", "mainClass:" + mainClass);
			// If the saved class name is missing or cannot be loaded, no notification is shown.
			if (mainClass == null) {
				try {
					String className = Preference.getString(context, Constants.SHARED_PREF_MAIN_ACTIVITY);
					mainClass = Class.forName(className);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			Intent resultIntent = new Intent(this, mainClass);
			// NEW_TASK is needed to start an activity from this non-activity context. CLEAR_TOP
			// reuses an existing instance of mainClass and closes the activities above it.
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			resultIntent.putExtra("title", title);
			resultIntent.putExtra("messae", message);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			// Adds the parent activities declared for mainClass, so Back from the opened screen
			// passes through them.
			stackBuilder.addParentStack(mainClass);
			stackBuilder.addNextIntent(resultIntent);

			Drawable drawable = getApplicationInfo().loadIcon(getPackageManager());
			Bitmap largeIcon = Utils.drawableToBitmap(drawable);
			// Caps the icon at 64dp but never enlarges it. For example, at density 2.0 with a 96px
			// icon, min(128, 96) gives 96. The same value is used for both sides, so the result is
			// square.
			int dimenLarge = (int) Math.min(64 * DeviceUtils.getDensity(context), largeIcon.getWidth());

			CharSequence appTitle = context.getApplicationInfo().loadLabel(context.getPackageManager());
			NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
			bigText.setBigContentTitle(title);
			bigText.bigText(message);
			bigText.setSummaryText(appTitle);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setWhen(System.currentTimeMillis()).setContentText(message).setContentTitle(title)
					.setSmallIcon(getDrawableSmall(context))
					.setLargeIcon(Bitmap.createScaledBitmap(largeIcon, dimenLarge, dimenLarge, false))
					.setAutoCancel(true).setTicker(title).setStyle(bigText)
					.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
			// extras with the newest title and message.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Because the id is fixed, each new message replaces the previous notification instead
			// of adding another one.
			int id = 1;
			mNotificationManager.notify(id, mBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the application icon's resource id, or 0 when the package lookup fails.
	 */
	private int getDrawableSmall(Context context) {
		int drawableId = 0;
		try {
			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
			drawableId = packageInfo.applicationInfo.icon;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return drawableId;
	}

	/**
	 * Sends the GCM registration id to the server.
	 */
	private static void registerToServer(Context context, String gcmId) {
		// Empty ids are dropped. The upload runs on the task's background thread.
		if (!TextUtils.isEmpty(gcmId)) {
			new SaveGCMTask(gcmId).execute();
		}
	}
}

/*
 * Tests push messaging through GameGCMIntentService. After login the SDK starts a registration,
 * and the registration id the service receives is sent to the server. Incoming messages are
 * broadcast locally on Constants.INTENT_FILTER and set the unread flag; messages with a title and
 * text also post a notification, and the next resume opens the dashboard.
 */
package com.game.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.game.lite.components.GameConfigManager;
import com.game.lite.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PushTest extends SdkHarness {

    /** Hands an intent of the push server to the service, as Android does. */
    private void deliver(Intent intent) {
        // startCommand runs the service's onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(GameGCMIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void registrationIdGoesToTheServer() {
        init("demo-app-key");
        guestLogin();
        String token = GameConfigManager.getInstance().getAccessToken();
        // A guest login starts the REGISTER service, and the server has no registration id yet.
        Intent register = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertNull(portal.getAccount(token).gcmId);

        // The registration id delivered to the service reaches the server account.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        waitFor(() -> "reg-1".equals(portal.getAccount(token).gcmId));

        shadowOf(activity.getApplication()).clearStartedServices();
        // The server's copy is wiped; register then sends the stored id again instead of starting
        // another REGISTER service.
        portal.getAccount(token).gcmId = null;
        GameGCMIntentService.register(activity);
        waitFor(() -> "reg-1".equals(portal.getAccount(token).gcmId));
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void messageNotifiesAndQueuesTheDashboard() {
        init("demo-app-key");
        guestLogin();
        // Five seconds let the guest's account popup open, so it can be closed before the messages
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        GameSDK.getInstance().close();
        waitFor(() -> fragment() == null);
        List<String> broadcasts = new ArrayList<>();
        // Records the category of each local broadcast on the SDK's filter.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("category"));
            }
        }, new IntentFilter(Constants.INTENT_FILTER));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message with only a sender is broadcast as "gcm" and marks notifications unread, but
        // posts no notification.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000"));
        waitFor(() -> broadcasts.contains("gcm"));
        assertTrue(GameConfigManager.getInstance().hasUnreadNotifications());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "News").putExtra("message", "A new event"));
        waitFor(() -> broadcasts.size() == 2);
        // A message with title and text posts notification 1 in big-text style, opening the game's
        // activity class.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("A new event", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Activity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The queued dashboard opens on the next resume, after a short delay covered by the 500 ms
        // idle.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> fragment() != null && Constants.URL_DASHBOARD.equals(webView().getLastLoadedUrl()));
    }
}

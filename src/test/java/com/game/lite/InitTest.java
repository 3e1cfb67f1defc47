/*
 * Tests the SDK's start-up config fetch from the portal server. When the server can't be reached,
 * or the app key is unknown, the SDK shows a retry dialog and keeps no config; pressing Retry once
 * the server is back applies the fetched config and starts AppsFlyer tracking with the key from
 * that config.
 */
package com.game.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.game.lite.components.GameConfigManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class InitTest extends SdkHarness {

    /**
     * Waits for any AlertDialog to appear, then returns the latest one.
     */
    private AlertDialog retryDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void failedFetchShowsRetryDialogAndRetryAppliesTheConfig() throws Exception {
        // With the server down, the config request fails.
        portal.stop();
        GameSDK.getInstance().init(activity, "demo-app-key", listener);
        // init is called before the activity starts, as a game does; the dialog is waited for only
        // after the resume.
        controller.start().resume().visible();
        AlertDialog dialog = retryDialog();
        assertEquals("Unable to connect to server", shadowOf(dialog).getMessage().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // The server restarts on the same port, so the base URL that was published for the SDK
        // still reaches it.
        portal.start(port);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> GameConfigManager.getInstance().getGameConfig() != null);
        assertEquals("eng", GameConfigManager.getInstance().getGameConfig().getLang());
        assertArrayEquals(new String[]{portal.getBaseUrl() + "/users/closeWebview"}, GameConfigManager.getInstance().getListUrlClose());
        assertTrue(GameConfigManager.getInstance().isDashboardEnabled());
        // The AppsFlyer dev key comes from the fetched config, not from the app key.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(log -> log.msg.equals("startTracking:demo-dev-key")));
    }

    @Test
    public void unknownAppKeyShowsRetryDialog() {
        GameSDK.getInstance().init(activity, "no-such-key", listener);
        controller.start().resume().visible();
        retryDialog();
        // An unknown key gives the same dialog as a dead server, and no config is kept.
        assertEquals(null, GameConfigManager.getInstance().getGameConfig());
    }
}

/*
 * Tests login through the SDK's web login page, driving the page's JavaScript bridge by hand.
 * Guest login, Facebook login (cancelled, failed and successful), a Facebook upgrade of a guest
 * account, and a stored token the server refuses are each checked against the listener calls, the
 * portal server's accounts and the SDK's stored token.
 */
package com.game.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.game.lite.components.GameConfigManager;
import com.game.lite.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkHarness {

    /**
     * Takes the next activity started for a result, which must be the Facebook login intent, and
     * builds the result intent the SDK reads the token from; a null token gives an intent with no
     * usable token.
     */
    private Intent facebookAnswer(String token) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LOGIN", started.getAction());
        return new Intent().putExtra("access_token", token);
    }

    @Test
    public void guestLoginThenSecondLoginSkipsThePage() {
        init("demo-app-key");
        GameSDK.getInstance().login();
        // The login page is loaded as data, so the test waits for its HTML to contain the guest
        // button's handler.
        waitFor(() -> fragment() != null && pageHtml().contains("mobLoginGuest"));
        assertEquals(Constants.URL_USER_V3, webView().getLastLoadDataWithBaseURL().baseUrl);
        page().mobLoginGuest("{}");
        // The page's success script is run by hand, passing the server-issued token to
        // mobLoginSuccess.
        runLoginSuccessScript();
        waitFor(() -> !calls.isEmpty());

        String token = GameConfigManager.getInstance().getAccessToken();
        // The listener gets the server's account id and the same token the SDK stored.
        assertEquals("login " + portal.getAccount(token).id + " " + token, calls.get(0));
        waitFor(() -> fragment() == null);
        TextView name = activity.findViewById(R.id.txt_username);
        // The greeting view shows "Guest" followed by the server account id.
        assertEquals("Guest" + portal.getAccount(token).id, name.getText().toString());
        assertTrue(GameSDK.getInstance().isLoggedIn());
        // For a guest the second element, the e-mail side of the info, is empty.
        assertArrayEquals(new String[]{name.getText().toString(), ""}, GameSDK.getInstance().getInfoUser());

        // With a stored token, a second login calls the listener again with the same id and token,
        // without opening the page.
        GameSDK.getInstance().login();
        waitFor(() -> calls.size() == 2);
        assertEquals(calls.get(0), calls.get(1));
    }

    @Test
    public void guestAccountStaysWithTheInstallNotTheDeviceIdAlone() {
        init("demo-app-key");
        guestLogin();
        String guestId = portal.getAccount(GameConfigManager.getInstance().getAccessToken()).id;

        GameSDK.getInstance().logout();
        // Logout finishes asynchronously, so the test waits before logging in again.
        waitFor(() -> !GameSDK.getInstance().isLoggedIn());
        calls.clear();
        guestLogin();
        assertEquals(guestId, portal.getAccount(GameConfigManager.getInstance().getAccessToken()).id);

        // Another install on this device: the same ANDROID_ID, none of this install's data.
        GameSDK.getInstance().logout();
        waitFor(() -> !GameSDK.getInstance().isLoggedIn());
        activity.getSharedPreferences(Constants.SHARED_PREF_INSTALL_SECRET, 0).edit().clear().commit();
        calls.clear();
        guestLogin();
        assertNotEquals(guestId, portal.getAccount(GameConfigManager.getInstance().getAccessToken()).id);
    }

    @Test
    public void facebookLoginSucceedsOrCancelsOrFails() {
        init("demo-app-key");
        GameSDK.getInstance().login();
        waitFor(() -> fragment() != null && pageHtml().contains("mobLoginFacebook"));

        page().mobLoginFacebook("{}");
        // A cancelled Facebook result, with request code 64206, dismisses the loading dialog and
        // calls no listener method.
        GameSDK.getInstance().onActivityResult(64206, Activity.RESULT_CANCELED, facebookAnswer(null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(calls.isEmpty());

        page().mobLoginFacebook("{}");
        // Any result other than OK or CANCELED counts as a failure: a toast and error 10000 go to
        // the game.
        GameSDK.getInstance().onActivityResult(64206, Activity.RESULT_FIRST_USER, facebookAnswer(null));
        waitFor(() -> !calls.isEmpty());
        assertEquals("Oops! Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals("error 10000 Unable to login to MobGame server", calls.get(0));

        page().mobLoginFacebook("{}");
        // A successful result sends the Facebook token to the server, which stores it on the new
        // account.
        GameSDK.getInstance().onActivityResult(64206, Activity.RESULT_OK, facebookAnswer("fb-token-1"));
        runLoginSuccessScript();
        waitFor(() -> calls.size() == 2);
        assertEquals("fb-token-1", portal.getAccount(GameConfigManager.getInstance().getAccessToken()).facebookToken);
        assertTrue(GameSDK.getInstance().getInfoUser()[0].startsWith("Facebook user "));
    }

    @Test
    public void facebookUpgradeLinksTheGuestAccount() {
        init("demo-app-key");
        guestLogin();
        String guestId = portal.getAccount(GameConfigManager.getInstance().getAccessToken()).id;
        // The guest's account popup opens after the greeting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // The upgrade popup is recognised by the URL it loads.
        waitFor(() -> fragment() != null && Constants.URL_ACCOUNT_UPGRADE.equals(webView().getLastLoadedUrl()));

        page().mobUpgradeFacebook("{}");
        GameSDK.getInstance().onActivityResult(64206, Activity.RESULT_OK, facebookAnswer("fb-token-2"));
        runLoginSuccessScript();
        waitFor(() -> calls.size() == 2);
        // The account id stays the guest's, so the Facebook token was linked to the existing
        // account, not to a new one.
        assertEquals(guestId, portal.getAccount(GameConfigManager.getInstance().getAccessToken()).id);
        assertEquals("fb-token-2", portal.getAccount(GameConfigManager.getInstance().getAccessToken()).facebookToken);
    }

    @Test
    public void refusedTokenReportsErrorAndLogsOut() {
        GameSDK.getInstance().init(activity, "demo-app-key", listener);
        // The token is planted before the resume, so the check made on resume sends it to the
        // server.
        GameConfigManager.getInstance().setAccessToken("token-the-server-never-issued");
        controller.start().resume().visible();
        waitFor(() -> !calls.isEmpty() && !GameSDK.getInstance().isLoggedIn());
        assertEquals("error 10000 Unable to login to MobGame server", calls.get(0));
        // A refused token is cleared as well as reported, so the next login starts from the page.
        assertNull(GameConfigManager.getInstance().getAccessToken());
        assertFalse(GameSDK.getInstance().isLoggedIn());
    }
}

/*
 * Tests character setup and payment results. setUserConfig sends the area and role to the server
 * and keeps them in the SDK. PayPal and Google purchase results passed to onActivityResult are
 * checked by the server, leading to a pay callback with the character, or to error 10002 while the
 * server reports them unpaid. Logout clears the stored session data.
 */
package com.game.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.facebook.AccessToken;
import com.game.lite.components.GameConfigManager;
import com.game.lite.utils.Preference;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import portal.PortalServer;

public class PaymentTest extends SdkHarness {

    /**
     * Sets the character and waits until the server account holds the role id, since the update is
     * sent asynchronously.
     */
    private void setCharacter() {
        GameSDK.getInstance().setUserConfig("s1", "Server 1", "r9", "Hero");
        waitFor(() -> "r9".equals(portal.getAccount(GameConfigManager.getInstance().getAccessToken()).roleId));
    }

    @Test
    public void setUserConfigStoresTheCharacter() {
        init("demo-app-key");
        guestLogin();
        setCharacter();
        PortalServer.Account account = portal.getAccount(GameConfigManager.getInstance().getAccessToken());
        assertEquals("s1 Server 1 Hero", account.areaId + " " + account.areaName + " " + account.roleName);
        // The area id is also kept locally in the character info.
        assertEquals("s1", GameConfigManager.getInstance().getCharacterInfo().getAreaId());
    }

    @Test
    public void unpaidAndPaidReceipts() throws Exception {
        init("demo-app-key");
        guestLogin();
        setCharacter();
        String accountId = portal.getAccount(GameConfigManager.getInstance().getAccessToken()).id;
        // A PayPal confirmation carrying only a product id; the price comes from the server.
        PaymentConfirmation confirmation = new PaymentConfirmation(new JSONObject().put("productId", "gem_100"));
        Intent paypal = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation);

        GameSDK.getInstance().onActivityResult(1, Activity.RESULT_CANCELED, paypal);
        GameSDK.getInstance().onActivityResult(2, Activity.RESULT_OK, paypal);
        // Request code 1 is the one the SDK reads the PayPal confirmation under; the listener's
        // second entry, after the login, is the unpaid error.
        GameSDK.getInstance().onActivityResult(1, Activity.RESULT_OK, paypal);
        waitFor(() -> calls.size() == 2);
        assertEquals("error 10002 The payment was not completed", calls.get(1));

        // The server now reports payments as paid.
        portal.setPaid(true);
        GameSDK.getInstance().onActivityResult(1, Activity.RESULT_OK, paypal);
        waitFor(() -> calls.size() == 3);
        // The pay callback carries the account id, the product, the platform price 199 for
        // gem_100, then the area and role ids.
        assertEquals("pay " + accountId + " gem_100 199 s1 r9", calls.get(2));
        // The tracked revenue is the platform price divided by 100: 199 becomes 1.99.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(log -> log.msg.startsWith("trackEvent:af_purchase") && log.msg.contains("af_revenue=1.99")));

        Intent google = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_500\"}").putExtra("INAPP_DATA_SIGNATURE", "sig");
        // Request code 10001 with INAPP_PURCHASE_DATA is read as a Google purchase; gem_500 costs
        // 999.
        GameSDK.getInstance().onActivityResult(10001, Activity.RESULT_OK, google);
        waitFor(() -> calls.size() == 4);
        assertEquals("pay " + accountId + " gem_500 999 s1 r9", calls.get(3));
    }

    @Test
    public void logoutClearsTheSession() {
        init("demo-app-key");
        guestLogin();
        setCharacter();
        GameConfigManager.getInstance().setHasUnreadNotifications(activity, true);
        Preference.save(activity, "shared_pref_cookies", "c=1");
        CookieManager.getInstance().setCookie(portal.getBaseUrl(), "session=1");
        AccessToken.setCurrentAccessToken(new AccessToken("fb"));

        GameSDK.getInstance().logout();
        // Logout also clears the Facebook token, so the test waits for both.
        waitFor(() -> !GameSDK.getInstance().isLoggedIn() && AccessToken.getCurrentAccessToken() == null);
        // One more idle, so anything the logout queued on the main thread runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored cookie copy, the WebView cookies, the character, the user and the unread flag
        // are all cleared.
        assertNull(Preference.getString(activity, "shared_pref_cookies"));
        assertNull(CookieManager.getInstance().getCookie(portal.getBaseUrl()));
        assertNull(GameConfigManager.getInstance().getCharacterInfo().getAreaId());
        assertNull(GameConfigManager.getInstance().getUserInfo().getUser());
        assertFalse(GameConfigManager.getInstance().hasUnreadNotifications());
    }
}

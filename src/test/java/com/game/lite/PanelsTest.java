/*
 * Tests the SDK's web panels (payment, event, VIP, extras, profile, guild link, dashboard), which
 * all load in one reused GameFragment dialog. Each URL panel must send the stored access token in
 * the MOBGAME_TOKEN header. The tests also check which panels a config or a missing login blocks,
 * and how closing the dialog opens a queued account popup and how configured close URLs dismiss
 * it.
 */
package com.game.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.lite.components.GameConfigManager;
import com.game.lite.gui.GameFragment;
import com.game.lite.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PanelsTest extends SdkHarness {

    /**
     * Runs a panel call, waits until the dialog's WebView has loaded the expected URL, and checks
     * that the request carried the current token in the MOBGAME_TOKEN header.
     */
    private void assertOpens(Runnable panel, String url) {
        panel.run();
        waitFor(() -> fragment() != null && url.equals(webView().getLastLoadedUrl()));
        assertEquals(GameConfigManager.getInstance().getAccessToken(), webView().getLastAdditionalHttpHeaders().get(Constants.MOBGAME_TOKEN));
    }

    @Test
    public void panelsOpenInOneDialogWithTheMobHeaders() {
        init("demo-app-key");
        guestLogin();
        String userName = GameSDK.getInstance().getInfoUser()[0];
        GameSDK sdk = GameSDK.getInstance();

        sdk.payment();
        // The payment page is loaded as data, and its HTML includes the user's name.
        waitFor(() -> fragment() != null && pageHtml().contains("<h1>Payment</h1>"));
        assertTrue(pageHtml().contains(userName));
        GameFragment dialog = fragment();
        // Calling payment with a state reloads the same dialog, with the state appended to the
        // base URL as a query parameter.
        sdk.payment("abc");
        waitFor(() -> pageHtml().contains("(state abc)"));
        assertEquals(Constants.URL_PAYMENT_V3 + "?state=abc", webView().getLastLoadDataWithBaseURL().baseUrl);

        assertOpens(sdk::event, Constants.URL_EVENT);
        assertOpens(sdk::privilegeVip, Constants.URL_VIP);
        assertOpens(sdk::showExtras, Constants.URL_EXTRAS);
        assertOpens(sdk::showProfile, Constants.URL_PROFILE);
        assertOpens(() -> sdk.GuildCustomLink(portal.getBaseUrl() + "/guild"), portal.getBaseUrl() + "/guild");
        // Opening the dashboard clears the unread flag set here.
        GameConfigManager.getInstance().setHasUnreadNotifications(activity, true);
        assertOpens(sdk::dashboard, Constants.URL_DASHBOARD);
        assertFalse(GameConfigManager.getInstance().hasUnreadNotifications());
        // Each panel reused the first dialog rather than opening a new one.
        assertSame(dialog, fragment());
    }

    @Test
    public void gatedPanelsOpenNothing() {
        // This app key's config uses the "vie" language.
        init("demo-app-key-vi");
        assertEquals("vie", GameConfigManager.getInstance().getGameConfig().getLang());
        // Payment before login opens nothing and shows only a toast.
        GameSDK.getInstance().payment();
        assertEquals("You must login first", ShadowToast.getTextOfLatestToast());

        guestLogin();
        GameSDK.getInstance().dashboard();
        GameSDK.getInstance().showExtras();
        GameSDK.getInstance().showProfile();
        // Five seconds of main-looper time let any delayed opening run, yet still no fragment
        // exists, so none of these panels and no account popup opened under this config.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(fragment());
    }

    @Test
    public void closeOpensTheQueuedPopupAndCloseUrlsCloseTheDialog() {
        init("demo-app-key");
        guestLogin();
        // A guest login queues the account popup.
        assertTrue(GameConfigManager.getInstance().shouldShowAccountPopup());
        GameSDK.getInstance().payment();
        waitFor(() -> fragment() != null);

        // Closing the dialog lets the queued popup open after a short delay, which the 500 ms idle
        // covers; showing it clears the flag.
        GameSDK.getInstance().close();
        waitFor(() -> fragment() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> fragment() != null && Constants.URL_ACCOUNT_UPGRADE.equals(webView().getLastLoadedUrl()));
        assertFalse(GameConfigManager.getInstance().shouldShowAccountPopup());

        // Only URLs in the config's close list are intercepted: the profile URL loads as usual,
        // while the close URL returns true and dismisses the dialog.
        assertFalse(webView().getWebViewClient().shouldOverrideUrlLoading(null, Constants.URL_PROFILE));
        assertTrue(webView().getWebViewClient().shouldOverrideUrlLoading(null, portal.getBaseUrl() + "/users/closeWebview"));
        waitFor(() -> fragment() == null);
    }
}

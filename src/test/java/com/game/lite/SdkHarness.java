/*
 * Base class for the SDK tests. Before each test it starts the shared portal server once, sets
 * paid off, nulls the SDK's static singletons by reflection so no state leaks between tests, and
 * builds a fresh Activity with its own ANDROID_ID. A test then calls init, which starts and
 * resumes the activity and waits for the config. The listener writes every callback to calls as a
 * string for exact checks, and the helpers reach the SDK's dialog fragment, its WebView and its
 * JavaScript bridge, or poll until a condition holds.
 */
package com.game.lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.game.lite.components.FacebookManager;
import com.game.lite.components.GameConfigManager;
import com.game.lite.gui.GameFragment;
import com.game.lite.js.CmdLogin;
import com.game.lite.js.CmdPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

/**
 * Runs GameSDK as a game does, in a plain Activity, against the stand-in portal server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHarness {
    /**
     * Shared by every test in the JVM and started only once, on port 0 so the system picks a free
     * port.
     */
    static PortalServer portal;
    static int port;

    protected ActivityController<Activity> controller;
    protected Activity activity;
    /**
     * Each listener callback is added as one line, for example "login <id> <token>" or "error
     * <code> <message>".
     */
    protected final List<String> calls = new ArrayList<>();
    protected final GameListener listener = new GameListener() {
        public void onLoginSuccessful(String accountID, String accessToken) {
            calls.add("login " + accountID + " " + accessToken);
        }

        public void onPaySuccessful(String userId, String orderId, String orderProduct, String orderInfo, String orderTime, String platformPrice, String gamePrice, String state, String game_role_id, String game_area_id, String is_sandbox) {
            // Only some pay fields are recorded, in the order user, product, platform price, area,
            // role.
            calls.add("pay " + userId + " " + orderProduct + " " + platformPrice + " " + game_area_id + " " + game_role_id);
        }

        public void onUploadProfileImageSuccessful(String urlImage) {
            calls.add("upload " + urlImage);
        }

        public void onError(int code, String message) {
            calls.add("error " + code + " " + message);
        }
    };

    @Before
    public void startSdk() throws Exception {
        if (portal == null) {
            portal = new PortalServer(new File("stubs/server/games.json"));
            port = portal.start(0);
            // The base URL is published before any SDK code runs, so the SDK talks to this server.
            System.setProperty("mobgame.base_url", portal.getBaseUrl());
        }
        portal.setPaid(false);
        for (Class<?> type : new Class<?>[]{GameSDK.class, GameConfigManager.class, CmdLogin.class, CmdPayment.class, FacebookManager.class, LocalBroadcastManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Static fields with these names are reset; field.set(null, null) works only on
                // static fields, so a matching instance field would make the reset throw.
                if (field.getName().matches("INSTANCE|mInstance|helloView|activity|currentActivity")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        // A new ANDROID_ID for each test keeps guest accounts from one test out of the next.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
    }

    @After
    public void stopSdk() {
        controller.pause().stop().destroy();
    }

    /** Init and resume as a game does, then waits for the config. */
    protected void init(String appKey) {
        GameSDK.getInstance().init(activity, appKey, listener);
        // init comes before start and resume, matching the order a game uses.
        controller.start().resume().visible();
        waitFor(() -> GameConfigManager.getInstance().getGameConfig() != null);
    }

    public static void waitFor(BooleanSupplier condition) {
        // Waits up to 10 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs queued UI work; the sleep lets background threads, such
            // as network calls, make progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once the deadline has passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected GameFragment fragment() {
        // The SDK's dialog is found by its fragment tag; null when none is showing.
        return (GameFragment) activity.getFragmentManager().findFragmentByTag("tag_fragment");
    }

    protected ShadowWebView webView() {
        // The fragment's root view is its WebView.
        return shadowOf((WebView) fragment().getView());
    }

    protected GameFragment.JsInterface page() {
        // The JavaScript bridge registered on the WebView under the name "mobgame".
        return (GameFragment.JsInterface) webView().getJavascriptInterface("mobgame");
    }

    /** The page's text that was loaded last as data. */
    protected String pageHtml() {
        ShadowWebView.LoadDataWithBaseURL data = webView().getLastLoadDataWithBaseURL();
        // An empty string, not null, when nothing has been loaded as data yet, so callers can call
        // contains on it directly.
        return data == null ? "" : data.data;
    }

    /** Does what the page's script does: hands the issued token to mobLoginSuccess. */
    protected void runLoginSuccessScript() {
        waitFor(() -> pageHtml().contains("mobLoginSuccess"));
        // The non-greedy group captures the argument of the first mobLoginSuccess('...') call in
        // the page.
        Matcher matcher = Pattern.compile("mobLoginSuccess\\('(.*?)'\\)").matcher(pageHtml());
        assertTrue(matcher.find());
        page().mobLoginSuccess(matcher.group(1));
    }

    /** Logs in as a guest through the login page. */
    protected void guestLogin() {
        GameSDK.getInstance().login();
        waitFor(() -> fragment() != null && pageHtml().contains("mobLoginGuest"));
        page().mobLoginGuest("{}");
        runLoginSuccessScript();
        // Waits for a login call rather than a count, so earlier entries in calls don't matter.
        waitFor(() -> calls.stream().anyMatch(call -> call.startsWith("login ")));
    }
}

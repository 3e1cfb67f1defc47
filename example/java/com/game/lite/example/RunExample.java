/*
 * Drives a guest login end to end under Robolectric. A PortalServer serves the games file, and its
 * base URL is put in the mobgame.base_url system property. The test then sets up the example
 * activity, whose onCreate calls GameSDK.init, and clicks Login once a config is held. It waits
 * for the dialog's WebView to load a page naming a command and calls that command on the "mobgame"
 * interface directly. For mobLoginSuccess it passes the token JSON taken from the page. It ends
 * when GameConfigManager holds a user, then stops the server.
 */
package com.game.lite.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.game.lite.SdkHarness;
import com.game.lite.components.GameConfigManager;
import com.game.lite.gui.GameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

/**
 * Starts ExampleGameActivity under Robolectric against the stand-in portal server, taps Login and,
 * on the login page, "Play as guest", printing each page the SDK's dialog loads.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        PortalServer portal = new PortalServer(new File("stubs/server/games.json"));
        portal.start(0);
        System.setProperty("mobgame.base_url", portal.getBaseUrl());
        System.out.println("Portal stand-in at " + portal.getBaseUrl());

        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Gives the device an ANDROID_ID, which DeviceUtils.getUniqueDeviceID returns for the
        // guest login.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // Login is clicked only once GameConfigManager holds a game config; the button is the
        // content view's only child.
        SdkHarness.waitFor(() -> GameConfigManager.getInstance().getGameConfig() != null);
        ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).performClick();

        String html = waitForPage(game, "mobLoginGuest");
        ((GameFragment.JsInterface) webView(game).getJavascriptInterface("mobgame")).mobLoginGuest("{}");
        html = waitForPage(game, "mobLoginSuccess");
        // Takes the text between the quotes of the first mobLoginSuccess('...') in the page,
        // matched non-greedily. For example, mobLoginSuccess('{"access_token":"t"}') gives
        // {"access_token":"t"}, which is passed on as the command's JSON.
        Matcher token = Pattern.compile("mobLoginSuccess\\('(.*?)'\\)").matcher(html);
        token.find();
        ((GameFragment.JsInterface) webView(game).getJavascriptInterface("mobgame")).mobLoginSuccess(token.group(1));
        // The run ends once the user info fetched with the new token holds a user.
        SdkHarness.waitFor(() -> GameConfigManager.getInstance().getUserInfo().getUser() != null);
        portal.stop();
    }

    private static ShadowWebView webView(ExampleGameActivity game) {
        // Null until the SDK shows its dialog under the tag tag_fragment; the dialog's view is the
        // WebView that GameFragment builds.
        Fragment dialog = game.getFragmentManager().findFragmentByTag("tag_fragment");
        return dialog == null ? null : shadowOf((WebView) dialog.getView());
    }

    private static String waitForPage(ExampleGameActivity game, String command) {
        // Polls until the dialog exists and its last loadDataWithBaseURL page contains the
        // command's name. Only posted pages are loaded that way, so a GET page loaded with loadUrl
        // never matches.
        SdkHarness.waitFor(() -> webView(game) != null && webView(game).getLastLoadDataWithBaseURL() != null
                && webView(game).getLastLoadDataWithBaseURL().data.contains(command));
        ShadowWebView.LoadDataWithBaseURL page = webView(game).getLastLoadDataWithBaseURL();
        System.out.println("Dialog loaded " + page.baseUrl + ":\n" + page.data);
        return page.data;
    }
}

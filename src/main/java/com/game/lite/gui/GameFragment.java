/*
 * Builds its WebView in onCreateView, enables JavaScript, exposes JsInterface as "mobgame", and
 * installs a client that checks each navigation against the current MUrl's close URLs. Only then
 * does it load the first page. A GET page is loaded with the mob headers. A POST page is fetched
 * through PostTask, and the returned HTML is loaded with the URL as base, so relative links
 * resolve against it. mUrl is replaced on every load, so each new page brings its own close URLs.
 * A dismiss is passed on to the listener set by the caller.
 */
package com.game.lite.gui;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.lite.GameSDK;
import com.game.lite.api.PostTask;
import com.game.lite.api.RestfulApi;
import com.game.lite.js.CmdLogin;
import com.game.lite.model.MUrl;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * The SDK's dialog: a WebView that opens an MUrl with the mob headers (GET, or POST with the answer
 * loaded as data), lets the page call CmdLogin's commands through the "mobgame" JavaScript
 * interface, and closes when the page goes to one of the MUrl's close URLs.
 */
@SuppressLint("ValidFragment")
public class GameFragment extends DialogFragment {
    /**
     * The page being shown; its close URLs drive shouldOverrideUrlLoading.
     */
    private MUrl mUrl;
    private WebView webView;
    private DialogInterface.OnDismissListener onDismissListener;

    public GameFragment(MUrl mUrl) {
        this.mUrl = mUrl;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with no title, so the WebView fills the dialog.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages call window.mobgame.<command>(json); the names must match JsInterface's annotated
        // methods.
        webView.addJavascriptInterface(new JsInterface(), "mobgame");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match: a close URL "done" also matches "done?x=1". Only navigations
                // from the page reach this check; the app's own loads do not.
                for (String urlClose : mUrl.getListUrlClose()) {
                    if (url.startsWith(urlClose)) {
                        GameSDK.getInstance().close();
                        // Returning true keeps the WebView from loading the close URL; returning
                        // false lets any other URL load normally.
                        return true;
                    }
                }
                return false;
            }
        });
        try {
            // webView must already exist here, because both load paths use it.
            loadUrlWithMobHeaders(mUrl);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return webView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public void loadUrlWithMobHeaders(MUrl url) throws InterruptedException, ExecutionException {
        // Stored before loading, so the close check uses the new page's URLs.
        mUrl = url;
        if (url.isPost()) {
            // A posted page gets an empty form; only the headers identify the caller.
            postUrlWithMobHeaders(url.getUrl(), new HashMap<String, String>());
        } else {
            webView.loadUrl(url.getUrl(), RestfulApi.getMobHeaders());
        }
    }

    public void postUrlWithMobHeaders(String url, HashMap<String, String> params) throws InterruptedException, ExecutionException {
        postUrlWithMobHeaders(url, params, null);
    }

    /**
     * Waits for the server's page and loads it with the URL as its base, on the UI thread.
     */
    public void postUrlWithMobHeaders(final String url, HashMap<String, String> params, PostTask.Callback callback) throws InterruptedException, ExecutionException {
        // get() blocks until the post finishes. html is null when the post failed, and then the
        // current page is left as it was.
        final String html = new PostTask(url, params, callback).execute().get();
        if (html != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The URL serves as both base and history URL, so relative links and going
                    // back refer to it.
                    webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", url);
                }
            });
        }
    }

    /**
     * The page's commands, each taking the page's JSON string.
     */
    public class JsInterface {
        @JavascriptInterface
        public void mobLoginGuest(String json) {
            // JavaScript calls arrive on a WebView thread rather than the UI thread; each command
            // receives the activity and this fragment.
            CmdLogin.getInstance().mobLoginGuest(getActivity(), GameFragment.this, json);
        }

        @JavascriptInterface
        public void mobLoginFacebook(String json) {
            CmdLogin.getInstance().mobLoginFacebook(getActivity(), GameFragment.this, json);
        }

        @JavascriptInterface
        public void mobUpgradeFacebook(String json) {
            CmdLogin.getInstance().mobUpgradeFacebook(getActivity(), GameFragment.this, json);
        }

        @JavascriptInterface
        public void mobLoginSuccess(String json) {
            CmdLogin.getInstance().mobLoginSuccess(getActivity(), GameFragment.this, json);
        }
    }
}

/*
 * Shows a single Login button and connects the game to GameSDK. onCreate builds the button, then
 * calls init with the app key and a GameListener whose callbacks only print what the SDK reports.
 * Tapping the button asks the SDK to log in. Each activity result is passed on to GameSDK, so
 * flows the SDK started from this activity can complete.
 */
package com.game.lite.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.game.lite.GameListener;
import com.game.lite.GameSDK;

/**
 * The game's part, and no more: init in onCreate, activity results handed on, login on a button.
 */
public class ExampleGameActivity extends Activity {
    static final String APP_KEY = "demo-app-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button login = new Button(this);
        login.setText("Login");
        // The SDK call is made only on tap, so nothing logs in until the user presses the button.
        login.setOnClickListener(view -> GameSDK.getInstance().login());
        setContentView(login);

        // init runs after setContentView, so the button already exists; this listener is where
        // login, payment, upload and error results later arrive.
        GameSDK.getInstance().init(this, APP_KEY, new GameListener() {
            @Override
            public void onLoginSuccessful(String accountID, String accessToken) {
                System.out.println("onLoginSuccessful: accountID=" + accountID + " accessToken=" + accessToken);
            }

            @Override
            public void onPaySuccessful(String userId, String orderId, String orderProduct, String orderInfo, String orderTime, String platformPrice, String gamePrice, String state, String game_role_id, String game_area_id, String is_sandbox) {
                System.out.println("onPaySuccessful: orderId=" + orderId + " product=" + orderProduct + " price=" + platformPrice);
            }

            @Override
            public void onUploadProfileImageSuccessful(String urlImage) {
                System.out.println("onUploadProfileImageSuccessful: " + urlImage);
            }

            @Override
            public void onError(int code, String message) {
                System.out.println("onError: " + code + " " + message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, after the activity's own handling
        // in super.
        GameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}

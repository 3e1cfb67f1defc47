/*
 * Callbacks a game implements to hear the SDK's results: a login's account id and token, a
 * payment's order fields, an uploaded image's URL, and errors with a code.
 */
package com.game.lite;

/**
 * Callbacks a game passes to GameSDK.init.
 */
public interface GameListener {
    void onLoginSuccessful(String accountID, String accessToken);

    void onPaySuccessful(String userId, String orderId, String orderProduct, String orderInfo, String orderTime, String platformPrice, String gamePrice, String state, String game_role_id, String game_area_id, String is_sandbox);

    void onUploadProfileImageSuccessful(String urlImage);

    void onError(int code, String message);
}

/*
 * Handles activity results of payments. handleResult ignores any result other than OK, then picks
 * the receipt by request code and sends it with one shared Retrofit callback. The callback turns
 * each outcome into a "payment" broadcast on the local INTENT_FILTER: a good answer, an unreadable
 * answer or a failed call. An unknown request code sends nothing.
 */
package com.game.lite.js;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.game.lite.api.ProcessPaypalReceiptTask;
import com.game.lite.api.RestfulApi;
import com.game.lite.components.GameConfigManager;
import com.game.lite.model.CharacterInfo;
import com.game.lite.utils.Constants;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a payment's receipt (PayPal or Google in-app billing) to the server with the character's
 * area and role, and turns the server's answer into the "payment" broadcast.
 */
public class CmdPayment {
    private static final String TAG = CmdPayment.class.getSimpleName();

    private static CmdPayment INSTANCE;

    public static CmdPayment getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CmdPayment();
        }
        return INSTANCE;
    }

    private CmdPayment() {
    }

    /**
     * Only an OK result of a PayPal payment or a Google purchase sends anything.
     */
    public void handleResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handleResult:" + requestCode + ":" + resultCode + ":" + data);
        // A cancelled or failed payment sends no receipt and no broadcast.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-2xx answer body() is null, so the exception is caught and an HTTP
                    // error is broadcast as a failure, just like a dropped connection.
                    sendPaymentBroadcast(activity, new JSONObject(response.body().string()));
                } catch (Exception e) {
                    // Parsing errors reuse the failure path, so the broadcast carries status false
                    // and the exception's message.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                JSONObject json = new JSONObject();
                try {
                    // For example, a timeout gives status false with its message. A null message
                    // makes put remove the key, so the broadcast's message extra is "".
                    json.put("status", false).put("message", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendPaymentBroadcast(activity, json);
            }
        };

        switch (requestCode) {
            case Constants.REQUEST_CODE_PAYPAL_PAYMENT:
                // The confirmation is sent as its JSON text.
                PaymentConfirmation confirmation = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                new ProcessPaypalReceiptTask(confirmation.toJSONObject().toString(), callback).execute();
                break;

            case Constants.REQUEST_CODE_GOOGLE_IN_APP_BILLING:
                // Area and role come from the character last stored through SaveCharacterTask.
                CharacterInfo character = GameConfigManager.getInstance().getCharacterInfo();
                // The purchase data and signature are taken from the result's extras and sent
                // unchanged.
                RestfulApi.getInstance().processIabPayment(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"),
                        character.getAreaId(), character.getRoleId()).enqueue(callback);
                break;

            default:
                break;
        }
    }

    // The answer's status and message, and each field of its "data" (the order) as a string extra.
    private void sendPaymentBroadcast(Activity activity, JSONObject json) {
        Intent intent = new Intent(Constants.INTENT_FILTER);
        intent.putExtra("category", "payment");
        // A missing status reads as false and a missing message as "".
        intent.putExtra("status", json.optBoolean("status"));
        intent.putExtra("message", json.optString("message"));
        // Every order field is copied as a string extra, so numbers arrive as text; for example,
        // 1.99 arrives as "1.99". An order key named status or message overwrites those extras.
        JSONObject order = json.optJSONObject("data");
        if (order != null) {
            Iterator<String> keys = order.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                intent.putExtra(key, order.optString(key));
            }
        }
        // A local broadcast, so only receivers registered in this app hear it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}

/*
 * Stand-in for the PayPal SDK's PaymentActivity (not served by any registry): only the extra under
 * which its result carries the PaymentConfirmation.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;

public class PaymentActivity extends Activity {
    public static final String EXTRA_RESULT_CONFIRMATION = "payment_confirmation";
}

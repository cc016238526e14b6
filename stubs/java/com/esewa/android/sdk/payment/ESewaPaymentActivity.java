// Stand-in for the eSewa SDK (com.esewa.android.sdk.payment): the payment service; it answers unpaid (cancelled).
// Only a test may set testProofOfPayment, to have it answer paid with that proof.
package com.esewa.android.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ESewaPaymentActivity extends Activity {
    public static String testProofOfPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (testProofOfPayment == null) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK, new Intent().putExtra("com.esewa.android.sdk.paymentConfirmation", testProofOfPayment));
        finish();
    }
}

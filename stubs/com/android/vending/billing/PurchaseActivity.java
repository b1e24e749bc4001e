/*
 * Stand-in for Google Play's purchase screen, which the BUY_INTENT of InAppBillingService opens.
 * Billing services are not rebuilt: the user does not pay, so it answers RESULT_OK with
 * RESPONSE_CODE 1 (cancelled by the user).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

    private static final int USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
        finish();
    }
}

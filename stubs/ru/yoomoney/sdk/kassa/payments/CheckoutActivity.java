/*
 * Stand-in for the YooKassa checkout (billing, not served). It opens no payment form and takes no
 * money: every checkout answers unpaid (RESULT_CANCELED). A paid answer (RESULT_OK with
 * EXTRA_PAYMENT_TOKEN and EXTRA_PAYMENT_METHOD) comes only from code among the tests.
 */
package ru.yoomoney.sdk.kassa.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CheckoutActivity extends Activity {

    public static final String EXTRA_PAYMENT_TOKEN = "payment_token";
    public static final String EXTRA_PAYMENT_METHOD = "payment_method";

    public static Intent createTokenizeIntent(Context context, String title, String subtitle, float amount) {
        return new Intent(context, CheckoutActivity.class)
                .putExtra("title", title)
                .putExtra("subtitle", subtitle)
                .putExtra("amount", amount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

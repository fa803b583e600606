/*
 * Runs one YooKassa tokenization in its own activity. Tokenize puts the item's sku, name,
 * description and price into extras and starts this activity. Its first onCreate opens the
 * checkout for a result. onActivityResult then reports the outcome through yooMy and closes, so
 * the activity lasts only as long as the checkout.
 */
package com.jalrorel.game.wonderwood;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.yoomoney.sdk.kassa.payments.CheckoutActivity;

/**
 * Tokenizes one payment with the YooKassa checkout and hands the result to yooMy:
 * TokenReceived("token,method,sku") when paid, TokenCanceled(sku) otherwise.
 */
public class YMoneyTokenizeActivity extends Activity {

    /**
     * Marks the checkout's result; onActivityResult ignores any other request code.
     */
    private static final int REQUEST_CODE_TOKENIZE = 33;

    /**
     * flag is taken for the caller's sake; the checkout here has no option it could set.
     */
    public static void Tokenize(Activity activity, String sku, String name, String descr, float price, boolean flag) {
        Intent intent = new Intent(activity, YMoneyTokenizeActivity.class);
        intent.putExtra("sku", sku);
        intent.putExtra("name", name);
        intent.putExtra("descr", descr);
        intent.putExtra("price", price);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the bundle is non-null and the checkout is already open, so it is not
        // launched twice; its result still reaches the new instance.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            startActivityForResult(CheckoutActivity.createTokenizeIntent(this, intent.getStringExtra("name"),
                    intent.getStringExtra("descr"), intent.getFloatExtra("price", 0f)), REQUEST_CODE_TOKENIZE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_TOKENIZE) return;
        // The sku is read from the launching intent, so both outcomes report it.
        String sku = getIntent().getStringExtra("sku");
        if (resultCode == RESULT_OK && data != null) {
            yooMy.TokenReceived(data.getStringExtra(CheckoutActivity.EXTRA_PAYMENT_TOKEN) + ","
                    + data.getStringExtra(CheckoutActivity.EXTRA_PAYMENT_METHOD) + "," + sku);
        } else {
            yooMy.TokenCanceled(sku);
        }
        finish();
    }
}

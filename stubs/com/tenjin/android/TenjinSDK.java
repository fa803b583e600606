/*
 * Stand-in for the Tenjin SDK (not served). It sends nothing: each instance records what it is
 * asked in calls.
 */
package com.tenjin.android;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TenjinSDK {

    public enum AppStoreType { googleplay }

    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    private final String apiKey;
    private AppStoreType appStore;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * The context argument is ignored here and every call returns a fresh instance, while the
     * Tenjin SDK uses the context it is given.
     */
    public static TenjinSDK getInstance(Context context, String apiKey) {
        return new TenjinSDK(apiKey);
    }

    public void setAppStore(AppStoreType appStore) {
        this.appStore = appStore;
    }

    public void connect() {
        calls.add("connect " + apiKey + " " + appStore);
    }

    public void transaction(String productName, String currencyCode, int quantity, double unitPrice) {
        calls.add("transaction " + productName + " " + currencyCode + " " + quantity + " " + unitPrice);
    }
}

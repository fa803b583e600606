/*
 * Stand-in for DevToDev analytics (not served). It sends nothing: each event it is given is
 * recorded in events as "name(values)", so a run or a test can see what the game reported.
 */
package com.devtodev.analytics.external.analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DTDAnalytics {

    public static final DTDAnalytics INSTANCE = new DTDAnalytics();

    public final List<String> events = new CopyOnWriteArrayList<String>();

    private void record(String name, Object... values) {
        StringBuilder b = new StringBuilder(name).append('(');
        for (int i = 0; i < values.length; i++) b.append(i > 0 ? ", " : "").append(values[i]);
        events.add(b.append(')').toString());
    }

    public void tutorial(int step) {
        record("tutorial", step);
    }

    public void setUserProperty(String key, Object value) {
        record("setUserProperty", key, value);
    }

    public void customEvent(String name, String value) {
        record("customEvent", name, value);
    }

    public void levelUp(int level, int score, int moves) {
        record("levelUp", level, score, moves);
    }

    public void currentBalance(int id, int balance) {
        record("currentBalance", id, balance);
    }

    public void realCurrencyPayment(String orderId, double price, String productId, String currencyCode) {
        record("realCurrencyPayment", orderId, price, productId, currencyCode);
    }
}

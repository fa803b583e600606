/*
 * Stand-in for the Tapjoy SDK (not served). Nothing in the game connects it, so it stays
 * unconnected; it records the token and the push data it is given in calls.
 */
package com.tapjoy;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Tapjoy {

    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    private static boolean connected;

    public static boolean isConnected() {
        return connected;
    }

    public static void setDeviceToken(String token) {
        calls.add("setDeviceToken " + token);
    }

    public static void setReceiveRemoteNotification(Context context, Map<String, String> data) {
        calls.add("setReceiveRemoteNotification " + data);
    }
}

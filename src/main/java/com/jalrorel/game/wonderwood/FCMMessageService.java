/*
 * Relays Firebase Cloud Messaging events to the Tapjoy SDK: new registration tokens and the data
 * map of each incoming message.
 */
package com.jalrorel.game.wonderwood;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tapjoy.Tapjoy;

public class FCMMessageService extends FirebaseMessagingService {

    public static String token;

    @Override
    public void onNewToken(String s) {
        if (s != null) {
            if (Tapjoy.isConnected()) {
                Tapjoy.setDeviceToken(s);
            } else {
                // Tapjoy is not connected yet, so the token is kept in this public static field
                // instead.
                token = s;
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Tapjoy.setReceiveRemoteNotification(getApplicationContext(), message.getData());
    }
}

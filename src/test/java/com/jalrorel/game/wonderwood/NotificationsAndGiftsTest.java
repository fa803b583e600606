/*
 * Robolectric tests that drive the game's local notifications, push messages and gifts through the
 * s4eVSE bridge, the Main activity, AndroidNotificationsReceiver and FCMMessageService. A
 * notification is scheduled as an alarm. Its saved intent is then either handed to the receiver or
 * fired, so the tests can inspect both the posted notification and the intent a tap on it starts.
 * Gifts come from two sources, and both are read and cleared through the bridge. One is the
 * install referrer, which Main asks for at launch from the store set up by PlayStoreHost. The
 * other is a view link delivered to Main.
 */
package com.jalrorel.game.wonderwood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrorel.AndroidNotificationsReceiver;
import com.tapjoy.Tapjoy;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAndGiftsTest {

    private static final String PKG = "com.jalrorel.game.wonderwood";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The bridge is built without an activity; the tests that call it start Main first.
     */
    private final s4eVSE bridge = new s4eVSE();

    /**
     * setup() takes the activity through create, start, resume and visible, so the given intent
     * reaches onCreate; a null intent gives Robolectric's default launch intent.
     */
    private ActivityController<Main> start(Intent intent) {
        return Robolectric.buildActivity(Main.class, intent).setup();
    }

    private Intent schedule(String text, int emoji1, int emoji2) {
        // The 7 and 42 here are the same pair AndroidNotificationCancel takes later, and 42 is the
        // id the notification is posted under; 60000 is the delay in milliseconds.
        bridge.AndroidNotificationCreate(PKG + ".Main", 7, 42, "anp_bell", "tick", "title", text, 60000, false, emoji1, emoji2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time is the current elapsedRealtime plus the delay, and Robolectric's clock
        // does not move between the call and this check.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
        // The check fails if the alarm's PendingIntent was made without FLAG_IMMUTABLE.
        assertTrue((shadowOf(alarm.operation).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        // The intent the alarm would broadcast is returned, so tests can read its extras or pass
        // it straight to the receiver.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void scheduleCarriesTheNotificationInTheThreeTextForms() {
        start(null);
        // With both emoji values at -1, each bracketed index in the text is expected to be
        // replaced by a character, as the assertion on the text shows.
        Intent marked = schedule("a[0]b[9]", -1, -1);
        // Every extra is keyed by the package name plus a suffix, and the receiver reads the same
        // keys back.
        assertEquals(PKG + ".Main", marked.getStringExtra(PKG + ".activity"));
        assertEquals(42, marked.getIntExtra(PKG + ".id", 0));
        assertEquals("tick", marked.getStringExtra(PKG + ".ticker"));
        assertEquals("title", marked.getStringExtra(PKG + ".title"));
        assertEquals(R.drawable.anp_bell, marked.getIntExtra(PKG + ".icon", 0));
        assertEquals("a\uD83D\uDE3Fb\u26A1", marked.getStringExtra(PKG + ".text"));

        // With -2 and -2 the text given is expected back in the converted form the assertion
        // shows; with 2 and 3 one character is added before the text and one after it.
        assertEquals("Hello", schedule("48656C6C6F", -2, -2).getStringExtra(PKG + ".text"));
        assertEquals("\uD83D\uDC51hi\uD83D\uDC32", schedule("hi", 2, 3).getStringExtra(PKG + ".text"));
    }

    @Test
    public void theReceiverPostsTheNotificationThatOpensTheNamedActivity() {
        start(null);
        Intent alarm = schedule("text", -1, -1);
        // The receiver is called directly with the saved intent instead of firing the alarm, so no
        // looper has to run.
        new AndroidNotificationsReceiver().onReceive(app, alarm);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting leaves a channel with the id channel_reminder in place.
        assertNotNull(nm.getNotificationChannel("channel_reminder"));
        Notification n = shadowOf(nm).getNotification(42);
        assertEquals("title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("text", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("tick", n.tickerText.toString());
        assertEquals(R.drawable.anp_bell, n.getSmallIcon().getResId());
        // A large icon is present although the intent carries only the small icon's resource id.
        assertNotNull(n.getLargeIcon());
        assertEquals(PKG + ".Main", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // The same intent is sent again with id 43 and an activity that does not resolve.
        // Notification 43 must then be absent, which shows the receiver posts only for an activity
        // it can open.
        alarm.putExtra(PKG + ".id", 43).putExtra(PKG + ".activity", "no.such.Activity");
        new AndroidNotificationsReceiver().onReceive(app, alarm);
        assertNull(shadowOf(nm).getNotification(43));
    }

    @Test
    public void cancelRemovesTheAlarmAndTheNotification() {
        start(null);
        Intent alarm = schedule("text", -1, -1);
        new AndroidNotificationsReceiver().onReceive(app, alarm);
        // Cancel takes the create's pair and must remove both the pending alarm and the
        // notification already posted.
        bridge.AndroidNotificationCancel(7, 42);
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42));
    }

    /** Schedules notification id, fires its alarm into the receiver, and returns the intent that a tap on it starts. */
    private Intent postAndTap(int id) {
        bridge.AndroidNotificationCreate(PKG + ".Main", id, id, "anp_bell", "tick", "title", "text", 1000, false, -1, -1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A fired alarm's broadcast is delivered on the main looper, and idling it runs the
        // receiver so the notification exists before it is read.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Passing id as both of the create's id arguments keeps each call's alarm and notification
        // apart.
        return shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void aNotificationLaunchIsCountedOncePerId() {
        // Main is launched with an alarmid extra of 105, and the count still reads 0 just after
        // that launch.
        ActivityController<Main> controller = start(new Intent(app, Main.class).putExtra(PKG + ".alarmid", 105));
        Main main = controller.get();
        assertEquals(0, main.getNotifNum());
        Intent tap201 = postAndTap(201), tap302 = postAndTap(302);
        // A tap delivered through onNewIntent makes getNotifNum report that notification's id.
        controller.newIntent(tap201);
        assertEquals(201, main.getNotifNum());
        // setOtoslali resets the reported value to 0. A second tap of 201 then stays at 0, while
        // the new id 302 is reported, so each id is counted once.
        main.setOtoslali();
        assertEquals(0, main.getNotifNum());
        controller.newIntent(tap201);
        assertEquals(0, main.getNotifNum());
        controller.newIntent(tap302);
        assertEquals(302, main.getNotifNum());
    }

    @Test
    public void pushTokensAndMessagesGoToTapjoy() throws Exception {
        // setupService attaches and creates the service so that its callbacks can run.
        FCMMessageService service = Robolectric.setupService(FCMMessageService.class);
        // While Tapjoy is not connected, the token is kept in the static field.
        service.onNewToken("held");
        assertEquals("held", FCMMessageService.token);

        // Tapjoy's connected flag is set by reflection and cleared again in finally, so later
        // tests do not find it set.
        Field connected = Tapjoy.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.set(null, true);
        try {
            service.onNewToken("sent");
            // Once connected, the new token goes to setDeviceToken and the held token is left
            // unchanged.
            assertEquals("held", FCMMessageService.token);
            assertTrue(Tapjoy.calls.contains("setDeviceToken sent"));
        } finally {
            connected.set(null, false);
        }

        Bundle data = new Bundle();
        data.putString("gift", "5");
        // The message's data bundle is passed to Tapjoy whole, as its printed form in the call log
        // shows.
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(Tapjoy.calls.contains("setReceiveRemoteNotification {gift=5}"));
    }

    @Test
    public void theInstallReferrerGiftIsAskedOnTheFirstLaunchOnly() {
        // The referrer ends in fff12abc, and the expected gift is 12 << 16 = 786432. So the digits
        // after fff are read as the count and shifted into the upper 16 bits, and the letters
        // after them are ignored.
        PlayStoreHost.install("utm_source=x&fff12abc");
        start(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12 << 16, bridge.GetInstGift());
        bridge.ClearInstGift();
        assertEquals(0, bridge.GetInstGift());

        // A second launch with another referrer gives 0, so the referrer is asked for only once
        // across launches.
        PlayStoreHost.install("fff30");
        start(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bridge.GetInstGift());
    }

    @Test
    public void aReferrerWithoutACountOrNoPlayStoreGivesNoGift() {
        // No PlayStoreHost is installed in this test, so no referrer is fetched and the gift stays
        // 0.
        start(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bridge.GetInstGift());
        // Clearing the fiLa preferences, which hold the stored referrer, makes the next launch
        // count as the first.
        app.getSharedPreferences("fiLa", Context.MODE_PRIVATE).edit().clear().commit();
        PlayStoreHost.install("utm_source=x");
        start(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bridge.GetInstGift());
        // A referrer with no fff count is still stored under Referrer, but it gives no gift.
        assertEquals("utm_source=x", app.getSharedPreferences("fiLa", Context.MODE_PRIVATE).getString("Referrer", null));
    }

    @Test
    public void linkGifts() {
        ActivityController<Main> controller = start(new Intent(Intent.ACTION_VIEW, Uri.parse("wonderwood://fff/g5")));
        assertEquals(5, bridge.GetOpenGift());
        bridge.ClearOpenGift();
        assertEquals(0, bridge.GetOpenGift());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wonderwood://fff/c7")));
        assertEquals(7 << 16, bridge.GetOpenGift());
        bridge.ClearOpenGift();
        // A wrong scheme, a wrong host or a count that is not a number each leaves the open gift
        // at 0.
        for (String other : new String[] {"other://fff/g5", "wonderwood://gift/g5", "wonderwood://fff/gx"}) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(other)));
            assertEquals(other, 0, bridge.GetOpenGift());
        }
    }
}

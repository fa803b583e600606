/*
 * Builds and posts a reminder notification when the alarm broadcast set up in AndroidNotifications
 * fires. onReceive reads the package-prefixed extras and makes sure the channel from
 * createNotificationChannel exists. It then styles the text and attaches a tap action that opens
 * the activity named in the extras, with the alarm id attached for PuskActivity to read. The
 * notification id is also the PendingIntent request code, so a later alarm with the same id
 * replaces both the shown notification and its tap action.
 */
package com.jalrorel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public class AndroidNotificationsReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("!!! alarm receive");
		// Every extra key is prefixed with the package name, matching the keys
		// AndroidNotifications writes; absent extras keep the defaults below, so priority, for
		// example, stays 0, the default priority.
		String pack = context.getPackageName(); 
		
		Bundle extras = intent.getExtras();
		String activity = "";
		int id = 0;
		String ticker = "";
		String title = "";
		String text = "";
		int icon = 0;
		int priority = 0;

		if (extras != null) {
			activity = extras.getString(pack+".activity", "");
			id = extras.getInt(pack+".id", 0);
			ticker = extras.getString(pack+".ticker", "");
			title = extras.getString(pack+".title", "");
			text = extras.getString(pack+".text", "");
			icon = extras.getInt(pack+".icon", 0);
			priority = extras.getInt(pack+".priority", 0);
		}


		String NOTIFICATION_CHANNEL_ID = createNotificationChannel(context);
		
		NotificationCompat.Builder notification = null;
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle()
				.bigText(text)
				.setBigContentTitle(title)
				.setSummaryText(ticker);
		
		// getIdentifier returns 0 when no drawable has the name, and an icon id of 0 from the
		// extras falls back to the anp_bell drawable.
		int smallIcon = icon != 0 ? icon : context.getResources().getIdentifier("anp_bell", "drawable", pack);
		int largeIcon = context.getResources().getIdentifier("icon", "drawable", pack);
		
		notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

		// A failure here is only logged, so the notification is still posted with whatever the
		// builder received before the failure.
		try {
			notification.setSmallIcon(smallIcon)
					.setContentTitle(title)
					.setContentText(text)
					.setDefaults(Notification.DEFAULT_ALL)
					.setTicker(ticker)
					.setPriority(priority)
					.setStyle(bigText)
					.setCategory(NotificationCompat.CATEGORY_REMINDER);

			notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
		}
		catch (Throwable t) {
			System.out.println("!!! alarm catch");
		}
		
		Intent notificationIntent = null;
		try {
			// If the activity extra is empty or names no class, Class.forName throws and the
			// broadcast ends without posting anything.
			notificationIntent = new Intent(context, Class.forName(activity));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// PuskActivity.processIntent reads this alarm id back from the launch intent.
			notificationIntent.putExtra(pack+".alarmid", id);
		}
		catch (Exception e) {
			return;
		}
		
		try {
			PendingIntent pend = createPendingIntentGetActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
			notification.setContentIntent(pend);
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(id, notification.build());
		}
		catch (Exception e) {
			
		}
	}

	/**
	 * Creating a channel that already exists keeps the user's settings for it, so onReceive can
	 * call this on every broadcast; the returned id must be the one passed to the builder.
	 */
	public static String createNotificationChannel(Context context) {

		// The user-visible name of the channel.
		String name = "Sample Reminder";
		String NOTIFICATION_CHANNEL_ID = "channel_reminder";

		// The user-visible description of the channel.
		String description = "Sample Reminder Notifications";

		int importance = NotificationManager.IMPORTANCE_DEFAULT;


		NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
		// Configure the notification channel.
		mChannel.setDescription(description);

		mChannel.enableVibration(false);
		mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.createNotificationChannel(mChannel);

		return NOTIFICATION_CHANNEL_ID;
	}



	/**
	 * Apps targeting Android 12 or later must give every PendingIntent a mutability flag.
	 */
	public static PendingIntent createPendingIntentGetActivity(Context context, int requestCode, Intent intent, int flags) {
		// always add FLAG_IMMUTABLE
		flags = flags | PendingIntent.FLAG_IMMUTABLE;
		return PendingIntent.getActivity(context, requestCode, intent, flags);
	}
}

/*
 * Schedules and cancels the reminder alarms that AndroidNotificationsReceiver turns into
 * notifications. AndroidNotificationCreate first rewrites the text with emoji from emoArr, chosen
 * by marker codes in the text, by explicit indices, or by decoding the whole text from hex. It
 * then packs the fields into package-prefixed extras on a broadcast intent and sets an
 * elapsed-time alarm. AndroidNotificationCancel rebuilds a matching broadcast PendingIntent to
 * drop the alarm and also removes any notification already shown. Both reach the system through
 * the static WonderwoodActivityBridge.activity, which must be set before either is called.
 */
package com.jalrorel.game.wonderwood;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.jalrorel.AndroidNotificationsReceiver;

import java.math.BigInteger;
import java.util.Arrays;

public final class AndroidNotifications {
	
	// UTF-8 bytes of the emojis that can be put into a notification text
	static final byte[][] emoArr = {
			{(byte)0xf0, (byte)0x9f, (byte)0x98, (byte)0xbf},
			{(byte)0xf0, (byte)0x9f, (byte)0x99, (byte)0x80},
			{(byte)0xf0, (byte)0x9f, (byte)0x91, (byte)0x91},
			{(byte)0xf0, (byte)0x9f, (byte)0x90, (byte)0xb2},
			{(byte)0xf0, (byte)0x9f, (byte)0x90, (byte)0xbb},
			{(byte)0xf0, (byte)0x9f, (byte)0x90, (byte)0x95},
			{(byte)0xf0, (byte)0x9f, (byte)0x90, (byte)0xb6},
			{(byte)0xf0, (byte)0x9f, (byte)0x90, (byte)0xa5},
			{(byte)0xf0, (byte)0x9f, (byte)0xa7, (byte)0x80},
			{(byte)0xe2, (byte)0x9a, (byte)0xa1},
			{(byte)0xf0, (byte)0x9f, (byte)0x94, (byte)0xa7},
			{(byte)0xf0, (byte)0x9f, (byte)0x8c, (byte)0x8f},
			{(byte)0xf0, (byte)0x9f, (byte)0x90, (byte)0x97},
			{(byte)0xf0, (byte)0x9f, (byte)0x91, (byte)0x80},
			{(byte)0xf0, (byte)0x9f, (byte)0x8c, (byte)0xb2},
			{(byte)0xf0, (byte)0x9f, (byte)0x93, (byte)0xa6},
			{(byte)0xf0, (byte)0x9f, (byte)0x9b, (byte)0xa0},
			{(byte)0xf0, (byte)0x9f, (byte)0x94, (byte)0x8e},
			{(byte)0xe2, (byte)0x8f, (byte)0xb2},
			{(byte)0xf0, (byte)0x9f, (byte)0x8e, (byte)0x81},
			{(byte)0xe2, (byte)0x8f, (byte)0xb0}
	};

	/**
	 * The prefix 10 is added before parsing so that leading zero bytes survive the BigInteger
	 * round trip, and that prefix byte is dropped afterwards: "00 41" becomes 0x100041, giving
	 * bytes {10,00,41} and the result {00,41}.
	 */
	static public byte[] fromHexString(String message) {
	    String sanitisedMessage = "10" + message.replaceAll("\\s", "");
	    byte[] bytes = new BigInteger(sanitisedMessage, 16).toByteArray();
	    return Arrays.copyOfRange(bytes, 1, bytes.length);
	}	

	public static void AndroidNotificationCreate(String activity, int activity_code, int id, String notificationIcon, String ticker, String title, String text, int delay_ms, boolean vibrate, int emogi1, int emogi2)
	{
		String textt = text;
		// In marker mode each [n] in the text, where n is an emoArr index, is replaced by that
		// emoji; "Go [2]!" has its [2] swapped for the UTF-8 decoding of emoArr[2].
		if (emogi1==-1 && emogi2==-1)//special emogis from text
		{
			int[][] indexarray = new int[5][2];
			String[][] stringarray = new String[5][2];
			for (int i=0; i<5; i++)
			{
				indexarray[i][1]=-1;indexarray[i][0]=-1;
				stringarray[i][1]="";stringarray[i][0]="";
			}
			int index=-1;
			for (int i=0; i<text.length(); i++)
			{
				// At most five [ markers are recorded, since index stops at 4; each ] closes only
				// the latest open marker, so a second ] before the next [ is ignored.
				if (text.substring(i, i+1).compareTo("[") == 0 && index < 4) //start symbol
				{
					index++;
					indexarray[index][0] = i;
				}
				else if (text.substring(i, i+1).compareTo("]") == 0 && index >= 0 && indexarray[index][1] == -1) //finish symbol
				{
					indexarray[index][1] = i;
				}
			}
			if (index!=-1)//has modificators!
			{
				for (int i=0; i<5; i++)
				{
					if (indexarray[i][0]==-1) break;
					if (indexarray[i][1]>indexarray[i][0])
						if (indexarray[i][0]>=0)
						{
							// A marker whose number does not parse or is out of range leaves its
							// replacement empty, so the marker text is deleted; a marker with no
							// closing ] keeps an empty token and stays in the text unchanged.
							stringarray[i][0] = text.substring(indexarray[i][0], indexarray[i][1]+1);
							try{
							int emoindex = Integer.parseInt(text.substring(indexarray[i][0]+1, indexarray[i][1]));
							int length=emoArr[emoindex].length;
							byte[] bytearr = new byte[length];
							for (int j=0; j<length; j++) bytearr[j] = emoArr[emoindex][j];
									String fragment = new String(bytearr, "UTF-8");
									stringarray[i][1] = fragment;
							} catch (Exception ee){}
						}
				}
				for (int i=0; i<5; i++)
				{
					if (indexarray[i][0]<0) break;
					// String.replace swaps every occurrence of the token, so a repeated [n] needs
					// only one slot.
					textt=textt.replace(stringarray[i][0], stringarray[i][1]);
				}
			}
			text = textt;
		}
		else if (emogi1==-2 && emogi2==-2)//emergency default from hex - getBytes;
		{
			// In hex mode the whole text is a hex dump of UTF-8 bytes and is decoded back into a
			// string.
			byte[] bytearr = fromHexString(text);
			try{
					String fragment = new String(bytearr, "UTF-8");
					textt = fragment;
			} catch (Exception ee){}
			text = textt;
		}
		else
		{
			// In index mode emogi1 goes before the text and emogi2 after it; -1 skips that side,
			// and any other value must be a valid emoArr index because the lookup sits outside the
			// try.
			String emogi1str="";
			if (emogi1!=-1)//simple add 1 emogi
			{
				int length=emoArr[emogi1].length;
				byte[] bytearr = new byte[length];
				for (int i=0; i<length; i++) bytearr[i] = emoArr[emogi1][i];
				try{
			    	String fragment = new String(bytearr, "UTF-8");
			    	emogi1str = fragment;
				} catch (Exception ee){}					
			}
			String emogi2str="";
			if (emogi2!=-1)//simple add 1 emogi
			{
				int length=emoArr[emogi2].length;
				byte[] bytearr = new byte[length];
				for (int i=0; i<length; i++) bytearr[i] = emoArr[emogi2][i];
				try{
			    	String fragment = new String(bytearr, "UTF-8");
			    	emogi2str = fragment;
				} catch (Exception ee){}					
			}
			text = emogi1str + text + emogi2str;
		}
		
		// The keys use the package name as prefix, matching what AndroidNotificationsReceiver
		// reads.
		String pack = WonderwoodActivityBridge.activity.getPackageName(); 
		AlarmManager alarmManager = (AlarmManager) WonderwoodActivityBridge.activity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(WonderwoodActivityBridge.activity, AndroidNotificationsReceiver.class);

		intent.putExtra(pack+".activity", activity);
		intent.putExtra(pack+".id", id);
		intent.putExtra(pack+".ticker", ticker);
		intent.putExtra(pack+".title", title);
		intent.putExtra(pack+".text", text);
		// This is 0 when no drawable has the name, and the receiver then uses its default icon.
		int icon = WonderwoodActivityBridge.activity.getResources().getIdentifier(notificationIcon, "drawable", pack);
		intent.putExtra(pack+".icon", icon);

		// PendingIntent matching ignores extras, so activity_code alone tells alarms apart: a
		// second call with the same code replaces the earlier alarm, and FLAG_UPDATE_CURRENT
		// replaces its extras.
		PendingIntent sender = createPendingIntentGetBroadCast(WonderwoodActivityBridge.activity, activity_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// ELAPSED_REALTIME counts from boot and does not wake the device, so the alarm can fire
		// later than delay_ms while the device sleeps; alarms are also cleared on reboot.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay_ms, sender);
	}

	/**
	 * notificationComponent must equal the activity_code given to AndroidNotificationCreate, since
	 * only the component and request code need to match; notificationId is the id the receiver
	 * posted with.
	 */
	public static void AndroidNotificationCancel(int notificationComponent, int notificationId)
	{
		Intent intent = new Intent(WonderwoodActivityBridge.activity, AndroidNotificationsReceiver.class);
		PendingIntent sender = createPendingIntentGetBroadCast(WonderwoodActivityBridge.activity, notificationComponent, intent, 0);
		AlarmManager alarmManager = (AlarmManager) WonderwoodActivityBridge.activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);

		NotificationManager notificationManager = (NotificationManager)WonderwoodActivityBridge.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}


	static final String ICON = "anp_bell";

	/**
	 * Apps targeting Android 12 or later must give every PendingIntent a mutability flag; the
	 * cancel path passes 0, so it gets FLAG_IMMUTABLE alone.
	 */
	public static PendingIntent createPendingIntentGetBroadCast(Context context, int requestCode, Intent intent, int flags) {
		// always add FLAG_IMMUTABLE
		flags = flags | PendingIntent.FLAG_IMMUTABLE;
		return PendingIntent.getBroadcast(context, requestCode, intent, flags);
	}
}

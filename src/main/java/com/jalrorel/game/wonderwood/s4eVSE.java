package com.jalrorel.game.wonderwood;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.jalrorel.sdk.android.AbstractActivityEventListener;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.tenjin.android.TenjinSDK;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class s4eVSE extends AbstractActivityEventListener implements InstallReferrerStateListener {
	/**
	 * Set from LoaderActivity.m_Activity in onCreate and null until then, so methods that read it
	 * must not run before onCreate.
	 */
	public static LoaderActivity ONA = null;
	private static final String TAG = s4eVSE.class.getSimpleName();
	/**
	 * Always false here, so every needLog branch is skipped and only the unconditional prints and
	 * stack traces reach the log.
	 */
	private static boolean needLog = false;

	public static final String KEY_PREFS_FIRST_LAUNCH = "first_launch";
	/**
	 * Cached by onCreate from getVersionCode, so getVersionFromM returns 0 if it is read before
	 * onCreate.
	 */
	public static int versionFromM = 0;

	InstallReferrerClient mReferrerClient;
	/**
	 * Counts reconnects after the referrer service disconnects and caps them at three per
	 * instance.
	 */
	private int attempts = 0;

	/**
	 * Set only by SetTestGroup, as "a" when groupA is true and "b" otherwise.
	 */
	public static String TestGroup = "a";

	/**
	 * Index 0 holds the count for deep-link codes that do not start with 'g', and index 1 the
	 * count for codes that do. It is static, so a pending gift outlives this listener instance
	 * until ClearOpenGift.
	 */
	private static int[] openGift = {0, 0};

	/**
	 * Returns the response body only for HTTP 200; any other status, or any exception while
	 * connecting or reading, returns null. The connection is disconnected in every case.
	 */
	public static final byte[] httpRequest(String aURL) {
		byte[] ret = null;
		HttpURLConnection uc = null;

		try 	{
			URL url = new URL(aURL);
			uc = (HttpURLConnection)url.openConnection();
			uc.setUseCaches(false);

			int responseCode = uc.getResponseCode();
			System.out.println("G_P U.hR RC=" + responseCode);
			
			if (responseCode == HttpURLConnection.HTTP_OK)			{
				DataInputStream aIS = new DataInputStream(uc.getInputStream());
				int length = uc.getContentLength();
				System.out.println("...G_P U.hR c-len=" + length);
				
				// A content length of -1 means the server sent no length, so bytes are copied one
				// at a time until read returns -1.
				if (length < 0)				{
					ByteArrayOutputStream aBOS = new ByteArrayOutputStream();
					DataOutputStream aDOS = new DataOutputStream(aBOS);
					while (true)					{
						int b = aIS.read();
						if (b < 0)
							break;
						aDOS.write(b);
					}
					ret = aBOS.toByteArray();
				}
				// With a known length, readFully fills exactly that many bytes and throws if the
				// stream ends early; the catch then returns null.
				if (length >= 0)				{
					ret = new byte[length];
					aIS.readFully(ret);
				}
			}
		}
		catch (Exception e)		{
			e.printStackTrace();
		}
		finally		{
			if (null != uc)			{
				try				{
					uc.disconnect();
				}
				catch (Throwable th)				{
					th.printStackTrace();
				}
			}
		}

		return ret;
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so the SDK instance is fetched and connected again each time the
		// activity comes back to the foreground.
		TenjinSDK instance = TenjinSDK.getInstance(ONA, "YOUR_TENJIN_API_KEY");
        instance.setAppStore(TenjinSDK.AppStoreType.googleplay);
        instance.connect();
	}

	@Override
	public void onPause() {
		kartintiMy.onPause_();
	}

	@Override
	public void onDestroy() {
		kartintiMy.onDestroy_();
	}
	
	@Override
	public void onStart() {
	}
	
	@Override
	public void onStop() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 	{
		// Must come first: getVersionCode, the preferences and processIntent all go through ONA.
		ONA = LoaderActivity.m_Activity;
		WonderwoodActivityBridge.activity = ONA;

		kartintiMy.onCreate_();

		versionFromM = getVersionCode();
		if (needLog) Log.i(TAG, "!!! onCreate versionFromM <" + versionFromM + ">" );

		SharedPreferences vPrefs = ONA.getSharedPreferences("fiLa",Context.MODE_PRIVATE);
		// A missing key defaults to true, so on a fresh install this branch runs once; later
		// launches read the false value committed just below.
		boolean vIsFirst = vPrefs.getBoolean(KEY_PREFS_FIRST_LAUNCH, true);

		if (vIsFirst) {
			if (needLog) System.out.println("!!! PERVIY ZAPUSK !!!");

			SharedPreferences.Editor editor = vPrefs.edit();
			editor.putBoolean(KEY_PREFS_FIRST_LAUNCH, false);

			// Resets the referrer and gift keys so GetInstGift returns 0 until the referrer
			// callback saves a count.
			editor.putString("Referrer", "");
			editor.putInt("DadutSkoka", 0);
			editor.putInt("DadutChto", 0);

			editor.commit();

// РЕФЕРАЛКА ========================================================================
			mReferrerClient = InstallReferrerClient.newBuilder(ONA).build();
			// The referrer client is only built on first launch, so on later launches
			// mReferrerClient stays null and neither referrer callback fires.
			mReferrerClient.startConnection(this);
// РЕФЕРАЛКА ====================================================================

		}  else {
			if (needLog) System.out.println("!!! NE PERVIY ZAPUSK !!!");
		}

		// Handles a deep link that launched the activity; later links arrive through onNewIntent.
		processIntent(ONA.getIntent(), true);

		if (needLog) Log.i(TAG, "!!! onCreate ---------------------" );
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		if (needLog) Log.i(TAG, "!!! Tapjoy.onNewIntent " );

		processIntent(intent, false);
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (needLog) Log.i(TAG, "!!! onActivityResult " );

        yooMy.onActivityResult(requestCode, resultCode, data);
		gpgsMy.onActivityResult(requestCode, resultCode, data);
	}

	/* Ад */

    public void MAXStart()	{
        if (needLog) Log.i(TAG, "!!! MAXStart()" );
		maxMy.MAXStart();
    }

	public void MAXInterstitialShow()	{ //тупа окно, без награды
        if (needLog) Log.i(TAG, "!!! Starting Interstitial Ad...");
		try	{
			maxMy.MAXInterstitialShow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void MAXRewardedVideoShow(int i)	{//с наградой
		if (needLog) Log.i(TAG, "!!! Starting RW Ad... <" + i + ">");
		try	{
			maxMy.MAXRewardedVideoShow(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public boolean MAXIsInterstitialReady() {
        return maxMy.MAXIsInterstitialReady();
    }

    public boolean MAXIsRewardedVideoReady() {
        return maxMy.MAXIsRewardedVideoReady();
    }

    public void MAXdebug() {
        maxMy.MAXdebug();
    }

	/* Ад */

	// вызов системного меню разрешений для приложения
	public void GoToSettings()	{
		Intent i = new Intent();
		i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.fromParts("package", ONA.getPackageName(), null));
		ONA.startActivity(i);
	}

    public void AndroidNotificationCreate(String activity, int activity_code, int id, String notificationIcon,
										  String ticker, String title, String text, int delay_ms, boolean vibrate,
										  int emogi1, int emogi2)
	{
		AndroidNotifications.AndroidNotificationCreate(activity, activity_code, id, notificationIcon, ticker, title, text, delay_ms,
				 vibrate, emogi1, emogi2);
	}

    public void AndroidNotificationCancel(int notificationComponent, int notificationId)
	{
		AndroidNotifications.AndroidNotificationCancel(notificationComponent, notificationId);
	}

	public int getVersionCode()
	{
		int v = 0;
		try {
			// The long version code is cast to int; any failure leaves 0.
			v = (int) PackageInfoCompat.getLongVersionCode(ONA.getPackageManager().getPackageInfo(
					ONA.getPackageName(), 0));
		} catch (Exception e2) {} 

		return v;
	}

	public int getVersionFromM()
	{
		return versionFromM;
	}

	public int YOOgetPropState() 	{
		return yooMy.YOOgetPropState();
	}

	public void  YOOinitProp(String skuList, String flagList) 	{
		yooMy.YOOinitProp(skuList, flagList);
	}

	public void YOOgetInvent() {
		yooMy.YOOgetInvent();
	}
	
	public void YOOstartPurchase(int idx, String name) 	{
		yooMy.YOOstartPurchase(idx, name);
	}

	public void YOOprocess() {
		yooMy.YOOprocess();
	}
	
	public void YOOloadVseTov(boolean first) {
		yooMy.YOOloadVseTov(first);
	}

	public String YOOgetUserId() {
		String vData = "";
		// An exception from VseUtils.gettUserId is swallowed and an empty string is returned.
		try { vData = VseUtils.gettUserId(); } catch (Exception e3) { }
		return vData;
	}

	public void GPGSstart() {
		gpgsMy.GPGSstart();
	}

	public void GPGSsignOut() {
		gpgsMy.GPGSsignOut();
	}

	public void GPGSopenAwards() {
		gpgsMy.GPGSopenAwards();
	}

	public void GPGSaddAward(int idx) {
		gpgsMy.GPGSaddAward(idx);
	}

	public void GPGSaddAwardName(String name) {
		gpgsMy.GPGSaddAwardName(name);
	}

	// Записывает в аналитику шаг обучения
	public void d2dSendTutorEvent(int step) {
		d2dMy.d2dSendTutorEvent(step);
	}

	/**
	 * Sets user property.
	 * @param property property name
	 * @param value property value
	 */
	public void d2dSetUserPropStr(String property, String value) {
		d2dMy.d2dSetUserPropStr(property, value);
	}

	/**
	 * Sets user property.
	 * @param property property name
	 * @param value property value
	 */
	public void d2dSetUserPropInt(String property, int value) {
		d2dMy.d2dSetUserPropInt(property, value);
	}

	/**
	 * Sets user property.
	 * @param property property name
	 * @param value property value
	 */
	public void d2dSetUserPropInt100(String property, int value) {
		d2dMy.d2dSetUserPropInt100(property, value);
	}

	/**
	 * Records event with custom string.
	 * @param key event key	 
	 * @param value event value
	 */
	public void d2dSendEvent(String key, String value) {
		d2dMy.d2dSendEvent(key, value);
	}

	/**
	 * Processes new level (for stat)	 
	 * @param level level id
	 * @param score current user score
	 */ 
	public void d2dSendLevelUpEvent(int level, int score, int dvizh) {
		d2dMy.d2dSendLevelUpEvent(level, score, dvizh);
	}

	/**
	 * Processes current balance (for stat)	 
	 * @param id transaction id
	 * @param balance balance current
	 */ 
	public void d2dSendCurrentBalance(int id, int balance) {
		d2dMy.d2dSendCurrentBalance(id, balance);
	}

	public void hideSplash()
	{
		kartintiMy.hideSplash();
	}

	public void setLoadProgress(int p1, int p2)
	{
		kartintiMy.setLoadProgress(p1, p2);
	}

	public int getPauseComix()
	{
		return kartintiMy.getPauseComix();
	}

	public void drawComix(int curComixPage)
	{
		kartintiMy.drawComix(curComixPage);
	}

// РЕФЕРАЛКА =====================================

	@Override
	public void onInstallReferrerSetupFinished(int responseCode) {
		switch (responseCode) {
			case InstallReferrerClient.InstallReferrerResponse.OK:
				// Connection established.
				try {
					ReferrerDetails response = mReferrerClient.getInstallReferrer();
					if (response != null) {
						String referrer = response.getInstallReferrer();

						// Ищем строку fff и читаем число после
						int kolvo = 0;
						// Only the first "fff" counts. For example, "utm_source=x&fff25abc" gives
						// tmp1 "25abc", ll 2 and kolvo 25.
						int ind = referrer.indexOf("fff");
						if (needLog)			{
							System.out.println("!!! ind = <" + ind  + ">");
						}
						if (ind >= 0) {
							String tmp1 = referrer.substring(referrer.indexOf("fff")+3);
							if (needLog)				{
								System.out.println("!!! tmp1 = <" + tmp1  + ">");
							}
							int ll = 0;
							if (tmp1.length() > 0) {
								// ll ends as the length of the leading run of characters
								// VseUtils.isDigit accepts; the first other character stops the
								// scan.
								for (int i = 0; i < tmp1.length(); i++) {
									if (VseUtils.isDigit(tmp1.charAt(i))) {
										ll = i+1;
									} else {
										break;
									}
								}
							}
							if (needLog)				{
								System.out.println("!!! ll = <" + ll  + ">");
							}
							try {
								if (ll > 0) {
									// A digit run too long for an int makes parseInt throw, and
									// the catch sets kolvo to 0.
									kolvo = Integer.parseInt(tmp1.substring(0, ll));
									if (kolvo <= 0) kolvo = 0;
								}
							} catch (Exception e) {
								kolvo = 0;
							}

						}

						// сохраняем в префах реферер и количество
						SharedPreferences.Editor editor = ONA.getSharedPreferences("fiLa", Context.MODE_PRIVATE).edit();
						// The full referrer is saved even when it has no "fff". DadutChto 0 makes
						// GetInstGift put the count in the upper half.
						editor.putString("Referrer", response.getInstallReferrer());
						editor.putInt("DadutSkoka", kolvo);
						editor.putInt("DadutChto", 0);
						editor.commit();
					}

				} catch (RemoteException e) {
					System.out.println("!!! onInstallReferrerSetupFinished InstallReferrerSetupFinished. exception: " + e.getMessage());
					e.printStackTrace();
				}

				break;
			case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
				// Connection couldn't be established.
				break;
			case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
				// API not available on the current Play Store app.
				break;
		}

		// Runs after every response code, so the client is released whether or not a referrer was
		// read.
		mReferrerClient.endConnection();
	}

	@Override
	public void onInstallReferrerServiceDisconnected() {
		// Reconnects up to three times after a disconnect, then ends the connection.
		if (attempts < 3) {
			attempts += 1;
			mReferrerClient.startConnection(this);
		} else {
			mReferrerClient.endConnection();
		}
	}

	// РЕФЕРАЛКА =====================================

	private void processIntent(Intent intent, boolean create) {
		// Какая акция?
		String intentAction = intent.getAction();
		if (intentAction != null) {
			if (intentAction.equalsIgnoreCase(Intent.ACTION_VIEW)) {
				// Адрес диплинка
				Uri data = intent.getData();
				if (data != null) {
					if (needLog) System.out.println("!!! data = <" + data.toString() + ">");

					// Наш ли это диплинк!, проверять начало строки
					if (data.toString().startsWith("wonderwood://fff")) {

						// Читаем все хвостики
						List<String> segments = data.getPathSegments();
						if (needLog) {
							for (int i = 0; i < segments.size(); i++) {
								System.out.println("!!! " + i + ") <" + segments.get(i)+ ">");
							}
						}

						// Пытаемся определить сколько чего дарить
						// первая буква - тип подарка ('g' или другая), кол-во после!
						try {
							int kolvo = 0;
							boolean etoCr = false;
							String kol = segments.get(0);

							etoCr = !kol.startsWith("g");
							kolvo =  Integer.parseInt(kol.substring(1));

							if (needLog) System.out.println("!!! kolvo = <" + kolvo + "> etoCr = <"+ etoCr+">");
							// A count of 0 or less leaves any earlier gift in place; a positive
							// one replaces both entries.
							if (kolvo > 0) {
								// openGift - массив (2 элемента): [0] - если не 'g', [1] - если 'g'
								// отдаётся как [0] * 2^16 | [1]

								openGift[0] = 0;
								openGift[1] = 0;
								if (etoCr) {
									openGift[0] = kolvo;
								} else {
									openGift[1] = kolvo ;
								}

							}
						} catch (Exception e) {}
					}
				}
			}
		}

		if (needLog) 	Log.i(TAG, "!!! processIntent-- " );
	}

	/**
	 * Packs the gift as openGift[0] * 65536 OR openGift[1] and also stores the result in
	 * openGift[1]. Repeated calls return the same value, because its bits are already set: c10
	 * gives 655360 and g5 gives 5.
	 */
	public int GetOpenGift() {	return (openGift[1] |= openGift[0] * 65536);	}
	/**
	 * The game calls this after granting the gift so the next GetOpenGift returns 0.
	 */
	public void ClearOpenGift() {openGift[0] = 0; openGift[1] = 0;	}

	// То же что открытие из ссылки! только подарок из реферера - один раз используем

	public int GetInstGift() {
		SharedPreferences vPrefs = ONA.getSharedPreferences("fiLa", Context.MODE_PRIVATE);
		int[] tmp = {0, 0};
		int kolvo = vPrefs.getInt("DadutSkoka", 0);

		if ( kolvo > 0) {
			if (vPrefs.getInt("DadutChto", 0) == 0) {
				tmp[0] = kolvo;
			} else {
				tmp[1] = kolvo;
			}
		}

		return (tmp[0] * 65536) | tmp[1];
	}

	/**
	 * Zeroes the saved count so the referrer gift is granted only once.
	 */
	public void ClearInstGift() {
		SharedPreferences.Editor editor = ONA.getSharedPreferences("fiLa", Context.MODE_PRIVATE).edit();
		editor.putInt("DadutSkoka", 0);
		editor.putInt("DadutChto", 0);
		editor.commit();
	}

	public void SetTestGroup(boolean groupA) {
		TestGroup = groupA ? "a" : "b";
	}

	public void  EnableNotifications33() 	{
		// POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
		// request. The request is sent only when the permission is not granted, with request code
		// 1.
		if (Build.VERSION.SDK_INT >= 33) {
			if (ActivityCompat.checkSelfPermission(ONA, android.Manifest.permission.POST_NOTIFICATIONS) !=
					PackageManager.PERMISSION_GRANTED) {
				ONA.requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
			}
		}
	}

}

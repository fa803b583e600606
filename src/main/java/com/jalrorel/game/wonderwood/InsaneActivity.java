/*
 * Shows full-screen splash and comic pictures over the m_TopLevel layout and runs the runtime
 * permission request that gates the game's start. onCreate picks localized dialog texts and builds
 * the permission list with getPermissionsList. It then creates an ImageView backed by a
 * screen-sized bitmap and paints the first splash into it. setLoadProgress, drawComix, hideSplash,
 * getNeedWhile and getPauseComix are public and are not called within this class; pictureNum
 * records which picture is current and turns the splash calls off once it passes 7. Permission
 * results under request code 99 update flagi, needPerm and showBegWindow, which getNeedWhile
 * polls.
 */
package com.jalrorel.game.wonderwood;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalrorel.sdk.android.HCApplication;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends HCApplication, whose m_TopLevel layout the splash view is added to and removed from, and
 * implements the permission-result callback so that request code 99 reaches
 * onRequestPermissionsResult.
 */
public class InsaneActivity extends HCApplication implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Set in onCreate; the dialogs and permission requests use it as their context inside
	 * anonymous classes, where this would be the inner object.
	 */
	public static InsaneActivity instance;
	/**
	 * scaled is the screen-sized drawing target shown by imageView; unscaled holds the last
	 * decoded asset, which drawSplashPict and drawComix crop and stretch onto scaled.
	 */
	public Bitmap scaled, unscaled;
	public ImageView imageView;
	public Canvas canvas;
	public Paint paint;

	/**
	 * Landscape screen size in pixels: setScreenXY stores the longer side here and the shorter in
	 * screenY, so a 1080x2340 portrait reading gives screenX 2340 and screenY 1080.
	 */
	public int screenX = 0;
	public int screenY = 0;

	public Display display;

	/**
	 * Counts setLoadProgress updates on the UI thread; the fifth one swaps in the game splash, and
	 * after that it is held at 5 so the swap happens once.
	 */
	private int kolvo = 0;
	/**
	 * Kind of picture last requested from setDrawPicture: 0 device splash, 1 game splash, 2 comic
	 * page, and -1 before the first call.
	 */
	private int pictNum = -1;
	/**
	 * begComix becomes true at the first drawComix call and false again, with endComix set, once a
	 * page number above 4 is drawn; onPause sets pauza only between those two points.
	 */
	private boolean begComix = false;
	private boolean endComix = false;
	/**
	 * Reported by getPauseComix; set when the activity pauses during a comic and cleared on the
	 * next onResume.
	 */
	private boolean pauza = false;
	private int comixNum = -1;

	/**
	 * Comic page assets indexed by the num passed to drawComix; only indices 0 to 4 are read,
	 * because larger numbers draw the game splash instead.
	 */
	public String[] unscaledComixNames = {
		"splash_comix/1.jpg",
		"splash_comix/2.jpg",
		"splash_comix/3.jpg",
		"splash_comix/4.jpg",
		"splash_comix/5.jpg",
		"..."
	};

	/**
	 * Indices 0 to 6 are device splashes chosen by screen height in setDrawPicture, and index 7 is
	 * the game splash.
	 */
	public String[] pictureNames = {
		"splash_hc/splash_320x200.jpg",
		"splash_hc/splash_480x320.jpg",
		"splash_hc/splash_800x480.jpg",
		"splash_hc/splash_1024x720.jpg",
		"splash_hc/splash_1024x768.jpg",
		"splash_hc/splash_1600x960.jpg",
		"splash_hc/splash_1920x1280.jpg",
		"splash/splash_en0.jpg"
	};
	/**
	 * Index into pictureNames of the picture in use; hideSplash moves it from 7 to 8, after which
	 * setLoadProgress and hideSplash return early. onPause and onResume redraw or re-add the view
	 * only while it is below 7.
	 */
	int pictureNum = 0;
	/**
	 * -1 until drawSplashPict has run once and set up canvas and paint; onCreate resets it.
	 */
	public int drawNum = -1;

	/**
	 * Gates every myLog call; closeApp logs regardless.
	 */
	private boolean MYDEBUG = false;
	/**
	 * True while the first permission request still has to be sent from getNeedWhile; cleared when
	 * no request is needed or once it has been sent.
	 */
	private boolean showBegWindow = true;

	/**
	 * Keys are a parameter name, optionally followed by an underscore and a language code, as read
	 * by getStringByParam.
	 */
	private Map<String, String> translation_ = new HashMap<String, String>();

	/**
	 * False when the last result under code 99 held a denial; both exit-dialog buttons act only
	 * while it is false.
	 */
	private boolean allResultsGranted = true;
	/**
	 * Re-requests left when a result grants everything it returns but not every listed permission.
	 * It goes 3, 2, 1, 0 with a new request each time, and at -1 the process exits. Being static,
	 * it is shared by every instance in the process.
	 */
	static int tryPermReq = 3;
	/**
	 * One flag per entry of manifestPermissions, set when a result grants that permission;
	 * allocated only when some permission is missing.
	 */
	private boolean flagi[] = null;
	private int manifestPermissionsCount = 0;
	private String[] manifestPermissions = null;
	/**
	 * True until every listed permission is known to be granted; getNeedWhile returns 1 while it
	 * stays true, and volatile makes a write on one thread visible to readers on others.
	 */
	private volatile boolean needPerm = true;
	/**
	 * Dialog texts, English by default and replaced per language in onCreate.
	 */
	private String messBeg = "";
	private String messEnd = "";
	private String messExit = "";
	private String messSettings = "";
	/**
	 * Language code taken once at construction; getStringByParam reads the current default
	 * instead.
	 */
	String lang = Locale.getDefault().getLanguage();

	public InsaneActivity() 
	{
	}

	/**
	 * The message string is built by every caller even when nothing is printed.
	 */
	private void myLog(String prmTag, String prmMess)
	{
		if (MYDEBUG)
			Log.v(prmTag, prmMess);
	}

	/**
	 * Removes the task and then ends the whole process, so no later lifecycle code or posted UI
	 * work runs.
	 */
	private void closeApp()
	{
		Log.v("!!! Ya", "!!! CLOSE APP");
		finishAndRemoveTask();
		System.exit(0);
	}

	/**
	 * Tries the key with the current language suffix, then with _en, then bare, and returns an
	 * empty string if none is found; for language de and key header it looks up header_de,
	 * header_en and header in that order.
	 */
	public String getStringByParam(String param)
	{
		String lang = Locale.getDefault().getLanguage();

		String res = translation_.get(param + "_" + lang);
		if (res == null)
			res = translation_.get(param + "_en");
		if (res == null)
			res = translation_.get(param);
		if (res == null)
			res = "";

		return res;
	}


	/**
	 * Marks a pause only while a comic is running, then repaints the device splash into the bitmap
	 * if a device splash is still current.
	 */
	protected void onPause() {
		myLog("!!! Ya", "!!! onPause");
		if (begComix && !endComix)
		{
			pauza = true;
		}
		super.onPause();
		if (pictureNum < 7)
			drawSplashPict();
		myLog("!!! Ya", "!!! onPause--");
	}

	/**
	 * Clears the comic pause, and re-attaches the splash view at the front if it is detached and a
	 * device splash (pictureNum below 7) is current.
	 */
	protected void onResume() {
		myLog("!!! Ya", "!!! onResume");
		super.onResume();
		if (pauza)
		{
			myLog("!!! Ya", "!!! pauza=false");
			pauza = false;
		}
		if (imageView != null && imageView.getParent() == null) {
			if (pictureNum < 7)
			{
				m_TopLevel.addView(imageView);
				imageView.setAlpha(1.0f);
				imageView.postInvalidate();
				imageView.bringToFront();
				m_TopLevel.requestLayout();
				m_TopLevel.postInvalidate();
			}
			myLog("!!! Ya", "!!! onResume--");
		}
		else
			myLog("!!! Ya", "!!! onResume RETURN");
	}


	/**
	 * Order matters: texts and the permission list come first, then setScreenXY must create the
	 * view and bitmap before setDrawPicture loads the device splash and drawSplashPict paints it
	 * onto that bitmap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		myLog("!!! Ya", "!!! onCreate");
		super.onCreate(savedInstanceState);
		instance = this;

		drawNum = -1;

		// Forced landscape matches setScreenXY treating the longer side as the width.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


		messBeg = "Permission required. Access to the file system is required to save game\u201cs resources.";
		messEnd = "Please allow all requested permissions otherwise the game will not work properly.";
		messExit = "Quit";
		messSettings = "Settings";
		// Languages without a branch, and fields a branch leaves out, keep the English default.
		if (lang.equalsIgnoreCase("de"))
		{
			messBeg = "Erlaubnis erforderlich. Um Spiel Ressourcen zu sparen, muss das Spiel Zugriff auf das Dateisystem haben.";
 			messEnd = "Bitte lass alle angeforderten Berechtigungen zu. Andernfalls funktioniert das Spiel nicht richtig.";
			messExit = "Beenden";
			messSettings = "Einstellungen";
		}
		else if (lang.equalsIgnoreCase("fr"))
		{
			messBeg = "Permission requise. Pour enregistrer leurs ressources, le jeu doit avoir accès au système de fichiers.";
			messEnd = "Veuillez autoriser toutes les permissions requises pour que le jeu fonctionne normalement.";
			messExit = "Quitter";
			messSettings = "Paramètres";
		}
		else if (lang.equalsIgnoreCase("es"))
		{
			messBeg = "Se requiere permiso. Se requiere acceso al sistema de archivos para guardar los recursos del juego.";
			messEnd = "Acepta todos los permisos solicitados, de lo contrario el juego no funcionará correctamente.";
			messExit = "Quitar";
			messSettings = "Configuración";
		}
		else if (lang.equalsIgnoreCase("pt"))
		{
			messBeg = "Permissão necessária. Para economizar recursos do jogo, o jogo precisa de acesso ao sistema de arquivos.";
			messExit = "Sair";
			messSettings = "Configurações";
		}
		else if (lang.equalsIgnoreCase("it"))
		{
			messBeg = "Per salvare le risorse di gioco, il gioco ha bisogno di accedere al file system.";
			messEnd = "Consenti tutti i permessi richiesti, altrimenti il gioco non funzioner\u0413\u00a0 correttamente.";
			messExit = "Abbandona";
			messSettings = "Impostazioni";
		}
		else if (lang.equalsIgnoreCase("ru"))
		{
			messBeg = "Необходимо разрешение. Для сохранения своих ресурсов игре необходим доступ к файловой системе.";
			messEnd = "Пожалуйста, дайте все необходимые разрешения, в противном случае игра не будет работать должным образом.";
			messExit = "Выйти";
			messSettings = "Настройки";
		}
		else if (lang.equalsIgnoreCase("ko"))
		{
			messBeg = "게임의 리소스를 절약하려면 파일 시스템에 대한 액세스 권한이 필요합니다.";
			messEnd = "을 허용하십시오 모든 요청 권한 그렇지 않으면 게임이 정상적으로 작동하지 않습니다.";
			messExit = "취소";
		}
		else if (lang.equalsIgnoreCase("zh") && Arrays.asList("TW", "HK", "MO").contains(Locale.getDefault().getCountry()))
		{
			messBeg = "需要訪問文件系統來保存遊戲資源。";
		}
		else if (lang.equalsIgnoreCase("zh"))
		{
			messBeg = "需要访问文件系统来保存游戏资源。";
		}
		else if (lang.equalsIgnoreCase("pl"))
		{
			messExit = "Wyjdź";
			messSettings = "Ustawienia";
		}

		// Only builds the list and the flags; the request itself is sent later from getNeedWhile.
		requestMultiplePermissions();

		setScreenXY();

		setDrawPicture (0, -1);
		drawSplashPict();

		myLog("!!! Ya", "!!! onCreate--");
	}

	/**
	 * Drops the permission state and ends the process through closeApp.
	 */
	@Override
	protected void onDestroy() {
		myLog("!!! Ya", "!!! onDestroy");
		manifestPermissions = null;
		flagi = null;
		closeApp();
	}

	/**
	 * 1 while a comic was interrupted by onPause and the activity has not resumed yet, otherwise
	 * 0.
	 */
	public int getPauseComix()
	{
		return  pauza? 1 : 0;
	}

	/**
	 * Returns null when the asset cannot be opened, or when BitmapFactory cannot decode it.
	 */
	public Bitmap getBitmapFromAsset(Context context, String filePath) {
		AssetManager assetManager = context.getAssets();
		InputStream istr;
		Bitmap bitmap = null;
		try {
			istr = assetManager.open(filePath);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Ignored once the splash is hidden (pictureNum above 7) or while a comic page is shown
	 * (pictNum 2).
	 */
	public void setLoadProgress(int current, int total) {
		if (pictureNum > 7)
			return;
		if (pictNum == 2)
			return;

		myLog("!!! Ya", "!!! current=" + current + ", total=" + total + ", current/total=" + (float)current/total);
		// All drawing happens on the UI thread. The fifth posted update loads and paints the game
		// splash once, and each update then draws the progress bar on top.
		runOnUiThread(new Runnable() {
			public void run() {
				if (++kolvo == 5)
				{
					myLog("!!! Ya", "!!! setLoadProgress - Risuem splash igry 1 raz");
					setDrawPicture (1, -1);
					drawSplashPict();
				}
				else if (kolvo >= 5)
				{
					kolvo = 5;
					myLog("!!! Ya", "!!! setLoadProgress - drawSplashPict - Risuem splash igry");
				}
				paint.setColor(Color.YELLOW);
				// The bar covers rows from 98.5% of screenY to the bottom and spans
				// screenX*current/total pixels in integer math; on 2340x1080 with 540 of 1080
				// loaded it starts at row 1063 (1063.8 truncated) and is 1170 pixels wide.
				canvas.drawRect(new Rect(0, (int)(screenY*0.985), (int)(screenX*current/total), screenY), paint);
				imageView.postInvalidate();
			}
		});

	}

	/**
	 * Returns early if pictureNum is already above 7, otherwise detaches the view on the UI
	 * thread. Only the game splash (7) is then marked hidden by moving to 8.
	 */
	public void hideSplash() {
		myLog("!!! Ya", "!!! HIDE SPLASH");
		if (pictureNum > 7)
		{
			myLog("!!! Ya", "!!! HIDE SPLASH RET");
			return;
		}
		// Captures the current view so the posted removal targets this view even if imageView is
		// later reassigned.
		final ImageView eimageView = imageView;
		final InsaneActivity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {
					activity.m_TopLevel.removeView(eimageView);
			}
		});
		if (pictureNum == 7)
			pictureNum = 8;
		myLog("!!! Ya", "!!! HIDE SPLASH--");
	}

	/**
	 * Returns LoaderActivity.m_Activity cast to this class; the cast throws ClassCastException if
	 * that field holds another activity type.
	 */
	public static InsaneActivity getMainActivity() {
		return (InsaneActivity)LoaderActivity.m_Activity;
	}

	/**
	 * Measures the full display including system bars, keeps the screen on, and adds a full-width
	 * ImageView showing a new bitmap to m_TopLevel, in front of the other children.
	 */
	public void setScreenXY()
	{
		myLog("!!! Ya", "!!! setScreenXY");
		final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		Point screenResolution = new Point();
		display.getRealSize(screenResolution);
		screenX = Math.max(screenResolution.x, screenResolution.y);
		screenY = Math.min(screenResolution.x, screenResolution.y);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		imageView = new ImageView(this);
		imageView.setAlpha(1.0f);
		imageView.postInvalidate();
		imageView.bringToFront();
		m_TopLevel.requestLayout();
		m_TopLevel.postInvalidate();
		// ARGB_8888 takes 4 bytes per pixel, so a 2340x1080 screen uses about 10.1 MB.
		scaled = Bitmap.createBitmap(screenX, screenY, Bitmap.Config.ARGB_8888);
		imageView.setImageBitmap(scaled);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		m_TopLevel.addView(imageView);
		imageView.bringToFront();
		m_TopLevel.requestLayout();
		m_TopLevel.invalidate();

		myLog("!!! Ya", "!!! setScreenXY--");
	}
	/**
	 * Only loads unscaled and records the picture kind; nothing is drawn until drawSplashPict or
	 * drawComix runs.
	 */
	public void setDrawPicture(int _pictNum, int _comixNum) {
		myLog("!!! Ya", "!!! setDrawPicture");
		pictNum = _pictNum;
		comixNum = _comixNum;

		if (_pictNum == 0)
		{
			// Picks the first height bucket that holds screenY: 1080 is above 960 and gives index
			// 6, while 720 gives index 3.
			if (screenY <= 200)
				pictureNum = 0;
			else if (screenY <= 320)
				pictureNum = 1;
			else if (screenY <= 480)
				pictureNum = 2;
			else if (screenY <= 720)
				pictureNum = 3;
			else if (screenY <= 768)
				pictureNum = 4;
			else if (screenY <= 960)
				pictureNum = 5;
			else
				pictureNum = 6;
			unscaled = getBitmapFromAsset(getApplicationContext(), pictureNames[pictureNum]);
			// If the chosen image is longer than 1.8 times its other side in either direction,
			// index 4 is loaded instead.
			if ((float)unscaled.getWidth() / (float)unscaled.getHeight() > 1.80f || (float)unscaled.getHeight() / (float)unscaled.getWidth() > 1.80f)
			{
				myLog("!!! Ya", "!!! > 1.8");
				pictureNum = 4;
				unscaled = getBitmapFromAsset(getApplicationContext(), pictureNames[pictureNum]);
			}
			else
				myLog("!!! Ya", "!!! neuz");
		}
		else if (_pictNum == 1)
		{
			pictureNum = 7;
			unscaled = getBitmapFromAsset(getApplicationContext(), pictureNames[pictureNum]);
		}
		else if (_pictNum == 2)
			unscaled = getBitmapFromAsset(getApplicationContext(), unscaledComixNames[comixNum]);

		myLog("!!! Ya", "!!! setDrawPicture--");
	}

	/**
	 * Sets up canvas and paint on the first call, then center-crops unscaled to the screen's
	 * aspect and stretches it to fill scaled; it does not invalidate the view itself.
	 */
	protected void drawSplashPict()
	{
		myLog("!!! Ya", "!!! drawSplashPict");
		if (drawNum == -1)
		{
			myLog("!!! Ya", "!!! risuem 1 raz");
			if (canvas == null)
			{
				canvas = new Canvas(scaled);
				paint = new Paint();
				paint.setFilterBitmap(true);
				paint.setAntiAlias(true);
			}
			drawNum = 0;
		}

		// Taking the larger scale factor makes the image cover the whole screen, and the excess is
		// cut evenly from both sides. For a 1024x768 image on 2340x1080 the ratio is max(2.285,
		// 1.406) = 2.285, so the source is 1024x472 and dy is 296. Rows 148 to 620 are used.
		float ratio = Math.max( (float)screenX/unscaled.getWidth(), (float)screenY/unscaled.getHeight());
		int newX = (int)(screenX/ratio), newY = (int)(screenY/ratio);
		int dx = unscaled.getWidth() - newX, dy = unscaled.getHeight() - newY;
		canvas.drawBitmap(unscaled, new Rect(dx/2, dy/2, dx/2+newX, dy/2+newY), new Rect(0, 0, screenX, screenY), paint);


		myLog("!!! Ya", "!!! drawSplashPict--");
	}

	/**
	 * Counts how many listed permissions are already granted. Only when some are missing are flags
	 * allocated and needPerm and showBegWindow left true; otherwise both are cleared and
	 * getNeedWhile sends no request.
	 */
	private void requestMultiplePermissions() {
		myLog("!!! Ya", "!!! requestMultiplePermissions");

		manifestPermissions = getPermissionsList();
		manifestPermissionsCount = manifestPermissions.length;
		myLog("!!! Ya", "!!! requestMultiplePermissions manifestPermissionsCount = " + manifestPermissionsCount);
		int grantedCount = 0;
		{
			for (int ii=0; ii<manifestPermissionsCount; ++ii)
			{
				if (ContextCompat.checkSelfPermission(getApplicationContext(), manifestPermissions[ii]) == PackageManager.PERMISSION_GRANTED)
				{
					grantedCount++;
					myLog("!!! Ya", "!!! " + manifestPermissions[ii] + " granted");
				}
			}
		}
		myLog("!!! Ya", "!!! grantedCount = " + grantedCount);
		if (manifestPermissionsCount > 0 && grantedCount < manifestPermissionsCount)
		{
			flagi = new boolean[manifestPermissionsCount];
		}
		else
		{
			needPerm = false;
			showBegWindow = false;
		}
		myLog("!!! Ya", "!!! requestMultiplePermissions--  needPerm = " + needPerm);
	}

	/**
	 * Handles only code 99; each granted entry marks its match in flagi by case-insensitive name.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		myLog("!!! Ya", "!!! onRequestPermissionsResult" + requestCode);
		if (requestCode == 99)
		{
			// The loop stops at the first denial.
			allResultsGranted = true;
			myLog("!!! Ya", "!!! requestCode == 99");
			for (int i=0; i<grantResults.length; i++) 
			{
				myLog("!!! Ya", "!!! " + i + ") grantResults[i] = " + grantResults[i] + "  permissions[i] = " + permissions[i]);
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
				{
					allResultsGranted = false;
					break;
				}
				else
				{
					for (int ii=0; ii<manifestPermissions.length; ++ii)
					{
						if (manifestPermissions[ii].equalsIgnoreCase(permissions[i]))
						{
							flagi[ii] = true;
							myLog("!!! Ya", "!!! " + manifestPermissions[ii]);
							break;
						}
					}
				}
			}

			// After a denial, the first one recorded in shared preferences, and so across
			// launches, shows the repeat dialog that asks again; later denials show the exit
			// dialog, and the app closes if that dialog cannot be shown.
			if ( !allResultsGranted )
			{
				myLog("!!! Ya", "!!! ne grantResults Is Empty");
				SharedPreferences preferences = InsaneActivity.instance.getSharedPreferences("s4ePrivacyGDPR", Context.MODE_PRIVATE);
				Boolean firstTry = preferences.getBoolean("firstTry", true);
				if (firstTry) 
				{
					// firstTry is cleared before the dialog is shown, so the next denial goes to
					// the exit dialog even if this one fails to appear.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("firstTry", false);
					editor.apply();

					try {
						showRepeatMess(new AlertDialog.Builder(instance, android.R.style.Theme_Material_Light_Dialog_Alert));
					}
					catch (Exception e)
					{
						myLog("!!! Ya", "!!! catch 2");
					}
				}
				else
				{
					try {
						showExitMess(new AlertDialog.Builder(instance, android.R.style.Theme_Material_Light_Dialog_Alert));
					}
					catch (Exception e)
					{
						myLog("!!! Ya", "!!! catch 2");
						closeApp();
					}
				}
			}
			else
			{
				myLog("!!! Ya", "!!! grantResults Is Empty");
				// Every returned result was a grant; if the grants cover every flag the wait ends,
				// otherwise the request is sent again until tryPermReq runs out and the process
				// exits.
				boolean retVal = true;
				for (int ii=0; ii<manifestPermissions.length; ++ii)
				{
					retVal = (retVal && flagi[ii]);
				}
				
				if (retVal) 
				{
					myLog("!!! Ya", "!!!  needPerm = 0 (1)");
					needPerm = false;
					
					showBegWindow = false;
				}
				else
				{
					tryPermReq--;
					if (tryPermReq < 0)
					{
						SystemClock.sleep(10);
						finishAndRemoveTask();
						System.exit(0);
					}
					else
						ActivityCompat.requestPermissions(this, manifestPermissions, 99);
				}
			}
		}
		myLog("!!! Ya", "!!! onRequestPermissionsResult--");
	}

	/**
	 * Keeps only the permissions the package declares that also appear in this fixed list,
	 * compared case-insensitively. If either storage permission is declared, read and write
	 * storage both go first, and the rest follow in manifest order. Declaring CAMERA and
	 * WRITE_EXTERNAL_STORAGE gives READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA.
	 */
	public final String[] getPermissionsList() 
	{
		myLog("!!! Ya", "!!! getPermissionsList");
		final String[] manifestPermissions =
		{
			"android.permission.READ_CALENDAR",
			"android.permission.WRITE_CALENDAR",
			"android.permission.CAMERA",
			"android.permission.READ_CONTACTS",
			"android.permission.WRITE_CONTACTS",
			"android.permission.GET_ACCOUNTS",
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.RECORD_AUDIO",
			"android.permission.READ_PHONE_STATE",
			"android.permission.CALL_PHONE",
			"android.permission.READ_CALL_LOG",
			"android.permission.WRITE_CALL_LOG",
			"com.android.voicemail.permission.ADD_VOICEMAIL",
			"android.permission.USE_SIP",
			"android.permission.PROCESS_OUTGOING_CALLS",
			"android.permission.BODY_SENSORS",
			"android.permission.SEND_SMS",
			"android.permission.RECEIVE_SMS",
			"android.permission.READ_SMS",
			"android.permission.RECEIVE_WAP_PUSH",
			"android.permission.RECEIVE_MMS",
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"
		};


		List<String> permissions = new ArrayList<String>();
		PackageInfo packageInfo = null;
		try {
			// GET_PERMISSIONS fills requestedPermissions with the names the package declares.
			packageInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			myLog("!!! Ya", "!!! catch 3");
			closeApp();
		}
		String[] requestedPermissions = packageInfo.requestedPermissions;
		int len = requestedPermissions.length;
		boolean r_store = false;
		boolean w_store = false;
		for (int ii=0; ii<len; ++ii)
		{
			for (int jj=0; jj<manifestPermissions.length; ++jj)
			{
				if (requestedPermissions[ii].equalsIgnoreCase(manifestPermissions[jj]))
				{
					if (requestedPermissions[ii].equalsIgnoreCase("android.permission.READ_EXTERNAL_STORAGE"))
						r_store = true;
					else if (requestedPermissions[ii].equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE"))
						w_store = true;
					break;
				}
			}
		}

		if (r_store || w_store)
		{
			permissions.add("android.permission.READ_EXTERNAL_STORAGE");
			permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
		}


		for (int ii=0; ii<len; ++ii)
		{
			for (int jj=0; jj<manifestPermissions.length; ++jj)
			{
				if (requestedPermissions[ii].equalsIgnoreCase(manifestPermissions[jj]))
				{
					if (!requestedPermissions[ii].equalsIgnoreCase("android.permission.READ_EXTERNAL_STORAGE") && !requestedPermissions[ii].equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE"))
						permissions.add(manifestPermissions[jj]);
					break;
				}
			}
		}

		for (int h=0; h<permissions.size(); h++)
			myLog("!!! Ya", "!!! all permission: " + permissions.get(h));

		myLog("!!! Ya", "!!! getPermissionsList--");
		return permissions.toArray(new String[permissions.size()]);
	}

	/**
	 * Returns 1 while the caller must keep waiting and 0 once permissions are settled. The first
	 * call with showBegWindow set sends the request and returns 1 without checking; later calls
	 * recheck flagi.
	 */
	public int getNeedWhile()
	{
		if (showBegWindow)
		{
			ActivityCompat.requestPermissions (InsaneActivity.instance, manifestPermissions, 99);
			showBegWindow = false;
			return 1;
		}
		else 
		{
			// flagi is filled only by onRequestPermissionsResult, so this becomes true only after
			// results have granted each entry.
			if (needPerm && manifestPermissions.length > 0)
			{
				boolean retVal = true;
				for (int ii=0; ii<manifestPermissions.length; ++ii)
				{
					retVal = (retVal && flagi[ii]);
				}
				if (retVal) 
				{
					needPerm = false;
				}
			}
		}

		if (needPerm)
			return 1;

		myLog("!!! Ya", "!!! needWhile GO");
		return 0;
	}


	/**
	 * Builds a non-cancelable dialog with messEnd, whose title is replaced by the app label, and
	 * which shows the app icon when these load. Settings opens this app's details screen, or the
	 * app list if that screen is missing, and then ends the process. Quit just ends it, and both
	 * buttons act only while permissions are still needed after a denial.
	 */
	private void showExitMess(final AlertDialog.Builder alert)
	{
		myLog("!!! Ya", "!!! showExitMess");
		// The thread only posts to the UI thread, where the dialog is built and shown.
		new Thread()
		{
		    public void run()
		    {
				runOnUiThread(new Runnable() {
					public void run() {

						alert.setTitle(getStringByParam("header"));

						alert.setMessage(messEnd);

						Drawable icon = null;
						CharSequence name = null;

						try {
							PackageManager pm = instance.getPackageManager();
							PackageInfo pi = pm.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
							icon = pi.applicationInfo.loadIcon(pm);
							name = pi.applicationInfo.loadLabel(pm);
						} catch (Throwable th) {
							th.printStackTrace();
						}

						if (icon != null) {
							alert.setIcon(icon);
						}
						if (name != null) {
							alert.setTitle(name);
						}

						alert.setCancelable(false);
						alert.setPositiveButton(messSettings, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (needPerm && manifestPermissions.length > 0 && !allResultsGranted)
								{

									try {
										Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										intent.setData(Uri.parse("package:" + m_Activity.getPackageName()));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										m_Activity.startActivity(intent);
									}
									catch (ActivityNotFoundException exe) {
										Intent alternateIntent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
										m_Activity.startActivity(alternateIntent);
									}
									SystemClock.sleep(10);
									myLog("!!! Ya", "!!! CLOSE APP sleep 10");
									dialog.dismiss();
									closeApp();
								}
							}
						});

						alert.setNegativeButton(messExit, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (needPerm && manifestPermissions.length > 0 && !allResultsGranted)
								{
									myLog("!!! Ya", "!!! CLOSE APP ne sleep 10");
									dialog.dismiss();
									closeApp();
								}
							}
						});

						alert.show();
					}
				});
		    }
		}.start();
	}

	/**
	 * Same dialog as showExitMess, but its single OK button re-sends the request for all listed
	 * permissions under code 99, so the answer returns to onRequestPermissionsResult.
	 */
	private void showRepeatMess(final AlertDialog.Builder alert)
	{
		myLog("!!! Ya", "!!! showRepeatMess");
		new Thread()
		{
		    public void run()
		    {
				runOnUiThread(new Runnable() {
					public void run() {

						alert.setTitle(getStringByParam("header"));

						alert.setMessage(messEnd);

						Drawable icon = null;
						CharSequence name = null;

						try {
							PackageManager pm = instance.getPackageManager();
							PackageInfo pi = pm.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
							icon = pi.applicationInfo.loadIcon(pm);
							name = pi.applicationInfo.loadLabel(pm);
						} catch (Throwable th) {
							th.printStackTrace();
						}

						if (icon != null) {
							alert.setIcon(icon);
						}
						if (name != null) {
							alert.setTitle(name);
						}

						alert.setCancelable(false);
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								ActivityCompat.requestPermissions (InsaneActivity.instance, manifestPermissions, 99);
								dialog.dismiss();
							}
						});

						alert.show();
					}
				});
		    }
		}.start();
	}
	
	/**
	 * Like showRepeatMess, except that the body is messBeg, the first explanation, instead of
	 * messEnd.
	 */
	private void showBegMess(final AlertDialog.Builder alert)
	{
		myLog("!!! Ya", "!!! showBegMess");
		new Thread()
		{
		    public void run()
		    {
				runOnUiThread(new Runnable() {
					public void run() {

						alert.setTitle(getStringByParam("header"));

						alert.setMessage(messBeg);

						Drawable icon = null;
						CharSequence name = null;

						try {
							PackageManager pm = instance.getPackageManager();
							PackageInfo pi = pm.getPackageInfo(instance.getApplicationContext().getPackageName(), 0);
							icon = pi.applicationInfo.loadIcon(pm);
							name = pi.applicationInfo.loadLabel(pm);
						} catch (Throwable th) {
							th.printStackTrace();
						}

						if (icon != null) {
							alert.setIcon(icon);
						}
						if (name != null) {
							alert.setTitle(name);
						}

						alert.setCancelable(false);
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								ActivityCompat.requestPermissions (InsaneActivity.instance, manifestPermissions, 99);
								dialog.dismiss();
							}
						});

						alert.show();
					}
				});
		    }
		}.start();
	}
	
	/**
	 * Draws into scaled on the calling thread. Pages 0 to 4 set pictNum to 2, which makes
	 * setLoadProgress ignore updates; a num above 4 restores the game splash and, if a comic was
	 * running, marks it finished.
	 */
	public void drawComix(int num) 
	{
		myLog("!!! Ya", "!!! drawComix");
		if (!begComix)
		{
			begComix = true;
			myLog("!!! Ya", "!!! Comix startoval");
		}
		myLog("!!! Ya", "!!! draw comix: num=" + num + ", begComix=" + (begComix ? "1" : "0") +", endComix=" + (!endComix ? "0" : "1"));
		if (num > 4)
		{
			myLog("!!! Ya", "!!! num > 4, vertaem splash");
			setDrawPicture (1, -1);
			// Same center-crop as drawSplashPict; canvas must already exist, so drawSplashPict
			// must have run first.
			float ratio = Math.max( (float)screenX/unscaled.getWidth(), (float)screenY/unscaled.getHeight());
			int newX = (int)(screenX/ratio), newY = (int)(screenY/ratio);
			int dx = unscaled.getWidth() - newX, dy = unscaled.getHeight() - newY;
			canvas.drawBitmap(unscaled, new Rect(dx/2, dy/2, dx/2+newX, dy/2+newY), new Rect(0, 0, screenX, screenY), paint);
			imageView.postInvalidate();
			if (begComix)
			{
				endComix = true;
				begComix = false;
				myLog("!!! Ya", "!!! Comix zakonchilsja");
			}
		}
		else
		{
			setDrawPicture (2, num);
			float ratio = Math.max( (float)screenX/unscaled.getWidth(), (float)screenY/unscaled.getHeight());
			int newX = (int)(screenX/ratio), newY = (int)(screenY/ratio);
			int dx = unscaled.getWidth() - newX, dy = unscaled.getHeight() - newY;
			canvas.drawBitmap(unscaled, new Rect(dx/2, dy/2, dx/2+newX, dy/2+newY), new Rect(0, 0, screenX, screenY), paint);
			imageView.postInvalidate();
		}
	}
}

/*
 * Runs Main under Robolectric with native graphics on an 800 by 480 dp landscape screen, and
 * checks the game's Android side through the s4eVSE bridge. It covers start-up wiring, immersive
 * mode, splash and loading-bar drawing, comic pages, the storage permission loop and its dialogs,
 * lifecycle forwarding, and small bridge calls. start() keeps the controller so that tests can
 * pause, resume or send intents. Pixel checks read Main's scaled bitmap through near.
 */
package com.jalrorel.game.wonderwood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.jalrorel.sdk.android.HCApplication;
import com.tenjin.android.TenjinSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameTest {

    private ActivityController<Main> controller;
    private final s4eVSE bridge = new s4eVSE();

    private Main start() {
        controller = Robolectric.buildActivity(Main.class).setup();
        return controller.get();
    }

    /** Whether the splash buffer's pixel is within a few steps of the colour (JPEG placeholders). */
    private static boolean near(int pixel, int rgb) {
        // Each channel may differ by up to 11 on its own: against a red of 100, 111 passes and 112
        // fails.
        return Math.abs(Color.red(pixel) - Color.red(rgb)) < 12 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 12
                && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 12;
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // Waits for a dialog that may appear later: up to 200 rounds of a 10 ms sleep and a
        // main-looper idle, about two seconds in all. It then returns the latest dialog, or null
        // if none appeared.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startRegistersListenersHidesSystemUiAndDrawsTheStudioSplash() throws Exception {
        Main main = start();
        // listeners is a private static field, so it is read by reflection with a null target.
        // Exactly one MainActivityEventListener must be registered after start.
        Field f = HCApplication.class.getDeclaredField("listeners");
        f.setAccessible(true);
        List<String> names = new ArrayList<String>();
        for (Object l : (List<?>) f.get(null)) names.add(l.getClass().getSimpleName());
        assertEquals("[MainActivityEventListener]", names.toString());
        assertSame(main, s4eVSE.ONA);
        assertSame(main, WonderwoodActivityBridge.activity);

        int flags = main.getWindow().getDecorView().getSystemUiVisibility();
        // Only the three immersive bits are compared, so other visibility flags may also be set.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));

        assertEquals(2, main.pictureNum);
        assertSame(main.m_TopLevel, main.imageView.getParent());
        assertTrue(near(main.scaled.getPixel(10, 10), 0x2563EB));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aLargerScreenGetsALargerStudioSplash() {
        Main main = start();
        assertEquals(5, main.pictureNum);
        assertTrue(near(main.scaled.getPixel(10, 10), 0x4F46E5));
    }

    @Test
    public void loadingDrawsTheBarSwapsInTheGameSplashAndHideStopsDrawing() {
        Main main = start();
        int bottom = main.screenY - 1;
        // After one setLoadProgress(1, 4), the bottom row must be yellow just short of a quarter
        // of the width and must still show the splash colour at the middle.
        bridge.setLoadProgress(1, 4);
        assertEquals(Color.YELLOW, main.scaled.getPixel(main.screenX / 4 - 2, bottom));
        assertTrue(near(main.scaled.getPixel(main.screenX / 2, bottom), 0x2563EB));
        // Calls two to four leave the picture at 2. The fifth call switches it to 7, whose colour
        // then fills the corner.
        for (int i = 2; i <= 4; i++) bridge.setLoadProgress(1, 4);
        assertEquals(2, main.pictureNum);
        bridge.setLoadProgress(1, 4);
        assertEquals(7, main.pictureNum);
        assertTrue(near(main.scaled.getPixel(10, 10), 0x15803D));

        // hideSplash takes effect once the main looper runs: the image view is detached and the
        // picture becomes 8.
        bridge.hideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.imageView.getParent());
        assertEquals(8, main.pictureNum);
        // After hiding, a full progress call must not paint the bar: the bottom-right pixel keeps
        // the colour checked for picture 7.
        bridge.setLoadProgress(4, 4);
        assertTrue(near(main.scaled.getPixel(main.screenX - 2, bottom), 0x15803D));
    }

    @Test
    public void comicsShowPagesThenEndAndAPauseDuringThemIsReported() {
        Main main = start();
        int[] pages = {0xB91C1C, 0xC2410C, 0xA16207, 0xBE185D, 0x7E22CE};
        for (int i = 0; i < 5; i++) {
            bridge.drawComix(i);
            assertTrue("page " + i, near(main.scaled.getPixel(10, 10), pages[i]));
        }
        // A pause during the comic is reported as 1, and resume resets it to 0.
        controller.pause();
        assertEquals(1, bridge.getPauseComix());
        controller.resume();
        assertEquals(0, bridge.getPauseComix());

        // drawComix(5) ends the comic. The picture returns to 7, the unscaled bitmap is 160 wide,
        // and a later pause is no longer reported.
        bridge.drawComix(5);
        assertEquals(7, main.pictureNum);
        assertTrue(near(main.scaled.getPixel(10, 10), 0x15803D));
        assertEquals(160, main.unscaled.getWidth());
        controller.pause();
        assertEquals(0, bridge.getPauseComix());
    }

    @Test
    public void permissionsAreRequestedUntilGranted() {
        Main main = start();
        // After start, getNeedWhile is 1 and a request with code 99 for READ_EXTERNAL_STORAGE has
        // been made.
        assertEquals(1, main.getNeedWhile());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(99, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(1, main.getNeedWhile());

        // A new int array holds only zeros, and PERMISSION_GRANTED is 0, so this reports every
        // permission as granted.
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(99, request.requestedPermissions, granted);
        assertEquals(0, main.getNeedWhile());
    }

    @Test
    public void aFirstDenialAsksAgainAndALaterOneOffersSettingsOrQuit() throws Exception {
        Main main = start();
        main.getNeedWhile();
        String[] permissions = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        main.onRequestPermissionsResult(99, permissions, denied);
        AlertDialog repeat = awaitDialog();
        assertEquals("OK", repeat.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, repeat.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Clearing the latest dialog makes awaitDialog wait for the next one instead of returning
        // this one again.
        ShadowAlertDialog.reset();

        // A second denial offers Settings and Quit instead, and the permission is still needed.
        main.onRequestPermissionsResult(99, permissions, denied);
        AlertDialog exit = awaitDialog();
        assertEquals("Settings", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Quit", exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(1, main.getNeedWhile());
    }

    @Test
    public void lifecycleEventsReachS4eVSE() {
        Main main = start();
        // The list is not cleared here, so only its growth from the pause and resume is checked.
        int connects = TenjinSDK.calls.size();
        controller.pause().resume();
        assertTrue(TenjinSDK.calls.size() > connects);

        // After ClearOpenGift, a view intent whose path ends in g5 must set the open gift to 5.
        bridge.ClearOpenGift();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wonderwood://fff/g5")));
        assertEquals(5, bridge.GetOpenGift());

        Intent confirm = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.example/confirm"));
        main.startActivityForResult(confirm, 2);
        // The log is cleared after the start and before the result, so only output from this
        // canceled result with request code 2 is searched.
        ShadowLog.clear();
        shadowOf(main).receiveResult(confirm, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag("NativeGame").toString().contains("YOOstateCallback(10)"));
    }

    @Test
    public void bridgeCallsOfTheNativeGame() {
        Main main = start();
        assertEquals(1, bridge.getVersionCode());
        assertEquals(1, bridge.getVersionFromM());

        // The settings intent must open the app's own details screen through a package: URI.
        bridge.GoToSettings();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jalrorel.game.wonderwood", settings.getDataString());

        // A request is made only while POST_NOTIFICATIONS is missing. After it is granted, the
        // last request is the same object, so no new one was made.
        bridge.EnableNotifications33();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        bridge.EnableNotifications33();
        assertSame(asked, shadowOf(main).getLastRequestedPermission());

        bridge.SetTestGroup(false);
        assertEquals("b", s4eVSE.TestGroup);
        bridge.SetTestGroup(true);
        assertEquals("a", s4eVSE.TestGroup);
    }
}

/*
 * Drives the game's s4eVSE bridge under Robolectric and checks that each call reaches the matching
 * SDK. It covers AppLovin MAX set-up and its debugger, Play Games sign-in, the achievements screen
 * and unlocks, devtodev events and user properties, and Tenjin's connect on resume. Each test
 * first starts Main through setup(). Tests that read a recorded call list clear it first, so calls
 * made during start-up do not count.
 */
package com.jalrorel.game.wonderwood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.mediation.MaxDebuggerActivity;
import com.applovin.sdk.AppLovinSdk;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.google.android.gms.games.PlayGames;
import com.tenjin.android.TenjinSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {

    private final s4eVSE bridge = new s4eVSE();

    private ActivityController<Main> start() {
        return Robolectric.buildActivity(Main.class).setup();
    }

    /** Without AppLovin's servers the SDK does not finish initializing, so no ad loads here. */
    @Test
    public void maxInitializesTheSdkShowsNothingUnreadyAndOpensTheDebugger() {
        Main main = start().get();
        bridge.MAXStart();
        // The main looper is idled so that anything MAXStart queued on it has run before the SDK
        // instance is read.
        shadowOf(Looper.getMainLooper()).idle();
        AppLovinSdk sdk = AppLovinSdk.getInstance(main);
        assertEquals("YOUR_APPLOVIN_SDK_KEY", sdk.getSdkKey());
        assertEquals("max", sdk.getMediationProvider());
        // With no ad loaded, both ready checks are false, and both show calls must start no
        // activity.
        assertFalse(bridge.MAXIsInterstitialReady());
        assertFalse(bridge.MAXIsRewardedVideoReady());
        bridge.MAXInterstitialShow();
        bridge.MAXRewardedVideoShow(1);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Unlike the show calls, the debugger call must start MaxDebuggerActivity once the looper
        // is idle.
        bridge.MAXdebug();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MaxDebuggerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playGamesSignsInOutOpensAndUnlocksAchievements() {
        Main main = start().get();
        // calls is static, so it is cleared to drop entries left by start-up or earlier tests.
        PlayGames.calls.clear();
        bridge.GPGSstart();
        assertTrue(PlayGames.isSignedIn());
        bridge.GPGSsignOut();
        assertFalse(PlayGames.isSignedIn());

        bridge.GPGSstart();
        bridge.GPGSopenAwards();
        ShadowActivity.IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
        // The awards screen is started for a result with gpgsMy.RC_ACHIEVEMENTS. An OK result
        // keeps the player signed in, while RESULT_RECONNECT_REQUIRED, after the screen is started
        // again, signs the player out.
        assertEquals(gpgsMy.RC_ACHIEVEMENTS, screen.requestCode);
        shadowOf(main).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertTrue(PlayGames.isSignedIn());
        main.startActivityForResult(screen.intent, gpgsMy.RC_ACHIEVEMENTS);
        shadowOf(main).receiveResult(screen.intent, PlayGames.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(PlayGames.isSignedIn());

        PlayGames.calls.clear();
        // Only award 1 and the named id lead to unlocks. The expected list leaves out awards 3 and
        // -1, so those must produce no call.
        bridge.GPGSaddAward(1);
        bridge.GPGSaddAward(3);
        bridge.GPGSaddAward(-1);
        bridge.GPGSaddAwardName("CgkI_named");
        assertEquals("[unlock YOUR_ACHIEVEMENT_ID_1, unlock CgkI_named]", PlayGames.calls.toString());
    }

    @Test
    public void devToDevGetsEachEventWithItsValues() {
        start();
        DTDAnalytics.INSTANCE.events.clear();
        bridge.d2dSendTutorEvent(3);
        bridge.d2dSetUserPropStr("name", "Ann");
        bridge.d2dSetUserPropInt("level", 7);
        // The value is divided by 100 before it is sent, so 150 is recorded as 1.5.
        bridge.d2dSetUserPropInt100("ratio", 150);
        bridge.d2dSendEvent("shop_open", "main");
        bridge.d2dSendLevelUpEvent(4, 1200, 35);
        bridge.d2dSendCurrentBalance(1, 500);
        assertEquals("[tutorial(3), setUserProperty(name, Ann), setUserProperty(level, 7), setUserProperty(ratio, 1.5), "
                + "customEvent(shop_open, main), levelUp(4, 1200, 35), currentBalance(1, 500)]", DTDAnalytics.INSTANCE.events.toString());
    }

    @Test
    public void resumeConnectsTenjinWithThePlayStore() {
        ActivityController<Main> game = start();
        TenjinSDK.calls.clear();
        // Tenjin's list is cleared after start-up, so exactly one connect with the Play Store is
        // expected from this pause and resume.
        game.pause().resume();
        assertEquals("[connect YOUR_TENJIN_API_KEY googleplay]", TenjinSDK.calls.toString());
    }
}

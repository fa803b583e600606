/*
 * Checks LaunchFlagChecker.checkAndNotify over three calls on one Context under Robolectric,
 * reading the "check" preferences after each call. The first call must set checked_and only, and
 * the second must set checked_ram. Neither may show a toast. The third call shows one whose text
 * holds the expected address.
 */
package com.dravatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlagCheckerTest {

    @Test
    public void firstTwoCallsSetFlagsAndTheThirdShowsTheNotice() {
        Context context = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE. The test reads the same preferences file the checker is
        // expected to write.
        SharedPreferences prefs = context.getSharedPreferences("check", 0);

        LaunchFlagChecker.checkAndNotify(context);
        assertTrue(prefs.getBoolean("checked_and", false));
        assertEquals(false, prefs.getBoolean("checked_ram", false));
        assertNull(ShadowToast.getLatestToast());

        LaunchFlagChecker.checkAndNotify(context);
        assertTrue(prefs.getBoolean("checked_ram", false));
        assertNull(ShadowToast.getLatestToast());

        LaunchFlagChecker.checkAndNotify(context);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("www.downloads.example"));
    }
}

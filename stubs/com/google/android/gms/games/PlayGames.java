/*
 * Stand-in for Google Play Games services (sign-in and achievements; not served). It signs in no
 * account and reaches no server: it keeps the signed-in state and records each request in calls.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayGames {

    /** The achievements screen's result when the player signed out there. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    private static boolean signedIn;

    public static void signIn(Activity activity) {
        calls.add("signIn");
        signedIn = true;
    }

    public static void signOut(Activity activity) {
        calls.add("signOut");
        signedIn = false;
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    public static Intent getAchievementsIntent(Activity activity) {
        calls.add("achievements");
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public static void unlock(Activity activity, String achievementId) {
        calls.add("unlock " + achievementId);
    }
}

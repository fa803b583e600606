package com.jalrorel.game.wonderwood;

/**
 * Hands s4eVSE's splash and comic calls to the running InsaneActivity.
 */
class kartintiMy {

    private static InsaneActivity activity;

    static void onCreate_() {
        activity = InsaneActivity.getMainActivity();
    }

    // InsaneActivity records a pause during a comic itself.
    static void onPause_() {
    }

    static void onDestroy_() {
        activity = null;
    }

    static void hideSplash() {
        activity.hideSplash();
    }

    static void setLoadProgress(int current, int total) {
        activity.setLoadProgress(current, total);
    }

    static int getPauseComix() {
        return activity.getPauseComix();
    }

    static void drawComix(int num) {
        activity.drawComix(num);
    }
}

package com.jalrorel.game.wonderwood;

import android.app.Activity;

/**
 * The running activity, for the game's static helpers; s4eVSE sets it when the game starts.
 */
public final class WonderwoodActivityBridge {
    public static Activity activity;
}

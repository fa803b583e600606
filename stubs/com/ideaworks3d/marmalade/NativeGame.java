/*
 * Stand-in for the game's native code (the engine's side of yooMy's three native callbacks). The
 * native game is not rebuilt: under Robolectric, the host, this shadow receives each callback and
 * logs it, so a run shows what the game is told. src/test/resources/robolectric.properties names it.
 */
package com.ideaworks3d.marmalade;

import android.util.Log;

import com.jalrorel.game.wonderwood.yooMy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(yooMy.class)
public class NativeGame {

    private static final String TAG = "NativeGame";

    @Implementation
    protected static void YOOtoGameCallback(int nomer, int status) {
        Log.i(TAG, "YOOtoGameCallback(" + nomer + ", " + status + ")");
    }

    @Implementation
    protected static void YOOstateCallback(int icod) {
        Log.i(TAG, "YOOstateCallback(" + icod + ")");
    }

    @Implementation
    protected static void YOOtovariCallback(String s) {
        Log.i(TAG, "YOOtovariCallback(" + s + ")");
    }
}

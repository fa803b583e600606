/*
 * Launcher activity that takes all its behavior from PuskActivity unchanged.
 */
package com.jalrorel.game.wonderwood;

public class Main extends PuskActivity {
}

package com.jalrorel.game.wonderwood;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's start (README): Robolectric is the host. Builds Main, takes it to resumed, prints the
 * log, and writes the window to target/wonderwood.png. With -Dreferrer=..., a Play Store on the host
 * answers the install referrer with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        String referrer = System.getProperty("referrer");
        if (referrer != null) PlayStoreHost.install(referrer);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View window = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/wonderwood.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to " + png.getAbsolutePath());
        System.out.println("install gift " + new s4eVSE().GetInstGift() + ", link gift " + new s4eVSE().GetOpenGift());
    }
}

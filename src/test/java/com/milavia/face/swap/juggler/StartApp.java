/*
 * Runs as a JUnit test that starts the app on a Robolectric host: a stub server is started on port
 * 8089, the launcher activity is built from a main/launcher intent and given about five seconds of
 * idling, then its visible texts are printed and its decor view is drawn to
 * target/home-screen.png. The server is stopped in finally, even when a step throws.
 */
package com.milavia.face.swap.juggler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command (see README): Robolectric plays the Android host. The Application starts,
 * then the launcher screen; the texts it shows are printed and a screenshot is written.
 */
@RunWith(StartApp.HostRunner.class)
public class StartApp {

    /** Robolectric, drawing for real where it ships its native graphics (not on Linux Arm). */
    public static class HostRunner extends RobolectricTestRunner {
        public HostRunner(Class<?> testClass) throws InitializationError {
            // withGraphics runs inside the super call, the only place code can go before the
            // superclass constructor, so the property is already set when that constructor runs.
            super(withGraphics(testClass));
        }

        static Class<?> withGraphics(Class<?> testClass) {
            // Arch names starting with aarch, such as aarch64, get LEGACY; all others get NATIVE.
            boolean nativeGraphics = !System.getProperty("os.arch").startsWith("aarch");
            System.setProperty("robolectric.graphicsMode", nativeGraphics ? "NATIVE" : "LEGACY");
            return testClass;
        }
    }

    @Test
    public void start() throws Exception {
        StubServer.start(8089);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            OptScreenActivity home = Robolectric.buildActivity(OptScreenActivity.class, launch)
                    .setup().get();
            // 50 rounds of a 100 ms sleep and a main-looper idle: the sleep gives other threads
            // real time to post their results, and the idle runs what they posted.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            View root = home.getWindow().getDecorView();
            printTexts(root);
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File out = new File("target/home-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            // drawn is true when the pixel at half width and quarter height is not 0, that is, not
            // fully transparent black.
            System.out.println("Screenshot: " + out.getAbsolutePath() + " (graphics "
                    + System.getProperty("robolectric.graphicsMode") + ", drawn "
                    + (shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 4) != 0) + ")");
        } finally {
            StubServer.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree; empty texts are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}

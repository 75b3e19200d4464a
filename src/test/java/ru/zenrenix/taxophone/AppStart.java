/*
 * Starts the app from its launch intent and keeps running the main looper. Whenever the app starts
 * a screen with a named class, that screen is built and becomes the current one. Once five seconds
 * pass without a new screen, the run stops. It then prints the class, every visible text in tree
 * order and where the screenshot went.
 */
package ru.zenrenix.taxophone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"), not a test: launches the app the way Android's launcher does, in
 * Robolectric against the stand-in server that TestApp starts, follows each screen the app opens, then prints the
 * screen reached and saves it as a PNG. Run with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * A run ends once this long passes with no new screen opening.
     */
    private static final long QUIET_MS = 5000;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(intent);
        long lastChange = System.currentTimeMillis();
        // Each new screen restarts the count, so the run ends about 5 s after the last one opened.
        while (System.currentTimeMillis() - lastChange < QUIET_MS) {
            // Runs the main looper's pending work, so the app's posted callbacks move forward.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents with no component are skipped, since there is no class to build.
            if (next != null && next.getComponent() != null) {
                screen = launch(next);
                lastChange = System.currentTimeMillis();
            }
            // Gives the app's own threads time between polls.
            Thread.sleep(50);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        // The path can be set with -Dstart.screenshot; the default is relative to the working
        // directory.
        File png = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        save(screen.getWindow().getDecorView(), png);
        System.out.println("SCREEN " + screen.getClass().getName() + "\n" + texts + "SCREENSHOT " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Throws if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("OPENS " + screen.getName());
        // setup() takes the screen through create, start and resume and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view is skipped together with everything inside it.
        if (!view.isShown()) return;
        // Empty texts are skipped; the rest are collected depth-first, each on its own indented
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(View root, File png) throws Exception {
        // The bitmap has the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the output folder if it does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

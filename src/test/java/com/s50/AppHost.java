/*
 * Runs under Robolectric and draws each screen off-screen at 720 by 1280 pixels, which is the
 * configured 360 by 640 dp multiplied by xhdpi's factor of 2. The walk stops when an activity
 * starts nothing or after ten screens.
 */
package com.s50;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for a start (README): with the Backend stand-in running and the app pointed at
 * it, launches Splash as the launcher does and follows each activity the app starts, printing each
 * screen's visible texts and saving it as a PNG under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost extends AppTest {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.s50", Splash.class.getName());
        Activity activity = launch(Splash.class, intent);
        // The ten-screen limit ends the walk even if two activities keep starting each other. Each
        // pass first lets 2000 ms of looper time run, so timed steps such as the splash delay fire
        // before the capture.
        for (int screen = 1; activity != null && screen <= 10; screen++) {
            idleFor(2000);
            show(activity, screen);
            // getNextStartedActivity removes the intent it returns, so each start is followed
            // once. The class is loaded by name because the intent carries only a component name.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : launch(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
    }

    /** Prints the screen's texts and saves it as target/screens/NN-Name.png. */
    static void show(Activity activity, int screen) throws Exception {
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName());
        for (String text : texts(activity)) {
            System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out explicitly at the bitmap's exact size before
        // drawing, so the drawing fills the 720 by 1280 bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Screen numbers are padded to two digits so the files sort in visit order; for example,
        // screen 3 on Login becomes 03-Login.png. try-with-resources closes the stream even if
        // compress throws.
        try (FileOutputStream out = new FileOutputStream(new File(dir,
                String.format("%02d-%s.png", screen, activity.getClass().getSimpleName())))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

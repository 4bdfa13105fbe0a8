/*
 * Runs the app's launcher activity under Robolectric and records its first screen. The activity is
 * built, taken through its start-up lifecycle, and the main looper is drained. The decor view is
 * then walked once for its visible texts and drawn once into a bitmap. The texts, headed by the
 * activity's class name, and the PNG both go to target/start, and the texts and the PNG's path are
 * printed.
 */
package com.pp.rajputmatrimony;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The host's part of README's start command (not part of the test run): starts the app at the
 * manifest's launcher activity, as a device would, against the backend at Config's setting
 * (system property backend.url), and leaves what the first screen shows under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry; if no activity is declared as launcher this
        // intent is null and the next line fails with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the views are attached
        // and laid out before anything is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work the activity posted to the main thread during start-up, so the captured screen
        // includes what those tasks changed.
        shadowOf(Looper.getMainLooper()).idle();

        File out = new File("target/start");
        out.mkdirs();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder(launcher.getName() + "\n");
        collectTexts(root, texts);
        Files.write(new File(out, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));

        // The size comes from the layout done in setup(); a root of zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println(texts + "Screenshot: " + new File(out, "screen.png").getAbsolutePath());
    }

    /**
     * Depth-first and in child order, so screen.txt lists texts top to bottom as the view tree
     * nests them. A hidden view is skipped with its whole subtree. A TextView (buttons and edit
     * fields included) adds its text, or, when that is empty and a hint exists, the hint in
     * brackets, e.g. "[Mobile number]".
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                texts.append(textView.getText()).append('\n');
            } else if (textView.getHint() != null) {
                texts.append('[').append(textView.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

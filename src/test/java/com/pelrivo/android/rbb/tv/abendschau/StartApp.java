/*
 * Each test method sets a device size and orientation, then calls show(). It follows the splash
 * screen's started intent to the main activity and gives the first loads time to arrive. It then
 * dismisses whichever close view the layout has, renders the decor view into a bitmap, and walks
 * the view tree for visible texts. Native graphics mode is what makes the rendered bitmap hold
 * real pixels.
 */
package com.pelrivo.android.rbb.tv.abendschau;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrivo.android.rbb.tv.abendschau.activity.SplashActivity;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.IdRes;

/**
 * Starts the app as Android would, with the stand-in backend: launches SplashActivity, lets the
 * first data arrive, closes the first-start help and writes what the screen shows to
 * target/screen-*.png and target/screen-*.txt. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void portrait() throws Exception {
        show("portrait");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void landscape() throws Exception {
        show("landscape");
    }

    void show(String name) throws Exception {
        TestBackend.get();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash must start its next activity during setup. That activity's class is read from
        // the intent, and the same intent is reused, so its extras reach the main activity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> mainClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(mainClass, next).setup().get();
        // Four seconds of wall time, in 50 ms steps, for the first data to arrive before anything
        // is read from the screen.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            TestBackend.await(() -> true);
            Thread.sleep(50);
        }
        View close = main.findViewById(IdRes.sky_iv_close);
        (close != null ? close : main.findViewById(IdRes.help_close)).performClick();
        TestBackend.await(() -> true);

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the image matches the configured
        // screen qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Files.createDirectories(Paths.get("target"));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter texts = new PrintWriter("target/screen-" + name + ".txt", "UTF-8")) {
            // The first line names the main activity class; the visible texts follow in view-tree
            // order.
            texts.println(mainClass.getName());
            collect(root, texts);
        }
        System.out.println("wrote target/screen-" + name + ".png and target/screen-" + name + ".txt");
    }

    /**
     * Depth-first and parent before children. A view that is not VISIBLE is skipped together with
     * its whole subtree, and only non-empty TextView texts are written.
     */
    static void collect(View view, PrintWriter texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

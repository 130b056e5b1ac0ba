/*
 * Walks the app's startup chain under Robolectric. It resolves the launcher intent, builds and
 * sets up each resolved activity, runs the main looper, then follows the next activity that one
 * started. The walk stops when nothing is started or resolves, the class can't be loaded, or an
 * activity starts another without finishing. It then prints the visible texts of the last
 * activity's window and draws that window into a PNG.
 */
package com.ixmevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevel.server.JobPortalServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does: the launcher activity from the manifest, then each
 * activity it starts, against the in-process server replacement. Prints the texts on the last
 * screen and draws it into target/screen.png.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("server replacement at " + JobPortalServer.start());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (intent != null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("nothing answers " + intent);
                break;
            }
            String name = info.activityInfo.name;
            System.out.println("starting " + name);
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println(name + " is not in the build yet");
                break;
            }
            // setup drives the activity through create, start, resume and becoming visible.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            // getNextStartedActivity takes the next intent the activity started, or null when it
            // started none.
            intent = shadowOf(activity).getNextStartedActivity();
            // A finished activity such as a splash screen is followed to the next one. One that
            // stays alive is kept as the screen to show.
            if (intent != null && !activity.isFinishing()) break;
        }
        // activity stays null only when the launcher intent itself found no activity or class.
        if (activity == null) return;
        settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(root);
        // Without a layout pass the decor view can have zero size, so 480x800 is used in that
        // case.
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("drawn into target/screen.png");
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            // 40 rounds advance 4 seconds of looper time while sleeping 2 seconds of real time, so
            // background replies can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out of the listing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

/*
 * start chains the pieces: it brings up the server and the first activity, then alternates follow,
 * which drains the application's queue of started intents into newly built activities, and show,
 * which settles the looper, dumps the visible texts and renders a PNG. Only shots and the current
 * top activity, passed into and returned by follow, carry across calls.
 */
package com.zalnolor.callcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolor.callcall.activity.MainActivity;
import com.zalnolor.callcall.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric as its host, against stubs/server. It opens
 * MainActivity (or -Dstart.activity), lets the main looper run, opens each screen the app starts,
 * and prints the texts of the screen on top and saves it as target/screens/N-Name.png, at once and
 * again after -Dstart.wait seconds (default 3). -Dstart.firstRun=false starts as a returning user.
 * README: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Pre-incremented in show, so the first file is 1-Name.png and the one after the wait is
     * 2-Name.png.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        StubServer.start();
        // Only the exact string false marks a returning user; an absent or other value keeps the
        // first-run path.
        if ("false".equals(System.getProperty("start.firstRun"))) {
            CommonUtil.setFirstInFlag(RuntimeEnvironment.getApplication());
        }
        // A simple class name resolved in the activity package; an unknown name throws
        // ClassNotFoundException out of the test.
        Class<?> first = Class.forName("com.zalnolor.callcall.activity."
                + System.getProperty("start.activity", MainActivity.class.getSimpleName()));
        Activity top = Robolectric.buildActivity(first.asSubclass(Activity.class)).setup().get();
        top = follow(top);
        show(top);
        // With the default 3 the loop runs for 3000 ms of wall time; a non-numeric value throws
        // NumberFormatException.
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("start.wait", "3"));
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper clock 100 ms but sleeps only 50 ms, so the app's clock
            // runs ahead of the wall clock.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            top = follow(top);
            Thread.sleep(50);
        }
        show(top);
    }

    /** Opens the screens the app asked for, as Android would; the newest is on top. */
    private Activity follow(Activity top) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An implicit intent names no class to build, so it is dropped and the drain goes on.
            if (next.getComponent() == null) {
                continue;
            }
            try {
                // Each built activity replaces top, so after several starts the last one queued is
                // shown.
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return top;
    }

    private void show(Activity activity) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        // Fixed 480x800 layout before drawing; print above sees the tree as the activity left it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    private static void print(View view) {
        // A hidden or gone view skips its whole subtree, so no text under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

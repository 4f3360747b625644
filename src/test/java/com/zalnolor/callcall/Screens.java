package com.zalnolor.callcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnolio.ui.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Plays the host's part for the tests: opens the screens the app starts and closes finished ones. */
public final class Screens {
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    private Screens() {
    }

    public static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(screen, intent);
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /** Recreates an open screen as the system does (its state saved and handed to the new one). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T screen) {
        for (ActivityController<? extends Activity> controller : OPEN) {
            if (controller.get() == screen) {
                return (T) controller.recreate().get();
            }
        }
        throw new AssertionError("not open: " + screen);
    }

    /** Opens the next screen the app started, which must be of the given class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> screen) throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no screen was started", intent);
        } while (intent.getComponent() == null);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** The next screen started, or null. */
    public static String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Runs the main looper (and its clock) for the given time, then destroys finished screens. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (ActivityController<? extends Activity> c : new ArrayList<>(OPEN)) {
            if (c.get().isFinishing()) {
                OPEN.remove(c);
                c.pause().stop().destroy();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets animations that advance as the screen draws (the drawer's) run for the given time. */
    public static void frames(Activity a, long millis) {
        View root = a.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the newest card toast the screen shows. */
    public static String toast(Activity a) {
        ViewGroup cards = a.findViewById(R.id.card_container);
        if (cards.getChildCount() == 0) {
            return null;
        }
        return ((TextView) cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.message_textview)).getText().toString();
    }

    /**
     * A camera app for the screens (photoTaken answers it). Android's media scanner, which turns a
     * camera intent's file: output into a content: one, is played by MediaScanner.
     */
    public static void installCamera() {
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
    }

    /** Answers the newest capture intent the screen started with a picture. */
    public static void photoTaken(Activity screen) throws Exception {
        Intent shot;
        do {
            shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        } while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(shot.getAction()));
        android.net.Uri output = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(output.getPath())) {
            android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
    }

    /** Lays out a list as a tall screen would, so that its rows exist, and returns it. */
    public static android.support.v7.widget.RecyclerView rows(Activity a, int id) {
        android.support.v7.widget.RecyclerView list = a.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The first view with the id among the rows of a list. */
    public static View inRows(Activity a, int listId, int id) {
        android.support.v7.widget.RecyclerView list = rows(a, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no such view in the list");
    }

    /** Destroys every screen a test opened. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> c : OPEN) {
            c.pause().stop().destroy();
        }
        OPEN.clear();
    }
}

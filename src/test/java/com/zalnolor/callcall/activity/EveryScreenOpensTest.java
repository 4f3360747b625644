/*
 * Parameterized Robolectric test that starts each listed activity from an explicit Intent and
 * checks that its window has a content frame once setup has run. screens() gives one row per
 * activity: the class, then a flat array of alternating extra keys and values. The runner builds
 * one instance per row through the constructor, and opens() turns that array into Intent extras.
 * StubServer.start() runs once before any row. The crop screen alone is also handed a real PNG
 * file and an output Uri, because it gets a file to work on as well as extras.
 */
package com.zalnolor.callcall.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalnolor.callcall.StubServer;
import com.zalnolor.crop.CropImageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collection;

/** Each screen opens from the Intent its starter sends: a missing resource or view fails it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EveryScreenOpensTest {
    /**
     * Extra keys used by several rows; the short names only keep the table below compact.
     */
    private static final String Q = "TAG_OFFLINE_QUESTION_ID", A = "TAG_OFFLINE_ANSWER_ID", T = "TAG_OFFLINE_QUESTION_TOPIC",
            U = "TAG_USER_ID", N = "TAG_USER_NICK";

    /**
     * name = "{0}" labels each run with the row's first element, the activity class, so a failing
     * run names its screen.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Each row is {activity class, extras}, where extras alternates key and value, so its
        // length must be even; an empty array opens the screen with a bare Intent. Extra values
        // are always strings, including the JSON handed to the offline-question detail screen and
        // "[]" for the tag list.
        return Arrays.asList(new Object[][]{
                {MainActivity.class, new String[]{}}, {GuideViewPagerActivity.class, new String[]{}},
                {SignInNewActivity.class, new String[]{}}, {SignInActivity.class, new String[]{}},
                {SignUpActivity.class, new String[]{}}, {SetPasswordActivity.class, new String[]{}},
                {ResetPasswordActivity.class, new String[]{}}, {BindPhoneActivity.class, new String[]{}},
                {BindSocialActivity.class, new String[]{}}, {AboutUsActivity.class, new String[]{}},
                {FeedbackActivity.class, new String[]{}}, {ShareActivity.class, new String[]{}},
                {CommonWebActivity.class, new String[]{"TAG_URL", "http://127.0.0.1:8061/agreement.html", "TAG_TITLE", "协议"}},
                {SubmitQuestionActivity.class, new String[]{"SubjectConfigration", "", "WaitingAd", ""}},
                {AskActivity.class, new String[]{"TAG_ORDER_ID", "o1", "TAG_SUBJECT", "数学", "TAG_GRADE", "初中"}},
                {ApplyDelayActivity.class, new String[]{"TAG_ORDER_ID", "o1"}}, {ComplainActivity.class, new String[]{}},
                {FinishedQAListActivity.class, new String[]{}},
                {OfflineQuestionListActivity.class, new String[]{}}, {AddOfflineQuestionActivity.class, new String[]{}},
                {AddTagsActivity.class, new String[]{T, "为什么?", "TAG_OFFLINE_QUESTION_LIST", "[]"}},
                {OfflineAnswerListActivity.class, new String[]{Q, "q1", T, "为什么?"}},
                {AddOfflineAnswerActivity.class, new String[]{Q, "q1"}},
                {OfflineAnswerDetailActivity.class, new String[]{T, "为什么?", Q, "q1", A, "a1"}},
                {CommentsActivity.class, new String[]{Q, "q1", A, "a1"}}, {AddCommentsActivity.class, new String[]{Q, "q1", A, "a1"}},
                {OfflineCircleListActivity.class, new String[]{}},
                {UserOfflineQuestionActivity.class, new String[]{U, "u1", N, "nick"}},
                {UserOfflineAnswerActivity.class, new String[]{U, "u1", N, "nick"}},
                {OfflineFollowListActivity.class, new String[]{U, "u1", N, "nick"}},
                {OfflineFavoriteListActivity.class, new String[]{U, "u1", N, "nick"}},
                {MyQuestionActivity.class, new String[]{}}, {MyAnswerActivity.class, new String[]{}},
                {OfflineQuestionDetailActivity.class, new String[]{"TAG_OFFLINE_QUESTION",
                        "{\"off_id\":\"q1\",\"topic\":\"为什么?\",\"q_msg\":[{\"seq\":1,\"type\":\"text\",\"msg\":\"内容\"}],\"tag\":[]}"}},
                {ProfileActivity.class, new String[]{U, "u1", N, "nick", "TAG_USER_AVATAR", ""}},
                {FollowerListActivity.class, new String[]{U, "u1", N, "nick"}},
                {UserInfoNewActivity.class, new String[]{}}, {UserInfoActivity.class, new String[]{}},
                {UserInfoEditActivity.class, new String[]{"TAG_TITLE", "昵称", "TAG_VALUE", "nick", "TAG_KEY", "nick"}},
                {CropImageActivity.class, new String[]{}},
        });
    }

    /**
     * Filled by the runner from one row of screens(); each row gets its own instance.
     */
    private final Class<? extends Activity> screen;
    private final String[] extras;

    /**
     * Parameter order matches each row: the class first, then the String[] of extras.
     */
    public EveryScreenOpensTest(Class<? extends Activity> screen, String[] extras) {
        this.screen = screen;
        this.extras = extras;
    }

    /**
     * JUnit needs a static method here; it runs once for the whole class, before the first row's
     * opens().
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void opens() throws Exception {
        // Explicit Intent on the Robolectric application, so it targets the row's activity class
        // directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Steps by two, with extras[i] as the key and extras[i + 1] as its value; an odd-length
        // array would throw ArrayIndexOutOfBoundsException on its last key. For the AskActivity
        // row, i takes 0, 2 and 4, which puts TAG_ORDER_ID, TAG_SUBJECT and TAG_GRADE.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Only the crop screen gets an image: a 40x30 ARGB_8888 bitmap saved as PNG in the cache
        // directory becomes the Intent data, and a cropped.jpg next to it is named as
        // EXTRA_OUTPUT.
        if (screen == CropImageActivity.class) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
            // try-with-resources closes the stream before the Uri is handed on, so the file is
            // fully written when the screen reads it.
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent.setData(Uri.fromFile(picture));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picture.getParent(), "cropped.jpg")));
        }
        // setup() drives create, start, postCreate, resume and visible, so an exception while
        // inflating the layout or looking up a view or resource fails this row here.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs work that startup posted to the main looper, so deferred code also executes before
        // the check.
        ShadowLooper.idleMainLooper();
        // A null result would mean the window never got its content frame.
        assertNotNull(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }
}

/*
 * Robolectric tests that drive the profile, follow, user-info, avatar, message, tab, feedback,
 * about, web and share screens against the local stub servers, checking what each screen shows
 * after the server answers. Each test first creates accounts through Users, then opens activities
 * with Screens.open and waits on a condition with StubServer.waitFor before it asserts. When a
 * screen starts another one, the test takes the started intent from the Robolectric shadow and
 * opens the target with that same intent, so the extras are the ones the app set. Results of
 * activities started for a result are handed back by hand with receiveResult. The main(), tab()
 * and count() helpers are shared by several tests.
 */
package com.zalnolor.callcall.activity;

import static com.zalnolor.callcall.Screens.click;
import static com.zalnolor.callcall.Screens.idle;
import static com.zalnolor.callcall.Screens.inRows;
import static com.zalnolor.callcall.Screens.next;
import static com.zalnolor.callcall.Screens.open;
import static com.zalnolor.callcall.Screens.rows;
import static com.zalnolor.callcall.Screens.text;
import static com.zalnolor.callcall.Screens.toast;
import static com.zalnolor.callcall.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.ScreenTest;
import com.zalnolor.callcall.Screens;
import com.zalnolor.callcall.StubServer;
import com.zalnolor.callcall.Users;
import com.zalnolor.callcall.entity.LoginResult;
import com.zalnolor.callcall.entity.OfflineAnswerMessage;
import com.zalnolor.callcall.entity.OfflineQuestion;
import com.zalnolor.callcall.entity.OfflineQuestionMessage;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Profiles, follows, my info, messages, the tabs and the small screens, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndMessagesJobsTest extends ScreenTest {
    /**
     * Sets the first-in flag in the context before MainActivity is created, so the screen starts
     * with it already set, then idles 2000 ms to let its start-up work run.
     */
    private MainActivity main() {
        CommonUtil.setFirstInFlag(context);
        MainActivity main = open(MainActivity.class);
        idle(2000);
        return main;
    }

    /**
     * Clicks the centre view of the index-th child of the bottom tab bar; by the titles array in
     * the tabs test, 0 to 3 are asking, contacts, discover and message.
     */
    private static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.bottom_tab_view)).getChildAt(index).findViewById(R.id.bottom_tab_item_center).performClick();
        // Runs the work that the click posted, so callers can assert on the new tab straight away.
        idle(0);
    }

    /**
     * Reads the value text of a card row on the profile, for example "0" before a follow and "1"
     * after it.
     */
    private static String count(ProfileActivity p, int row) {
        return ((android.widget.TextView) p.findViewById(row).findViewById(R.id.card_item_value)).getText().toString();
    }

    @Test
    public void followAUserFromTheProfileAndSeeThemInContacts() throws Exception {
        LoginResult other = Users.newAccount(context);
        LoginResult me = Users.newAccount(context);
        MainActivity main = main();
        // Tab 1 is contacts, so the contacts list is on screen when the follow is checked further
        // down.
        tab(main, 1);

        ProfileActivity profile = open(ProfileActivity.class, "TAG_USER_ID", other.getUserID(), "TAG_USER_NICK", other.getNick(), "TAG_USER_AVATAR", "");
        // Waits for the button to be enabled and the count to read "0"; otherwise the click could
        // be lost, and the later change to "1" would not prove the follow.
        StubServer.waitFor(() -> profile.findViewById(R.id.follow_btn).isEnabled() && "0".equals(count(profile, R.id.followed_view)));
        click(profile, R.id.follow_btn);
        StubServer.waitFor(() -> "1".equals(count(profile, R.id.followed_view)));
        assertEquals(context.getString(R.string.unfollow_btn_text), text(profile, R.id.follow_btn));
        idle(0);
        // MainActivity is still alive behind the profile, and its contacts list gains exactly one
        // row for the followed user.
        StubServer.waitFor(() -> rows(main, R.id.contacts_recyclerview).getChildCount() == 1);
        assertEquals(other.getNick(), ((android.widget.TextView) inRows(main, R.id.contacts_recyclerview, R.id.name_textview)).getText().toString());

        click(profile, R.id.followed_view);
        Intent followers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The default of 0 in getIntExtra means a missing extra also fails this check.
        assertEquals(1, followers.getIntExtra("TAG_VIEW_MODE", 0));
        FollowerListActivity list = open(FollowerListActivity.class, followers);
        StubServer.waitFor(() -> rows(list, R.id.follower_recyclerview).getChildCount() == 1);

        click(profile, R.id.profile_avatar_image);
        // Tapping the avatar opens a dialog, and the enlarged image is looked up in the newest
        // dialog.
        ImageView big = ShadowDialog.getLatestDialog().findViewById(R.id.image_big);
        // A user without an avatar: the enlarged view shows the default one, not the error picture.
        StubServer.waitFor(() -> big.getDrawable() != null);
        assertNotEquals(R.drawable.loading_error_placeholder, shadowOf(big.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedFollowLetsTheUserTryAgain() throws Exception {
        LoginResult me = Users.newAccount(context);
        // Opens the profile of the logged-in user itself.
        ProfileActivity profile = open(ProfileActivity.class, "TAG_USER_ID", me.getUserID(), "TAG_USER_NICK", me.getNick(), "TAG_USER_AVATAR", "");
        StubServer.waitFor(() -> profile.findViewById(R.id.follow_btn).isEnabled());
        // Following oneself is refused by the server.
        click(profile, R.id.follow_btn);
        StubServer.waitFor(() -> toast(profile) != null);
        // Uses endsWith because the toast may carry text before the failure message.
        assertTrue(toast(profile).endsWith(context.getString(R.string.status_message_follow_user_fail)));
        // The button is enabled again after the failure, so the user can click it once more.
        assertTrue(profile.findViewById(R.id.follow_btn).isEnabled());
    }

    @Test
    public void editMyNickAndARefusedChangeIsNotKept() throws Exception {
        LoginResult me = Users.newAccount(context);
        MainActivity main = main();
        // MainActivity is opened first so its drawer header can be checked after the edit.
        UserInfoNewActivity info = open(UserInfoNewActivity.class);
        click(info, R.id.nick_view);
        // The edit intent is captured here and reused below to open a second edit screen.
        Intent editIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        UserInfoEditActivity edit = open(UserInfoEditActivity.class, editIntent);
        type(edit, R.id.user_info_editor, "新昵称");
        click(edit, R.id.submit_button);
        // The edit screen finishes only when the save succeeds.
        StubServer.waitFor(edit::isFinishing);
        // Robolectric does not pass the edit result back on its own, so the test delivers the
        // result code and intent to the info screen.
        shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The drawer is told when the "saved" toast goes.
        idle(2000);
        assertEquals("新昵称", CommonUtil.getNick(context));
        assertEquals("新昵称", main.mHeaderResult.getProfiles().get(0).getName());

        UserInfoEditActivity refused = open(UserInfoEditActivity.class, editIntent);
        // A nick made of a single space is refused: the screen stays open and the stored nick
        // keeps the earlier value.
        type(refused, R.id.user_info_editor, " ");
        click(refused, R.id.submit_button);
        StubServer.waitFor(() -> toast(refused) != null);
        assertTrue(toast(refused).endsWith(context.getString(R.string.status_message_modify_userinfo_fail)));
        assertFalse(refused.isFinishing());
        assertEquals("新昵称", CommonUtil.getNick(context));
    }

    /** Picks a file from the album for the screen, crops it, and hands the crop's result back. */
    private void pickAndCrop(android.app.Activity screen, java.io.File picture) throws Exception {
        // The avatar card opens a popup whose gallery item starts the album picker.
        click(screen, R.id.user_info_avatar_card);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gallary_select_item).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answers the picker with RESULT_OK and a file Uri, which makes the screen start the crop
        // activity next.
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        com.zalnolor.crop.CropImageActivity crop = open(com.zalnolor.crop.CropImageActivity.class, cropIntent);
        // With an unreadable file the crop screen can finish by itself, and then there is no done
        // button to press.
        if (!crop.isFinishing()) {
            click(crop, R.id.crop_done);
        }
        // The crop result is handed back whether the crop succeeded or failed.
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void changeMyAvatarFromTheAlbum() throws Exception {
        Users.newAccount(context);
        UserInfoNewActivity info = open(UserInfoNewActivity.class);
        // A picture that cannot be read: the crop fails and says why.
        pickAndCrop(info, new java.io.File(context.getCacheDir(), "missing.png"));
        // The toast names the file that could not be read.
        assertTrue(toast(info).contains("missing.png"));

        java.io.File picture = new java.io.File(context.getCacheDir(), "me.png");
        // Writes a real 50 by 70 PNG into the cache folder so the crop has a picture it can read.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(50, 70, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        pickAndCrop(info, picture);
        StubServer.waitFor(() -> toast(info) != null && toast(info).endsWith(context.getString(R.string.userinfo_modify_userinfo_success)));
        // After the upload, the stored avatar is a URL on the stub file server.
        assertTrue(CommonUtil.getUserInfoAvatar(context).startsWith("http://127.0.0.1:8062/files/"));
    }

    @Test
    public void theOlderInfoFormSavesTheNick() throws Exception {
        Users.newAccount(context);
        UserInfoActivity form = open(UserInfoActivity.class);
        type(form, R.id.nickname_edittext, "旧表单");
        click(form, R.id.submit_button);
        // A one-element array lets the lambda store the nick it last fetched.
        String[] nick = {null};
        // Logs in again on each check until the server returns the new nick, because the form
        // saves without waiting.
        StubServer.waitFor(() -> {
            try {
                LoginResult[] r = {null};
                com.zalnolor.callcall.httpInterface.UserInterfaces u = new com.zalnolor.callcall.httpInterface.UserInterfaces(context);
                String[] e = {null};
                u.setOnRequestFinishedListener((o, x) -> {
                    r[0] = (LoginResult) o;
                    e[0] = x;
                });
                u.autologin();
                // Waits until the listener has run with a non-null second argument, then reads the
                // result it stored.
                StubServer.waitFor(() -> e[0] != null);
                nick[0] = r[0].getNick();
                return "旧表单".equals(nick[0]);
            } catch (InterruptedException x) {
                // Rethrows the interrupt as an AssertionError so the test fails instead of
                // hanging.
                throw new AssertionError(x);
            }
        });
    }

    @Test
    public void messagesShowTheUnreadDotAndOpenWhatTheyPointAt() throws Exception {
        LoginResult me = Users.newAccount(context);
        OfflineQuestionMessage text = new OfflineQuestionMessage();
        text.setSeq(1);
        text.setType("text");
        text.setMsg("内容");
        // Posts a question with one text item and one tag as the current user.
        Users.offline(context, o -> o.genOfflineTopic("星星为什么闪?", null, null, Arrays.asList("物理"), Arrays.asList(text)));
        @SuppressWarnings("unchecked")
        String questionId = ((List<OfflineQuestion>) Users.offline(context, o -> o.getMyOfflineTopicList(null, 1, 10, null))).get(0).getOffID();
        Users.offline(context, o -> o.report("offlineTopic", questionId, "advertise", null));
        LoginResult other = Users.newAccount(context);
        // Switches to the second account to watch and answer the question, then switches back so
        // the messages belong to the asker.
        Users.as(context, other);
        Users.offline(context, o -> o.watchOfflineTopic(questionId, true));
        OfflineAnswerMessage answer = new OfflineAnswerMessage();
        answer.setSeq(1);
        answer.setType("text");
        answer.setMsg("大气扰动");
        Users.offline(context, o -> o.replyOfflineTopic(questionId, Arrays.asList(answer), null));
        Users.as(context, me);

        MainActivity main = main();
        // Child 3 of the tab bar is the message tab, and its notice image is the unread dot.
        View dot = ((ViewGroup) main.findViewById(R.id.bottom_tab_view)).getChildAt(3).findViewById(R.id.notice_imageview);
        StubServer.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        tab(main, 3);
        // Opening the tab hides the dot at once, as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        // Also checks that the server no longer reports unread messages once the tab was opened.
        StubServer.waitFor(() -> {
            try {
                return !(Boolean) Users.offline(context, OfflineInterfaces::getUnreadMsg);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The report and the answer above are expected to give two message rows.
        StubServer.waitFor(() -> rows(main, R.id.message_recyclerview).getChildCount() == 2);
        inRows(main, R.id.message_recyclerview, R.id.content_layout).performClick();
        // Tapping the message content is expected to open the answer detail screen.
        next(OfflineAnswerDetailActivity.class);
    }

    @Test
    public void theTabsSwitchAndTheMenuIconOpensTheDrawer() throws Exception {
        Users.newAccount(context);
        MainActivity main = main();
        int[] titles = {R.string.main_page_asking_title, R.string.main_page_contacts_title, R.string.main_page_discover_title, R.string.main_page_message_title};
        // Going from the last tab to the first means each click moves away from the tab selected
        // before it.
        for (int i = 3; i >= 0; i--) {
            tab(main, i);
            assertEquals(context.getString(titles[i]), text(main, R.id.text));
        }
        click(main, R.id.left_icon);
        // Runs frames for 1000 ms so the drawer's opening animation can finish before it is
        // checked.
        Screens.frames(main, 1000);
        assertTrue(main.mMaterialDrawer.isDrawerOpen());
    }

    @Test
    public void feedbackAboutTheBonusPageAndTheShareCode() throws Exception {
        Users.newAccount(context);
        FeedbackActivity feedback = open(FeedbackActivity.class);
        // The submit button stays disabled until some feedback text is typed.
        assertFalse(feedback.findViewById(R.id.submit_feedback_btn).isEnabled());
        type(feedback, R.id.feedback_editor, "希望增加物理老师");
        assertTrue(feedback.findViewById(R.id.submit_feedback_btn).isEnabled());
        click(feedback, R.id.submit_feedback_btn);
        StubServer.waitFor(() -> toast(feedback) != null);
        assertTrue(toast(feedback).endsWith(context.getString(R.string.feedback_send_sucess_toast)));

        AboutUsActivity about = open(AboutUsActivity.class);
        assertTrue(text(about, R.id.client_version).endsWith("1.0"));
        click(about, R.id.disclaimer_link);
        Intent agreement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The disclaimer link opens the web screen on the agreement page of the stub server.
        assertEquals("http://127.0.0.1:8061/agreement.html", agreement.getStringExtra("TAG_URL"));

        // TAG_SHOW_TITLE_RIGHT_TEXT true shows the title's right text, which links to the bonus
        // how-to page on the same host.
        CommonWebActivity mall = open(CommonWebActivity.class, new Intent(context, CommonWebActivity.class)
                .putExtra("TAG_URL", "http://127.0.0.1:8067/store.html").putExtra("TAG_SHOW_TITLE_RIGHT_TEXT", true));
        click(mall, R.id.right_text);
        assertEquals("http://127.0.0.1:8067/bonusHowTo.html",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("TAG_URL"));

        ShareActivity share = open(ShareActivity.class);
        // Waits until the share code has loaded as exactly six digits.
        StubServer.waitFor(() -> text(share, R.id.share_code_textview).matches("\\d{6}"));
    }
}

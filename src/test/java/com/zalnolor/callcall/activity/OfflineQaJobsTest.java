/*
 * Robolectric tests for offline questions and answers: posting with items and tags, the square's
 * sort tabs and paging, voice and photo items, following, reporting, voting, commenting, deleting,
 * and the per-user lists. Data is mostly set up and checked through Users.offline, which passes an
 * offline API object to a lambda and returns what the lambda returns. The screens are opened to
 * act as a user or to check what they show. Users.as changes the account in context, so the order
 * of newAccount and as calls decides who asks, answers, votes or deletes in each test. Most waits
 * poll with StubServer.waitFor.
 */
package com.zalnolor.callcall.activity;

import static com.zalnolor.callcall.Screens.click;
import static com.zalnolor.callcall.Screens.idle;
import static com.zalnolor.callcall.Screens.inRows;
import static com.zalnolor.callcall.Screens.next;
import static com.zalnolor.callcall.Screens.open;
import static com.zalnolor.callcall.Screens.rows;
import static com.zalnolor.callcall.Screens.toast;
import static com.zalnolor.callcall.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.ScreenTest;
import com.zalnolor.callcall.Screens;
import com.zalnolor.callcall.StubServer;
import com.zalnolor.callcall.Users;
import com.zalnolor.callcall.entity.LoginResult;
import com.zalnolor.callcall.entity.OfflineAnswer;
import com.zalnolor.callcall.entity.OfflineQuestion;
import com.zalnolor.callcall.entity.OfflineQuestionMessage;
import com.zalnolor.callcall.util.CommonUtil;

import me.gujun.android.taggroup.TagGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Offline questions and answers, run from their screens against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class OfflineQaJobsTest extends ScreenTest {
    /**
     * Posts a question titled title with one text item and tag 数学 as the current account. It
     * returns the id of the first entry on page 1 (size 10) of the account's own list, which
     * callers use as the question just posted.
     */
    private String post(String title) throws Exception {
        OfflineQuestionMessage text = new OfflineQuestionMessage();
        text.setSeq(1);
        text.setType("text");
        text.setMsg(title + "的内容");
        Users.offline(context, o -> o.genOfflineTopic(title, null, null, Arrays.asList("数学"), Arrays.asList(text)));
        @SuppressWarnings("unchecked")
        List<OfflineQuestion> mine = (List<OfflineQuestion>) Users.offline(context, o -> o.getMyOfflineTopicList(null, 1, 10, null));
        return mine.get(0).getOffID();
    }

    /**
     * Clicks the centre of the index-th bottom tab, then idle(0) runs what that click posted.
     */
    private static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.bottom_tab_view)).getChildAt(index).findViewById(R.id.bottom_tab_item_center).performClick();
        idle(0);
    }

    @Test
    public void theDiscoverTabOpensTheSquareTheCircleAndTheMall() throws Exception {
        // me is kept so that, after switching accounts, the test can check the mall link no longer
        // carries this first id.
        LoginResult me = Users.newAccount(context);
        CommonUtil.setFirstInFlag(context);
        MainActivity main = open(MainActivity.class);
        idle(2000);
        // Tab index 2 holds the square, circle and mall entries clicked below.
        tab(main, 2);
        click(main, R.id.square_layout);
        next(OfflineQuestionListActivity.class);
        click(main, R.id.circle_layout);
        next(OfflineCircleListActivity.class);
        // The account is switched before the mall click, so the link must carry the current user's
        // id and auth sign, read at click time.
        Users.as(context, Users.newAccount(context));
        click(main, R.id.mall_layout);
        Intent mall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(mall.getStringExtra("TAG_URL").endsWith("userID=" + CommonUtil.getUserId(context) + "&authSign=" + CommonUtil.getAuthSign(context)));
        // me.getUserID() followed by "&" would appear if the first account's id had stayed in the
        // link.
        assertFalse(mall.getStringExtra("TAG_URL").contains(me.getUserID() + "&"));
    }

    @Test
    public void postAQuestionWithTagsThenItIsInTheSquare() throws Exception {
        Users.newAccount(context);
        OfflineQuestionListActivity square = open(OfflineQuestionListActivity.class);
        click(square, R.id.right_icon_text);
        AddOfflineQuestionActivity ask = next(AddOfflineQuestionActivity.class);

        // The title dialog is already showing when AddOfflineQuestionActivity opens, so the latest
        // dialog is that one.
        Dialog titleDialog = ShadowDialog.getLatestDialog();
        EditText title = titleDialog.findViewById(R.id.title_edittext);
        // Three titles are tried in turn: "勾股" keeps confirm disabled, a longer title without "?"
        // is refused with the ending-hint toast, and a title ending in "?" is accepted and becomes
        // the screen title.
        title.setText("勾股");
        assertFalse(titleDialog.findViewById(com.pelnolio.ui.R.id.confirm_button).isEnabled());
        title.setText("什么是勾股定理");
        titleDialog.findViewById(com.pelnolio.ui.R.id.confirm_button).performClick();
        assertTrue(toast(ask).endsWith(context.getString(R.string.add_offline_question_ending_hint)));
        title.setText("什么是勾股定理?");
        titleDialog.findViewById(com.pelnolio.ui.R.id.confirm_button).performClick();
        idle(0);
        assertEquals("什么是勾股定理?", Screens.text(ask, R.id.text));

        type(ask, R.id.type_edittext, "直角三角形的三边关系");
        // The input bar's icons are glyphs of the packaged FontAwesome font.
        assertNotNull(((android.widget.TextView) ask.findViewById(R.id.talk_textview)).getTypeface());
        // Sending the typed text adds it as item 0; right_text, which leads on to tags, must then
        // be VISIBLE.
        click(ask, R.id.send_textview);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.right_text).getVisibility());
        // A photo item from the camera, through the input bar's options; it is uploaded.
        Screens.installCamera();
        android.widget.GridView options = ask.findViewById(R.id.option_gridview);
        // Option index 1 is the camera; photoTaken delivers the picture, which becomes item 1.
        options.getAdapter().getView(1, null, options).findViewById(R.id.option_icon_textview).performClick();
        Screens.photoTaken(ask);
        // Read from the activity's private list: item 1 is the image, and its msg stays empty
        // until the upload has finished.
        List<OfflineQuestionMessage> items = org.robolectric.util.ReflectionHelpers.getField(ask, "mOfflineQuestionMessageList");
        StubServer.waitFor(() -> items.size() == 2 && items.get(1).getMsg() != null && !items.get(1).getMsg().isEmpty());

        // Editing a text item: a short text without a question mark is accepted.
        rows(ask, R.id.question_recyclerview).getChildAt(0).performLongClick();
        idle(0);
        // The long press opens a menu dialog; index 2 of its first child opens the edit dialog
        // handled next.
        ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(2).performClick();
        idle(0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.title_edittext)).setText("三边");
        assertTrue(edit.findViewById(com.pelnolio.ui.R.id.confirm_button).isEnabled());
        edit.findViewById(com.pelnolio.ui.R.id.confirm_button).performClick();
        idle(0);
        assertEquals("三边", ((android.widget.TextView) inRows(ask, R.id.question_recyclerview, R.id.text_textview)).getText().toString());

        click(ask, R.id.right_text);
        AddTagsActivity tags = next(AddTagsActivity.class);
        // With no tags chosen the next action is refused with add_tags_min_tags_toast; after 数学
        // and 几何 are set it finishes with RESULT_OK.
        click(tags, R.id.right_icon_text);
        assertTrue(toast(tags).endsWith(context.getString(R.string.add_tags_min_tags_toast)));
        ((TagGroup) tags.findViewById(R.id.selected_tag_group)).setTags("数学", "几何");
        click(tags, R.id.right_icon_text);
        StubServer.waitFor(tags::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());

        // On the server the question's item 1 is the photo, stored with its path under "files/".
        @SuppressWarnings("unchecked")
        List<OfflineQuestion> mine = (List<OfflineQuestion>) Users.offline(context, o -> o.getMyOfflineTopicList(null, 1, 10, null));
        assertEquals("image", mine.get(0).getQuestionMsg().get(1).getType());
        assertTrue(mine.get(0).getQuestionMsg().get(1).getMsg().startsWith("files/"));

        // A freshly opened square must list the question under its title.
        OfflineQuestionListActivity again = open(OfflineQuestionListActivity.class);
        RecyclerView list = again.findViewById(R.id.question_recyclerview);
        StubServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("什么是勾股定理?", ((android.widget.TextView) inRows(again, R.id.question_recyclerview, R.id.title_textview)).getText().toString());
    }

    @Test
    public void theSquareListsTheNewestOrTheMostAnsweredFirst() throws Exception {
        LoginResult asker = Users.newAccount(context);
        // The asker posts the first question and a second account answers it three times; the
        // asker then posts the second question, so the first is older but has more answers.
        String first = post("第一个问题?");
        Users.as(context, Users.newAccount(context));
        Users.offline(context, o -> o.replyOfflineTopic(first, Arrays.asList(answerText("一")), null));
        Users.offline(context, o -> o.replyOfflineTopic(first, Arrays.asList(answerText("二")), null));
        Users.offline(context, o -> o.replyOfflineTopic(first, Arrays.asList(answerText("三")), null));
        Users.as(context, asker);
        post("第二个问题?");

        OfflineQuestionListActivity square = open(OfflineQuestionListActivity.class);
        StubServer.waitFor(() -> rows(square, R.id.question_recyclerview).getChildCount() >= 2);
        // The default tab puts the newest post first.
        assertEquals("第二个问题?", firstTitle(square));
        ViewGroup tabs = square.findViewById(R.id.offline_question_tab_host);
        // The tab bar has room for its labels.
        android.widget.TextView newest = (android.widget.TextView) tabs.getChildAt(0);
        // The label's height minus its padding must fit at least one line, or the text would be
        // clipped.
        assertTrue(newest.getHeight() - newest.getTotalPaddingTop() - newest.getTotalPaddingBottom() >= newest.getLineHeight());
        // Tab index 2 moves the first question, the one with three answers, to the top.
        tabs.getChildAt(2).performClick();
        StubServer.waitFor(() -> "第一个问题?".equals(firstTitle(square)));
    }

    @Test
    public void theSquareLoadsMoreWhenScrolledToItsEnd() throws Exception {
        Users.newAccount(context);
        String[] second = {null};
        // Eleven posts, one more than a page of 10; second[0] keeps the id from i == 1.
        for (int i = 0; i < 11; i++) {
            String id = post("问题" + i + "?");
            second[0] = i == 1 ? id : second[0];
        }
        // An answer makes the last question of the first page the newest.
        Users.offline(context, o -> o.replyOfflineTopic(second[0], Arrays.asList(answerText("答")), null));
        OfflineQuestionListActivity square = open(OfflineQuestionListActivity.class);
        RecyclerView list = square.findViewById(R.id.question_recyclerview);
        // The first page must hold exactly 10 rows.
        StubServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // The user scrolls to the last row and lets go.
        rows(square, R.id.question_recyclerview).scrollToPosition(9);
        rows(square, R.id.question_recyclerview);
        // RecyclerView's private mScrollListener is read and called directly: onScrolled, then
        // SCROLL_STATE_IDLE, as when the user lets go at the end.
        RecyclerView.OnScrollListener scrolling = org.robolectric.util.ReflectionHelpers.getField(list, "mScrollListener");
        scrolling.onScrolled(list, 0, 100);
        scrolling.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        StubServer.waitFor(() -> list.getAdapter().getItemCount() > 10);
        // Trace: with 问题1? answered and at the top of the first page, followed by 问题10? down to
        // 问题2?, only 问题0? is left for page two, so adapter position 10 must be 问题0?.
        assertEquals("问题0?", ((android.widget.TextView) rows(square, R.id.question_recyclerview)
                .findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.title_textview)).getText().toString());
    }

    /**
     * Title text of the first laid-out row in the square's list.
     */
    private static String firstTitle(Activity square) {
        return ((android.widget.TextView) rows(square, R.id.question_recyclerview).getChildAt(0)
                .findViewById(R.id.title_textview)).getText().toString();
    }

    @Test
    public void aQuestionsVoiceItemPlaysAfterItsDownload() throws Exception {
        Users.newAccount(context);
        // The voice file is uploaded first so the question item can point at its server path; its
        // time of 4 matches the 4000 ms set below.
        String voice = StubServer.upload("q.amr", "#!AMR question".getBytes());
        OfflineQuestionMessage item = new OfflineQuestionMessage();
        item.setSeq(1);
        item.setType("voice");
        item.setMsg(voice);
        item.setTime(4);
        Users.offline(context, o -> o.genOfflineTopic("听听这个问题?", null, null, Arrays.asList("英语"), Arrays.asList(item)));
        @SuppressWarnings("unchecked")
        String questionId = ((List<OfflineQuestion>) Users.offline(context, o -> o.getMyOfflineTopicList(null, 1, 10, null))).get(0).getOffID();

        // Every source the shadow player opens reports 4000 ms of length and no preparation delay,
        // so playback can start once the file is there.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
        OfflineAnswerListActivity question = open(OfflineAnswerListActivity.class,
                "TAG_OFFLINE_QUESTION_ID", questionId, "TAG_OFFLINE_QUESTION_TOPIC", "听听这个问题?");
        StubServer.waitFor(() -> rows(question, R.id.answer_recyclerview).getChildCount() >= 2);
        ((View) inRows(question, R.id.answer_recyclerview, R.id.audio_play_imageview).getParent()).performClick();
        // The download goes to the temp directory under the server file name, slash included; a
        // path ending "/q.amr" becomes getTempPath(...) + "/q.amr".
        java.io.File downloaded = new java.io.File(com.zalnolor.util.SystemUtil.getTempPath(context, "/callcall")
                + voice.substring(voice.lastIndexOf("/")));
        StubServer.waitFor(downloaded::exists);
    }

    @Test
    public void aVoiceTappedAgainBeforeItsDownloadStaysStopped() throws Exception {
        Users.newAccount(context);
        String questionId = post("你听到了吗?");
        String voice = StubServer.upload("a.amr", "#!AMR answer".getBytes());
        com.zalnolor.callcall.entity.OfflineAnswerMessage item = answerText(voice);
        item.setType("voice");
        item.setTime(3);
        Users.offline(context, o -> o.replyOfflineTopic(questionId, Arrays.asList(item), null));
        @SuppressWarnings("unchecked")
        String answerId = ((List<OfflineAnswer>) Users.offline(context, o -> o.getOfflineAnswerList(1, 10, questionId))).get(0).getAnswerID();

        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        OfflineAnswerDetailActivity detail = open(OfflineAnswerDetailActivity.class, "TAG_OFFLINE_QUESTION_TOPIC", "你听到了吗?",
                "TAG_OFFLINE_QUESTION_ID", questionId, "TAG_OFFLINE_ANSWER_ID", answerId);
        StubServer.waitFor(() -> rows(detail, R.id.answer_recyclerview).getChildCount() >= 2);
        // findContainingItemView climbs from the play icon to its row, which takes the taps.
        View row = rows(detail, R.id.answer_recyclerview)
                .findContainingItemView(inRows(detail, R.id.answer_recyclerview, R.id.audio_play_imageview));
        // The user starts the clip and stops it again while it is still downloading.
        row.performClick();
        // The second tap comes before the download has finished; after the file exists and 500 ms
        // of idling, the player must not be playing.
        row.performClick();
        java.io.File downloaded = new java.io.File(com.zalnolor.util.SystemUtil.getTempPath(context, "/callcall")
                + voice.substring(voice.lastIndexOf("/")));
        StubServer.waitFor(downloaded::exists);
        idle(500);
        assertFalse(CallCallApp.getInstance().getCallCallAudioRecorderInstance().isPlayerPlaying());
    }

    @Test
    public void aVoiceItemIsRecordedWhereTheMicrophoneProbePasses() throws Exception {
        // The host's recorder here prepares without an output file, as some devices do.
        Users.newAccount(context);
        AddOfflineQuestionActivity ask = open(AddOfflineQuestionActivity.class);
        click(ask, R.id.talk_textview);
        View hold = ask.findViewById(R.id.hold_to_talk_button);
        // ACTION_DOWN starts recording; the test writes the file the recorder would fill, then
        // holds for 1200 ms of real time before releasing.
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        String recording = CallCallApp.getInstance().getCallCallAudioRecorderInstance().getRecordedFilePath();
        java.nio.file.Files.write(new java.io.File(recording).toPath(), "#!AMR item".getBytes());
        Thread.sleep(1200);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1200, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        List<OfflineQuestionMessage> items = org.robolectric.util.ReflectionHelpers.getField(ask, "mOfflineQuestionMessageList");
        // Exactly one item, of type voice, shows the recording was kept despite this recorder
        // setup.
        assertEquals(1, items.size());
        assertEquals("voice", items.get(0).getType());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsAdded() throws Exception {
        Users.newAccount(context);
        AddOfflineQuestionActivity ask = open(AddOfflineQuestionActivity.class);
        Screens.installCamera();
        android.widget.GridView options = ask.findViewById(R.id.option_gridview);
        options.getAdapter().getView(1, null, options).findViewById(R.id.option_icon_textview).performClick();
        // The camera Intent started for a result carries EXTRA_OUTPUT, the path where the screen
        // expects the photo; the test writes an 80x60 JPEG there as a camera app would.
        Intent shot = shadowOf(ask).getNextStartedActivityForResult().intent;
        android.net.Uri output = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(output.getPath())) {
            android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The system recreates the screen while the camera app is in front.
        AddOfflineQuestionActivity again = Screens.recreate(ask);
        // The result reaches the recreated instance along with the original request Intent. The
        // output path must have survived recreation for the image item to be added.
        shadowOf(again).receiveResult(shot, Activity.RESULT_OK, null);
        List<OfflineQuestionMessage> items = org.robolectric.util.ReflectionHelpers.getField(again, "mOfflineQuestionMessageList");
        assertEquals(1, items.size());
        assertEquals("image", items.get(0).getType());
    }

    @Test
    public void watchReportAnswerAndCommentAQuestion() throws Exception {
        LoginResult asker = Users.newAccount(context);
        String questionId = post("为什么天是蓝的?");
        // The answerer becomes current to follow, report and answer the asker's question.
        LoginResult answerer = Users.newAccount(context);
        Users.as(context, answerer);

        OfflineAnswerListActivity question = open(OfflineAnswerListActivity.class,
                "TAG_OFFLINE_QUESTION_ID", questionId, "TAG_OFFLINE_QUESTION_TOPIC", "为什么天是蓝的?");
        StubServer.waitFor(() -> rows(question, R.id.answer_recyclerview).getChildCount() >= 2);
        // For someone other than the author, the right action reads 回答 and the delete entry stays
        // GONE.
        assertEquals("回答", Screens.text(question, R.id.right_icon_text));
        assertEquals(View.GONE, inRows(question, R.id.answer_recyclerview, R.id.delete_textview).getVisibility());
        // Success is one entry in the follow list fetched for the answerer's id.
        inRows(question, R.id.answer_recyclerview, R.id.follow_button).performClick();
        StubServer.waitFor(() -> {
            try {
                return ((List<?>) Users.offline(context, o -> o.getFollowList(1, 10, answerer.getUserID(), null))).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // complain_button opens a popup; complain_trash_textview reports the question, and success
        // shows as the complain_success toast.
        inRows(question, R.id.answer_recyclerview, R.id.complain_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.complain_trash_textview).performClick();
        StubServer.waitFor(() -> toast(question) != null && toast(question).endsWith(context.getString(R.string.offline_answer_list_complain_success)));

        AddOfflineAnswerActivity answer = open(AddOfflineAnswerActivity.class, "TAG_OFFLINE_QUESTION_ID", questionId);
        type(answer, R.id.type_edittext, "因为瑞利散射");
        // send adds the text item, and right_text submits the whole answer.
        click(answer, R.id.send_textview);
        click(answer, R.id.right_text);
        StubServer.waitFor(() -> toast(answer) != null && toast(answer).endsWith(context.getString(R.string.add_offline_answer_replyofflinetopic_success)));
        @SuppressWarnings("unchecked")
        List<OfflineAnswer> answers = (List<OfflineAnswer>) Users.offline(context, o -> o.getOfflineAnswerList(1, 10, questionId));
        // The server keeps the answer's text as its summary.
        assertEquals("因为瑞利散射", answers.get(0).getSummary().getText());
        String answerId = answers.get(0).getAnswerID();

        // The asker now collects and votes on the answerer's answer; as a non-author the asker
        // sees no delete entry here.
        Users.as(context, asker);
        OfflineAnswerDetailActivity detail = open(OfflineAnswerDetailActivity.class, "TAG_OFFLINE_QUESTION_TOPIC", "为什么天是蓝的?",
                "TAG_OFFLINE_QUESTION_ID", questionId, "TAG_OFFLINE_ANSWER_ID", answerId);
        StubServer.waitFor(() -> rows(detail, R.id.answer_recyclerview).getChildCount() >= 2);
        assertEquals(View.GONE, inRows(detail, R.id.answer_recyclerview, R.id.delete_textview).getVisibility());
        click(detail, R.id.favorite_layout);
        StubServer.waitFor(() -> {
            try {
                return ((OfflineAnswer) Users.offline(context, o -> o.getOfflineAnswerDetail(answerId))).isCollected();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Up, then cancelling it, then down: each vote goes through the vote dialog.
        for (String expected : new String[]{"1/0", "0/0", "0/1"}) {
            // Each round opens the vote dialog from agree_layout: agree adds an up-vote, agree
            // again takes it back, and disagree adds a down-vote, giving ups/downs of 1/0, 0/0 and
            // 0/1.
            inRows(detail, R.id.answer_recyclerview, R.id.agree_layout).performClick();
            Dialog vote = ShadowDialog.getLatestDialog();
            vote.findViewById(expected.equals("0/1") ? R.id.disagree_icon_imageview : R.id.agree_icon_imageview).performClick();
            // Lets posted work run before the server is polled for the new counts.
            idle(500);
            StubServer.waitFor(() -> {
                try {
                    OfflineAnswer a = (OfflineAnswer) Users.offline(context, o -> o.getOfflineAnswerDetail(answerId));
                    return expected.equals(a.getUps() + "/" + a.getDowns());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }

        // The answerer's profile counts the up-vote and the collect the answer got.
        Users.offline(context, o -> o.rateOfflineAnswer(answerId, "up"));
        ProfileActivity profile = open(ProfileActivity.class, "TAG_USER_ID", answerer.getUserID(),
                "TAG_USER_NICK", answerer.getNick(), "TAG_USER_AVATAR", "");
        // Polls the agree and favourite card values joined by "/"; "1/1" means one agree and one
        // favourite.
        StubServer.waitFor(() -> "1/1".equals(((android.widget.TextView) profile.findViewById(R.id.agree_view).findViewById(R.id.card_item_value)).getText()
                + "/" + ((android.widget.TextView) profile.findViewById(R.id.favorite_view).findViewById(R.id.card_item_value)).getText()));

        // Back on the detail screen opened earlier; idle(700) gives the add-comment start time to
        // happen before next() looks for it.
        click(detail, R.id.add_comment_button);
        idle(700);
        AddCommentsActivity comment = next(AddCommentsActivity.class);
        // Submit stays disabled both while the editor is empty and while it holds only spaces.
        assertFalse(comment.findViewById(R.id.submit_comments_btn).isEnabled());
        type(comment, R.id.comments_editor, "   ");
        assertFalse(comment.findViewById(R.id.submit_comments_btn).isEnabled());
        type(comment, R.id.comments_editor, "讲得清楚");
        click(comment, R.id.submit_comments_btn);
        // Any toast marks the end of the submit; the comment itself is then checked on a newly
        // opened CommentsActivity.
        StubServer.waitFor(() -> toast(comment) != null);
        CommentsActivity comments = open(CommentsActivity.class, "TAG_OFFLINE_QUESTION_ID", questionId, "TAG_OFFLINE_ANSWER_ID", answerId);
        StubServer.waitFor(() -> rows(comments, R.id.comments_listview).getChildCount() == 1);
        assertEquals("讲得清楚", ((android.widget.TextView) inRows(comments, R.id.comments_listview, R.id.comment_content)).getText().toString());

        // The asker deletes the question.
        OfflineAnswerListActivity mine = open(OfflineAnswerListActivity.class,
                "TAG_OFFLINE_QUESTION_ID", questionId, "TAG_OFFLINE_QUESTION_TOPIC", "为什么天是蓝的?");
        StubServer.waitFor(() -> rows(mine, R.id.answer_recyclerview).getChildCount() >= 2);
        // As author, the asker sees delete on the question. Confirming it must finish the screen
        // and leave the asker's own list empty.
        View deleteQuestion = inRows(mine, R.id.answer_recyclerview, R.id.delete_textview);
        assertEquals(View.VISIBLE, deleteQuestion.getVisibility());
        deleteQuestion.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.pelnolio.ui.R.id.confirm_button).performClick();
        StubServer.waitFor(mine::isFinishing);
        assertTrue(((List<?>) Users.offline(context, o -> o.getMyOfflineTopicList(null, 1, 10, null))).isEmpty());

        // The answerer deletes the answer.
        Users.as(context, answerer);
        // The answerer sees delete on their own answer; after confirming, the question's answer
        // list must be empty.
        OfflineAnswerDetailActivity own = open(OfflineAnswerDetailActivity.class, "TAG_OFFLINE_QUESTION_TOPIC", "为什么天是蓝的?",
                "TAG_OFFLINE_QUESTION_ID", questionId, "TAG_OFFLINE_ANSWER_ID", answerId);
        StubServer.waitFor(() -> rows(own, R.id.answer_recyclerview).getChildCount() >= 2);
        View deleteAnswer = inRows(own, R.id.answer_recyclerview, R.id.delete_textview);
        assertEquals(View.VISIBLE, deleteAnswer.getVisibility());
        deleteAnswer.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.pelnolio.ui.R.id.confirm_button).performClick();
        StubServer.waitFor(own::isFinishing);
        assertTrue(((List<?>) Users.offline(context, o -> o.getOfflineAnswerList(1, 10, questionId))).isEmpty());
    }

    @Test
    public void theCircleAndAUsersQuestionsAnswersFollowsAndFavourites() throws Exception {
        LoginResult friend = Users.newAccount(context);
        String questionId = post("月亮为什么有圆缺?");
        // friend posts the question and answers it before me is created and made current; me then
        // follows friend.
        Users.offline(context, o -> o.replyOfflineTopic(questionId, Arrays.asList(answerText("因为光照的角度")), null));
        LoginResult me = Users.newAccount(context);
        Users.as(context, me);
        Users.offline(context, o -> o.followUser(friend.getUserID(), true));

        OfflineCircleListActivity circle = open(OfflineCircleListActivity.class);
        // Following friend fills the circle with exactly two rows.
        StubServer.waitFor(() -> rows(circle, R.id.circle_recyclerview).getChildCount() == 2);

        UserOfflineQuestionActivity questions = open(UserOfflineQuestionActivity.class, "TAG_USER_ID", friend.getUserID(), "TAG_USER_NICK", friend.getNick());
        StubServer.waitFor(() -> rows(questions, R.id.my_question_listview).getChildCount() == 1);
        // The title is my_question_activity_title formatted with friend's nick.
        assertEquals(String.format(context.getString(R.string.my_question_activity_title), friend.getNick()), Screens.text(questions, R.id.text));

        UserOfflineAnswerActivity answers = open(UserOfflineAnswerActivity.class, "TAG_USER_ID", friend.getUserID(), "TAG_USER_NICK", friend.getNick());
        StubServer.waitFor(() -> rows(answers, R.id.my_answer_listview).getChildCount() == 1);

        @SuppressWarnings("unchecked")
        String answerId = ((List<OfflineAnswer>) Users.offline(context, o -> o.getOfflineAnswerList(1, 10, questionId))).get(0).getAnswerID();
        // me watches the question and collects the answer, so me's follow and favourite lists must
        // each show one row.
        Users.offline(context, o -> o.watchOfflineTopic(questionId, true));
        Users.offline(context, o -> o.collectOfflineAnswer(answerId, true));
        OfflineFollowListActivity follows = open(OfflineFollowListActivity.class, "TAG_USER_ID", me.getUserID(), "TAG_USER_NICK", me.getNick());
        StubServer.waitFor(() -> rows(follows, R.id.question_recyclerview).getChildCount() == 1);
        OfflineFavoriteListActivity favourites = open(OfflineFavoriteListActivity.class, "TAG_USER_ID", me.getUserID(), "TAG_USER_NICK", me.getNick());
        StubServer.waitFor(() -> rows(favourites, R.id.answer_recyclerview).getChildCount() == 1);
    }

    /**
     * A single text answer item with seq 1; callers turn it into a voice item by changing its type
     * and time.
     */
    private static com.zalnolor.callcall.entity.OfflineAnswerMessage answerText(String text) {
        com.zalnolor.callcall.entity.OfflineAnswerMessage m = new com.zalnolor.callcall.entity.OfflineAnswerMessage();
        m.setSeq(1);
        m.setType("text");
        m.setMsg(text);
        return m;
    }

    @Test
    public void theOlderScreensListMineAndOpenAQuestion() throws Exception {
        Users.newAccount(context);
        String questionId = post("水为什么会结冰?");
        MyQuestionActivity mine = open(MyQuestionActivity.class);
        StubServer.waitFor(() -> rows(mine, R.id.my_question_listview).getChildCount() == 1);
        // A row click starts an activity whose Intent carries the question's id as
        // TAG_OFFLINE_QUESTION_ID.
        rows(mine, R.id.my_question_listview).getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(questionId, opened.getStringExtra("TAG_OFFLINE_QUESTION_ID"));

        // Once the account has answered its own question, MyAnswerActivity must list exactly one
        // row.
        Users.offline(context, o -> o.replyOfflineTopic(questionId, Arrays.asList(answerText("温度低于零度")), null));
        MyAnswerActivity answers = open(MyAnswerActivity.class);
        StubServer.waitFor(() -> rows(answers, R.id.my_answer_listview).getChildCount() == 1);
    }
}

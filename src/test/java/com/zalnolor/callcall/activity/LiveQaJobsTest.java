/*
 * Robolectric tests that drive the student's side of live questions through the real screens. The
 * teacher's moves are sent to StubServer as query strings through teacher() (take, text, image,
 * voice, 3minutes, finished). signedIn() creates a fresh account and waits on MainActivity until
 * ads, subjects and the MQTT connection are ready. submitWithAPhoto() then goes from the ask
 * button to a submitted photo question. order(), waitForOrder() and newestOrder() read the
 * server's copy of an order back, so the assertions check what the app actually sent. Most steps
 * poll with StubServer.waitFor, so each one depends on the previous step having reached the server
 * or the screen.
 */
package com.zalnolor.callcall.activity;

import static com.zalnolor.callcall.Screens.click;
import static com.zalnolor.callcall.Screens.idle;
import static com.zalnolor.callcall.Screens.next;
import static com.zalnolor.callcall.Screens.open;
import static com.zalnolor.callcall.Screens.toast;
import static com.zalnolor.callcall.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.ScreenTest;
import com.zalnolor.callcall.Screens;
import com.zalnolor.callcall.StubServer;
import com.zalnolor.callcall.httpInterface.AccountAndOrderCallsTest;
import com.zalnolor.callcall.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Live questions: the ask tab, submitting, waiting, the chat with the teacher's app, rating. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.zalnolor.callcall.DeviceMediaRecorder.class)
public class LiveQaJobsTest extends ScreenTest {
    /** A signed-in student on the main screen, with the subjects and ads fetched and MQTT up. */
    private MainActivity signedIn() throws Exception {
        AccountAndOrderCallsTest.signUp(context, StubServer.newPhone(), "secret1");
        CommonUtil.setFirstInFlag(context);
        // published collects every value that MQTTManager hands its observers. The observer is
        // added before MainActivity opens, so the connect notification cannot arrive before anyone
        // is listening.
        java.util.List<Object> published = new java.util.ArrayList<>();
        java.util.Observer observer = (o, data) -> published.add(data);
        com.zalnolor.mqtt.MQTTManager.getInstance().addObserver(observer);
        MainActivity main = open(MainActivity.class);
        // Polls until both the "waiting" ad and a non-empty stored subject list are present, so
        // the screens opened later find them in place.
        StubServer.waitFor(() -> main.getAdByType("waiting") != null && !CommonUtil.getSubjectsConfigration(context).isEmpty());
        // The connect message is out: the server can reach this student.
        StubServer.waitFor(() -> published.contains("onSuccess"));
        // Removed once the connection is seen, so the list stops growing and no observer outlives
        // this helper.
        com.zalnolor.mqtt.MQTTManager.getInstance().removeObserver(observer);
        idle(2000);
        return main;
    }

    /**
     * Sends m=chat for the order to the stub server and returns the orderInfo object of the JSON
     * answer. The tests read subject, q_msg, chat_msg, status, stars and similar fields from it;
     * it returns null if that member is absent.
     */
    private static JsonObject order(String orderId) throws Exception {
        return JsonParser.parseString(StubServer.teacher("m=chat&o_id=" + orderId)).getAsJsonObject().getAsJsonObject("orderInfo");
    }

    /** Waits until the order, as the server holds it, meets the condition. */
    private static void waitForOrder(String orderId, java.util.function.Predicate<JsonObject> condition) throws Exception {
        // Checked exceptions cannot leave the lambda, so a failed fetch is rethrown as
        // AssertionError, which fails the test at once instead of counting as "not yet".
        StubServer.waitFor(() -> {
            try {
                return condition.test(order(orderId));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The newest order of the signed-in student, once the server has it. */
    private String newestOrder() throws Exception {
        // A one-element array lets the lambda store its result, because captured locals must stay
        // effectively final.
        String[] id = {null};
        StubServer.waitFor(() -> {
            try {
                // Scans every entry of m=list's ordList and keeps the last one whose s_id is the
                // current user id; if several match, the one later in the list is returned.
                for (JsonElement e : JsonParser.parseString(StubServer.teacher("m=list")).getAsJsonObject().getAsJsonArray("ordList")) {
                    if (CommonUtil.getUserId(context).equals(e.getAsJsonObject().get("s_id").getAsString())) {
                        id[0] = e.getAsJsonObject().get("o_id").getAsString();
                    }
                }
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
            // Polling goes on until at least one order of this student is listed.
            return id[0] != null;
        });
        return id[0];
    }

    private SubmitQuestionActivity submitWithAPhoto(MainActivity main) throws Exception {
        return submitWithAPhoto(main, false);
    }

    /**
     * With refused=true the stored auth sign is replaced by "stale" right before submitting, and
     * the method returns without waiting for the waiting overlay.
     */
    private SubmitQuestionActivity submitWithAPhoto(MainActivity main, boolean refused) throws Exception {
        click(main, R.id.ask_question_button);
        SubmitQuestionActivity submit = next(SubmitQuestionActivity.class);
        click(submit, R.id.grade_subject_selector_panel);
        click(submit, R.id.middle_school_textview);
        GridView courses = submit.findViewById(R.id.course_grid);
        // Grid position 1 after choosing middle school; the taken-order test expects this order's
        // subject to be 数学.
        courses.performItemClick(null, 1, 1);

        // The camera is installed before take_picture_btn. The camera entry of the popup that
        // button opens is clicked, and photoTaken then delivers the picture to the screen.
        Screens.installCamera();
        click(submit, R.id.take_picture_btn);
        // The application shadow's latest popup is the one take_picture_btn just opened, so its
        // camera_select_item is the right entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.camera_select_item).performClick();
        Screens.photoTaken(submit);
        type(submit, R.id.question_description_editor, "这道方程怎么解？");
        if (refused) {
            // Set after the photo step and just before submit_btn, so every step up to the photo
            // runs with the account's real sign.
            CommonUtil.setAuthSign(context, "stale");
        }
        click(submit, R.id.submit_btn);
        if (refused) {
            return submit;
        }
        // A successful submit is recognised by waiting_teacher_layout turning VISIBLE.
        StubServer.waitFor(() -> submit.findViewById(R.id.waiting_teacher_layout).getVisibility() == View.VISIBLE);
        return submit;
    }

    @Test
    public void theAskTabShowsTheTeachersAndOpensShareAndAsk() throws Exception {
        MainActivity main = signedIn();
        // Polled because the online teacher count fills in after the screen opens; the text must
        // contain "3".
        StubServer.waitFor(() -> Screens.text(main, R.id.online_teacher_count).contains("3"));
        click(main, R.id.marquee_message_textview);
        next(ShareActivity.class);
        click(main, R.id.ask_question_button);
        SubmitQuestionActivity submit = next(SubmitQuestionActivity.class);
        // Submitting with nothing chosen or captured must be refused with the
        // submit_voice_and_image_promp toast; endsWith allows text before the message.
        click(submit, R.id.submit_btn);
        assertTrue(toast(submit).endsWith(context.getString(R.string.submit_voice_and_image_promp)));
    }

    @Test
    public void aQuestionAskedByVoice() throws Exception {
        MainActivity main = signedIn();
        click(main, R.id.ask_question_button);
        SubmitQuestionActivity submit = next(SubmitQuestionActivity.class);
        click(submit, R.id.grade_subject_selector_panel);
        // High school, then grid position 2; the order is later expected to carry subject 英语.
        click(submit, R.id.high_school_textview);
        ((GridView) submit.findViewById(R.id.course_grid)).performItemClick(null, 2, 2);
        View record = submit.findViewById(R.id.recorderCircleBtn);
        // ACTION_DOWN on the record button starts recording and decides the file path read below.
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Silence is the lowest level.
        assertEquals(0, CallCallApp.getInstance().getCallCallAudioRecorderInstance().getRecorderVolume());
        // The test fills the recorder's output file itself, beginning with the AMR file header,
        // because no microphone writes to it under Robolectric.
        String recording = CallCallApp.getInstance().getCallCallAudioRecorderInstance().getRecordedFilePath();
        java.nio.file.Files.write(new java.io.File(recording).toPath(), "#!AMR question".getBytes());
        // This screen wants more than a second of speech, timed by the wall clock.
        Thread.sleep(2200);
        // ACTION_UP ends the recording; the elapsed wall time that counts comes from the sleep
        // above, not from the event time of 2200.
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2200, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        click(submit, R.id.submit_btn);
        // Nothing on the screen is awaited after submitting; success is judged by the order
        // appearing on the server.
        String orderId = newestOrder();
        // The first q_msg item must be the voice recording.
        JsonObject voice = order(orderId).getAsJsonArray("q_msg").get(0).getAsJsonObject();
        assertEquals("voice", voice.get("type").getAsString());
        assertEquals("英语", order(orderId).get("subject").getAsString());
    }

    @Test
    public void aTakenQuestionOpensTheChatAndAnswersTheTeacher() throws Exception {
        MainActivity main = signedIn();
        SubmitQuestionActivity submit = submitWithAPhoto(main);
        String orderId = newestOrder();
        // The placed order carries subject 数学 from grid position 1 under middle school, with the
        // photo as its first q_msg item of type image.
        JsonObject placed = order(orderId);
        assertEquals("数学", placed.get("subject").getAsString());
        assertEquals("image", placed.getAsJsonArray("q_msg").get(0).getAsJsonObject().get("type").getAsString());

        // Once the stub teacher takes the order, the app must finish SubmitQuestionActivity and
        // start AskActivity with the order id and subject as extras.
        StubServer.teacher("m=take&o_id=" + orderId);
        StubServer.waitFor(submit::isFinishing);
        // getNextStartedActivity returns the next queued start; next() above has already consumed
        // the start of SubmitQuestionActivity, so this is the AskActivity opened by the take.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AskActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(orderId, opened.getStringExtra("TAG_ORDER_ID"));
        assertEquals("数学", opened.getStringExtra("TAG_SUBJECT"));
        // The test ends only after the server's order has gained a "built" field.
        waitForOrder(orderId, o -> o.has("built"));
    }

    @Test
    public void cancellingWhileWaitingClosesTheOverlay() throws Exception {
        MainActivity main = signedIn();
        SubmitQuestionActivity submit = submitWithAPhoto(main);
        String orderId = newestOrder();
        // The condition only asks that the server returns the order while the submit screen is
        // still open, so the cancel below hits a placed order.
        waitForOrder(orderId, o -> !submit.isFinishing() && o != null);
        idle(100);
        // right_icon_text on the waiting overlay cancels: the overlay must go GONE at once, and
        // the server later marks the order "cancelled".
        click(submit, R.id.right_icon_text);
        assertEquals(View.GONE, submit.findViewById(R.id.waiting_teacher_layout).getVisibility());
        waitForOrder(orderId, o -> "cancelled".equals(o.get("status").getAsString()));
    }

    @Test
    public void aRefusedOrderClosesTheWaitingOverlay() throws Exception {
        SubmitQuestionActivity submit = submitWithAPhoto(signedIn(), true);
        // Waits for the screen's isSubmitingQuestion flag to clear, read straight from the
        // activity, before checking the outcome.
        StubServer.waitFor(() -> !submit.isSubmitingQuestion);
        // The picture was uploaded, so the order was asked for, and the overlay shown for it.
        assertTrue(((com.zalnolor.callcall.entity.ImageEntity) org.robolectric.util.ReflectionHelpers.getField(submit, "imageEntity")).getUploadPath().startsWith("files/"));
        // With the stale sign the order is refused, so the overlay must end GONE rather than stay
        // VISIBLE.
        assertEquals(View.GONE, submit.findViewById(R.id.waiting_teacher_layout).getVisibility());
    }

    @Test
    public void chatWithTheTeacherThenRateAndAskForMoreTime() throws Exception {
        MainActivity main = signedIn();
        SubmitQuestionActivity submit = submitWithAPhoto(main);
        String orderId = newestOrder();
        StubServer.teacher("m=take&o_id=" + orderId);
        StubServer.waitFor(submit::isFinishing);
        AskActivity ask = next(AskActivity.class);
        RecyclerView list = ask.findViewById(R.id.message_listview);
        // At least two rows, the question's photo and its text, must load before the student
        // types.
        StubServer.waitFor(() -> list.getAdapter().getItemCount() >= 2);

        type(ask, R.id.type_edittext, "老师好");
        click(ask, R.id.send_textview);
        // The sent text is confirmed by its presence in the server's chat_msg.
        waitForOrder(orderId, o -> o.getAsJsonArray("chat_msg").toString().contains("老师好"));
        // The question's photo and text and the sent text show no "send failed" marker.
        RecyclerView sent = Screens.rows(ask, R.id.message_listview);
        // Only rows currently laid out are checked; a row that has no send_indicator passes as
        // well.
        for (int i = 0; i < sent.getChildCount(); i++) {
            View failed = sent.getChildAt(i).findViewById(R.id.send_indicator);
            assertTrue(failed == null || failed.getVisibility() == View.GONE);
        }
        // While the chat runs, the title bar's right action reads 结束.
        assertEquals("结束", Screens.text(ask, R.id.right_icon_text));

        // A photo from the camera, through the input bar's options: uploaded, then sent to the teacher.
        android.widget.GridView options = ask.findViewById(R.id.option_gridview);
        // Option views are built through the grid's adapter and clicked directly: index 1 opens
        // the camera here, and index 2 opens ApplyDelayActivity further down.
        options.getAdapter().getView(1, null, options).findViewById(R.id.option_icon_textview).performClick();
        Screens.photoTaken(ask);
        // An image item in chat_msg shows that the photo was uploaded and sent.
        waitForOrder(orderId, o -> o.getAsJsonArray("chat_msg").toString().contains("\"type\":\"image\""));

        // A voice message: hold to talk, speak (the test writes what the microphone would), release.
        click(ask, R.id.talk_textview);
        // talk_textview switches the input bar to hold-to-talk; ACTION_DOWN starts recording and
        // ACTION_UP ends it.
        View talk = ask.findViewById(R.id.hold_to_talk_button);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        String recording = CallCallApp.getInstance().getCallCallAudioRecorderInstance().getRecordedFilePath();
        java.nio.file.Files.write(new java.io.File(recording).toPath(), "#!AMR spoken".getBytes());
        // The recorder times the recording by the wall clock: a second at least.
        Thread.sleep(1200);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2000, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // Matches a voice item in the serialised chat_msg whose key after type is "to".
        waitForOrder(orderId, o -> o.getAsJsonArray("chat_msg").toString().contains("\"type\":\"voice\",\"to\""));

        // The row count before the teacher writes, so each teacher message counts as one new row:
        // +1 after the text, +3 once the image and voice are in.
        int before = list.getAdapter().getItemCount();
        // The message goes into a query string, so it is URL-encoded as UTF-8.
        StubServer.teacher("m=text&o_id=" + orderId + "&msg=" + java.net.URLEncoder.encode("先移项", "UTF-8"));
        StubServer.waitFor(() -> list.getAdapter().getItemCount() == before + 1);
        // Waits until some chat_msg item carries status "received".
        waitForOrder(orderId, o -> o.getAsJsonArray("chat_msg").toString().contains("\"status\":\"received\""));

        // The teacher's picture shows; the teacher's voice is downloaded when tapped.
        String picture = order(orderId).getAsJsonArray("q_msg").get(0).getAsJsonObject().get("msg").getAsString();
        // The teacher sends back the question's own photo path, so the image needs no new upload.
        // The voice is uploaded first to get a server path.
        StubServer.teacher("m=image&o_id=" + orderId + "&msg=" + picture + "&orientation=portrait");
        String voice = StubServer.upload("v.amr", "#!AMR voice".getBytes());
        StubServer.teacher("m=voice&o_id=" + orderId + "&msg=" + voice + "&time=3");
        // before + 3 counts the teacher's text, image and voice.
        StubServer.waitFor(() -> list.getAdapter().getItemCount() == before + 3);
        // The host's media player plays any sound for 3 s.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // The last laid-out row is the teacher's voice message; tapping its sound view starts the
        // download.
        RecyclerView rows = Screens.rows(ask, R.id.message_listview);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.you_sound_message).performClick();
        // The file lands in the temp directory under the name after the last "/" of the server
        // path, slash included; for a path ending "/v.amr" the file is getTempPath(...) +
        // "/v.amr".
        java.io.File downloaded = new java.io.File(com.zalnolor.util.SystemUtil.getTempPath(context, "/callcall")
                + voice.substring(voice.lastIndexOf("/")));
        StubServer.waitFor(downloaded::exists);

        AskActivity chat = ask;
        // The 3minutes event must surface as the three_minutes_remaining toast; the null check
        // covers polls made before any toast exists.
        StubServer.teacher("m=3minutes&o_id=" + orderId);
        StubServer.waitFor(() -> toast(chat) != null && toast(chat).endsWith(context.getString(R.string.three_minutes_remaining)));

        options.getAdapter().getView(2, null, options).findViewById(R.id.option_icon_textview).performClick();
        ApplyDelayActivity applyDelay = next(ApplyDelayActivity.class);
        // The second delay choice is submitted; the server then records addTime 600000 ms, ten
        // minutes.
        click(applyDelay, R.id.apply_delay_item2);
        click(applyDelay, R.id.submit_button);
        waitForOrder(orderId, o -> o.has("addTime") && o.get("addTime").getAsLong() == 600000);

        StubServer.teacher("m=finished&o_id=" + orderId);
        // After "finished", the rating panel must become VISIBLE; a rating of 3 and the complaint
        // choice are then sent together when btnYes is clicked.
        StubServer.waitFor(() -> chat.findViewById(R.id.rating_layout).getVisibility() == View.VISIBLE);
        ((RatingBar) chat.findViewById(R.id.rating_layout).findViewById(R.id.ratingBar)).setRating(3);
        click(chat, R.id.complainbtn);
        // The complaint screen is started for a result. The test opens it with that same Intent,
        // submits it, and hands its result code and Intent back to the chat through receiveResult,
        // because the shadow does not route results between activities by itself.
        Intent complainIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        ComplainActivity complain = open(ComplainActivity.class, complainIntent);
        // This choice is expected to show up as remarkChoice 讲解有错误 on the server.
        click(complain, R.id.radioGroup2Button1);
        click(complain, R.id.submit_complain_btn);
        shadowOf(chat).receiveResult(complainIntent, shadowOf(complain).getResultCode(), shadowOf(complain).getResultIntent());
        click(chat, R.id.btnYes);
        waitForOrder(orderId, o -> "3".equals(o.get("stars").getAsString())
                && "讲解有错误".equals(o.get("remarkChoice").getAsString()));
    }

    @Test
    public void aFinishedQuestionIsListedAndOpensWithItsChat() throws Exception {
        MainActivity main = signedIn();
        SubmitQuestionActivity submit = submitWithAPhoto(main);
        String orderId = newestOrder();
        StubServer.teacher("m=take&o_id=" + orderId);
        StubServer.waitFor(submit::isFinishing);
        RecyclerView live = next(AskActivity.class).findViewById(R.id.message_listview);
        StubServer.teacher("m=text&o_id=" + orderId + "&msg=done");
        // Three rows: the question's photo and text, then the teacher's "done".
        StubServer.waitFor(() -> live.getAdapter().getItemCount() == 3);
        StubServer.teacher("m=finished&o_id=" + orderId);

        // right_icon on the main screen opens the finished list, which must hold exactly this one
        // order.
        click(main, R.id.right_icon);
        FinishedQAListActivity finished = next(FinishedQAListActivity.class);
        RecyclerView list = finished.findViewById(R.id.finished_qa_listview);
        StubServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A fixed 480x800 measure and layout makes the RecyclerView create child rows, so
        // getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // How long ago it finished, as a number over its unit.
        assertTrue(((android.widget.TextView) list.getChildAt(0).findViewById(R.id.timer)).getText().toString().contains("\n"));
        list.getChildAt(0).performClick();
        AskActivity past = next(AskActivity.class);
        RecyclerView chat = past.findViewById(R.id.message_listview);
        // The question's picture and text, then the teacher's answer.
        StubServer.waitFor(() -> chat.getAdapter().getItemCount() == 3);
    }

    /**
     * An in-memory finished order with a single question message, whose start time is kept as a
     * string of milliseconds; no server is involved.
     */
    private static com.zalnolor.callcall.entity.OrderInfo finishedOrder(long start, String type, String message) {
        com.zalnolor.callcall.entity.QuestionMsg msg = new com.zalnolor.callcall.entity.QuestionMsg();
        msg.setType(type);
        msg.setMessage(message);
        com.zalnolor.callcall.entity.OrderInfo order = new com.zalnolor.callcall.entity.OrderInfo();
        order.setStatus("finished");
        order.setStartTimeUnix(Long.toString(start));
        order.setQuestionMsgList(java.util.Collections.singletonList(msg));
        return order;
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aRecycledFinishedRowShowsOnlyItsOwnOrder() {
        long now = System.currentTimeMillis();
        // The second order starts a minute ahead of this clock and has no text.
        RecyclerView.Adapter adapter = new com.zalnolor.callcall.adapter.FinishedQuestionAdapter(context, java.util.Arrays.asList(
                finishedOrder(now - 5 * 60 * 1000, "text", "这道题怎么做？"), finishedOrder(now + 60 * 1000, "voice", "files/q.amr")));
        // One view holder is bound to position 0 and then to position 1, as recycling does. The
        // second bind must overwrite both text fields left by the first.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new android.widget.FrameLayout(context), 0);
        adapter.bindViewHolder(row, 0);
        android.widget.TextView timer = row.itemView.findViewById(R.id.timer);
        android.widget.TextView text = row.itemView.findViewById(R.id.textquestion);
        assertEquals("这道题怎么做？", text.getText().toString());
        // Five minutes ago yields a timer text holding a newline between number and unit.
        assertTrue(timer.getText().toString().contains("\n"));
        adapter.bindViewHolder(row, 1);
        // The voice order has no text and a start a minute in the future, so both fields must come
        // out empty rather than keep order 0's values.
        assertEquals("", text.getText().toString());
        assertEquals("", timer.getText().toString());
    }

    @Test
    public void anUnavailableSubjectIsNotTaken() throws Exception {
        // Without the server's subject list the screen offers its own, where 物理 is not open yet.
        SubmitQuestionActivity submit = open(SubmitQuestionActivity.class, "SubjectConfigration", "");
        click(submit, R.id.grade_subject_selector_panel);
        click(submit, R.id.middle_school_textview);
        ((GridView) submit.findViewById(R.id.course_grid)).performItemClick(null, 3, 3);
        // Middle school grid position 3 must be refused with course_unavaliable_toast, and no
        // course may be stored for the user.
        assertTrue(toast(submit).endsWith(context.getString(R.string.course_unavaliable_toast)));
        assertEquals("", CommonUtil.getUserInfoCourse(context));
    }
}

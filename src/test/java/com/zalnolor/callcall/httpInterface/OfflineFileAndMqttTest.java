/*
 * Exercises OfflineInterfaces, FileInterfaces and MQTTManager against the running StubServer,
 * signing up through AccountAndOrderCallsTest.signUp where a user is needed. Each request is
 * started, and then StubServer.waitFor polls shared fields that the registered callback fills: err
 * and obj for string-status calls, body for raw replies. The file test uploads a sound and
 * downloads it again. The chat test places an order over HTTP, then sends and receives chat
 * through the MQTT broker while the stub's teacher endpoint plays the other side.
 */
package com.zalnolor.callcall.httpInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.zalnolor.callcall.StubServer;
import com.zalnolor.callcall.entity.GenOrderRes;
import com.zalnolor.callcall.entity.OfflineQuestion;
import com.zalnolor.callcall.entity.OfflineQuestionMessage;
import com.zalnolor.callcall.entity.OrderInfo;
import com.zalnolor.callcall.entity.QuestionMsg;
import com.zalnolor.callcall.socketInterface.SocketInterfaces;
import com.zalnolor.mqtt.MQTTManager;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

/** OfflineInterfaces, FileInterfaces and MQTTManager against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class OfflineFileAndMqttTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Object obj;
    private String err;
    private byte[] body;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Registers a fresh listener and clears err for every request, so the wait ends only on this
     * request's status.
     */
    private String call(OfflineInterfaces offline, Runnable request) throws InterruptedException {
        err = null;
        offline.setOnRequestFinishedListener((o, e) -> {
            obj = o;
            err = e;
        });
        request.run();
        StubServer.waitFor(() -> err != null);
        return err;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPostedQuestionIsListedNewestFirst() throws Exception {
        AccountAndOrderCallsTest.signUp(context, StubServer.newPhone(), "secret1");
        OfflineInterfaces offline = new OfflineInterfaces(context);
        // Posts two topics in turn, each with a single text message; the listing must then put the
        // second one first.
        for (String title : new String[]{"第一题?", "第二题?"}) {
            OfflineQuestionMessage text = new OfflineQuestionMessage();
            text.setSeq(1);
            text.setType("text");
            text.setMsg(title + "的内容");
            assertEquals("900", call(offline, () -> offline.genOfflineTopic(title, null, null, Arrays.asList("数学"), Arrays.asList(text))));
        }
        assertEquals("900", call(offline, () -> offline.getMyOfflineTopicList(null, 1, 10, null)));
        List<OfflineQuestion> mine = (List<OfflineQuestion>) obj;
        assertEquals(2, mine.size());
        assertEquals("第二题?", mine.get(0).getTopic());
        assertEquals("第二题?的内容", mine.get(0).getQuestionSummary().getText());

        // An empty title is refused, and the status stays numeric.
        assertEquals("905", call(offline, () -> offline.genOfflineTopic(" ", null, null, new ArrayList<>(), new ArrayList<>())));
    }

    @Test
    public void anUploadedSoundDownloadsToTheTemporaryFolder() throws Exception {
        File sound = File.createTempFile("voice", ".amr");
        Files.write(sound.toPath(), "#!AMR sound".getBytes());
        FileInterfaces files = new FileInterfaces(context);
        body = null;
        files.setOnRequestFinishedListener(new IServerInterfaceCallBack_V2() {
            public void onSuccess(int status, Header[] headers, byte[] b) {
                body = b;
            }

            public void onFailure(int status, Header[] headers, byte[] b, Throwable t) {
                body = new byte[0];
            }
        });
        // The upload reply is read as JSON: a numeric statusCode and the filePath the server
        // stored the file under.
        files.uploadFile(sound);
        StubServer.waitFor(() -> body != null);
        JSONObject reply = new JSONObject(new String(body));
        assertEquals(900, reply.getInt("statusCode"));
        String path = reply.getString("filePath");

        // err starts as an empty string because a finished download reports a null status, with
        // obj set to the local file path; starting from null would end the wait at once.
        err = "";
        files.setOnRequestFinishedListener((o, e) -> {
            obj = o;
            err = e;
        });
        files.downloadSound("http://127.0.0.1:8062/" + path);
        StubServer.waitFor(() -> err == null);
        // The local copy keeps the uploaded file's name: for a filePath of files/a.amr the local
        // path must end in /a.amr.
        assertTrue(((String) obj).endsWith(path.substring(path.lastIndexOf("/"))));
        assertEquals("#!AMR sound", new String(Files.readAllBytes(new File((String) obj).toPath())));

        // A missing file must end with a non-empty error, so the wait accepts neither the empty
        // start value nor a null success.
        err = "";
        files.downloadSound("http://127.0.0.1:8062/files/none.amr");
        StubServer.waitFor(() -> err != null && !err.isEmpty());
    }

    @Test
    public void chatMessagesCrossTheBrokerBothWays() throws Exception {
        AccountAndOrderCallsTest.signUp(context, StubServer.newPhone(), "secret1");
        OrderInterfaces orders = new OrderInterfaces(context);
        // A failure is ignored here, which leaves body null, so the wait cannot end on it.
        orders.setOnRequestFinishedListener(new IServerInterfaceCallBack_V2() {
            public void onSuccess(int status, Header[] headers, byte[] b) {
                body = b;
            }

            public void onFailure(int status, Header[] headers, byte[] b, Throwable t) {
            }
        });
        OrderInfo order = new OrderInfo();
        QuestionMsg text = new QuestionMsg();
        text.setType("text");
        text.setMessage("1 + 1 = ?");
        order.setQuestionMsgList(new ArrayList<>(Arrays.asList(text)));
        body = null;
        orders.genOrder(order);
        StubServer.waitFor(() -> body != null);
        String orderId = new Gson().fromJson(new String(body), GenOrderRes.class).getOId();

        List<String> received = new ArrayList<>();
        // Every message the manager hands its observers is collected as a string, including the
        // connect result and the chat payloads.
        Observer observer = (o, data) -> received.add((String) data);
        MQTTManager mqtt = MQTTManager.getInstance();
        // The observer is added before connecting so the message published on a successful connect
        // is not missed.
        mqtt.init(context);
        mqtt.addObserver(observer);
        try {
            mqtt.connectOnMqttThread();
            // The connect message is published first: the server now knows this user's topic.
            StubServer.waitFor(() -> received.contains("onSuccess"));

            // Sends the student's chat line for this order; the loop below asks the teacher
            // endpoint until that order's chat shows it.
            new SocketInterfaces().messge(context, orderId, "t1", "text", "老师好", null, null, null);
            StubServer.waitFor(() -> {
                try {
                    return StubServer.teacher("m=chat&o_id=" + orderId).contains("老师好");
                } catch (Exception e) {
                    // A failed teacher request fails the test at once as an AssertionError.
                    throw new AssertionError(e);
                }
            });

            // The teacher takes the order and then answers; the student must receive that text as
            // JSON with msg hello, and a message whose action is build must also have arrived.
            StubServer.teacher("m=take&o_id=" + orderId);
            StubServer.teacher("m=text&o_id=" + orderId + "&msg=hello");
            StubServer.waitFor(() -> received.stream().anyMatch(s -> s.contains("\"msg\":\"hello\"")));
            assertTrue(received.stream().anyMatch(s -> s.startsWith("{\"action\":\"build\"")));
        } finally {
            // MQTTManager is a shared instance, so its observer, connection and receiver
            // registration are undone even when an assertion fails.
            mqtt.removeObserver(observer);
            mqtt.disconnect(false);
            context.unregisterReceiver(mqtt);
        }
    }
}

/*
 * Stand-in for the teacher's app (part of stubs/, not the real program): a console command that
 * acts as a teacher on the stub server. Each command is one teacher action on a student's order;
 * the server publishes it to the student's app as the MQTT payload that the app handles.
 *
 *   list [status]                    the orders (pending, received, ...)
 *   take <o_id> [t_id]               take the order: status received, "build" to the student
 *   text <o_id> <words...>           send a text message
 *   image <o_id> <file> [horizontal] upload a picture and send it
 *   voice <o_id> <file.amr> <secs>   upload a recording and send it
 *   3minutes <o_id>                  warn that three minutes are left
 *   toBeFinished <o_id>              ask the student to confirm the end
 *   finished <o_id>                  end the order
 *   chat <o_id>                      show the order and its chat
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

public class TeacherApp {
    private static final String HOST = System.getProperty("callcall.server", CallCallServer.HOST);

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("usage: teacher list|take|text|image|voice|3minutes|toBeFinished|finished|chat <o_id> ...");
            System.exit(2);
        }
        String m = args[0];
        StringBuilder q = new StringBuilder("m=").append(enc(m));
        if (m.equals("list")) {
            if (args.length > 1) {
                q.append("&status=").append(enc(args[1]));
            }
        } else {
            q.append("&o_id=").append(enc(args[1]));
            if (m.equals("take") && args.length > 2) {
                q.append("&t_id=").append(enc(args[2]));
            } else if (m.equals("text")) {
                q.append("&msg=").append(enc(String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length))));
            } else if (m.equals("image") || m.equals("voice")) {
                q.append("&msg=").append(enc(upload(Paths.get(args[2]))));
                q.append(m.equals("image") ? "&orientation=" + (args.length > 3 ? args[3] : "portrait") : "&time=" + args[3]);
            }
        }
        JsonObject reply = request("GET", "http://" + HOST + ":" + CallCallServer.HTTP_PORT + "/teacher?" + q, null);
        if (reply.has("ordList")) {
            for (JsonElement e : reply.getAsJsonArray("ordList")) {
                JsonObject o = e.getAsJsonObject();
                System.out.println(Json.str(o, "o_id") + "\t" + Json.str(o, "status") + "\t" + Json.str(o, "grade")
                        + "\t" + Json.str(o, "subject") + "\tstudent " + Json.str(o, "s_id"));
            }
        } else {
            System.out.println(reply);
        }
        if (Json.num(reply, "statusCode") != Accounts.OK) {
            System.exit(1);
        }
    }

    private static String upload(Path file) throws IOException {
        String url = "http://" + HOST + ":" + CallCallServer.FILE_PORT + "/upload?name=" + enc(file.getFileName().toString());
        return Json.str(request("POST", url, java.nio.file.Files.readAllBytes(file)), "filePath");
    }

    private static JsonObject request(String method, String url, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}

/*
 * Stand-in for CallCall's backend (part of stubs/, not the real server). One program serves what
 * the app talks to, on this machine:
 *   8061  the HTTP API (POST /api?m=... and /apiV2?m=...), agreement.html, the SMS gateway's log
 *         (GET /sms?phonenum=...) and the teacher's app's calls (GET /teacher?m=...);
 *   8062  the file server (POST /upload?name=..., GET /<filePath>);
 *   8065  the MQTT broker, with the server's relay on topic byserver;
 *   8067  the mall's pages (store.html, bonusHowTo.html).
 * Everything is kept in memory; uploads under target/stub-files.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;

import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CallCallServer {
    static final String HOST = "127.0.0.1";
    static final int HTTP_PORT = 8061, FILE_PORT = 8062, MQTT_PORT = 8065, MALL_PORT = 8067;
    static final String SERVER_TOPIC = "byserver";

    private final Accounts accounts = new Accounts();
    private final Offline offline = new Offline(accounts);
    private final Orders orders = new Orders(this::push);
    private final Files files;
    /** Each user's MQTT topic, learnt from the connect message the app publishes. */
    private final Map<String, String> topics = new ConcurrentHashMap<>();
    private CallbackConnection relay;

    CallCallServer(File fileRoot) throws IOException {
        files = new Files(fileRoot.toPath().toAbsolutePath().normalize());
    }

    public static void main(String[] args) throws Exception {
        new CallCallServer(new File(args.length > 0 ? args[0] : "target/stub-files")).start();
        System.out.println("CallCall stub server ready: HTTP " + HTTP_PORT + ", files " + FILE_PORT
                + ", MQTT " + MQTT_PORT + ", pages " + MALL_PORT);
    }

    void start() throws Exception {
        Properties p = new Properties();
        p.setProperty("host", HOST);
        p.setProperty("port", Integer.toString(MQTT_PORT));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("websocket_port", "disabled");
        new Server().startServer(p);
        startRelay();

        HttpServer api = http(HTTP_PORT);
        api.createContext("/", this::api);
        api.start();
        HttpServer fileServer = http(FILE_PORT);
        fileServer.createContext("/", this::file);
        fileServer.start();
        HttpServer mall = http(MALL_PORT);
        mall.createContext("/", x -> page(x, "CallCall", "<p>" + x.getRequestURI().getPath() + "</p>"));
        mall.start();
    }

    private static HttpServer http(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 50);
        s.setExecutor(Executors.newCachedThreadPool());
        return s;
    }

    private void startRelay() throws Exception {
        MQTT mqtt = new MQTT();
        mqtt.setHost(HOST, MQTT_PORT);
        mqtt.setClientId("callcall-server");
        relay = mqtt.callbackConnection();
        CountDownLatch ready = new CountDownLatch(1);
        relay.listener(new Listener() {
            public void onConnected() {
                // Subscribed again on every (re)connection: a new clean session has no subscription.
                relay.subscribe(new Topic[]{new Topic(SERVER_TOPIC, QoS.EXACTLY_ONCE)}, new Callback<byte[]>() {
                    public void onSuccess(byte[] qos) {
                        ready.countDown();
                    }

                    public void onFailure(Throwable e) {
                        e.printStackTrace();
                    }
                });
            }

            public void onDisconnected() {
                System.out.println("MQTT relay disconnected; reconnecting");
            }

            public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack) {
                ack.run();
                fromApp(new String(body.toByteArray(), StandardCharsets.UTF_8));
            }

            public void onFailure(Throwable value) {
                value.printStackTrace();
            }
        });
        relay.connect(new Callback<Void>() {
            public void onSuccess(Void v) {
            }

            public void onFailure(Throwable e) {
                e.printStackTrace();
            }
        });
        if (!ready.await(20, TimeUnit.SECONDS)) {
            throw new IOException("the MQTT relay did not start");
        }
    }

    /** A message the app published on byserver. */
    void fromApp(String payload) {
        System.out.println("MQTT byserver: " + payload);
        JsonObject msg;
        try {
            msg = JsonParser.parseString(payload).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String action = Json.str(msg, "action");
        JsonObject content = msg.has("content") && msg.get("content").isJsonObject() ? msg.getAsJsonObject("content") : null;
        if (action == null || content == null) {
            return;
        }
        if ("connect".equals(action) && Json.str(content, "uid") != null && Json.str(content, "token") != null) {
            topics.put(Json.str(content, "uid"), Json.str(content, "token"));
        } else if ("disconnect".equals(action) && Json.str(content, "uid") != null) {
            topics.remove(Json.str(content, "uid"));
        } else {
            synchronized (this) {
                orders.fromStudent(action, content);
            }
        }
    }

    boolean push(String uid, JsonObject payload) {
        String topic = topics.get(uid);
        if (topic == null || relay == null) {
            return false;
        }
        byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
        relay.getDispatchQueue().execute(() -> relay.publish(topic, body, QoS.EXACTLY_ONCE, false, new Callback<Void>() {
            public void onSuccess(Void v) {
            }

            public void onFailure(Throwable e) {
                e.printStackTrace();
            }
        }));
        return true;
    }

    static Map<String, String> form(String text) {
        Map<String, String> f = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return f;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            // A bare name without '=' is how the app sends a null value.
            f.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    private void api(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> query = form(x.getRequestURI().getRawQuery());
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/api") || path.equals("/apiV2")) {
                Map<String, String> f = form(body);
                JsonObject reply;
                synchronized (this) {
                    reply = call(query.get("m"), f, "http://" + x.getRequestHeaders().getFirst("Host")
                            .replaceFirst(":\\d+$", "") + ":" + FILE_PORT + "/");
                }
                System.out.println(path + "?m=" + query.get("m") + " " + f + " -> " + reply);
                send(x, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/sms")) {
                String code;
                synchronized (this) {
                    code = accounts.lastCode(query.get("phonenum"));
                }
                send(x, code == null ? 404 : 200, "text/plain", (code == null ? "" : code).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/teacher")) {
                JsonObject reply;
                synchronized (this) {
                    reply = orders.teacher(query.get("m"), query);
                }
                send(x, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/agreement.html")) {
                page(x, "用户协议", "<p>使用CallCall即表示你同意本协议。</p>");
            } else {
                send(x, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 200, "application/json", Json.status(Accounts.CANNOT).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonObject call(String m, Map<String, String> f, String fileUrlPrefix) {
        if (m == null) {
            return Json.status(Accounts.CANNOT);
        }
        switch (m) {
            case "getSMSCode":
                return accounts.getSMSCode(f);
            case "register":
                return accounts.register(f);
            case "login":
                return accounts.login(f);
            case "ssoLogin":
                return accounts.ssoLogin(f);
            case "resetPwd":
                return accounts.resetPwd(f);
            default:
                break;
        }
        Accounts.User me = accounts.auth(f);
        if (me == null) {
            return Json.status(Accounts.TOKEN_INVALID);
        }
        JsonObject reply = accounts.call(m, f, me);
        if ("getUserSocialInfo".equals(m) && reply.has("info")) {
            offline.socialCounts(reply.getAsJsonObject("info"));
        }
        if (reply == null) {
            reply = orders.call(m, f, me, fileUrlPrefix);
        }
        if (reply == null) {
            reply = offline.call(m, f, me);
        }
        return reply == null ? Json.status(Accounts.CANNOT) : reply;
    }

    private void file(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        if ("POST".equals(x.getRequestMethod()) && path.equals("/upload")) {
            byte[] body = x.getRequestBody().readAllBytes();
            String stored = files.store(form(x.getRequestURI().getRawQuery()).get("name"), body);
            System.out.println("upload " + body.length + " bytes -> " + stored);
            send(x, 200, "application/json", Json.ok("filePath", stored).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File f = files.find(path);
        if (f == null) {
            send(x, 404, "text/plain", new byte[0]);
        } else {
            send(x, 200, Files.contentType(f.getName()), java.nio.file.Files.readAllBytes(f.toPath()));
        }
    }

    private static void page(HttpExchange x, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}

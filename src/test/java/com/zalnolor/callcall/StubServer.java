package com.zalnolor.callcall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Starts stubs/server once for the test run, and waits for what the app's callbacks deliver. */
public final class StubServer {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000) * 1000);
    private static Process process;

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        String cp = "target/classes" + File.pathSeparator + new String(Files.readAllBytes(new File("target/classpath.txt").toPath())).trim();
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
                "stubs.server.CallCallServer", "target/stub-files")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!listening()) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                throw new IOException("stubs/server did not start: see target/stub-server.log");
            }
            Thread.sleep(200);
        }
    }

    private static boolean listening() {
        for (int port : new int[]{8061, 8062, 8065, 8067}) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                // open
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** The last SMS code the server sent to phone, as the SMS gateway's stand-in logs it. */
    public static String smsCode(String phone) throws IOException {
        return get("http://127.0.0.1:8061/sms?phonenum=" + phone);
    }

    /** Waits until the server has sent phone an SMS code, and answers it. */
    public static String waitForSms(String phone) throws InterruptedException {
        waitFor(() -> {
            try {
                return smsCode(phone) != null;
            } catch (IOException e) {
                return false;
            }
        });
        try {
            return smsCode(phone);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** One command of the teacher's app stand-in. */
    public static String teacher(String query) throws IOException {
        return get("http://127.0.0.1:8061/teacher?" + query);
    }

    /** Uploads bytes to the file server as the teacher's app does, and answers the file's path. */
    public static String upload(String name, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8062/upload?name=" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        try (InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return reply.replaceAll(".*\"filePath\":\"([^\"]*)\".*", "$1");
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() / 1000000 + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() / 1000000 > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}

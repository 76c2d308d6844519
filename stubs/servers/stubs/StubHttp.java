/*
 * Part of the stand-ins in stubs/ (no app code): the little HTTP plumbing that WxWebStub (WeChat's web servers)
 * and AppServerStub (the app's own server) share, on the JDK's com.sun.net.httpserver, with one Jackson mapper
 * for their JSON (objects LinkedHashMap, arrays ArrayList, whole numbers Long). Times come from
 * java.time so that they stay real when the classes are loaded inside a Robolectric sandbox (which fakes
 * System.currentTimeMillis in the classes it loads).
 */
package stubs;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.ByteStreams;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class StubHttp {
    static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS,
            DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    private StubHttp() {
    }

    /** Real wall-clock milliseconds, also inside a Robolectric sandbox. */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    static ExecutorService pool(final String name) {
        // an error here is the stand-in's, not the app's: keep it away from the app's crash handler
        return Executors.newCachedThreadPool(new ThreadFactoryBuilder().setNameFormat(name + "-%d").setDaemon(true)
                .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread th, Throwable e) {
                        System.out.println("[" + th.getName() + "] " + e);
                    }
                }).build());
    }

    static HttpServer plain(int port, String name) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool(name));
        return server;
    }

    /**
     * Query parameters, decoded as UTF-8. The app writes some keys without "=" ("&_1712345"): those count as a key
     * with an empty value.
     */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) {
            return m;
        }
        for (String part : q.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // Malformed input such as a stray "%" comes back unchanged here, whereas
            // URLDecoder.decode throws IllegalArgumentException for it.
            return s;
        }
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream closing = in) {
            return ByteStreams.toByteArray(closing);
        }
    }

    static void send(HttpExchange ex, int code, String contentType, String text) throws IOException {
        send(ex, code, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /** GET on a control of a stand-in running elsewhere in this JVM (another class loader) or in another JVM. */
    static String get(int port, String pathAndQuery, int[] status) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(10000);
        int code = c.getResponseCode();
        if (status != null) {
            status[0] = code;
        }
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        return in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}

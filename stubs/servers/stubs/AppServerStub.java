/*
 * Stand-in for the app's own server, which the code names by fixed addresses (now the settings of WxConfig):
 * appServer (default http://203.0.113.10:8886) with /check and /insert_user, and pageServer / pageServer2
 * (defaults http://203.0.113.10:8084 and http://203.0.113.1:8084) with the pages /file/mark_N.html.
 *
 * It listens on 127.0.0.1 on the ports that -Dlgh.appServer, -Dlgh.pageServer and -Dlgh.pageServer2 point at
 * (18886 and 18084 when they are not set). /check answers the current status word ("ok" until set otherwise);
 * /insert_user stores the u_user_id it gets and answers 0; /file/<name> serves src/main/assets/<name>.
 * Control: http://127.0.0.1:18886/control/status?word=<word> (an empty word: /check gives no answer and drops the
 * connection), /control/users (the stored ids). Java: start(), setStatus(word or null), users().
 */
package stubs;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AppServerStub {
    public static int checkPort = portOf("lgh.appServer", 18886);
    public static int pagePort = portOf("lgh.pageServer", 18084);
    public static int pagePort2 = portOf("lgh.pageServer2", 18084);
    public static File assets = new File(System.getProperty("stubs.assets", "src/main/assets"));

    private static AppServerStub running;

    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final List<String> users = new ArrayList<String>();
    private String status = "ok";

    /** The port of a setting pointed at this machine, else the given default. */
    private static int portOf(String setting, int fallback) {
        String value = System.getProperty(setting);
        if (value != null) {
            URI uri = URI.create(value);
            if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                return uri.getPort();
            }
        }
        return fallback;
    }

    private static void log(String text) {
        System.out.println("[app-server-stub] " + text);
    }

    /** Starts the stand-in in this class loader, or returns null when another copy already answers (see WxWebStub). */
    public static synchronized AppServerStub start() throws IOException {
        if (running != null) {
            return running;
        }
        AppServerStub s = new AppServerStub();
        try {
            s.listen();
        } catch (BindException e) {
            for (HttpServer server : s.servers) {
                server.stop(0);
            }
            try {
                StubHttp.get(checkPort, "/control/users", null);
                return null;
            } catch (IOException notOurs) {
                throw e;
            }
        }
        running = s;
        log("app server stand-in on http://127.0.0.1:" + checkPort + " (check, insert_user) and http://127.0.0.1:"
                + pagePort + (pagePort2 != pagePort ? ", " + pagePort2 : "") + " (pages)");
        return s;
    }

    public static synchronized void stop() {
        if (running != null) {
            for (HttpServer server : running.servers) {
                server.stop(0);
            }
            running = null;
        }
    }

    /** The word /check answers from now on: ok, no, die or any other; null or empty: no answer at all. */
    public static void setStatus(String word) {
        if (running != null) {
            synchronized (running) {
                running.status = word == null ? "" : word;
            }
            log("/check now answers " + (word == null || word.isEmpty() ? "nothing" : word));
        } else {
            try {
                StubHttp.get(checkPort, "/control/status?word=" + StubHttp.enc(word == null ? "" : word), null);
            } catch (IOException e) {
                throw new IllegalStateException("app server stand-in not reachable: " + e);
            }
        }
    }

    /** The ids /insert_user stored, oldest first. */
    public static List<String> users() {
        if (running != null) {
            synchronized (running) {
                return new ArrayList<String>(running.users);
            }
        }
        try {
            List<String> ids = new ArrayList<String>();
            for (Object o : StubHttp.JSON.readValue(StubHttp.get(checkPort, "/control/users", null), List.class)) {
                ids.add(String.valueOf(o));
            }
            return ids;
        } catch (IOException e) {
            throw new IllegalStateException("app server stand-in not reachable: " + e);
        }
    }

    private void listen() throws IOException {
        HttpServer main = StubHttp.plain(checkPort, "app-server-stub");
        servers.add(main);
        main.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleMain(ex);
            }
        });
        List<Integer> pagePorts = new ArrayList<Integer>();
        pagePorts.add(pagePort);
        if (pagePort2 != pagePort) {
            pagePorts.add(pagePort2);
        }
        for (int p : pagePorts) {
            HttpServer pages = p == checkPort ? main : StubHttp.plain(p, "app-pages-stub");
            if (pages != main) {
                servers.add(pages);
            }
            pages.createContext("/file/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    handlePage(ex);
                }
            });
        }
        for (HttpServer server : servers) {
            server.start();
        }
    }

    private void handleMain(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/check")) {
                String word;
                synchronized (this) {
                    word = status;
                }
                if (word.isEmpty()) {
                    // no answer: the connection is dropped before any response
                    log("/check: no answer");
                    return;
                }
                log("/check: " + word);
                StubHttp.send(ex, 200, "text/plain; charset=UTF-8", word);
            } else if (path.equals("/insert_user")) {
                JsonNode id;
                try {
                    id = StubHttp.JSON.readTree(StubHttp.body(ex)).path("u_user_id");
                } catch (JsonProcessingException e) {
                    id = null;
                }
                if (id == null || !id.isTextual()) {
                    StubHttp.send(ex, 200, "text/plain", "-1");
                    return;
                }
                synchronized (this) {
                    users.add(id.textValue());
                }
                log("/insert_user: stored " + id.textValue());
                StubHttp.send(ex, 200, "text/plain", "0");
            } else if (path.equals("/control/status")) {
                Map<String, String> q = StubHttp.query(ex);
                setStatus(q.get("word"));
                StubHttp.send(ex, 200, "text/plain; charset=UTF-8", "check answers " + (status.isEmpty() ? "nothing" : status) + "\n");
            } else if (path.equals("/control/users")) {
                synchronized (this) {
                    StubHttp.send(ex, 200, "application/json; charset=UTF-8", StubHttp.JSON.writeValueAsString(users));
                }
            } else {
                StubHttp.send(ex, 404, "text/plain", "not found");
            }
        } finally {
            ex.close();
        }
    }

    private void handlePage(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/file/".length());
            File file = new File(assets, name);
            if (name.isEmpty() || name.contains("..") || name.contains("/") || !file.isFile()) {
                StubHttp.send(ex, 404, "text/html; charset=UTF-8", "<html><body>404</body></html>");
                return;
            }
            log("page " + name);
            StubHttp.send(ex, 200, name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream",
                    Files.readAllBytes(file.toPath()));
        } finally {
            ex.close();
        }
    }
}

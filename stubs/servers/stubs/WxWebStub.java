/*
 * Stand-in for WeChat's web servers (login.weixin.qq.com, wx.qq.com, webpush.wx.qq.com and the other push hosts
 * WxConfig names): the web login by QR code, the session, webwxinit, webwxstatusnotify, webwxgetcontact, synccheck,
 * webwxsync and webwxsendmsg, as the app's WechatBot, TextSender and WxAutoReplyInstance call them.
 *
 * It answers on 127.0.0.1:443 over TLS with a certificate made at start (target/stubs/server.jks, for every name in
 * HOSTS) and a trust store holding it (target/stubs/truststore.jks, password changeit). The JVM that runs the app
 * gets -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stubs/truststore.jks, so the app keeps its
 * https addresses. The account and its members come from stubs/servers/contacts.json.
 *
 * A control on http://127.0.0.1:18080 plays the phone and the friends: /scan, /confirm,
 * /send?from=<UserName or name>&content=<text>[&member=<UserName>], /sent, /state. The same is offered to Java
 * code as start(), scan(), confirm(), queueMessage(from, content), sent(); called from a class loader where the
 * server does not run (a Robolectric sandbox), these go through the control.
 */
package stubs;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WxWebStub {
    /** Every WeChat host name the app's code names; the certificate and stubs/hosts cover them all. */
    public static final String[] HOSTS = {
            "login.weixin.qq.com", "wx.qq.com", "webpush.wx.qq.com", "wx2.qq.com", "webpush.wx2.qq.com",
            "wx8.qq.com", "webpush.wx8.qq.com", "webpush.weixin.qq.com", "webpush2.weixin.qq.com",
            "web2.wechat.com", "webpush.web2.wechat.com", "webpush.web.wechat.com", "webpush.wechat.com",
            "webpush1.wechat.com", "webpush2.wechat.com", "webpush1.wechatapp.com"};
    public static final String PASSWORD = "changeit";

    public static int port = Integer.getInteger("stubs.wx.port", 443);
    public static int controlPort = Integer.getInteger("stubs.wx.controlPort", 18080);
    /** How long a login poll waits for news before it answers 408 (under OkHttp's 10 s read timeout). */
    public static long loginHold = Long.getLong("stubs.wx.loginHold", 5000L);
    /** After a scan, how long the phone has to confirm; the poll then answers 408 and the app reports a timeout. */
    public static long confirmTimeout = Long.getLong("stubs.wx.confirmTimeout", 8000L);
    /** How long a QR code stays valid; after that the login poll answers 400. */
    public static long qrLifetime = Long.getLong("stubs.wx.qrLifetime", 300000L);
    /** How long a synccheck waits for an incoming message before it answers selector 0. */
    public static long syncHold = Long.getLong("stubs.wx.syncHold", 5000L);
    public static File dir = new File(System.getProperty("stubs.dir", "target/stubs"));
    public static File contactsFile = new File(System.getProperty("stubs.contacts", "stubs/servers/contacts.json"));

    private static WxWebStub running;
    private static final AtomicInteger keySeq = new AtomicInteger();

    private HttpsServer https;
    private HttpServer control;
    private final Map<String, Object> user;
    private final List<Object> members;
    private final List<Object> firstContacts = new ArrayList<Object>();
    private final Map<String, Login> logins = new HashMap<String, Login>();
    private final Map<String, Login> tickets = new HashMap<String, Login>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final List<Map<String, Object>> sent = new ArrayList<Map<String, Object>>();
    private final SecureRandom random = new SecureRandom();
    private String lastUuid;
    private Session current;

    private static final class Login {
        final String uuid;
        final long created;
        long scanTime;
        boolean scanned;
        boolean scanReported;
        boolean confirmed;
        boolean expired;
        String ticket;
        Session session;

        Login(String uuid, long created) {
            this.uuid = uuid;
            this.created = created;
        }
    }

    private static final class Session {
        String sid;
        String skey;
        String passTicket;
        String uin;
        final List<Map<String, Object>> pending = new ArrayList<Map<String, Object>>();
    }

    @SuppressWarnings("unchecked")
    private WxWebStub() throws IOException {
        Map<String, Object> data = StubHttp.JSON.readValue(contactsFile, Map.class);
        user = (Map<String, Object>) data.get("User");
        members = (List<Object>) data.get("MemberList");
        List<Object> first = (List<Object>) data.get("ContactList");
        for (Object m : members) {
            if (first != null && first.contains(((Map<String, Object>) m).get("UserName"))) {
                firstContacts.add(m);
            }
        }
    }

    // ------------------------------------------------------------------ start, stop and the Java API

    /**
     * Starts the stand-in in this class loader, or returns null when another copy (another class loader or JVM)
     * already answers on the ports: the static calls below then go through its control.
     */
    public static synchronized WxWebStub start() throws IOException {
        if (running != null) {
            return running;
        }
        WxWebStub s = new WxWebStub();
        try {
            s.listen();
        } catch (BindException e) {
            if (controlAnswers()) {
                log("already running on port " + port + "; this copy uses its control on port " + controlPort);
                return null;
            }
            throw new IOException("cannot listen on 127.0.0.1:" + port + " or " + controlPort + " (port 443 needs root)", e);
        }
        running = s;
        log("WeChat web stand-in on https://127.0.0.1:" + port + ", control on http://127.0.0.1:" + controlPort);
        return s;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running.control.stop(0);
            running = null;
        }
    }

    /** The phone scans the latest QR code. False when there is none (or it expired). */
    public static boolean scan() {
        return running != null ? running.doScan(null) : remote("/scan");
    }

    /** The phone confirms the login after a scan. False when nothing was scanned or the confirmation timed out. */
    public static boolean confirm() {
        return running != null ? running.doConfirm(null) : remote("/confirm");
    }

    /** A member (UserName, NickName or RemarkName) sends the logged-in account a text. False with no session. */
    public static boolean queueMessage(String from, String content) {
        return running != null ? running.doQueue(from, content, null)
                : remote("/send?from=" + StubHttp.enc(from) + "&content=" + StubHttp.enc(content));
    }

    /** The texts the app sent through webwxsendmsg, oldest first (ToUserName, ToNickName, Content, Type, Time, ...). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> sent() {
        if (running != null) {
            synchronized (running) {
                return new ArrayList<Map<String, Object>>(running.sent);
            }
        }
        try {
            return StubHttp.JSON.readValue(StubHttp.get(controlPort, "/sent", null), List.class);
        } catch (IOException e) {
            throw new IllegalStateException("WeChat web stand-in not reachable: " + e);
        }
    }

    private static boolean remote(String pathAndQuery) {
        try {
            int[] status = new int[1];
            StubHttp.get(controlPort, pathAndQuery, status);
            return status[0] == 200;
        } catch (IOException e) {
            throw new IllegalStateException("WeChat web stand-in not reachable: " + e);
        }
    }

    private static boolean controlAnswers() {
        try {
            StubHttp.get(controlPort, "/state", null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void log(String text) {
        System.out.println("[wechat-stub] " + text);
    }

    private void listen() throws IOException {
        SSLContext ssl;
        try {
            ensureCertificate();
            KeyStore ks = KeyStore.getInstance("JKS");
            InputStream in = new FileInputStream(new File(dir, "server.jks"));
            ks.load(in, PASSWORD.toCharArray());
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // sets up the JDK's TLS tables now, with the JDK's own providers: Robolectric later puts Conscrypt
            // first, which cannot build them (binary EC curves)
            ssl.createSSLEngine();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(StubHttp.pool("wechat-stub"));
        https.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleWeChat(ex);
            }
        });
        try {
            control = StubHttp.plain(controlPort, "wechat-control");
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        control.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleControl(ex);
            }
        });
        https.start();
        control.start();
    }

    /** Makes the key pair (with every name of HOSTS) and the trust store with the JDK's keytool; reuses them if present. */
    static void ensureCertificate() throws IOException, InterruptedException {
        File keys = new File(dir, "server.jks");
        File trust = new File(dir, "truststore.jks");
        if (keys.exists() && trust.exists()) {
            return;
        }
        dir.mkdirs();
        keys.delete();
        trust.delete();
        File cert = new File(dir, "server.cer");
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String h : HOSTS) {
            san.append(",dns:").append(h);
        }
        keytool("-genkeypair", "-alias", "wechat", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=wx.qq.com, OU=stand-in, O=stubs", "-ext", san.toString(),
                "-keystore", keys.getPath(), "-storetype", "JKS", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "wechat", "-keystore", keys.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "wechat", "-file", cert.getPath(),
                "-keystore", trust.getPath(), "-storetype", "JKS", "-storepass", PASSWORD);
        log("made " + keys + " and " + trust);
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String a : args) {
            cmd.add(a);
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(StubHttp.readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    // ------------------------------------------------------------------ WeChat's web API

    private void handleWeChat(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            // The Host header is never read, so every name in HOSTS answers every path. WeChat
            // splits these calls across its login host, its main hosts and its push hosts.
            if (path.equals("/jslogin")) {
                jslogin(ex);
            } else if (path.startsWith("/qrcode/")) {
                qrcode(ex, path.substring("/qrcode/".length()));
            } else if (path.endsWith("/mmwebwx-bin/login")) {
                loginPoll(ex);
            } else if (path.endsWith("/webwxnewloginpage")) {
                newLoginPage(ex);
            } else if (path.endsWith("/webwxinit")) {
                init(ex);
            } else if (path.endsWith("/webwxstatusnotify")) {
                statusNotify(ex);
            } else if (path.endsWith("/webwxgetcontact")) {
                getContact(ex);
            } else if (path.endsWith("/synccheck")) {
                syncCheck(ex);
            } else if (path.endsWith("/webwxsync")) {
                sync(ex);
            } else if (path.endsWith("/webwxsendmsg")) {
                sendMsg(ex);
            } else {
                StubHttp.send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            log(path + " failed: " + e);
            StubHttp.send(ex, 500, "text/plain", e.toString());
        } finally {
            ex.close();
        }
    }

    private void jslogin(HttpExchange ex) throws IOException {
        byte[] b = new byte[8];
        random.nextBytes(b);
        String uuid = Base64.getUrlEncoder().encodeToString(b);
        synchronized (this) {
            logins.put(uuid, new Login(uuid, StubHttp.now()));
            lastUuid = uuid;
        }
        log("jslogin: new QR code " + uuid);
        StubHttp.send(ex, 200, "text/javascript", "window.QRLogin.code = 200; window.QRLogin.uuid = \"" + uuid + "\";");
    }

    private void qrcode(HttpExchange ex, String uuid) throws IOException {
        synchronized (this) {
            if (!logins.containsKey(uuid)) {
                StubHttp.send(ex, 404, "text/plain", "no such uuid");
                return;
            }
        }
        StubHttp.send(ex, 200, "image/png", qrImage(uuid));
    }

    /** A QR-like picture for the uuid: finder squares, modules from the uuid's hash, and the uuid written below. */
    static byte[] qrImage(String uuid) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        int n = 29;
        int cell = 12;
        int margin = 36;
        int size = n * cell + 2 * margin;
        BufferedImage img = new BufferedImage(size, size + 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        byte[] bits;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] h = uuid.getBytes(StandardCharsets.UTF_8);
            // The modules are chained SHA-256 hashes of the uuid and do not encode it. A phone
            // cannot read this picture, unlike the QR code WeChat's login host serves, so a login
            // only goes ahead through scan() and confirm().
            while (all.size() * 8 < n * n) {
                h = md.digest(h);
                all.write(h);
            }
            bits = all.toByteArray();
        } catch (Exception e) {
            throw new IOException(e);
        }
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                boolean dark;
                int fx = x < 8 ? x : (x >= n - 8 ? x - (n - 7) : -1);
                int fy = y < 8 ? y : (y >= n - 8 ? y - (n - 7) : -1);
                if (fx != -1 && fy != -1 && !(x >= n - 8 && y >= n - 8)) {
                    // a finder square: ring, gap, 3x3 centre, with a white separator
                    int d = Math.max(Math.abs(fx - 3), Math.abs(fy - 3));
                    dark = fx >= 0 && fx < 7 && fy >= 0 && fy < 7 && d != 2;
                } else {
                    int k = y * n + x;
                    dark = (bits[k / 8] >> (k % 8) & 1) == 1;
                }
                if (dark) {
                    g.fillRect(margin + x * cell, margin + y * cell, cell, cell);
                }
            }
        }
        try {
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 16));
            g.drawString("uuid " + uuid, margin, size + 8);
        } catch (Throwable noFonts) {
            // the picture stays usable without its caption
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void loginPoll(HttpExchange ex) throws IOException, InterruptedException {
        String uuid = StubHttp.query(ex).get("uuid");
        String answer;
        synchronized (this) {
            Login l = uuid == null ? null : logins.get(uuid);
            answer = l == null ? "window.code=400;" : awaitLogin(l);
        }
        StubHttp.send(ex, 200, "text/javascript", answer);
    }

    /** Holds the poll until the phone does something or the wait ends; called with the monitor held. */
    private String awaitLogin(Login l) throws InterruptedException {
        long holdEnd = StubHttp.now() + loginHold;
        while (true) {
            if (l.scanned && !l.scanReported) {
                l.scanReported = true;
                // The 201 answer carries an empty avatar. WeChat's answer carries the scanning
                // account's picture as base64 here.
                return "window.code=201;window.userAvatar = 'data:img/jpg;base64,';";
            }
            if (l.confirmed) {
                // The redirect always points at wx.qq.com. WeChat may send an account to another
                // of its main hosts, such as wx2.qq.com.
                return "window.code=200;\nwindow.redirect_uri=\"https://wx.qq.com/cgi-bin/mmwebwx-bin/webwxnewloginpage?ticket="
                        + l.ticket + "&uuid=" + l.uuid + "&lang=zh_CN&scan=" + l.scanTime / 1000 + "\";";
            }
            if (l.expired) {
                return "window.code=400;";
            }
            long now = StubHttp.now();
            long end;
            if (l.scanned) {
                end = l.scanTime + confirmTimeout;
                if (now >= end) {
                    l.expired = true;
                    log("login " + l.uuid + ": not confirmed within " + confirmTimeout + " ms");
                    return "window.code=408;";
                }
            } else {
                if (now >= l.created + qrLifetime) {
                    l.expired = true;
                    return "window.code=400;";
                }
                end = Math.min(holdEnd, l.created + qrLifetime);
                if (now >= end) {
                    return "window.code=408;";
                }
            }
            wait(end - now);
        }
    }

    private synchronized Login login(String uuid) {
        Login l = logins.get(uuid == null || uuid.isEmpty() ? lastUuid : uuid);
        if (l != null && !l.scanned && StubHttp.now() >= l.created + qrLifetime) {
            l.expired = true;
        }
        return l;
    }

    synchronized boolean doScan(String uuid) {
        Login l = login(uuid);
        if (l == null || l.expired) {
            return false;
        }
        if (!l.scanned) {
            l.scanned = true;
            l.scanTime = StubHttp.now();
            log("phone scanned " + l.uuid);
            notifyAll();
        }
        return true;
    }

    synchronized boolean doConfirm(String uuid) {
        Login l = login(uuid);
        if (l == null || !l.scanned) {
            return false;
        }
        if (!l.confirmed) {
            if (l.expired || StubHttp.now() >= l.scanTime + confirmTimeout) {
                return false;
            }
            l.confirmed = true;
            l.ticket = token(24);
            tickets.put(l.ticket, l);
            log("phone confirmed the login of " + l.uuid);
            notifyAll();
        }
        return true;
    }

    private String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < length; k++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    private String msgId() {
        return String.valueOf(1000000000000000000L + (long) (random.nextDouble() * 8000000000000000000L));
    }

    private String hex(int length) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < length; k++) {
            b.append("0123456789abcdef".charAt(random.nextInt(16)));
        }
        return b.toString();
    }

    private void newLoginPage(HttpExchange ex) throws IOException {
        String ticket = StubHttp.query(ex).get("ticket");
        Session s;
        synchronized (this) {
            Login l = ticket == null ? null : tickets.get(ticket);
            if (l != null && l.session == null) {
                s = new Session();
                s.sid = token(16);
                s.skey = "@crypt_" + hex(8) + "_" + hex(32);
                s.passTicket = token(48);
                s.uin = String.valueOf(user.get("Uin"));
                l.session = s;
                sessions.put(s.sid, s);
                current = s;
                log("session started for " + user.get("NickName"));
            }
            s = l == null ? null : l.session;
        }
        if (s == null) {
            StubHttp.send(ex, 200, "text/plain", "<error><ret>1100</ret><message>登录失败，请重新扫码</message></error>");
            return;
        }
        String attrs = "; Domain=wx.qq.com; Path=/; Expires="
                + DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusDays(1));
        ex.getResponseHeaders().add("Set-Cookie", "wxuin=" + s.uin + attrs);
        ex.getResponseHeaders().add("Set-Cookie", "wxsid=" + s.sid + attrs);
        ex.getResponseHeaders().add("Set-Cookie", "wxloadtime=" + StubHttp.now() / 1000 + attrs);
        ex.getResponseHeaders().add("Set-Cookie", "mm_lang=zh_CN" + attrs);
        ex.getResponseHeaders().add("Set-Cookie", "webwx_data_ticket=" + token(32) + attrs);
        ex.getResponseHeaders().add("Set-Cookie", "webwxuvid=" + hex(64) + attrs);
        ex.getResponseHeaders().add("Set-Cookie", "webwx_auth_ticket=" + token(48) + attrs);
        StubHttp.send(ex, 200, "text/plain", "<error><ret>0</ret><message></message><skey>" + s.skey + "</skey><wxsid>"
                + s.sid + "</wxsid><wxuin>" + s.uin + "</wxuin><pass_ticket>" + s.passTicket
                + "</pass_ticket><isgrayscale>1</isgrayscale></error>");
    }

    /** The session named by the request: sid (query, BaseRequest or cookie), then pass_ticket, then skey. */
    @SuppressWarnings("unchecked")
    private synchronized Session find(HttpExchange ex, Map<String, Object> body) {
        Map<String, String> q = StubHttp.query(ex);
        Map<String, Object> base = body == null ? null : (Map<String, Object>) body.get("BaseRequest");
        List<String> sids = new ArrayList<String>();
        sids.add(q.get("sid"));
        if (base != null) {
            sids.add(String.valueOf(base.get("Sid")));
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                if (c.trim().startsWith("wxsid=")) {
                    sids.add(c.trim().substring("wxsid=".length()));
                }
            }
        }
        for (String sid : sids) {
            if (sid != null && sessions.containsKey(sid)) {
                return sessions.get(sid);
            }
        }
        for (Session s : sessions.values()) {
            if (s.passTicket.equals(q.get("pass_ticket")) || s.skey.equals(q.get("skey"))
                    || (base != null && s.skey.equals(base.get("Skey")))) {
                return s;
            }
        }
        return null;
    }

    /** The request's JSON object; null when the body is empty or not a JSON object. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        try {
            return StubHttp.JSON.readValue(StubHttp.body(ex), Map.class);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    /** A LinkedHashMap from key, value, key, value, ... */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private static Map<String, Object> baseResponse(int ret) {
        return obj("Ret", ret, "ErrMsg", "");
    }

    private static void json(HttpExchange ex, Map<String, Object> answer) throws IOException {
        StubHttp.send(ex, 200, "application/json; charset=UTF-8", StubHttp.JSON.writeValueAsString(answer));
    }

    /** A new SyncKey (or, with check, SyncCheckKey); every one handed out differs from all before it. */
    private static Map<String, Object> syncKey(boolean check) {
        int v = 700000000 + keySeq.incrementAndGet();
        int time = (int) (StubHttp.now() / 1000);
        List<Object> list = new ArrayList<Object>();
        list.add(obj("Key", 1, "Val", v));
        list.add(obj("Key", 2, "Val", v));
        list.add(obj("Key", 3, "Val", v - 1));
        if (check) {
            list.add(obj("Key", 11, "Val", v));
            list.add(obj("Key", 201, "Val", time));
        }
        list.add(obj("Key", 1000, "Val", time));
        return obj("Count", list.size(), "List", list);
    }

    private void init(HttpExchange ex) throws IOException {
        Session s = find(ex, body(ex));
        if (s == null) {
            json(ex, obj("BaseResponse", baseResponse(1100), "Count", 0, "ContactList", new ArrayList<Object>(),
                    "SyncKey", obj("Count", 0, "List", new ArrayList<Object>()),
                    "User", obj("Uin", 0, "UserName", "", "NickName", ""), "ChatSet", "", "SKey", ""));
            return;
        }
        StringBuilder chatSet = new StringBuilder();
        for (Object m : firstContacts) {
            chatSet.append(((Map<?, ?>) m).get("UserName")).append(',');
        }
        log("webwxinit for " + user.get("NickName"));
        json(ex, obj("BaseResponse", baseResponse(0), "Count", firstContacts.size(), "ContactList", firstContacts,
                "SyncKey", syncKey(false), "User", user, "ChatSet", chatSet.toString(), "SKey", s.skey,
                "ClientVersion", 637929526, "SystemTime", StubHttp.now() / 1000, "GrayScale", 1,
                "InviteStartCount", 40, "MPSubscribeMsgCount", 0, "MPSubscribeMsgList", new ArrayList<Object>(),
                "ClickReportInterval", 600000));
    }

    private void statusNotify(HttpExchange ex) throws IOException {
        Session s = find(ex, body(ex));
        // Only the answer is built. No session state changes, and nothing is marked as read.
        json(ex, obj("BaseResponse", baseResponse(s == null ? 1101 : 0), "MsgID", s == null ? "" : msgId()));
    }

    private void getContact(HttpExchange ex) throws IOException {
        Session s = find(ex, body(ex));
        if (s == null) {
            json(ex, obj("BaseResponse", baseResponse(1101), "MemberCount", 0, "MemberList", new ArrayList<Object>(), "Seq", 0));
            return;
        }
        log("webwxgetcontact: " + members.size() + " members");
        // All members go out in one answer with Seq 0, so the app never has to ask for a further
        // page, however long the list in contacts.json is.
        json(ex, obj("BaseResponse", baseResponse(0), "MemberCount", members.size(), "MemberList", members, "Seq", 0));
    }

    /**
     * Waits up to syncHold for an incoming message. One phone, one account: any session this stand-in handed out
     * polls the latest one.
     */
    private void syncCheck(HttpExchange ex) throws IOException, InterruptedException {
        String retcode = "0";
        String selector = "0";
        synchronized (this) {
            if (find(ex, null) == null) {
                retcode = "1101";
            } else {
                long end = StubHttp.now() + syncHold;
                while (current.pending.isEmpty() && StubHttp.now() < end) {
                    wait(Math.max(1, end - StubHttp.now()));
                }
                if (!current.pending.isEmpty()) {
                    // The selector here is only ever 0 or 2 (a new message). WeChat also reports
                    // other selectors for other kinds of change, and those never occur against
                    // this server.
                    selector = "2";
                }
            }
        }
        StubHttp.send(ex, 200, "text/javascript", "window.synccheck={retcode:\"" + retcode + "\",selector:\"" + selector + "\"}");
    }

    private void sync(HttpExchange ex) throws IOException {
        Session s = find(ex, body(ex));
        List<Object> msgs = new ArrayList<Object>();
        if (s != null) {
            synchronized (this) {
                msgs.addAll(current.pending);
                current.pending.clear();
            }
        }
        Map<String, Object> empty = obj("Count", 0, "List", new ArrayList<Object>());
        // The contact and group-member change lists are always empty, because nothing in this
        // server ever changes a contact. AddMsgList holds only the texts queued through doQueue.
        json(ex, obj("BaseResponse", baseResponse(s == null ? 1101 : 0), "AddMsgCount", msgs.size(), "AddMsgList", msgs,
                "ModContactCount", 0, "ModContactList", new ArrayList<Object>(), "DelContactCount", 0,
                "DelContactList", new ArrayList<Object>(), "ModChatRoomMemberCount", 0,
                "ModChatRoomMemberList", new ArrayList<Object>(), "ContinueFlag", 0,
                "SyncKey", s == null ? empty : syncKey(false), "SKey", s == null ? "" : s.skey,
                "SyncCheckKey", s == null ? empty : syncKey(true)));
        if (!msgs.isEmpty()) {
            log("webwxsync handed out " + msgs.size() + " message(s)");
        }
    }

    @SuppressWarnings("unchecked")
    private void sendMsg(HttpExchange ex) throws IOException {
        Map<String, Object> body = body(ex);
        Session s = find(ex, body);
        Map<String, Object> msg = body == null ? null : (Map<String, Object>) body.get("Msg");
        if (s == null || msg == null) {
            json(ex, obj("BaseResponse", baseResponse(1101), "MsgID", "", "LocalID", ""));
            return;
        }
        String to = String.valueOf(msg.get("ToUserName"));
        Map<String, Object> record = obj("FromUserName", msg.get("FromUserName"), "ToUserName", to,
                "ToNickName", nameOf(to), "Type", msg.get("Type"), "Content", msg.get("Content"),
                "LocalID", msg.get("LocalID"), "Time", Instant.now().toString());
        synchronized (this) {
            // The text is only recorded for sent() and /sent. No member receives it, and nothing
            // checks that ToUserName names a member; an unknown name appears under its own
            // UserName in ToNickName.
            sent.add(record);
        }
        log("the app sent to " + nameOf(to) + ": " + msg.get("Content"));
        json(ex, obj("BaseResponse", baseResponse(0), "MsgID", msgId(),
                "LocalID", msg.get("LocalID")));
    }

    // ------------------------------------------------------------------ members and incoming messages

    private Map<?, ?> member(String name) {
        for (Object o : members) {
            Map<?, ?> m = (Map<?, ?>) o;
            if (name.equals(m.get("UserName"))) {
                return m;
            }
        }
        for (Object o : members) {
            Map<?, ?> m = (Map<?, ?>) o;
            if (name.equals(m.get("NickName")) || name.equals(m.get("RemarkName"))) {
                return m;
            }
        }
        return null;
    }

    private String nameOf(String userName) {
        Map<?, ?> m = member(userName);
        return m == null ? userName : String.valueOf(m.get("NickName"));
    }

    /** Queues a text from a member to the account; member (a group's member) gives a group text WeChat's prefix. */
    synchronized boolean doQueue(String from, String content, String groupMember) {
        if (current == null || from == null || content == null) {
            return false;
        }
        Map<?, ?> m = member(from);
        String userName = m != null ? String.valueOf(m.get("UserName")) : (from.startsWith("@") ? from : null);
        if (userName == null) {
            return false;
        }
        String text = content.replace("<", "&lt;").replace(">", "&gt;");
        if (groupMember != null && !groupMember.isEmpty() && userName.startsWith("@@")) {
            text = groupMember + ":<br/>" + text;
        }
        long time = StubHttp.now();
        String id = msgId();
        Map<String, Object> msg = obj("MsgId", id, "FromUserName", userName, "ToUserName", user.get("UserName"),
                "MsgType", 1, "Content", text, "Status", 3, "ImgStatus", 1, "CreateTime", time / 1000,
                "VoiceLength", 0, "PlayLength", 0, "FileName", "", "FileSize", "", "MediaId", "", "Url", "",
                "AppMsgType", 0, "StatusNotifyCode", 0, "StatusNotifyUserName", "",
                "RecommendInfo", obj("UserName", "", "NickName", "", "QQNum", 0, "Province", "", "City", "",
                        "Content", "", "Signature", "", "Alias", "", "Scene", 0, "VerifyFlag", 0, "AttrStatus", 0,
                        "Sex", 0, "Ticket", "", "OpCode", 0),
                "ForwardFlag", 0, "AppInfo", obj("AppID", "", "Type", 0), "HasProductId", 0, "Ticket", "",
                "ImgHeight", 0, "ImgWidth", 0, "SubMsgType", 0, "NewMsgId", Long.valueOf(id), "OriContent", "",
                "EncryFileName", "");
        current.pending.add(msg);
        log(nameOf(userName) + " sends: " + content);
        notifyAll();
        return true;
    }

    // ------------------------------------------------------------------ the control (phone and friends)

    private void handleControl(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = StubHttp.query(ex);
        try {
            if (path.equals("/scan")) {
                reply(ex, doScan(q.get("uuid")), "scanned", "no QR code to scan: fetch one in the app first");
            } else if (path.equals("/confirm")) {
                reply(ex, doConfirm(q.get("uuid")), "confirmed", "nothing to confirm: scan first (and confirm within "
                        + confirmTimeout + " ms)");
            } else if (path.equals("/send")) {
                reply(ex, doQueue(q.get("from"), q.get("content"), q.get("member")), "queued",
                        "not queued: no login yet, or no member named " + q.get("from"));
            } else if (path.equals("/sent")) {
                synchronized (this) {
                    StubHttp.send(ex, 200, "application/json; charset=UTF-8", StubHttp.JSON.writeValueAsString(sent));
                }
            } else if (path.equals("/state")) {
                synchronized (this) {
                    Login l = lastUuid == null ? null : logins.get(lastUuid);
                    StubHttp.send(ex, 200, "application/json; charset=UTF-8", StubHttp.JSON.writeValueAsString(obj(
                            "uuid", lastUuid, "scanned", l != null && l.scanned, "confirmed", l != null && l.confirmed,
                            "loggedIn", current != null, "account", user.get("NickName"),
                            "pending", current == null ? 0 : current.pending.size(), "sent", sent.size())));
                }
            } else {
                StubHttp.send(ex, 404, "text/plain; charset=UTF-8",
                        "WeChat web stand-in control: /scan /confirm /send?from=&content=[&member=] /sent /state\n");
            }
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, boolean ok, String yes, String no) throws IOException {
        StubHttp.send(ex, ok ? 200 : 409, "text/plain; charset=UTF-8", (ok ? yes : no) + "\n");
    }

    /** Runs the stand-in alone (java stubs.WxWebStub) until killed. */
    public static void main(String[] args) throws Exception {
        start();
        AppServerStub.start();
        Thread.currentThread().join();
    }
}

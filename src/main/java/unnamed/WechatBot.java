/*
 * Runs one web chat account session from QR login through message sync, reporting each outcome as
 * an EventBus event tagged with botId. fetchUuid must store a uuid before startLogin, whose
 * LoginChecker chain polls the login state and, on code 200, stores the redirect url in WxConfig
 * that fetchSession then reads. fetchSession gathers cookies and session keys and calls
 * initSession, which stores the login user and sync key, then calls notifyStatus and loadContacts;
 * a successful notifyStatus starts a background loop that polls for changes and fetches new
 * messages. Session fields live on the instance, but the login user, sync key and official-account
 * map are static and shared by every bot.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.asus.lghwxautoreply.Events.MsgCommingEvent;
import com.example.asus.lghwxautoreply.Events.MsgNotifyEvent;
import com.example.asus.lghwxautoreply.Events.QrCodeEvent;
import com.example.asus.lghwxautoreply.Events.ScanCodeEvent;
import com.example.asus.lghwxautoreply.bean.MemberBean;
import com.example.asus.lghwxautoreply.bean.UserBean;
import com.example.asus.lghwxautoreply.other.MemberStore;
import com.example.lghdialog.LghApp;
import com.example.lghdialog.utils.JsonBuilder;
import com.example.lghdialog.utils.OkHttpUtils;
import com.example.lghdialog.utils.OkHttpUtils.HttpCallback;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * log, logWithTag and postMessageEvent come from BaseNotifier, and getSenderName below gives it
 * botId.
 */
public final class WechatBot extends BaseNotifier {
    public static String MSG_TYPE_TEXT = "1";
    public static String MSG_TYPE_IMAGE = "3";
    public static String MSG_TYPE_VOICE = "34";
    public static String MSG_TYPE_VIDEO = "43";
    /**
     * Empty until fetchUuid succeeds; startLogin starts no polling while it is null or empty, and
     * each login poll reads its current value.
     */
    public String uuid = "";
    /**
     * Holds name=value pairs, each ending in ';' (for example "a=1;b=2;"), built by joinCookies
     * from the session response; every later request sends it as its Cookie header.
     */
    public String cookies = "";
    /**
     * skey, sid, uin and passTicket are read from the session response and go into the urls and
     * BaseRequest bodies of all later calls.
     */
    private String skey = "";
    private String sid = "";
    private String uin = "";
    public String passTicket = "";
    /**
     * Set true when the sync check returns retcode 1102 or a sync key list is empty, and false
     * again on a code 200 login; while true, the sync loop stops and processMembers stores
     * nothing.
     */
    public boolean loggedOut = false;
    public boolean qrReady = false;
    /**
     * Counts the fetchSession retries made when init returns a user whose uin is 0; after five,
     * the user is asked to scan again instead.
     */
    public int retryCount = 0;

    private String botId;
    private MemberStore contactManager;

    /**
     * The member store is keyed by the same botId that tags every posted event.
     */
    public WechatBot(String botId) {
        this.botId = botId;
        contactManager = new MemberStore(botId);
    }

    public String getBotId() {
        return botId;
    }

    public MemberStore getContactManager() {
        return contactManager;
    }

    /**
     * Cuts from the first "uuid" to the end, then keeps the text between the first and last double
     * quote, so a tail like uuid = "ab==" gives ab==. If "uuid" is absent, substring gets index -1
     * and throws.
     */
    private String parseUuid(String data) {
        String decoded = data.substring(data.indexOf("uuid"), data.length());
        return decoded.substring(decoded.indexOf("\"") + 1, decoded.lastIndexOf("\""));
    }

    /**
     * Returns the text between the first '=' and the first ';', so "window.code=408;" gives "408".
     * It throws if there is no ';' or the first ';' comes before the first '='.
     */
    private String parseValue(String text) {
        String value = text.substring(text.indexOf("=") + 1, text.indexOf(";"));
        while (value.contains(";")) {
            value = value.replace(";", "");
        }
        return value;
    }

    /**
     * On success this stores the uuid and reports QrSuccess. On a parse failure or an error it reports
     * QrFailed and leaves the old uuid in place.
     */
    public void fetchUuid() {
        // The names and values arrays are given in matching order; the current time in
        // milliseconds as "_" makes each request url different.
        String url = ClientUtils.buildUrl("https://login.weixin.qq.com/jslogin", new String[]{"appid", "fun", "lang", "_"}, new String[]{"YOUR_APP_ID", "new", "zh_CN", System.currentTimeMillis() + ""});
        OkHttpUtils.sendText(url, LghApp.appContext, new HttpCallback() {
            @Override
            public void onSuccess(String strData) {
                log("获取 UUID onAnalyzeDataSuccess " + strData);
                // A body without a parsable uuid throws here, before QrSuccess is posted.
                uuid = parseUuid(strData);
                log("解析后 " + uuid);
                EventBus.getDefault().post(new QrCodeEvent(botId, QrCodeEvent.QrSuccess));
            }

            @Override
            public void onParseFailed(String strData) {
                log("获取 UUID onAnalyzeDataFailed " + strData);
                EventBus.getDefault().post(new QrCodeEvent(botId, QrCodeEvent.QrFailed));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String strData) {
                log("获取 UUID onFailed " + strData);
                EventBus.getDefault().post(new QrCodeEvent(botId, QrCodeEvent.QrFailed));
            }

            @Override
            public void onRawResponse(Response response) {

            }
        });
    }

    /**
     * The current login poll chain; startLogin stops and replaces it, so only the newest chain
     * should post scan events.
     */
    private LoginChecker loginChecker;

    /**
     * 启动传说中的登录
     */
    public boolean startLogin(final String tip) {
        // Returns false, and starts no polling, when no uuid has been fetched.
        boolean success = uuid != null && !uuid.equals("");
        if (success) {
            if (loginChecker == null) {
                loginChecker = new LoginChecker("第一次");
                loginChecker.pollStatus(tip);
            } else {
                // Setting stopped makes the old chain drop its pending result and send no further
                // request; its request already in flight still completes.
                loginChecker.stopped = true;
                loginChecker = null;
                // The handler only serves postDelayed on the main looper, and its handleMessage
                // adds nothing to the default.
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                    }
                };
                // The new chain starts 500 ms later on the main thread; until then loginChecker is
                // null.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        log("启动新的");
                        loginChecker = new LoginChecker("第二次");
                        loginChecker.pollStatus(tip);
                    }
                }, 500);
            }
        }
        return success;
    }

    /**
     * Keeps each Set-Cookie header up to and including its first ';', dropping attributes, so
     * "sid=x; Path=/" becomes "sid=x;". A header with no ';' adds nothing and null entries are
     * skipped.
     */
    private String joinCookies(List<String> allCookies) {
        StringBuilder joined = new StringBuilder();
        for (String c : allCookies) {
            if (c != null) {
                joined.append(c.substring(0, c.indexOf(";") + 1));
            }
        }
        return joined.toString();
    }

    /**
     * 得到 Session
     */
    public void fetchSession() {
        // Requests the redirect url that a code 200 login poll stored. initSession sends the
        // cookies field, so it needs onRawResponse to have filled it from this response.
        HttpCallback okHttpCallback = new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(String strData) {
                // no session: the login cannot go on, so the user is asked to start it again
                postMessageEvent("请重新获取二维码并扫描");
            }

            @Override
            public void onRawResponse(Response response) {
                List<String> allCookies = response.headers().values("Set-Cookie");
                cookies = joinCookies(allCookies);
            }

            @Override
            public void onSuccess(String strData) {
                // An empty body ends the flow here with no event posted.
                if (strData.equals("")) {
                    return;
                }
                // the response carries session secrets, so only its size is logged
                log("session response length " + strData.length());
                // Each value is the first whitespace-free run between its tags; initSession and
                // the sync calls send these fields as they are.
                skey = ClientUtils.extractGroup("<skey>(\\S+)</skey>", strData);
                sid = ClientUtils.extractGroup("<wxsid>(\\S+)</wxsid>", strData);
                uin = ClientUtils.extractGroup("<wxuin>(\\S+)</wxuin>", strData);
                passTicket = ClientUtils.extractGroup("<pass_ticket>(\\S+)</pass_ticket>", strData);

                String ret = ClientUtils.extractGroup("<ret>(\\S+)</ret>", strData);
                // A ret of 1203 posts the message text with code 99 and stops; any other ret, or
                // none at all, goes on to initSession.
                if (ret != null && ret.equals("1203")) {
                    String message = ClientUtils.extractGroup("<message>(\\S+)</message>", strData);
                    EventBus.getDefault().post(new MsgNotifyEvent(botId, message, 99));
                } else {
                    initSession();
                }
            }

            @Override
            public void onParseFailed(String strData) {
                postMessageEvent("请重新获取二维码并扫描");
            }
        };
        // The redirect url already ends in "&fun=new", added when the login poll stored it.
        OkHttpUtils.sendText(WxConfig.redirectUrl, LghApp.appContext, okHttpCallback);
    }

    /**
     * Builds the same BaseRequest fields as a JSON string, with Uin parsed to a number (0 when uin
     * is null or empty) where buildBaseRequest sends it as text. With setPost true the fields sit
     * inside a "BaseRequest" object; a non-numeric uin makes Long.parseLong throw.
     */
    private String buildBaseRequestString(boolean setPost) {
        return setPost ?
                new JsonBuilder<>().put("BaseRequest",
                        new JsonBuilder()
                                .put("Uin", (uin == null || uin.equals("")) ? 0 : Long.parseLong(uin))
                                .put("Sid", sid)
                                .put("Skey", skey)
                                .put("DeviceID", WxConfig.deviceId)
                                .getJson()
                ).toJsonString()
                : new JsonBuilder<>()
                .put("Uin", (uin == null || uin.equals("")) ? 0 : Long.parseLong(uin))
                .put("Sid", sid)
                .put("Skey", skey)
                .put("DeviceID", WxConfig.deviceId)
                .toJsonString();
    }

    /**
     * Returns the BaseRequest fields as a JSONObject with Uin as a string; the callers here pass
     * false and nest the result under "BaseRequest" themselves.
     */
    public JSONObject buildBaseRequest(boolean setPost) {
        return setPost ?
                new JsonBuilder<>()
                        .put("BaseRequest",
                                new JsonBuilder()
                                        .put("Uin", uin)
                                        .put("Sid", sid)
                                        .put("Skey", skey)
                                        .put("DeviceID", WxConfig.deviceId).getJson())
                        .getJson()
                : new JsonBuilder<>()
                .put("Uin", uin)
                .put("Sid", sid)
                .put("Skey", skey)
                .put("DeviceID", WxConfig.deviceId)
                .getJson();
    }

    /**
     * A new device id is generated first so the body built below, and the sync calls after it,
     * carry the same new id; each retry through fetchSession comes back here and generates
     * another.
     */
    private void initSession() {
        WxConfig.generateDeviceId();
        String url = ClientUtils.buildUrl(WxConfig.getInitUrl(), new String[]{"pass_ticket", "skey", "r"}, new String[]{passTicket, skey, System.currentTimeMillis() + ""});
        OkHttpUtils.sendText(url, buildBaseRequestString(true), cookies, LghApp.appContext, new HttpCallback() {
            @Override
            public void onSuccess(String strData) {
                try {
                    JSONObject resp = new JSONObject(strData);
                    String userStr = resp.getJSONObject("User").toString();
                    log("UserBean.loginUser json " + userStr);
                    // loginUser is static, so the last bot to initialise sets it for all
                    // instances; notifyStatus reads it next.
                    UserBean.loginUser = new JsonBuilder<UserBean>().parseBean(UserBean.class, userStr);
                    if (UserBean.loginUser == null) {
                        log("UserBean.loginUser == null");
                    } else if (UserBean.loginUser.getUin() == 0L) {
                        log("------ 初始化失败 ---准备重试---");
                        if (retryCount < 5) {
                            retryCount++;
                            fetchSession();
                        } else {
                            postMessageEvent("请重新获取二维码并扫描");
                        }
                    } else {
                        // Storing the sync key from the init response comes first, because the
                        // sync loop started after notifyStatus builds its url from
                        // UserBean.userSyncKey.
                        updateSyncKey(false, resp);
                        notifyStatus();
                        // The first ContactList batch replaces the stored members. The full list
                        // from loadContacts is added with append true.
                        processMembers(resp.getJSONArray("ContactList"), false);
                        log("第一批数量 " + contactManager.allMembers.size());
                        loadContacts();
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged; no event reaches the user and the flow stops
                    // here.
                    log(e.toString());
                }
            }

            @Override
            public void onParseFailed(String strData) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(String strData) {

            }

            @Override
            public void onRawResponse(Response response) {

            }
        });
    }

    /**
     * Needs UserBean.loginUser, so it runs only after initSession has stored a user with a nonzero
     * uin.
     */
    private void notifyStatus() {
        // the cookie value is a session secret, so only its presence is logged
        log("cookies is " + (cookies == null || cookies.equals("") ? "empty" : "set"));
        String url = ClientUtils.buildUrl(WxConfig.getStatusNotifyUrl(), new String[]{"lang", "pass_ticket"}, new String[]{"zh_CN", passTicket});
        // ClientMsgId is the current time in whole seconds, cast to int; the user's own name is
        // both sender and receiver.
        String content = new JsonBuilder<>()
                .put("BaseRequest", buildBaseRequest(false))
                .put("Code", 3)
                .put("FromUserName", UserBean.loginUser.getUserName())
                .put("ToUserName", UserBean.loginUser.getUserName())
                .put("ClientMsgId", (int) (new Date().getTime() / 1000))
                .toJsonString();
        HttpCallback okHttpCallback = new HttpCallback() {
            @Override
            public void onSuccess(String strData) {
                try {
                    JSONObject resp = new JSONObject(strData);
                    // Only a BaseResponse.Ret of 0 starts syncing; any other Ret, a missing field
                    // or a parse error falls through to the rescan message below.
                    if (resp.getJSONObject("BaseResponse").getInt("Ret") == 0) {
                        log("发送开启状态成功 " + strData);
                        postSyncStart();
                        return;
                    }
                } catch (Exception e) {
                    log(e.toString());
                }
                log("发送开启状态成功 失败 " + strData);
                postMessageEvent("请重新获取二维码并扫描");
            }

            @Override
            public void onParseFailed(String strData) {
                log("发送开启状态 onAnalyzeDataFailed " + strData);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(String strData) {
                log("发送开启状态 onFailed " + strData);
            }

            @Override
            public void onRawResponse(Response response) {
            }
        };
        OkHttpUtils.sendText(url, content, cookies, LghApp.appContext, okHttpCallback);
    }

    /**
     * Created on first use and kept for later postSyncStart calls.
     */
    private Handler mainHandler = null;

    /**
     * Hands startSyncThread to the main looper, so that the replacement of syncThread always runs
     * on one thread; its true result is not used by the caller.
     */
    private boolean postSyncStart() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startSyncThread();
            }
        });
        return true;
    }

    /**
     * Keeps the text after the first '=' up to and including the first '}', so x={a:1} gives
     * {a:1}; any nested object would be cut at its first '}'. A body with '=' but no '}' makes
     * substring throw.
     */
    private String extractJson(String text) {
        return text.substring(text.indexOf("=") + 1, text.indexOf("}") + 1);
    }

    /**
     * count is the loop pass number, used only in the log lines. Retcode 0 with selector 2 fetches
     * messages with correct false, and selectors 6 and 7 fetch with correct true; selectors 0, 4
     * and any other do nothing. Retcode 1100 only logs, 1101 fetches, and 1102 sets loggedOut,
     * which ends the loop after this pass; other retcodes are ignored.
     */
    @SuppressLint("DefaultLocale")
    private void handleSyncResult(String res, String count) throws JSONException {
        JSONObject status = new JSONObject(res);
        int retcode = status.getInt("retcode");
        int selector = status.getInt("selector");
        log(String.format("retcode %d selector %d ---" + " 第%s次", retcode, selector, count));
        switch (retcode) {
            case 0:
                switch (selector) {
                    case 0:
                        log("analyzeComingMsg ===> 不做处理 selector 0");
                        break;
                    case 2:
                        log("进入 getNewMsg");
                        fetchNewMessages(false, count);
                        break;
                    case 4:
                        log("analyzeComingMsg ===>  不做处理 selector 4");
                        break;
                    case 6:
                        log("进入 getNewMsg");
                        fetchNewMessages(true, count);
                        break;
                    case 7:
                        log("进入 getNewMsg");
                        fetchNewMessages(true, count);
                        break;
                }
                break;
            case 1100:
                log("你在手机上登出了微信");
                break;
            case 1101:
                log("进入 getNewMsg");
                fetchNewMessages(false, count);
                break;
            case 1102:
                log("你在手机上主动退出了 或 其他地方登录了 WEB 版微信");
                loggedOut = true;
                postMessageEvent("你在其他地方登录了 WEB 版微信,请重新获取验证码并扫描");
                break;
        }
    }

    /**
     * The one loop that should be running; startSyncThread interrupts the previous one before
     * starting a new thread.
     */
    private Thread syncThread = null;
    /**
     * Can be set from outside to end the loop at its next check; nothing in this class sets it.
     */
    public boolean syncStopped = false;

    private void startSyncThread() {
        System.gc();
        Runnable syncCheckRunnable = new Runnable() {
            @Override
            public void run() {
                int count = 0;
                // One pass runs every 3 seconds or more, since the sleep comes after each blocking
                // poll. The loop ends when syncStopped or loggedOut becomes true, or when its pause
                // is interrupted.
                while (!syncStopped && !loggedOut) {
                    try {
                        String c = count + "";
                        // The sync key contains '|' and so is URL-encoded; a null
                        // UserBean.userSyncKey makes encode throw, which the catch below logs
                        // before the loop goes on.
                        String syncCheckUrl = ClientUtils.buildUrlWithLabel(WxConfig.getSyncCheckUrl(),
                                new String[]{"r", "sid", "uin", "skey", "deviceid", "synckey", "_"},
                                new String[]{System.currentTimeMillis() + "", sid, uin, skey, WxConfig.deviceId, URLEncoder.encode(UserBean.userSyncKey, "UTF-8"), System.currentTimeMillis() + ""},
                                String.format("sendMsg_Sync_CheckRequest ===> 第%s次", c));
                        pollSync(syncCheckUrl, c);
                    } catch (Exception e) {
                        // Network, HTTP and parse errors only log; the loop still sleeps and polls
                        // again.
                        log(String.format("同步获取消息失败： %s", e.toString()));
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        // a newer loop took over (startSyncThread interrupts this one): this one ends
                        break;
                    }
                    count++;
                }
            }
        };
        // The old loop ends when its sleep is interrupted, so it may still finish the poll it is
        // blocked in while the new loop starts.
        if (syncThread != null) {
            try {
                if (syncThread.isAlive()) {
                    syncThread.interrupt();
                }
            } catch (Exception e) {

            }
        }
        syncThread = new Thread(syncCheckRunnable);
        syncThread.start();
    }

    /**
     * httpClient is shared by pollSync and fetchNewMessages, and fetchNewMessages does nothing
     * until pollSync has created it.
     */
    private OkHttpClient httpClient;
    private Request syncRequest;
    private MediaType jsonType;

    /**
     * 初始化
     */
    private void initSyncRequest(String url) {
        // The client is built only on the first call. The request is built on every call, with
        // this pass's url (sync key, times) and the current cookies.
        if (httpClient == null) {
            httpClient = OkHttpUtils.createClient(LghApp.appContext, false);
            // The sync check call blocks the loop thread, and these timeouts bound how long one
            // pass can wait.
            httpClient.setWriteTimeout(30, TimeUnit.SECONDS);
            httpClient.setReadTimeout(30, TimeUnit.SECONDS);
        }
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Cookie", cookies);
        syncRequest = builder.url(url).get().build();
    }

    /**
     * Runs synchronously on the loop thread, so the next pass starts only after this result has
     * been handled. Empty, "null" and "[]" bodies are skipped without parsing.
     */
    private void pollSync(String url, String count) throws IOException, JSONException {
        initSyncRequest(url);
        Call syncCall = httpClient.newCall(syncRequest);
        String result = syncCall.execute().body().string().trim();
        log(String.format("同步获取消息 result： %s", result));
        if (!result.equals("") && !result.equals("null") && !result.equals("[]")) {
            String json = extractJson(result);
            handleSyncResult(json, count);
        }
    }

    /**
     * Fetches the messages that a sync check reported and is asynchronous: the loop goes on while
     * the response arrives on OkHttp's callback thread. correct is passed to updateSyncKey and
     * forces the switch to SyncCheckKey.
     */
    private void fetchNewMessages(final boolean correct, final String count) {
        if (httpClient == null) {
            return;
        }
        if (jsonType == null) {
            jsonType = MediaType.parse("application/json; charset=utf-8");
        }
        // Sends the whole sync key object stored by the last updateSyncKey; rr is the current time
        // in milliseconds.
        String content = new JsonBuilder<>().put("BaseRequest", buildBaseRequest(false))
                .put("SyncKey", UserBean.userSyncObj)
                .put("rr", System.currentTimeMillis())
                .toJsonString();
        String url = ClientUtils.buildUrl(WxConfig.getSyncUrl(), new String[]{"sid", "skey", "pass_ticket"}, new String[]{sid, skey, passTicket});
        Request.Builder rb = new Request.Builder().addHeader("Cookie", cookies).url(url).post(RequestBody.create(jsonType, content));
        // Network failures are only logged, and the loop does not retry this fetch.
        httpClient.newCall(rb.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                log("getNewMsg onAnalyzeDataFailed " + (e == null ? "" : e.toString()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String resString = response.body().string().trim();
                try {
                    final JSONObject respJson = new JSONObject(resString);
                    // The sync key is updated before the event is posted, so a parse error in it
                    // skips the event for this response.
                    if (respJson.getJSONObject("BaseResponse") != null) {
                        log("准备同步纠正 syncKey " + count);
                        updateSyncKey(correct, respJson);
                    }
                    // Subscribers get the whole response object; this class does not read the
                    // messages in it.
                    EventBus.getDefault().post(new MsgCommingEvent(botId, respJson));
                } catch (Exception e) {
                    log(resString);
                    log("getNewMsg onResponse 异常：" + e.toString());
                }
            }
        });
    }

    /**
     * Builds "Key_Val" pairs joined by '|': a List of {1,100} and {2,200} gives "|1_100|2_200",
     * and substring(1) drops the leading '|' to give "1_100|2_200".
     */
    private void updateSyncKey(boolean correct, JSONObject strDataJson) throws JSONException {
        StringBuilder syncKeyBuilder = new StringBuilder();
        // userSyncObj is replaced before the size check, so an empty list stays stored as the
        // current sync key object.
        UserBean.userSyncObj = strDataJson.getJSONObject("SyncKey");
        JSONArray syncJsonArr = UserBean.userSyncObj.getJSONArray("List");
        int size = syncJsonArr.length();
        // An empty list counts as a lost session: loggedOut ends the sync loop and the user is
        // told to scan again.
        if (size <= 0) {
            log("syncKey list 不存在");
            loggedOut = true;// 应该是已经登出
            postMessageEvent("连接已经断开，您可能已经退出了登录\n若要继续使用，请重新获取二维码并扫描");
            return;
        }
        for (int i = 0; i < size; i++) {
            JSONObject item = syncJsonArr.getJSONObject(i);
            syncKeyBuilder.append("|").append(item.getInt("Key")).append("_").append(item.getInt("Val"));
        }
        String newKey = syncKeyBuilder.substring(1);
        // When the new key equals the stored one, or correct is true, both the stored object and
        // string are taken from SyncCheckKey instead; an empty SyncCheckKey list leaves the old
        // string with the new object.
        if (newKey.equals(UserBean.userSyncKey) || correct) {
            log("和上一次一样，现在使用 SyncCheckKey");
            JSONObject syncCheckKey = strDataJson.getJSONObject("SyncCheckKey");
            if (syncCheckKey == null) {
                log("使用 SyncCheckKey == null ");
            } else {
                UserBean.userSyncObj = syncCheckKey;
                JSONArray syncCheckJsonArr = UserBean.userSyncObj.getJSONArray("List");
                int checkSize = syncCheckJsonArr.length();
                if (checkSize <= 0) {
                    log("SyncCheckKey size <=0 ");
                } else {
                    StringBuilder syncCheckKeyBuilder = new StringBuilder();
                    for (int i = 0; i < checkSize; i++) {
                        JSONObject item = syncCheckJsonArr.getJSONObject(i);
                        syncCheckKeyBuilder.append("|").append(item.getInt("Key")).append("_").append(item.getInt("Val"));
                    }
                    UserBean.userSyncKey = syncCheckKeyBuilder.substring(1);
                }
            }
        } else {
            log("和上一次 不 一样，使用 SyncKey");
            log("上一次 " + UserBean.userSyncKey + "  这一次  " + newKey);
            // Otherwise the new SyncKey string is kept, and the next sync check url uses it.
            UserBean.userSyncKey = newKey;
        }
    }

    /**
     * 获取联系人
     */
    private void loadContacts() {
        // The contact response is parsed on a new thread, so a long member list does not hold up
        // the callback; errors there are only logged.
        HttpCallback okHttpCallback = new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(String error) {
                log("获取联系人 onFailed " + error);
            }

            @Override
            public void onRawResponse(Response response) {

            }

            @Override
            public void onSuccess(final String strData) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject respJson = new JSONObject(strData);
                            // append true adds the full list to the first batch stored by
                            // initSession; the reported cost covers parsing and storing.
                            long cost = processMembers(respJson.getJSONArray("MemberList"), true);
                            EventBus.getDefault().post(new MsgNotifyEvent(botId, ("共使用 " + cost + " 毫秒解析完 " + contactManager.allMembers.size() + " 个联系对象")));
                        } catch (Exception e) {
                            log(e.toString());
                        }
                    }
                }).start();
            }

            @Override
            public void onParseFailed(String strData) {
                log("获取联系人 onAnalyzeDataFailed " + strData);
            }
        };
        String url = ClientUtils.buildUrl(WxConfig.getContactUrl(),
                new String[]{"pass_ticket", "skey", "r"},
                new String[]{passTicket, skey, System.currentTimeMillis() + ""});
        // Sent with no body, but with the cookies, pass_ticket and skey of this session.
        OkHttpUtils.sendText(url, null, cookies, LghApp.appContext, okHttpCallback);
    }

    /**
     * Returns the milliseconds spent parsing and storing, or 0 when loggedOut was already set, in
     * which case nothing is stored. The scan below stops as soon as loggedOut becomes true.
     */
    private long processMembers(JSONArray memberList, boolean append) {
        long start = System.currentTimeMillis();
        List<MemberBean> contacts = new JsonBuilder<MemberBean>().parseList(MemberBean.class, memberList.toString());
        if (loggedOut) {
            return 0;
        }
        // append false replaces the stored members and true adds to them.
        contactManager.addMembers(contacts, true, append);
        for (MemberBean member : contacts) {
            if (loggedOut) {
                break;
            }
            // User names starting with "@@" are only logged as groups; they are never put in the
            // official account map.
            if (member.getUserName().startsWith("@@")) {
                log("找到一个群 " + member.getNickName());
            } else if (member.getVerifyFlag() != 0) {// 公众号/服务号
                WxConfig.officialAccounts.put(member.getNickName(), true);
                logWithTag("ccccc", "找到一个公众号 " + member.getNickName());
            }
        }
        return System.currentTimeMillis() - start;
    }

    /**
     * Gives the inherited BaseNotifier this bot's id as its sender name.
     */
    @Override
    protected String getSenderName() {
        return botId;
    }


    /**
     * One chain of login polls: each result may send the next request from inside the callback, so
     * the chain runs until a final code, an error or a stop.
     */
    private class LoginChecker {
        private String label;
        /**
         * Checked before each request and again when its result arrives, so a stopped chain
         * neither posts events nor sends new requests.
         */
        private boolean stopped = false;

        private LoginChecker(String label) {
            this.label = label;
        }

        private void pollStatus(final String tip) {
            if (stopped) {
                return;
            }
            // Reads the uuid field when the request is built, and the timestamp keeps each poll
            // url distinct.
            String url = ClientUtils.buildUrl(WxConfig.loginUrl, new String[]{"tip", "uuid", "_"}, new String[]{tip, uuid, System.currentTimeMillis() + ""});
            HttpCallback handler = new HttpCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(String strData) {
                    EventBus.getDefault().post(new ScanCodeEvent(botId, ScanCodeEvent.ScanFailed));
                }

                @Override
                public void onRawResponse(Response response) {

                }

                @Override
                public void onSuccess(String strData) {
                    log("result " + strData);
                    if (stopped) {
                        return;
                    }
                    try {
                        // The 200 ms pause on the callback thread spaces out the next request in
                        // the chain.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A body that is empty or has no "code" ends the chain with no event.
                    if (strData.equals("") || !strData.contains("code")) {
                        return;
                    }
                    String code = parseValue(strData).trim();
                    log(label + " code = " + code);
                    switch (code.trim()) {
                        case "200":
                            if (strData.contains("redirect_uri")) {
                                // The redirect url gets "&fun=new" appended; fetchSession requests
                                // exactly this string.
                                WxConfig.redirectUrl = ClientUtils.extractGroup("window.redirect_uri=\"(\\S+?)\";", strData) + "&fun=new";
                                log("redirect_uri " + WxConfig.redirectUrl);
                                // host is the text between "://" and the next '/', and baseApiUrl
                                // is everything before the last '/', so a url with host h and path
                                // /a/b?t gives host h and a base ending at /a.
                                WxConfig.host = WxConfig.redirectUrl.split("://")[1].split("/")[0];
                                WxConfig.baseApiUrl = WxConfig.redirectUrl.substring(0, WxConfig.redirectUrl.lastIndexOf("/"));
                            }
                            log("result " + strData);
                            // A 200 clears loggedOut and sends no further poll; the chain ends
                            // with LoginSuccess.
                            loggedOut = false;
                            EventBus.getDefault().post(new ScanCodeEvent(botId, ScanCodeEvent.LoginSuccess));
                            break;
                        // A 201 posts ScanSuccess and polls again with tip "0".
                        case "201":
                            EventBus.getDefault().post(new ScanCodeEvent(botId, ScanCodeEvent.ScanSuccess));
                            pollStatus("0");
                            break;
                        case "408":
                            // A 408 with tip "0" ends the chain with ScanTimeOut. With any other
                            // tip it reports WaitToScan and polls again with tip "1".
                            if (tip.equals("0")) {
                                EventBus.getDefault().post(new ScanCodeEvent(botId, ScanCodeEvent.ScanTimeOut));
                            } else {
                                EventBus.getDefault().post(new ScanCodeEvent(botId, ScanCodeEvent.WaitToScan));
                                pollStatus("1");
                            }
                            break;
                        // A 400 ends the chain with ScanFailed and no further poll.
                        case "400":
                            EventBus.getDefault().post(new ScanCodeEvent(botId, ScanCodeEvent.ScanFailed));
                            break;
                        // Any unlisted code reports WaitToScan and keeps polling with tip "0".
                        default:
                            EventBus.getDefault().post(new ScanCodeEvent(botId, ScanCodeEvent.WaitToScan));
                            pollStatus("0");
                            break;
                    }
                }

                // A failed request or unparsable result ends the chain with ScanFailed, like a
                // 400.
                @Override
                public void onParseFailed(String strData) {
                    EventBus.getDefault().post(new ScanCodeEvent(botId, ScanCodeEvent.ScanFailed));
                }
            };
            OkHttpUtils.sendText(url, LghApp.appContext, handler);
        }
    }
}

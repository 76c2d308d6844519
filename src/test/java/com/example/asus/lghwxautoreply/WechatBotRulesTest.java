/*
 * Checks WechatBot's login and sync rules directly: login polling against WxWebStub, how the sync
 * key is chosen and formatted, and which sync return codes log the bot out. It also covers session
 * failure, the restart of the sync loop, the routing of QR events by account tag and the handling
 * of a whole message batch. Bots report through EventBus, and the nested Events subscriber records
 * each event as "tag text" for the tests to wait on. Private steps are called by reflection with
 * answers shaped like the server's, and the static WxConfig and UserBean fields the bot writes are
 * saved before each test and restored after.
 */
package com.example.asus.lghwxautoreply;

import android.widget.ImageView;

import com.example.asus.lghwxautoreply.Core.WxAutoReplyInstance;
import com.example.asus.lghwxautoreply.Events.MsgCommingEvent;
import com.example.asus.lghwxautoreply.Events.MsgNotifyEvent;
import com.example.asus.lghwxautoreply.Events.QrCodeEvent;
import com.example.asus.lghwxautoreply.Events.ScanCodeEvent;
import com.example.asus.lghwxautoreply.bean.UserBean;
import com.example.lghdialog.utils.JsonBuilder;
import com.example.lghdialog.utils.PreferenceStore;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.WxWebStub;
import unnamed.ReplyLogger;
import unnamed.WechatBot;
import unnamed.WxConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** WechatBot's rules: the login poll's codes (through the stand-in) and the sync key and sync answers. */
@RunWith(RobolectricTestRunner.class)
public class WechatBotRulesTest {
    /**
     * One recorder per test instance, registered in setUp and unregistered in tearDown.
     */
    private final Events events = new Events();
    private String host;
    private String redirectUrl;
    private String baseApiUrl;
    private String syncKey;
    private UserBean loginUser;

    /** What the bots post, as "tag type" or "tag content". */
    public static class Events {
        /**
         * Synchronized because bots post from their own threads while the test thread reads.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

        @Subscribe
        public void on(QrCodeEvent e) {
            seen.add(e.getTag() + " qr" + e.type);
        }

        @Subscribe
        public void on(ScanCodeEvent e) {
            seen.add(e.getTag() + " " + e.type);
        }

        @Subscribe
        public void on(MsgNotifyEvent e) {
            seen.add(e.getTag() + " " + e.getContent());
        }

        void await(final String what) throws Exception {
            // Waits the server's login hold plus five seconds, long enough for one held poll to
            // answer.
            Waits.until(what, WxWebStub.loginHold + 5000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return seen.contains(what);
                }
            });
        }
    }

    @Before
    public void setUp() {
        host = WxConfig.host;
        redirectUrl = WxConfig.redirectUrl;
        baseApiUrl = WxConfig.baseApiUrl;
        syncKey = UserBean.userSyncKey;
        loginUser = UserBean.loginUser;
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Waits for the bots' network work before restoring the statics, so a late answer cannot
        // overwrite them afterwards.
        MainScreen.awaitQuiet();
        EventBus.getDefault().unregister(events);
        WxConfig.host = host;
        WxConfig.redirectUrl = redirectUrl;
        WxConfig.baseApiUrl = baseApiUrl;
        UserBean.userSyncKey = syncKey;
        UserBean.loginUser = loginUser;
    }

    @Test
    public void loginCodes() throws Exception {
        // Each bot has its own tag, so the events of the three logins running together can be told
        // apart; startLogin's argument is the tip value sent with the poll.
        WechatBot timeout = new WechatBot("tip0");
        timeout.fetchUuid();
        events.await("tip0 qr1");
        timeout.startLogin("0");
        WechatBot login = new WechatBot("tip1");
        login.fetchUuid();
        events.await("tip1 qr1");
        login.startLogin("1");
        WechatBot unknown = new WechatBot("gone");
        // An unknown uuid makes the server answer 400.
        unknown.uuid = "no-such-uuid";
        unknown.startLogin("1");

        events.await("gone 0");                 // 400
        events.await("tip1 4");                 // 408 while waiting for the first scan: poll again
        events.await("tip0 2");                 // 408 after a scan (tip 0): the confirmation timed out
        // Cleared so the assert below proves that the 200 answer set it from the redirect address.
        WxConfig.host = "";
        assertTrue(WxWebStub.scan());
        events.await("tip1 1");                 // 201
        assertTrue(WxWebStub.confirm());
        events.await("tip1 3");                 // 200 with the address of the session
        assertEquals("wx.qq.com", WxConfig.host);
        assertEquals("https://wx.qq.com/cgi-bin/mmwebwx-bin", WxConfig.baseApiUrl);
        // redirectUrl is the session address with "&fun=new" appended, and host and baseApiUrl are
        // taken from it.
        assertTrue(WxConfig.redirectUrl, WxConfig.redirectUrl.startsWith("https://wx.qq.com/cgi-bin/mmwebwx-bin/webwxnewloginpage?ticket="));
        assertTrue(WxConfig.redirectUrl.endsWith("&fun=new"));
        // tip0's bot stopped after its 408, so it never polled again.
        assertFalse(events.seen.contains("tip0 4"));
    }

    @Test
    public void syncKeyAndSyncAnswers() throws Exception {
        WechatBot bot = new WechatBot("sync");
        JSONObject first = new JSONObject("{SyncKey:{List:[{Key:1,Val:100},{Key:2,Val:200}]},"
                + "SyncCheckKey:{List:[{Key:1,Val:101},{Key:2,Val:201},{Key:11,Val:5}]}}");
        // The current key differs from the answer's SyncKey, so SyncKey is taken: its pairs become
        // "Key_Val" joined by "|".
        UserBean.userSyncKey = "1_99";
        updateSyncKey(bot, false, first);
        assertEquals("1_100|2_200", UserBean.userSyncKey);
        assertSame(first.getJSONObject("SyncKey"), UserBean.userSyncObj);

        updateSyncKey(bot, false, first);                   // the same key again: SyncCheckKey
        assertEquals("1_101|2_201|11_5", UserBean.userSyncKey);
        assertSame(first.getJSONObject("SyncCheckKey"), UserBean.userSyncObj);

        // With correct true, SyncCheckKey is taken even though the key differs.
        updateSyncKey(bot, true, new JSONObject("{SyncKey:{List:[{Key:1,Val:300}]},SyncCheckKey:{List:[{Key:1,Val:301}]}}"));
        assertEquals("1_301", UserBean.userSyncKey);        // a correction asked for: SyncCheckKey

        // Return code 1100 with selector 0 does not log out by itself.
        handleSyncResult(bot, "{retcode:\"1100\",selector:\"0\"}");
        assertFalse(bot.loggedOut);
        // An empty SyncKey list logs the bot out, keeps the last key and posts the disconnect
        // notice.
        updateSyncKey(bot, false, new JSONObject("{SyncKey:{Count:0,List:[]}}"));
        assertTrue(bot.loggedOut);
        assertEquals("1_301", UserBean.userSyncKey);
        assertTrue(events.seen.contains("sync 连接已经断开，您可能已经退出了登录\n若要继续使用，请重新获取二维码并扫描"));

        WechatBot elsewhere = new WechatBot("elsewhere");
        // Return code 1102 logs out at once with the notice about a login elsewhere.
        handleSyncResult(elsewhere, "{retcode:\"1102\",selector:\"0\"}");
        assertTrue(elsewhere.loggedOut);
        assertTrue(events.seen.contains("elsewhere 你在其他地方登录了 WEB 版微信,请重新获取验证码并扫描"));
    }

    @Test
    public void aFailedSessionIsToldAndTheSyncLoopAsksAnewAndEndsWhenReplaced() throws Exception {
        WechatBot session = new WechatBot("session");
        // A host under the reserved .invalid domain never resolves, so the session fetch fails and
        // the bot posts the rescan notice.
        WxConfig.redirectUrl = "https://no-such-host.invalid/cgi-bin/mmwebwx-bin/webwxnewloginpage";
        session.fetchSession();
        events.await("session 请重新获取二维码并扫描");

        // Each pass asks with its own address (its sync key and times).
        WechatBot bot = new WechatBot("loop");
        invoke(bot, "initSyncRequest", new Class<?>[]{String.class}, "https://webpush.wx.qq.com/synccheck?synckey=1_1");
        invoke(bot, "initSyncRequest", new Class<?>[]{String.class}, "https://webpush.wx.qq.com/synccheck?synckey=1_2");
        Field request = WechatBot.class.getDeclaredField("syncRequest");
        request.setAccessible(true);
        assertEquals("https://webpush.wx.qq.com/synccheck?synckey=1_2", ((Request) request.get(bot)).urlString());

        // A loop started again (a second login) ends the one before it. Here every poll fails at once (no push host).
        WxConfig.host = "example.invalid";
        UserBean.userSyncKey = "1_1";
        Field thread = WechatBot.class.getDeclaredField("syncThread");
        thread.setAccessible(true);
        invoke(bot, "startSyncThread", new Class<?>[0]);
        Thread first = (Thread) thread.get(bot);
        // The first loop must be in its pause before the second start, so the restart reaches it
        // while it sleeps and not in the middle of a poll.
        while (first.getState() != Thread.State.TIMED_WAITING) {   // in its pause between polls
            Thread.sleep(10);
        }
        invoke(bot, "startSyncThread", new Class<?>[0]);
        first.join(2000);
        // Stops the second loop, which would otherwise keep polling after the test.
        bot.syncStopped = true;
        assertFalse(first.isAlive());
    }

    @Test
    public void aQrEventReachesOnlyItsOwnAccountsScreen() {
        final List<String> shown = new ArrayList<>();
        WxAutoReplyInstance[] instances = new WxAutoReplyInstance[2];
        for (int i = 0; i < 2; i++) {
            final String tag = "account" + i;
            instances[i] = new WxAutoReplyInstance(tag, new WxAutoReplyInstance.ViewListener() {
                public void showLoading() {
                }

                public void showMessage(String message) {
                }

                public ImageView getImageView() {
                    return null;
                }

                public void showQrCode() {
                    shown.add(tag);
                }

                public void showToast(String msg) {
                }
            });
        }
        // Both instances are listening, but the event carries only account1's tag, so only that
        // instance's listener may show the QR code.
        EventBus.getDefault().post(new QrCodeEvent("account1", 0));   // account1's fetch failed
        instances[0].release();
        instances[1].release();
        assertEquals(Arrays.asList("account1"), shown);
    }

    @Test
    public void aBatchGoesOnAfterAGroupMessage() throws Exception {
        UserBean.loginUser = new JsonBuilder<UserBean>().parseBean(UserBean.class, "{\"UserName\":\"@me\",\"NickName\":\"我\"}");
        // Turns auto reply on in the "batch" account's prefixed store.
        new PreferenceStore(WxConfig.withPrefix("batch")).putValue(WxConfig.autoReplyKey("batch"), true);
        ReplyLogger handler = new ReplyLogger(new WechatBot("batch"));
        JSONArray batch = new JSONArray().put(message("@@family", "第一条")).put(message("@me", "第二条"));
        EventBus.getDefault().post(new MsgCommingEvent("batch", new JSONObject().put("AddMsgList", batch)));
        handler.unregister();
        List<String> logged = new ArrayList<>();
        // Keeps only the lines tagged "batch".
        for (String e : events.seen) {
            if (e.startsWith("batch ")) {
                logged.add(e);
            }
        }
        assertEquals(Arrays.asList("batch 获取的 新消息条数 ---> 2", "batch 群新消息: 发送者null- --> 接受者null- : 第一条",
                "batch 非群新消息:正在打字..."), logged);   // the message after the group's is handled too
    }

    /** One message of a webwxsync batch, to the logged-in user. */
    private static JSONObject message(String from, String content) throws Exception {
        // MsgId is set to the content, so the two messages of a batch have distinct ids.
        return new JSONObject().put("MsgType", "1").put("MsgId", content).put("Content", content)
                .put("FromUserName", from).put("ToUserName", "@me");
    }

    private static void updateSyncKey(WechatBot bot, boolean correct, JSONObject answer) throws Exception {
        invoke(bot, "updateSyncKey", new Class<?>[]{boolean.class, JSONObject.class}, correct, answer);
    }

    private static void handleSyncResult(WechatBot bot, String answer) throws Exception {
        invoke(bot, "handleSyncResult", new Class<?>[]{String.class, String.class}, answer, "0");
    }

    /** The bot's private steps, as its sync loop calls them with the server's answers. */
    private static void invoke(WechatBot bot, String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod matches the exact parameter types, so a primitive parameter must be
        // given as boolean.class, not Boolean.class.
        Method m = WechatBot.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        try {
            m.invoke(bot, args);
        } catch (InvocationTargetException e) {
            // Rethrows the method's own exception instead of the reflection wrapper, so the test
            // sees what the bot threw.
            throw (Exception) e.getCause();
        }
    }
}

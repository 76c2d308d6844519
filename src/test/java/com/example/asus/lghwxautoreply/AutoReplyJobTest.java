package com.example.asus.lghwxautoreply;

import android.content.Context;
import android.os.Looper;

import com.example.asus.lghwxautoreply.bean.SettingBean;
import com.example.lghdialog.utils.SettingStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.AppServerStub;
import stubs.WxWebStub;
import unnamed.AutoReplyUi;
import unnamed.WxConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: incoming messages through the sync loop are answered by the user's settings. */
@RunWith(RobolectricTestRunner.class)
public class AutoReplyJobTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainScreen main;

    @Before
    public void setUp() throws Exception {
        AutoReplyUi.serverAvailable = false;
        WxConfig.officialAccounts.clear();
        AppServerStub.setStatus("ok");
        MainScreen.awaitQuiet();
    }

    @After
    public void tearDown() throws Exception {
        main.close();
    }

    /** Logs the account in as a user does: the code appears, the phone scans and confirms. */
    private void login() throws Exception {
        main = new MainScreen();
        main.awaitLog("获取二维码成功", 10000);
        assertTrue(WxWebStub.scan());
        main.awaitLog("扫描成功", 8000);
        assertTrue(WxWebStub.confirm());
        main.awaitLog("个联系对象", 10000);
    }

    private static void awaitSent(final String toNick, final String content, long timeoutMs) throws Exception {
        Waits.until(content + " sent to " + toNick, timeoutMs, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countSent(toNick, content) > 0;
            }
        });
    }

    private static int countSent(String toNick, String content) {
        int n = 0;
        for (Map<String, Object> m : WxWebStub.sent()) {
            if (toNick.equals(m.get("ToNickName")) && content.equals(m.get("Content"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void offOnlyNotifies_onAnswersWithTheGlobalText() throws Exception {
        String reply = "自动回复 " + System.nanoTime();
        app.getSharedPreferences("sp_lgh_default", Context.MODE_PRIVATE).edit().putString("auto", reply).commit();
        login();

        assertTrue(WxWebStub.queueMessage("张三", "在吗"));
        main.awaitLog("收到新消息，您还没开启自动回复", 15000);
        assertEquals(0, countSent("张三", reply));

        shadowOf(main.activity).clickMenuItem(R.id.action_settings);
        assertTrue(WxWebStub.queueMessage("张三", "在吗?"));
        awaitSent("张三", reply, 15000);
    }

    @Test
    public void aFriendRuleWithADelayAnswersAfterThatDelay() throws Exception {
        String reply = "稍后报价 " + System.nanoTime();
        SettingBean rule = new SettingBean("王五", "价格", reply, false, 17);
        rule.setDelay(30);
        ArrayList<SettingBean> rules = new ArrayList<SettingBean>();
        rules.add(rule);
        SettingStore.saveList(app, rules, "SettingUser");
        app.getSharedPreferences("sp_lgh_default", Context.MODE_PRIVATE).edit().putBoolean("autorepydefault", true).commit();
        login();

        assertTrue(WxWebStub.queueMessage("王五", "请问价格多少"));
        main.awaitLog("已进入_延时30秒回复:" + reply, 15000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        Thread.sleep(500);
        assertEquals(0, countSent("王五", reply));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitSent("王五", reply, 5000);
    }
}

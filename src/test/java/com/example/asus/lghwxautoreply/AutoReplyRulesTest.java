package com.example.asus.lghwxautoreply;

import com.example.asus.lghwxautoreply.Core.InstanceRegistry;
import com.example.asus.lghwxautoreply.Events.MsgCommingEvent;
import com.example.asus.lghwxautoreply.bean.LogBean;
import com.example.asus.lghwxautoreply.bean.MemberBean;
import com.example.asus.lghwxautoreply.bean.SettingBean;
import com.example.asus.lghwxautoreply.bean.UserBean;
import com.example.lghdialog.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.WxWebStub;
import unnamed.WxConfig;

import static org.junit.Assert.assertEquals;

/** AutoReplyHandler's rules: incoming-message events for the main screen's bot, logged in on the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AutoReplyRulesTest {

    @After
    public void close() throws InterruptedException {
        Ui.closeAll();
        SettingBean.userReplyFilters = new ArrayList<>();
        SettingBean.groupReplyFilters = new ArrayList<>();
    }

    @Test
    public void rulesPickTheReply() throws Exception {
        Ui.openMain();
        WxWebStub.scan();
        WxWebStub.confirm();
        Waits.until("contacts", 30000, new Callable<Boolean>() {
            public Boolean call() {
                for (LogBean log : InstanceRegistry.find("default").logs) {
                    if (log.getContent().contains("解析完")) {
                        return true;
                    }
                }
                return false;
            }
        });
        PreferenceStore store = new PreferenceStore(WxConfig.withPrefix("default"));
        store.putValue(WxConfig.autoReplyKey("default"), true);
        store.putValue("auto", "G");
        SettingBean.userReplyFilters = Arrays.asList(new SettingBean("张三", "价格", "R1", false, 17),
                new SettingBean("老李", "你好", "R2", true, 18));
        SettingBean.groupReplyFilters = Arrays.asList(new SettingBean("工作群", "加班", "R4", false, 18),
                new SettingBean("家人群", "开会", "R3", false, 17));

        expect("张三", "请问价格多少", "张三:R1");              // contains, role 17: the rule only
        expect("李四", "你好", "李四:R2", "李四:G");            // by remark name, exact, role 18: rule and global
        expect("李四", "你好吗", "李四:G");                     // exact misses: the global text
        expect("工作群", "今晚加班吗", "工作群:R4", "工作群:G");  // group rule, role 18
        expect("家人群", "明天开会", "家人群:R3");              // group rule, role 17
        expect("家人群", "吃饭了");                            // groups have no global fallback
        expect("腾讯新闻", "早报", "腾讯新闻:G");                // official accounts allowed
        store.putValue(WxConfig.forbidPublishUsersKey("default"), true);
        expect("腾讯新闻", "午报");                             // official accounts forbidden
        expect("王五", "在吗", "王五:G");                       // friends still answered
    }

    /** Posts the message as the sync loop does; exactly the expected texts reach webwxsendmsg. */
    private void expect(String from, String content, String... replies) throws Exception {
        final int before = WxWebStub.sent().size();
        final int want = before + replies.length;
        String me = UserBean.loginUser.getUserName();
        JSONObject msg = new JSONObject().put("MsgType", 1).put("MsgId", content).put("Content", content)
                .put("FromUserName", userName(from)).put("ToUserName", me);
        EventBus.getDefault().post(new MsgCommingEvent("default", new JSONObject().put("AddMsgList", new JSONArray().put(msg))));
        Waits.until(content + " answered", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return WxWebStub.sent().size() >= want;
            }
        });
        Thread.sleep(300);
        List<String> got = new ArrayList<>();
        List<Map<String, Object>> sent = WxWebStub.sent();
        for (Map<String, Object> m : sent.subList(before, sent.size())) {
            got.add(m.get("ToNickName") + ":" + m.get("Content"));
        }
        List<String> expected = new ArrayList<>(Arrays.asList(replies));
        Collections.sort(got);
        Collections.sort(expected);
        assertEquals(content, expected, got);
    }

    private String userName(String nick) {
        for (MemberBean m : InstanceRegistry.find("default").getModel().getContactManager().allMembers.values()) {
            if (nick.equals(m.getNickName())) {
                return m.getUserName();
            }
        }
        throw new AssertionError("no member " + nick);
    }
}

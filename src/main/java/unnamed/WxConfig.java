/*
 * Global, mutable settings for the web chat client and the app's own servers, kept in static
 * fields that other classes read and overwrite, such as userKey after registration and deviceId
 * from generateDeviceId. The URL getters build endpoint addresses from baseApiUrl or host on every
 * call, so changing those fields redirects later requests. loginUrl is fixed once, when the class
 * loads. Small helpers derive preference keys by prefixing a given key.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class WxConfig {
    public static String userKey = "";
    public static String host = "wx.qq.com";
    public static String deviceId = "e";
    public static String redirectUrl = "";
    public static String baseApiUrl = "https://webpush2.weixin.qq.com/cgi-bin/mmwebwx-bin";
    /** The app's own servers; a run points these at its stand-ins with -Dlgh.appServer etc. */
    public static String appServer = System.getProperty("lgh.appServer", "http://203.0.113.10:8886");
    public static String pageServer = System.getProperty("lgh.pageServer", "http://203.0.113.10:8084");
    public static String pageServer2 = System.getProperty("lgh.pageServer2", "http://203.0.113.1:8084");

    /**
     * Built from host's initial value at class load, so later changes to host don't affect it.
     */
    public static final String loginUrl = "https://" + host + "/cgi-bin/mmwebwx-bin/login";
    public static final List<String> systemAccounts = Arrays.asList(
            "newsapp", "fmessage", "filehelper", "weibo", "qqmail", "fmessage", "tmessage",
            "qmessage", "qqsync", "floatbottle", "lbsapp", "shakeapp", "medianote", "qqfriend",
            "readerapp", "blogapp", "facebookapp", "masssendapp", "meishiapp", "feedsapp", "voip",
            "blogappweixin", "weixin", "brandsessionholder", "weixinreminder",
            "wxid_novlwrv3lqwv11", "gh_22b87fa7cb3c", "officialaccounts", "notification_messages",
            "wxid_novlwrv3lqwv11", "gh_22b87fa7cb3c", "wxitil", "userexperience_alarm", "notification_messages");
    /**
     * Filled nowhere in this class. It starts empty.
     */
    public static final HashMap<String, Boolean> officialAccounts = new HashMap<String, Boolean>();
    public static final String[] pushHosts = new String[]{"webpush.weixin.qq.com", "webpush2.weixin.qq.com", "webpush.wechat.com",
            "webpush1.wechat.com", "webpush2.wechat.com", "webpush1.wechatapp.com"};

    /**
     * A null bot maps to the bare lgh key; otherwise the bot id gets the lgh_ prefix.
     */
    public static String getAccountKey(WechatBot bot) {
        if (bot == null) {
            return "lgh";
        } else {
            return withPrefix(bot.getBotId());
        }
    }

    public static String withPrefix(String key) {
        return "lgh_" + key;
    }

    public static String autoReplyKey(String key) {
        return "autorepy" + key;
    }

    public static String autoReplyDelayKey(String key) {
        return "autorepyDelay" + key;
    }

    public static String forbidPublishUsersKey(String key) {
        return "OpenForbidPublishUsers" + key;
    }

    /**
     * 获取设备Id
     */
    public static String generateDeviceId() {
        // Resetting to e first keeps repeated calls from piling up digits.
        deviceId = "e";
        String time = System.currentTimeMillis() + "";
        int count = time.length();
        // The goal is 15 digits after the e. For example, a 13-digit millisecond time gives diff
        // 2, and a random 10..98 is appended. Diff 1 appends 0..8 and diff 3 appends 100..998; a
        // diff of 4 or more appends nothing.
        if (count < 15) {
            int diff = 15 - count;
            switch (diff) {
                case 1:
                    time = time + new Random().nextInt(9);
                    break;
                case 2:
                    time = time + (new Random().nextInt(89) + 10);
                    break;
                case 3:
                    time = time + (new Random().nextInt(899) + 100);
                    break;
                default:
                    break;
            }
        }
        // The result, such as e plus 15 digits, is also kept in the static deviceId field for
        // later use.
        deviceId += time;
        ClientUtils.log("----- 设备ID： " + deviceId);
        return deviceId;
    }

    /**
     * json初始化化url
     */
    public static String getInitUrl() {
        return baseApiUrl + "/webwxinit";
    }


    /**
     * 2:聊天窗口发包
     */
    public static String getStatusNotifyUrl() {
        return baseApiUrl + "/webwxstatusnotify";
    }

    /**
     * 3:检测是有新消息
     */
    public static String getSyncCheckUrl() {
        // The push host is derived from host on each call. It does not come from the pushHosts
        // list.
        return "https://" + resolvePushHost() + "/cgi-bin/mmwebwx-bin/synccheck";
    }

    /**
     * 4:获取消息
     */
    public static String getSyncUrl() {
        return baseApiUrl + "/webwxsync";
    }

    /**
     * 5:同步联系人列表
     */
    public static String getContactUrl() {
        return baseApiUrl + "/webwxgetcontact";
    }

    // 发送消息给其他联系人
    public static String getSendMsgUrl() {
        // Unlike the other API getters, this one is built from host rather than baseApiUrl.
        return "https://" + host + "/cgi-bin/mmwebwx-bin/webwxsendmsg";
    }

    private static String resolvePushHost() {
        String pushHost = "";
        // Order matters: wx2 and wx8 hosts also contain qq.com, and web2.wechat.com also contains
        // wechat.com, so the specific checks must come first. The default wx.qq.com gives
        // webpush.wx.qq.com.
        if (host.contains("wx2.qq.com")) {
            pushHost = "webpush.wx2.qq.com";
        } else if (host.contains("wx8.qq.com")) {
            pushHost = "webpush.wx8.qq.com";
        } else if (host.contains("qq.com")) {
            pushHost = "webpush.wx.qq.com";
        } else if (host.contains("web2.wechat.com")) {
            pushHost = "webpush.web2.wechat.com";
        } else if (host.contains("wechat.com")) {
            pushHost = "webpush.web.wechat.com";
        }
        // A host that matches none of the checks yields an empty string.
        return pushHost;
    }
}

/*
 * Unit checks of the helpers the screen tests rest on: MemberStore's sorting of a parsed contact
 * list, ClientUtils' URL joining and text cleaning, AppUtils.toHex, PinyinUtils, SpanHighlighter
 * and SettingStore's saved rule lists. Members are written as JSON strings and parsed with
 * JsonBuilder, so their field names must match the server's. UserBean.loginUser is a static that
 * the store reads, so it is saved when the test object is built and put back after each test.
 */
package com.example.asus.lghwxautoreply;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.bean.MemberBean;
import com.example.asus.lghwxautoreply.bean.SettingBean;
import com.example.asus.lghwxautoreply.bean.UserBean;
import com.example.asus.lghwxautoreply.other.MemberStore;
import com.example.lghdialog.utils.JsonBuilder;
import com.example.lghdialog.utils.PinyinUtils;
import com.example.lghdialog.utils.SettingStore;
import com.example.lghdialog.utils.SpanHighlighter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppUtils;
import unnamed.ClientUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: member sorting, url and text helpers, pinyin, highlighting, stored lists. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    /**
     * Saved per test instance, before any test replaces it.
     */
    private final UserBean savedLogin = UserBean.loginUser;

    @After
    public void tearDown() {
        UserBean.loginUser = savedLogin;
    }

    private static String member(String userName, String nick, String pinyin, int verifyFlag) {
        // Builds raw JSON with values not escaped, so they must not contain quotes.
        return "{\"UserName\":\"" + userName + "\",\"NickName\":\"" + nick + "\",\"PYQuanPin\":\"" + pinyin
                + "\",\"VerifyFlag\":" + verifyFlag + "}";
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static List<MemberBean> parse(String... members) {
        // As WechatBot reads webwxgetcontact's MemberList.
        StringBuilder json = new StringBuilder("[");
        for (String m : members) {
            // Adds a comma before every element after the first, since the buffer holds only "["
            // until one is added.
            json.append(json.length() > 1 ? "," : "").append(m);
        }
        return new JsonBuilder<MemberBean>().parseList(MemberBean.class, json.append("]").toString());
    }

    @Test
    public void memberStoreSortsFriendsGroupsAndSpecialAccounts() {
        UserBean.loginUser = new JsonBuilder<UserBean>().parseBean(UserBean.class,
                "{\"UserName\":\"@me\",\"NickName\":\"我的号\"}");
        MemberStore store = new MemberStore("rules");
        store.addMembers(parse(
                member("@friend", "张三", "zhangsan", 0),
                member("@official", "公众号", "gongzhonghao", 8),
                member("@nopinyin", "无名", "", 0),
                member("@@group", "家庭 群!", "", 0),
                member("filehelper", "文件传输助手", "wenjianchuanshuzhushou", 0),
                "{\"NickName\":\"no user name\"}"), false, false);

        // Only the plain friend is a contact: the account with VerifyFlag 8, the one without
        // pinyin, the group, filehelper and the entry without UserName are all left out.
        assertEquals(set("@friend"), store.contacts.keySet());
        assertEquals(set("@@group"), store.groups.keySet());
        // The group's pinyin is made from its name: "家庭 群!" drops the space and turns "!" into
        // "#".
        assertEquals("jiatingqun#", store.groups.get("@@group").getPYQuanPin());
        // allMembers keeps every entry that has a user name, plus the login user under its own
        // user name.
        assertEquals(set("@friend", "@official", "@nopinyin", "@@group", "filehelper", "@me"), store.allMembers.keySet());
        assertEquals("我的号", store.allMembers.get("@me").getNickName());

        // true adds to what is there; false starts over; an empty batch changes nothing.
        store.addMembers(parse(member("@other", "李四", "lisi", 0)), false, true);
        assertEquals(set("@friend", "@other"), store.contacts.keySet());
        store.addMembers(parse(member("@third", "王五", "wangwu", 0)), false, false);
        assertEquals(set("@third"), store.contacts.keySet());
        assertEquals(set("@third", "@me"), store.allMembers.keySet());
        store.addMembers(new ArrayList<MemberBean>(), false, false);
        assertEquals(1, store.contacts.size());
    }

    @Test
    public void buildUrlJoinsPairsAndStripSpanTagsMarksEmoji() {
        // Each pair is joined as key=value, separated by "&" after "?", except the key "_", which
        // is joined straight to its value; empty arrays give the base alone.
        assertEquals("https://h/p?a=1&b=2&_3",
                ClientUtils.buildUrl("https://h/p", new String[]{"a", "b", "_"}, new String[]{"1", "2", "3"}));
        assertEquals("https://h/p", ClientUtils.buildUrl("https://h/p", new String[0], new String[0]));
        // The text is trimmed, and every span element, in either letter case and even across a
        // newline, becomes "[表情]" with its content dropped.
        assertEquals("hi [表情] there [表情][表情]", ClientUtils.stripSpanTags(
                " hi <span class=\"emoji emoji1f604\"></span> there <SPAN>x</SPAN><span a=\"b\">y\nz</span> "));
        // A reply's escapes become their characters before it is sent; other text goes out as it is.
        assertEquals("你好 \\x a$1", ClientUtils.decodeUnicodeEscapes("\\u4f60\\u597d \\x a$1"));
        // Each byte gives two lowercase hex digits: 0xaf gives "af", 1 gives "01".
        assertEquals("af01", AppUtils.toHex(new byte[]{(byte) 0xaf, 1}));
    }

    @Test
    public void pinyinKeepsLettersDropsSpacesAndMarksTheRest() {
        assertEquals("zhongwen", PinyinUtils.convertToPinyin("中文"));
        // Letters keep their case, spaces go, 张 becomes zhang, and both "3" and "!" become "#".
        assertEquals("Abzhang##", PinyinUtils.convertToPinyin("A b 张 3!"));
        assertEquals("oa", PinyinUtils.convertToPinyin("哦啊"));   // 哦 is o, not its first reading e
    }

    @Test
    public void highlighterColoursFirstOrEveryOccurrence() throws InterruptedException {
        final TextView view = new TextView(RuntimeEnvironment.getApplication());
        // With true every non-overlapping match is coloured: in "aaaaa-aa" the matches start at 0,
        // 2 and 6, and the lone "a" at 4 is skipped.
        SpanHighlighter.highlight(view, "aa", "aaaaa-aa", Color.BLUE, true);
        assertEquals("aaaaa-aa", view.getText().toString());
        assertEquals(Arrays.asList(0, 2, 6), spanStarts(view));
        // With false only the first match is coloured, at 1 in "xaaaa".
        SpanHighlighter.highlight(view, "aa", "xaaaa", Color.BLUE, false);
        assertEquals(Arrays.asList(1), spanStarts(view));
        SpanHighlighter.highlight(view, "zz", "xaaaa", Color.BLUE, true);
        assertEquals("xaaaa", view.getText().toString());
        // Runs on a daemon thread with a five-second join, so a highlight that never returns fails
        // the assert instead of hanging the run.
        Thread empty = new Thread(new Runnable() {
            @Override
            public void run() {
                SpanHighlighter.highlight(view, "", "xaaaa", Color.BLUE, true);   // an empty word: nothing to colour
            }
        });
        empty.setDaemon(true);
        empty.start();
        empty.join(5000);
        assertFalse("the highlighting of an empty word ends", empty.isAlive());
        assertEquals(new ArrayList<Integer>(), spanStarts(view));
    }

    private static List<Integer> spanStarts(TextView view) {
        List<Integer> starts = new ArrayList<>();
        Spanned text = (Spanned) view.getText();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            // A span of another colour is recorded as -1, so a wrong colour fails the list
            // compare.
            starts.add(span.getForegroundColor() == Color.BLUE ? text.getSpanStart(span) : -1);
        }
        return starts;
    }

    @Test
    public void savedRuleListIsReadBackAfterARestart() {
        final Application app = RuntimeEnvironment.getApplication();
        SettingBean rule = new SettingBean("张三", "你好", "在忙", true, 17);
        rule.setDelay(5);
        // Stored under the name "SettingUser"; the second rule is a group rule with type 18.
        SettingStore.saveList(app, new ArrayList<>(Arrays.asList(rule, new SettingBean("群", "a", "b", false, 18))), "SettingUser");

        // A restarted process reads the preferences file anew, not this process's cached instance.
        Context restarted = new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                // Builds a fresh SharedPreferencesImpl on the same file through reflection, so the
                // list is read from disk.
                Class<? extends SharedPreferences> impl = ReflectionHelpers.loadClass(
                        getClass().getClassLoader(), "android.app.SharedPreferencesImpl").asSubclass(SharedPreferences.class);
                return ReflectionHelpers.callConstructor(impl,
                        ClassParameter.from(File.class, app.getSharedPreferencesPath(name)),
                        ClassParameter.from(int.class, mode));
            }
        };
        List<SettingBean> read = SettingStore.loadList(restarted, "SettingUser");
        assertEquals(2, read.size());
        SettingBean first = read.get(0);
        assertEquals("张三 你好 在忙 true 17 5", first.getFriendName() + " " + first.getFriendTxt() + " " + first.getReply()
                + " " + first.isIsCheck() + " " + first.getRoles() + " " + first.getDelay());
        assertEquals(18, read.get(1).getRoles());
        // A name never saved reads back as an empty list, not null.
        assertTrue(SettingStore.loadList(restarted, "SettingGroup").isEmpty());
    }
}

package com.example.asus.lghwxautoreply.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.example.asus.lghwxautoreply.App;
import com.example.asus.lghwxautoreply.R;
import com.example.asus.lghwxautoreply.Ui;
import com.example.asus.lghwxautoreply.bean.MemberBean;
import com.example.asus.lghwxautoreply.other.SelectAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the contact pickers of the rules screens, and the forward picker. */
@RunWith(RobolectricTestRunner.class)
public class PickersJobTest {
    private ShadowActivity.IntentForResult request;

    @After
    public void close() throws InterruptedException {
        Ui.closeAll();
        RepeatMsgActivity.forwardMap.clear();
    }

    @Test
    public void pickersListSortedContactsAndWriteTheChoice() throws Exception {
        MainActivity main = Ui.openMain();
        Activity groups = openRules(main, 6);
        assertEquals("群组名称:", Ui.text(Ui.row(groups, R.id.recyclerView, 0), R.id.friend_name_title));
        openPicker(groups);   // not logged in yet: nothing to pick
        assertEquals("请先扫码登录后再选择!", ShadowToast.getTextOfLatestToast());

        Ui.loadContacts();
        Activity picker = Ui.rotate(openPicker(groups));   // a rotation keeps the list
        assertFalse(picker.isFinishing());
        assertEquals(Arrays.asList("工作群 G", "家人群 J"), rows(picker));
        choose(groups, picker, "家人群");

        Activity users = openRules(main, 5);
        picker = Ui.rotate(openPicker(users));
        assertFalse(picker.isFinishing());
        assertEquals(Arrays.asList("Alice A", "陈晨 C", "老李 L", "王五 W", "张三 Z", "赵六 "), rows(picker));
        View index = picker.findViewById(R.id.qiv_main);
        float y = index.getHeight() / 28 * 24.5f;   // "W" of ↑ # A-Z
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("W", Ui.text(picker.getWindow().getDecorView(), R.id.tv_main_word));
        assertEquals(3, ((ListView) picker.findViewById(R.id.lv_main)).getSelectedItemPosition());
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(View.GONE, picker.findViewById(R.id.tv_main_word).getVisibility());
        choose(users, picker, "张三");

        // A recycled row whose letter was hidden shows it again below a member without pinyin.
        SelectAdapter adapter = new SelectAdapter(App.appContext, Arrays.asList(member("无名", ""), member("老李", "laoli"), member("李四", "lisi")));
        View row = adapter.getView(2, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.friend_item_main_word).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(1, row, null).findViewById(R.id.friend_item_main_word).getVisibility());
    }

    private static MemberBean member(String nick, String pinyin) {
        MemberBean m = new MemberBean();
        m.setNickName(nick);
        m.setPYQuanPin(pinyin);
        return m;
    }

    @Test
    public void forwardPickerNeedsSenderListsFriendsAndTakesUpTo15() throws Exception {
        Activity noSender = Ui.start(new Intent(App.appContext, RepeatMsgActivity.class));
        assertEquals("发消息的人不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(noSender.isFinishing());

        Ui.openMain();
        Ui.loadContacts();
        RepeatMsgActivity forward = (RepeatMsgActivity) Ui.start(new Intent(App.appContext, RepeatMsgActivity.class).putExtra("fromName", "张三"));
        assertFalse(forward.isFinishing());
        assertEquals(Arrays.asList("Alice A", "陈晨 C", "老李 L", "王五 W", "张三 Z", "赵六 "), rows(forward));
        Ui.tap(forward, "老李");
        Ui.tap(forward, "老李");   // chosen once, whatever the taps
        Ui.tap(forward, "Alice");
        forward.findViewById(R.id.sureTv).performClick();
        assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, RepeatMsgActivity.forwardMap.get("张三").size());

        RepeatMsgActivity many = (RepeatMsgActivity) Ui.start(new Intent(App.appContext, RepeatMsgActivity.class).putExtra("fromName", "王五"));
        for (int i = 0; i < 16; i++) {
            MemberBean m = member("m" + i, "m");
            m.setUserName("@m" + i);
            many.handleSelection(m);
        }
        assertEquals("转发最好别超过15人！", ShadowToast.getTextOfLatestToast());
        many.findViewById(R.id.sureTv).performClick();
        assertEquals(15, RepeatMsgActivity.forwardMap.get("王五").size());
    }

    /** Opens a rules screen through the settings dialog's item (5 friends, 6 groups after its tip). */
    private Activity openRules(Activity main, int item) throws Exception {
        main.findViewById(R.id.setting).performClick();
        Ui.pick(item);
        if (item == 6) {
            Ui.confirm(null);
        }
        return Ui.start(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the rule's name: the picker it starts for a result. */
    private Activity openPicker(Activity rules) throws Exception {
        Ui.row(rules, R.id.recyclerView, 0).findViewById(R.id.friend_name).performClick();
        request = shadowOf(rules).getNextStartedActivityForResult();
        return Ui.start(request.intent);
    }

    /** Taps name in the picker; its result comes back to the rules screen, whose row then shows the name. */
    private void choose(Activity rules, Activity picker, String name) {
        Ui.tap(picker, name);
        assertTrue(picker.isFinishing());
        shadowOf(rules).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(name, Ui.text(Ui.row(rules, R.id.recyclerView, 0), R.id.friend_name));
    }

    /** The picker's rows as "name letter", the letter only where its header shows. */
    private List<String> rows(Activity picker) {
        List<String> rows = new ArrayList<>();
        for (View row : Ui.pickerRows(picker)) {
            boolean header = row.findViewById(R.id.friend_item_main_word).getVisibility() == View.VISIBLE;
            rows.add(Ui.text(row, R.id.friend_item_item_name) + " " + (header ? Ui.text(row, R.id.friend_item_main_word) : ""));
        }
        return rows;
    }
}

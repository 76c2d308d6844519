/*
 * Drives the friend reply rules screen, opened from the main screen's settings dialog: choosing a
 * friend through a picker activity, editing text and reply, the per-row more menu, and the save
 * checks. Saved rules end up in SettingBean.userReplyFilters and in the "SettingUser" list of
 * SettingStore, from which the screen fills itself when opened. Each test opens the main screen
 * with contacts loaded and clears the static rule list afterwards.
 */
package com.example.asus.lghwxautoreply;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.example.asus.lghwxautoreply.Activity.MainActivity;
import com.example.asus.lghwxautoreply.bean.SettingBean;
import com.example.lghdialog.utils.SettingStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the reply rules screen for friends (type 17) and its save checks. */
@RunWith(RobolectricTestRunner.class)
public class ReplyRulesJobTest {
    /**
     * The main screen, from which openRules starts the rules screen each time.
     */
    private MainActivity main;
    private Activity screen;

    @Before
    public void open() throws Exception {
        main = Ui.openMain();
        // Contacts are loaded up front so the picker can offer "老李".
        Ui.loadContacts();
    }

    @After
    public void close() throws InterruptedException {
        Ui.closeAll();
        // The list is static, so it is emptied so that rules saved here do not reach later tests.
        SettingBean.userReplyFilters = new ArrayList<>();
    }

    @Test
    public void ruleIsPickedEditedAndSaved() throws Exception {
        openRules();
        assertEquals("好友回复设置", Ui.text(screen.getWindow().getDecorView(), R.id.title));
        assertEquals("点击选择", Ui.text(row(0), R.id.friend_name));
        row(0).findViewById(R.id.friend_name).performClick();
        // The picker is started by hand and its result delivered back with receiveResult, because
        // Robolectric does not pass results between activities on its own.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = Ui.start(pick.intent);
        Ui.tap(picker, "老李");
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("老李", Ui.text(row(0), R.id.friend_name));

        ((EditText) row(0).findViewById(R.id.friend_txt)).setText("你好");
        ((EditText) row(0).findViewById(R.id.friend_reply)).setText("在开会");
        // Ticking the box shows up as true in the saved rule.
        row(0).findViewById(R.id.checkBox).performClick();
        row(0).findViewById(R.id.btn_more).performClick();
        assertEquals(Arrays.asList("延时回复", "删除本条", "更新本条", "只使用当前规则", "兼容全局设置,当前优先"), Ui.items());
        // Item 3 of the more menu sets the row to not compatible, shown as the roles text.
        Ui.pick(3);
        assertEquals("不兼容", Ui.text(row(0), R.id.roles));
        screen.findViewById(R.id.settingAdd).performClick();   // a second row, left empty
        screen.findViewById(R.id.saveSetting).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Only one rule is saved although there are two rows, so the empty row is left out.
        assertEquals(1, SettingBean.userReplyFilters.size());
        SettingBean rule = SettingBean.userReplyFilters.get(0);
        assertEquals("老李/你好/在开会/true/17", rule.getFriendName() + "/" + rule.getFriendTxt() + "/" + rule.getReply()
                + "/" + rule.isIsCheck() + "/" + rule.getRoles());

        openRules();   // again: the saved rule
        assertEquals("老李", Ui.text(row(0), R.id.friend_name));
        assertEquals("在开会", Ui.text(row(0), R.id.friend_reply));
    }

    @Test
    public void saveChecksMoreMenuAndClearAll() throws Exception {
        // One rule is stored before the screen opens, so the screen starts with it.
        SettingStore.saveList(App.appContext, new ArrayList<>(Arrays.asList(new SettingBean("张三", "价格", "私聊", false, 18))), "SettingUser");
        openRules();
        // The settings list button's menu item 0 clears everything, after the confirmation below.
        screen.findViewById(R.id.settingList).performClick();
        Ui.pick(0);
        assertEquals("确认清空？", Ui.dialogText(android.R.id.message));
        Ui.confirm(null);
        assertEquals("点击选择", Ui.text(row(0), R.id.friend_name));
        // Clearing writes a blank rule back to the store instead of an empty list.
        assertEquals("", ((SettingBean) SettingStore.loadList(App.appContext, "SettingUser").get(0)).getFriendName());

        // With only the blank row left, saving reports that there is nothing to save.
        screen.findViewById(R.id.saveSetting).performClick();
        assertEquals("没有设置，无需保存!", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.settingAdd).performClick();
        ((EditText) row(1).findViewById(R.id.friend_txt)).setText("在吗");
        ((EditText) row(1).findViewById(R.id.friend_reply)).setText("在");   // no friend picked
        // A row with text and reply but no friend is not a valid rule, so saving is refused and
        // the screen stays open.
        screen.findViewById(R.id.saveSetting).performClick();
        assertEquals("保存无效，不存在有效条目!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Item 2 only answers with a toast, item 4 makes the row compatible, and item 0 opens the
        // delay dialog.
        more(1, 2);
        assertEquals("直接编辑再保存即可", ShadowToast.getTextOfLatestToast());
        more(1, 4);
        assertEquals("兼容", Ui.text(row(1), R.id.roles));
        more(1, 0);
        assertEquals("全局回复延时 (秒级别)", Ui.dialogText(android.support.v7.appcompat.R.id.alertTitle));
        Ui.dialog().dismiss();
        more(0, 1);   // the blank row goes; the other moves up without being bound again
        assertEquals("在吗", ((EditText) row(0).findViewById(R.id.friend_txt)).getText().toString());
        more(0, 1);   // it goes too, and a blank row takes the last one's place
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("", ((EditText) row(0).findViewById(R.id.friend_txt)).getText().toString());
        assertEquals(1, list.getChildCount());
    }

    /** The friend rules screen, opened from the settings dialog's item 5. */
    private void openRules() throws Exception {
        // Item 5 of the settings dialog starts the rules screen, and Ui.start brings that intent
        // up as a running activity.
        main.findViewById(R.id.setting).performClick();
        Ui.pick(5);
        screen = Ui.start(shadowOf(main).getNextStartedActivity());
    }

    private View row(int pos) {
        return Ui.row(screen, R.id.recyclerView, pos);
    }

    /** Picks an item of a row's more menu. */
    private void more(int pos, int item) {
        row(pos).findViewById(R.id.btn_more).performClick();
        Ui.pick(item);
    }
}

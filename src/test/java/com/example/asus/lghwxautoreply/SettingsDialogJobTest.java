/*
 * Drives the main screen's settings dialog end to end under Robolectric. Each test opens
 * MainActivity through Ui, taps the setting button to get a fresh list dialog, picks rows and
 * confirms input dialogs. It then checks toasts, the labels of the reopened menu, stored
 * preferences and the SettingActivity intents started. menu() must come before Ui.pick, because
 * pick and confirm always act on the latest dialog, and Ui.closeAll after each test destroys the
 * screens and waits for their background work.
 */
package com.example.asus.lghwxautoreply;

import android.content.Intent;

import com.example.asus.lghwxautoreply.Activity.MainActivity;
import com.example.asus.lghwxautoreply.Activity.SettingActivity;
import com.example.lghdialog.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import unnamed.WxConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the settings dialog behind the main screen's setting button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogJobTest {
    /**
     * Opened anew before each test; the setting button and the started intents are read from it.
     */
    private MainActivity main;

    @Before
    public void open() throws Exception {
        main = Ui.openMain();
    }

    @After
    public void close() throws InterruptedException {
        Ui.closeAll();
    }

    @Test
    public void settingsDialogTogglesAndOpensRuleScreens() {
        assertEquals(Arrays.asList("点击开启自动回复(现已关闭)", "开启同一人回复限制(现已关闭)", "设置全局回复文字",
                "设置统一回复的延时(无)", "设置回复同一人的条数限制", "个人回复高级设置", "群组回复高级设置"), menu());
        // Row 0 toggles auto reply; the next menu() shows its label flipped from closed to open.
        Ui.pick(0);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        choose(1);
        assertEquals("已开启", ShadowToast.getTextOfLatestToast());
        assertEquals("点击关闭自动回复(现已开启)", menu().get(0));
        // Reads the dialog opened by menu() just above without tapping again, so row 1 shows the
        // limit toggled by choose(1).
        assertEquals("关闭同一人回复限制(现已开启)", Ui.items().get(1));

        // Picks from the menu still open: row 5 starts SettingActivity with type 17, row 6 with
        // type 18.
        Ui.pick(5);
        assertRulesScreen(17);
        // The first time, row 6 shows a tip dialog instead; confirming it without input goes on to
        // the screen.
        choose(6);
        assertTrue(Ui.dialogText(android.R.id.message).startsWith("仅支持你保存过的群"));
        Ui.confirm(null);
        assertRulesScreen(18);
        choose(6);   // the tip was read: straight to the screen
        assertRulesScreen(18);
    }

    @Test
    public void settingsInputsRefuseNonNumbers() {
        // Row 2 stores the global reply text under key "auto" in the "default" account's prefixed
        // store; empty input clears it.
        choose(2);
        Ui.confirm("在忙");
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("在忙", new PreferenceStore(WxConfig.withPrefix("default")).getString("auto"));
        choose(2);
        Ui.confirm("");
        assertEquals("设置成功，你已经取消统一回复!", ShadowToast.getTextOfLatestToast());

        choose(3);
        Ui.confirm("5秒");
        // A delay that is not all digits is refused and the label keeps "(无)"; "5" is taken and
        // shows as "(5秒)".
        assertEquals("请仅输入数字，例如10，表示延时10秒", ShadowToast.getTextOfLatestToast());
        assertEquals("设置统一回复的延时(无)", menu().get(3));
        Ui.pick(3);
        Ui.confirm("5");
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("设置统一回复的延时(5秒)", menu().get(3));

        Ui.pick(4);
        Ui.confirm("三");
        assertEquals("请仅输入数字，例如10，表示最多回复十次", ShadowToast.getTextOfLatestToast());
        // A refused count keeps the input dialog open, so the next confirm types into that same
        // dialog.
        assertTrue(Ui.dialog().isShowing());
        Ui.confirm("0");
        assertEquals("设置成功，0 将会是无限制", ShadowToast.getTextOfLatestToast());
        choose(4);
        Ui.confirm("3");
        assertFalse(Ui.dialog().isShowing());
        choose(4);
        // Reopening the count dialog prefills its field with the stored value.
        assertEquals("3", Ui.find(Ui.dialog().getWindow().getDecorView(), android.widget.EditText.class).getText().toString());
    }

    /** Taps the setting button: the dialog's items. */
    private List<String> menu() {
        main.findViewById(R.id.setting).performClick();
        return Ui.items();
    }

    private void choose(int item) {
        menu();
        Ui.pick(item);
    }

    /**
     * Checks the next intent MainActivity started: the rule screen, its type extra (0 when
     * missing) and the "default" account name.
     */
    private void assertRulesScreen(int type) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(type, started.getIntExtra("type", 0));
        assertEquals("default", started.getStringExtra("replyerName"));
    }
}

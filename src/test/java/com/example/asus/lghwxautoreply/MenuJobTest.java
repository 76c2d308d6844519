/*
 * Checks the main screen's overflow menu: its two toggle items show the current state in their
 * titles, the update item runs without a crash, and feedback first registers with the app server,
 * then lists where to write. Titles are set while the menu opens, so the menu is reopened after
 * each toggle before titles are read. Ui opens the screen and Ui.closeAll cleans up after each
 * test.
 */
package com.example.asus.lghwxautoreply;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.example.lghdialog.utils.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.AppServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the main screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest {
    /**
     * Set at the start of the test and used by openMenu to reopen the overflow menu.
     */
    private Toolbar toolbar;

    @After
    public void close() throws InterruptedException {
        Ui.closeAll();
    }

    @Test
    public void menuTogglesShowsStateAndSendsFeedback() throws Exception {
        toolbar = Ui.openMain().findViewById(R.id.toolbar);
        Menu menu = openMenu();
        // The starting state: auto reply off and public-account reply on.
        assertEquals("点击开启自动回复(现已关闭)", menu.findItem(R.id.action_settings).getTitle().toString());
        assertEquals("点击关闭公众号回复(现已开启)", menu.findItem(R.id.allow_publish).getTitle().toString());
        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The menu is opened again before the second toggle, and again after it, since the titles
        // are only refreshed as it opens.
        openMenu().performIdentifierAction(R.id.allow_publish, 0);
        menu = openMenu();
        assertEquals("点击关闭自动回复(现已开启)", menu.findItem(R.id.action_settings).getTitle().toString());
        assertEquals("点击开启公众号回复(现已关闭)", menu.findItem(R.id.allow_publish).getTitle().toString());

        menu.performIdentifierAction(R.id.action_update, 0);   // Bugly's upgrade check runs without a crash

        menu.performIdentifierAction(R.id.action_feedback, 0);  // no id stored yet: registers first
        final PreferenceStore store = new PreferenceStore("lgh");
        // Registration runs in the background, so the test waits until the id has been written to
        // the "lgh" store.
        Waits.until("registration", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return store.getString("i_love_you") != null;
            }
        });
        // The stored id must be among the users the app server has seen, so it came from the
        // server and was not made up locally.
        assertTrue(AppServerStub.users().contains(store.getString("i_love_you")));
        assertEquals(Arrays.asList("发送消息到我的邮箱:", "contact@mail.example"), Ui.items());
    }

    /** Opens the overflow menu as a tap on the toolbar does; MainActivity sets the titles as it opens. */
    private Menu openMenu() {
        // Hiding first makes showOverflowMenu open the menu again, and so set fresh titles, even
        // when it is already open.
        toolbar.hideOverflowMenu();
        toolbar.showOverflowMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return toolbar.getMenu();
    }
}

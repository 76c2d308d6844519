/*
 * Exercises the second-style main screen: the home page's version text and link buttons, the
 * drawer's menu and header, and the add-account flow through the floating button's list dialog and
 * a name dialog. Each test opens the screen through open(), which waits for the closing notice
 * that the "no" status brings and dismisses it. The tests then drive views directly and read
 * results from the last started activity, the last dialog and the last toast. The shared
 * controller field is created by open() and torn down after every test, so every test has to call
 * open() at least once.
 */
package com.example.asus.lghwxautoreply;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.Activity.TipsActivity;
import com.example.asus.lghwxautoreply.SecondStyle.Main3Activity;
import com.example.lghdialog.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.AppServerStub;
import unnamed.AutoReplyUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the second style's drawer, home page, FAB menu and accounts. */
@RunWith(RobolectricTestRunner.class)
public class Main3JobTest {
    /**
     * Assigned by open() and replaced when a test reopens the screen; tearDown destroys whichever
     * screen is current, so a test that never calls open() fails there with a null controller.
     */
    private ActivityController<Main3Activity> controller;

    @Before
    public void setUp() {
        // With "no" the account pages fetch no QR code (job 4 covers the login).
        AppServerStub.setStatus("no");
        AutoReplyUi.serverAvailable = false;
    }

    /**
     * Brings the status back to "ok" after the screen is gone, so later test classes start from
     * the default server answer.
     */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AppServerStub.setStatus("ok");
    }

    /**
     * Remembers the newest dialog before the screen starts, so the wait ends only once a new
     * dialog has been created. That dialog is the notice, and dismissing it leaves the screen free
     * for the dialogs each test opens.
     */
    private Main3Activity open() throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        controller = Robolectric.buildActivity(Main3Activity.class).setup();
        Waits.until("the server's closing notice", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before;
            }
        });
        ShadowDialog.getLatestDialog().dismiss();
        return controller.get();
    }

    /**
     * Searches depth first and returns the first match in child order, checking the children
     * before the root itself; a view that is not a ViewGroup skips the loop and is only checked
     * itself, and null comes back when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(root) ? type.cast(root) : null;
    }

    /**
     * Looks only inside the newest dialog's window, so it must be called after a dialog has been
     * shown, or getLatestDialog returns null and the call throws.
     */
    private static <T extends View> T inDialog(Class<T> type) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
    }

    /**
     * Taps the floating button and picks position 1 of the list dialog it opens, the entry the
     * home-page test shows as the "add another account" item.
     */
    private static void addAccount(Main3Activity activity) {
        activity.findViewById(R.id.fab).performClick();
        inDialog(ListView.class).performItemClick(null, 1, 1);
    }

    /**
     * Idling the main looper after the positive button runs the work the click posts; the dialog
     * is returned so callers can see whether it stayed open, which is how a refused name shows.
     */
    private static AlertDialog typeName(String name) {
        inDialog(EditText.class).setText(name);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void homePageDrawerAndMenu() throws Exception {
        // Storing an id under this key before the screen opens means feedback can show its list at
        // once; MenuJobTest shows that without an id the app registers first.
        new PreferenceStore("lgh").putValue("i_love_you", "lgh_1");
        Main3Activity activity = open();
        View page = activity.getSupportFragmentManager().findFragmentByTag("0").getView();
        assertEquals("当前版本号: 1\n当前版本名: 1.0", ((TextView) page.findViewById(R.id.version)).getText().toString());
        // The page's view made again (the fragment kept) is filled again.
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("0");
        // Detaching and attaching the same fragment destroys and rebuilds its view while the
        // fragment object survives, which the assertNotSame below proves before the text is
        // checked again.
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        assertNotSame(page, home.getView());
        page = home.getView();
        assertEquals("当前版本号: 1\n当前版本名: 1.0", ((TextView) page.findViewById(R.id.version)).getText().toString());
        // Each getNextStartedActivity call takes the intent it returns off the queue, so every
        // click is checked against the activity it started and no other.
        page.findViewById(R.id.tips).performClick();
        assertEquals(TipsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.usePage).performClick();
        assertEquals("使用说明", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
        page.findViewById(R.id.about).performClick();
        assertEquals("关于我", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
        page.findViewById(R.id.addUser).performClick();
        assertEquals("多开一个账号", inDialog(ListView.class).getAdapter().getItem(1));
        ShadowDialog.getLatestDialog().dismiss();

        page.findViewById(R.id.openMenu).performClick();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The count in the title is 0 because no reply rules are stored when this test runs.
        assertEquals("回复列表(0个)", nav.getMenu().findItem(R.id.nav_list).getTitle().toString());
        nav.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        assertEquals("contact@mail.example", inDialog(ListView.class).getAdapter().getItem(1));

        // The update check (Bugly, nothing visible here) leaves the drawer open; back then closes it instead of asking to exit.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer count as open at once, before the refresh
        // item is run.
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(R.id.nav_fresh, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertNull("no account page", activity.getSupportFragmentManager().findFragmentByTag("1"));
        // Back leaves the newest dialog unchanged and the activity not finishing, so it went to
        // closing the drawer rather than to an exit question.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addAccountChecksTheNameAllowsOneAndSwitches() throws Exception {
        String name = "三号测试";
        Main3Activity activity = open();
        addAccount(activity);
        // An empty name leaves the input dialog showing, and it is still the newest dialog, so the
        // next typeName reuses it.
        AlertDialog input = typeName("");
        assertTrue("an empty name is refused", input.isShowing());
        typeName(name);
        assertFalse(input.isShowing());
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("0");
        // The first added account's page is registered under tag "1", next to the home page under
        // "0".
        Fragment info = activity.getSupportFragmentManager().findFragmentByTag("1");
        assertEquals("当前用户： " + name, ((TextView) info.getView().findViewById(R.id.user_name)).getText().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        // The new account shows up as the item at index 3 of the drawer menu.
        MenuItem item = menu.getItem(3);
        assertEquals(name, item.getTitle().toString());

        // Switching: the drawer's header shows home, the account's item its page again.
        nav.getHeaderView(0).findViewById(R.id.title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.isHidden() && !home.isHidden());
        menu.performIdentifierAction(item.getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isHidden() && !info.isHidden());

        // A second add is refused with the permission toast, and the newest dialog, the floating
        // button's list, is no longer showing, so only one added account is allowed on this
        // screen.
        addAccount(activity);
        assertEquals(activity.getString(R.string.have_no_permission), ShadowToast.getTextOfLatestToast());
        assertFalse("no name asked for", ShadowDialog.getLatestDialog().isShowing());

        // On a new screen (accounts stay registered) the same name is refused.
        controller.pause().stop().destroy();
        activity = open();
        addAccount(activity);
        // The duplicate name keeps the input dialog open, and the toast names the refused name.
        assertTrue(typeName(name).isShowing());
        assertEquals("名称：" + name + " 已存在，不能重复添加!", ShadowToast.getTextOfLatestToast());
    }
}

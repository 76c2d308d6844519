/*
 * Shared steps for the screen tests. They start screens through Robolectric controllers and
 * remember them, and read and drive the latest AlertDialog by finding views in its window. They
 * also read RecyclerView and picker rows and fill the default bot's contacts from a JSON file. The
 * controller list is static and shared across tests, so every screen started here must be released
 * by closeAll in an @After. The dialog helpers always act on ShadowDialog's latest dialog, so a
 * test must open the dialog it means right before using them.
 */
package com.example.asus.lghwxautoreply;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.Activity.MainActivity;
import com.example.asus.lghwxautoreply.Core.InstanceRegistry;
import com.example.asus.lghwxautoreply.bean.MemberBean;
import com.example.lghdialog.utils.JsonBuilder;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.AppServerStub;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of jobs 7-11: screens (closed again by closeAll) and the app's dialogs. */
public final class Ui {
    /**
     * Controllers in start order; closeAll empties it, and rotate looks screens up here.
     */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private Ui() {
    }

    /** MainActivity as the launcher opens it, once the server check and the QR fetch have settled. */
    public static MainActivity openMain() throws Exception {
        // Set before the screen starts, since the screen checks AppServerStub's status as it
        // starts.
        AppServerStub.setStatus("ok");
        MainActivity main = (MainActivity) start(new Intent(App.appContext, MainActivity.class));
        // Runs the main looper until the "default" instance reports loggedIn, failing after 20
        // seconds.
        Waits.until("QR code", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return InstanceRegistry.find("default").loggedIn;
            }
        });
        return main;
    }

    public static Activity start(Intent intent) throws Exception {
        // Builds the activity named by the intent's component and takes it through create, start
        // and resume with that intent.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Destroys the screens started here, newest first (with their EventBus subscribers and bots), and waits
     * until their network work is over. */
    public static void closeAll() throws InterruptedException {
        // Reverse order destroys the newest screen first, the one started over the others.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.remove(i).pause().stop().destroy();
        }
        MainScreen.awaitQuiet();
    }

    /** The screen anew after a rotation, which recreates it. */
    public static Activity rotate(Activity activity) {
        for (ActivityController<? extends Activity> c : opened) {
            if (c.get() == activity) {
                // recreate gives the controller a new activity, so the caller must use the
                // returned one.
                return c.recreate().get();
            }
        }
        throw new IllegalArgumentException("not started here: " + activity);
    }

    /** Fills the main screen's bot with the stand-in's members the way the bot stores webwxgetcontact's answer. */
    public static void loadContacts() throws Exception {
        // The path is relative to the working directory of the test run.
        String json = new String(Files.readAllBytes(Paths.get("stubs/servers/contacts.json")), StandardCharsets.UTF_8);
        List<MemberBean> members = new JsonBuilder<MemberBean>().parseList(MemberBean.class,
                new JSONObject(json).getJSONArray("MemberList").toString());
        // The last flag true keeps the members already stored and adds these to them.
        InstanceRegistry.find("default").getModel().getContactManager().addMembers(members, true, true);
    }

    /** Row pos of a screen's RecyclerView, once laid out. */
    public static View row(Activity activity, int recyclerId, int pos) {
        // Lets 50 ms of main looper time pass so the list lays out; a row not laid out has no view
        // holder and this throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((RecyclerView) activity.findViewById(recyclerId)).findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A contact picker's rows as its list draws them, in view or not. */
    public static List<View> pickerRows(Activity picker) {
        ListView list = picker.findViewById(R.id.lv_main);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Inflates each row with no recycled view, so rows outside the visible area are
            // included.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** Taps the picker's row showing name. */
    public static void tap(Activity picker, String name) {
        for (View row : pickerRows(picker)) {
            // Every row showing that name is clicked, not just the first.
            if (text(row, R.id.friend_item_item_name).equals(name)) {
                row.findViewById(R.id.friend_item_container).performClick();
            }
        }
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The rows of the latest list dialog. */
    public static List<String> items() {
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item in its string form, in adapter order.
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    public static void pick(int position) {
        // No row view is passed; the position also serves as the item id.
        find(dialog().getWindow().getDecorView(), ListView.class).performItemClick(null, position, position);
    }

    /** Types into the latest dialog's field (null: no typing) and taps its confirm button. */
    public static void confirm(String input) {
        if (input != null) {
            find(dialog().getWindow().getDecorView(), EditText.class).setText(input);
        }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A text of the latest dialog (its message, title...). */
    public static String dialogText(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View v, Class<V> type) {
        // Depth-first in child order with the root itself checked first; the first match is
        // returned, or null when none.
        if (type.isInstance(v)) {
            return (V) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Stand-in for the device: starts the stand-ins of WeChat's web servers (WxWebStub) and of the app's server
 * (AppServerStub), then runs the app under Robolectric the way Android does: the Application named by the
 * manifest, the activity of its MAIN/LAUNCHER filter, the activities and services the app starts (with their
 * results going back to the caller), and back. It prints what the screen shows (title, texts, buttons, dialogs,
 * toasts) and reads commands on stdin. Run by stubs/start.sh; the JUnit test method below is the session, run by
 * main() through JUnitCore so that Robolectric reads its config (robolectric.properties, test_config.properties)
 * from the class path as in the tests.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {
    private static final String EOF = "\u0000eof";
    private static final String EXIT = "System.exit";
    private static final String HELP = "commands: tap [#n] <text> | type [#n] <text> | menu [item] | back | scan | confirm"
            + " | send <from> <text> | sent | status <word or -> | wait <seconds> | screen | launch | quit";

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            // an activity to start instead of the launcher one, as `am start -n` would (read in the sandbox)
            System.setProperty("stubs.start", args[0]);
        }
        for (int i = 1; i + 2 < args.length && args[i].equals("--es"); i += 3) {
            System.setProperty("stubs.extra." + args[i + 1], args[i + 2]);   // a string extra, as am start --es gives it
        }
        WxWebStub.start();
        AppServerStub.start();
        // System.exit ends the app's process on a device; here it must not end the device (see endProcess)
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException(EXIT);
            }
        });
        Result result = new JUnitCore().run(DeviceLauncher.class);
        System.setSecurityManager(null);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One activity on the back stack, with the request code its caller started it with (-1: none). */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean paused;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<Entry>();
    private final List<Service> services = new ArrayList<Service>();
    private Application app;
    private Activity anyActivity;
    private int toastsSeen;
    private long busyUntil;
    private boolean fullScreenDue = true;

    private static void out(String text) {
        System.out.println(text);
        System.out.flush();
    }

    @Test
    public void session() throws Exception {
        if (Boolean.getBoolean("stubs.log")) {
            ShadowLog.stream = System.out;
        }
        app = RuntimeEnvironment.getApplication();
        out("(device) application " + app.getClass().getName() + ", package " + app.getPackageName());
        String startActivity = System.getProperty("stubs.start");
        Intent launch = startActivity == null ? launcher() : new Intent().setClassName(app.getPackageName(),
                startActivity.startsWith(".") ? app.getPackageName() + startActivity : startActivity);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("stubs.extra.")) {
                launch.putExtra(name.substring("stubs.extra.".length()), System.getProperty(name));
            }
        }
        out("(device) launching " + launch.getComponent().getClassName());
        out(HELP);
        push(launch, -1);

        final BlockingQueue<String> input = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                    String line;
                    while ((line = r.readLine()) != null) {
                        input.put(line);
                    }
                } catch (Exception ignored) {
                    // stdin closed
                }
                input.add(EOF);
            }
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        long last = StubHttp.now();
        String shown = "";
        boolean ending = false;
        while (true) {
            String cmd = StubHttp.now() < busyUntil ? null : input.poll(50, TimeUnit.MILLISECONDS);
            if (cmd == null && StubHttp.now() < busyUntil) {
                Thread.sleep(50);
            }
            long now = StubHttp.now();
            try {
                // the app's clock (SystemClock, Handler delays) follows the real one
                shadowOf(Looper.getMainLooper()).idleFor(Math.max(0, now - last), TimeUnit.MILLISECONDS);
                last = now;
                if (!stack.isEmpty()) {
                    computeScroll(top().activity().getWindow().getDecorView());
                }
                if (ending && now >= busyUntil) {
                    break;
                }
                if (cmd != null) {
                    if (cmd.equals(EOF)) {
                        // stdin ended: let the app settle a moment, show the screen, and stop
                        ending = true;
                        busyUntil = now + 1500;
                        continue;
                    }
                    if (cmd.trim().equals("quit")) {
                        break;
                    }
                    out("> " + cmd);
                    command(cmd.trim());
                    shadowOf(Looper.getMainLooper()).idle();
                }
                settle();
                reportToasts();
            } catch (Throwable t) {
                if (endsProcess(t)) {
                    out("(device) the app ended its process (System.exit)");
                    endProcess();
                } else {
                    out("(device) the app threw: " + t);
                    t.printStackTrace(System.out);
                }
            }
            if (stack.isEmpty()) {
                if (!shown.isEmpty()) {
                    out("(device) the app has no screen left: closed (launch opens it again)");
                    for (Dialog d : ShadowDialog.getShownDialogs()) {
                        d.dismiss();
                    }
                }
                shown = "";
                continue;
            }
            String screen = screen();
            if (fullScreenDue) {
                out(screen);
                fullScreenDue = false;
            } else if (!screen.equals(shown)) {
                List<String> before = new ArrayList<String>();
                for (String line : shown.split("\n")) {
                    before.add(line.trim());
                }
                for (String line : screen.split("\n")) {
                    if (!before.remove(line.trim())) {
                        out("  + " + line.trim());
                    }
                }
            }
            shown = screen;
        }
        out("(device) session over");
    }

    // ------------------------------------------------------------------ activities and services

    /** What the app's icon starts. */
    private Intent launcher() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
            }
            launch = main.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
        }
        return launch;
    }

    private static boolean endsProcess(Throwable t) {
        for (; t != null; t = t.getCause()) {
            if (t instanceof SecurityException && EXIT.equals(t.getMessage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A device ends the process here. This JVM is also the device, so the app's screens and services are
     * closed instead (their onDestroy runs, so that nothing of this run answers the next), and the data stays.
     */
    private void endProcess() {
        while (!stack.isEmpty()) {
            finish(0);      // bottom first, so that no screen below is resumed or handed a result
        }
        for (Service s : services) {
            s.onDestroy();
        }
        services.clear();
    }

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) getClass().getClassLoader()
                .loadClass(intent.getComponent().getClassName());
        Entry parent = top();
        if (parent != null && !parent.paused) {
            parent.controller.pause();
            parent.paused = true;
        }
        Entry e = new Entry(Robolectric.buildActivity(cls, intent), requestCode);
        stack.add(e);
        e.controller.setup();
        anyActivity = e.activity();
        if (parent != null && !parent.stopped) {
            parent.controller.stop();
            parent.stopped = true;
        }
        fullScreenDue = true;
    }

    /** Starts what the app asked for and takes finished activities off the stack, until nothing changes. */
    private void settle() throws Exception {
        for (int round = 0; round < 10; round++) {
            boolean changed = false;
            if (anyActivity != null) {
                // the list of started activities is the app's, whichever activity is asked
                ShadowActivity shadow = shadowOf(anyActivity);
                List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
                ShadowActivity.IntentForResult next;
                while ((next = shadow.getNextStartedActivityForResult()) != null) {
                    started.add(0, next);
                }
                shadow.clearNextStartedActivities();
                for (ShadowActivity.IntentForResult s : started) {
                    Intent intent = s.intent;
                    if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && top() != null) {
                        grant(top().activity(), s.requestCode,
                                intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
                        changed = true;
                        continue;
                    }
                    if (intent.getComponent() == null) {
                        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                        if (ri != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                            intent = new Intent(intent).setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                        }
                    }
                    if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())
                            || intent.getComponent() != null && isAppClass(intent.getComponent().getClassName())) {
                        out("(device) starting " + intent.getComponent().getShortClassName());
                        push(intent, s.requestCode);
                    } else {
                        out("(device) the app sent an intent no screen here handles: " + describe(intent));
                    }
                    changed = true;
                }
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.activity().isFinishing() || e.activity().isDestroyed()) {
                    // one at a time: what its result makes the caller start is taken up first
                    finish(i);
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The user allows what the app asks for, as on a device's permission dialog. */
    private void grant(Activity a, int requestCode, String[] permissions) {
        if (permissions == null) {
            permissions = new String[0];
        }
        shadowOf(app).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        out("(device) allowed " + java.util.Arrays.toString(permissions));
        a.onRequestPermissionsResult(requestCode, permissions, results);
    }

    private boolean isAppClass(String name) {
        try {
            return Activity.class.isAssignableFrom(getClass().getClassLoader().loadClass(name));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            out("(device) service intent without a class: " + describe(intent));
            return;
        }
        Class<? extends Service> cls = (Class<? extends Service>) getClass().getClassLoader()
                .loadClass(intent.getComponent().getClassName());
        for (Service s : services) {
            if (s.getClass() == cls) {
                s.onStartCommand(intent, 0, services.size() + 1);
                return;
            }
        }
        Service s = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        services.add(s);
        out("(device) service started: " + cls.getSimpleName());
    }

    private void finish(int index) {
        Entry e = stack.remove(index);
        boolean wasTop = index == stack.size();
        Activity a = e.activity();
        if (!a.isDestroyed()) {
            if (!e.paused) {
                e.controller.pause();
            }
            Entry parent = top();
            if (wasTop && parent != null) {
                if (e.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(a);
                    shadowOf(parent.activity()).callOnActivityResult(e.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (!parent.activity().isFinishing()) {
                    if (parent.stopped) {
                        parent.controller.restart();
                        parent.stopped = false;
                    }
                    parent.controller.resume();
                    parent.paused = false;
                }
            }
            if (!e.stopped) {
                e.controller.stop();
            }
            e.controller.destroy();
        }
        fullScreenDue = true;
    }

    private static String describe(Intent intent) {
        StringBuilder b = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getType() != null) {
            b.append(" type ").append(intent.getType());
        }
        if (intent.getData() != null) {
            b.append(" data ").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String k : extras.keySet()) {
                Object v = extras.get(k);
                b.append(' ').append(k).append('=').append(v instanceof Intent ? "[" + describe((Intent) v) + "]" : v);
            }
        }
        return b.toString();
    }

    private void reportToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(i)), "text");
            out("(toast) " + text);
        }
        toastsSeen = toasts.size();
    }

    // ------------------------------------------------------------------ the screen

    private Dialog topDialog() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                found = d;
            }
        }
        return found;
    }

    private String screen() {
        Activity a = top().activity();
        CharSequence title = a.getTitle();
        if (a instanceof AppCompatActivity && ((AppCompatActivity) a).getSupportActionBar() != null
                && ((AppCompatActivity) a).getSupportActionBar().getTitle() != null) {
            title = ((AppCompatActivity) a).getSupportActionBar().getTitle();
        }
        StringBuilder b = new StringBuilder();
        b.append("===== ").append(a.getClass().getSimpleName()).append(": ").append(title).append(" =====\n");
        dump(a.getWindow().getDecorView(), b, "  ");
        Dialog d = topDialog();
        if (d != null) {
            b.append("  ----- dialog -----\n");
            dump(d.getWindow().getDecorView(), b, "  | ");
        }
        return b.toString();
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void dump(View v, StringBuilder b, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            b.append(indent).append("(web page ").append(((WebView) v).getUrl()).append(")\n");
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText() == null ? "" : t.getText().toString().replace("\n", " / ");
            if (v instanceof EditText) {
                b.append(indent).append("<").append(text);
                if (t.getHint() != null && text.isEmpty()) {
                    b.append("hint: ").append(t.getHint());
                }
                b.append(">\n");
            } else if (v instanceof CompoundButton) {
                b.append(indent).append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ").append(text).append("\n");
            } else if (v instanceof Button || (v.isClickable() && !text.isEmpty())) {
                b.append(indent).append("[").append(text).append("]\n");
            } else if (!text.trim().isEmpty()) {
                b.append(indent).append(text).append("\n");
            }
        } else if (v instanceof ImageView) {
            Drawable dr = ((ImageView) v).getDrawable();
            Bitmap bm = dr instanceof BitmapDrawable ? ((BitmapDrawable) dr).getBitmap() : null;
            String name = v.getContentDescription() != null ? v.getContentDescription().toString() : idName(v);
            if (bm != null) {
                b.append(indent).append("(image ").append(name).append(' ').append(bm.getWidth()).append('x')
                        .append(bm.getHeight()).append(")\n");
            } else if (v.isClickable() && !name.isEmpty()) {
                b.append(indent).append("[").append(name).append("]\n");
            }
        }
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> ad = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
            if (ad != null && rv.getChildCount() < ad.getItemCount()) {
                // items below the fold are not laid out: show them as the adapter makes them
                for (int i = 0; i < ad.getItemCount(); i++) {
                    RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
                    ad.bindViewHolder(h, i);
                    dump(h.itemView, b, indent + "  ");
                }
                return;
            }
        } else if (v instanceof AdapterView) {
            Adapter ad = ((AdapterView<?>) v).getAdapter();
            if (ad != null && ((AdapterView<?>) v).getChildCount() < ad.getCount()) {
                for (int i = 0; i < ad.getCount(); i++) {
                    dump(ad.getView(i, null, (ViewGroup) v), b, indent + "  ");
                }
                return;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), b, indent);
            }
        }
    }

    // ------------------------------------------------------------------ commands

    private void command(String cmd) throws Exception {
        String word = cmd.contains(" ") ? cmd.substring(0, cmd.indexOf(' ')) : cmd;
        String rest = cmd.contains(" ") ? cmd.substring(cmd.indexOf(' ') + 1).trim() : "";
        if (word.equals("launch")) {
            // the app's icon: a running app comes to the front, a closed one starts its launcher activity
            if (top() == null) {
                push(launcher(), -1);
            }
            fullScreenDue = true;
            return;
        }
        if (top() == null && (word.equals("tap") || word.equals("type") || word.equals("menu") || word.equals("back")
                || word.equals("screen"))) {
            out("(device) the app is closed: launch opens it again");
            return;
        }
        Activity a = top() == null ? null : top().activity();
        Dialog d = topDialog();
        View root = d != null ? d.getWindow().getDecorView() : a != null ? a.getWindow().getDecorView() : null;
        int n = 1;
        if (rest.startsWith("#") && rest.indexOf(' ') > 0) {
            n = Integer.parseInt(rest.substring(1, rest.indexOf(' ')));
            rest = rest.substring(rest.indexOf(' ') + 1);
        }
        if (word.equals("tap")) {
            View v = find(root, rest, true, new int[]{n});
            if (v == null) {
                v = find(root, rest, false, new int[]{n});
            }
            if (v == null) {
                out("(device) nothing on the screen says \"" + rest + "\"");
            } else {
                click(v);
            }
        } else if (word.equals("type")) {
            List<EditText> edits = new ArrayList<EditText>();
            collectEdits(root, edits);
            if (edits.size() < n) {
                out("(device) no text field " + n + " on the screen");
            } else {
                EditText e = edits.get(n - 1);
                e.requestFocus();
                e.setText(rest);
            }
        } else if (word.equals("menu")) {
            Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
            a.onCreateOptionsMenu(menu);
            a.onPrepareOptionsMenu(menu);
            List<String> xmlTitles = new ArrayList<String>();
            for (int i = 0; i < menu.size(); i++) {
                xmlTitles.add(String.valueOf(menu.getItem(i).getTitle()));
            }
            // a device calls this as the overflow opens; the app may write the titles here
            a.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
            if (rest.isEmpty()) {
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).isVisible()) {
                        out("  (menu) " + menu.getItem(i).getTitle());
                    }
                }
                if (menu.size() == 0) {
                    out("(device) this screen has no options menu");
                }
            } else {
                MenuItem item = null;
                for (int i = 0; i < menu.size(); i++) {
                    if (String.valueOf(menu.getItem(i).getTitle()).contains(rest) || xmlTitles.get(i).contains(rest)) {
                        item = menu.getItem(i);
                        break;
                    }
                }
                if (item == null) {
                    out("(device) no menu item \"" + rest + "\"");
                } else {
                    a.onOptionsItemSelected(item);
                }
            }
        } else if (word.equals("back")) {
            if (d != null) {
                d.onBackPressed();
            } else {
                a.onBackPressed();
            }
        } else if (word.equals("scan")) {
            out(WxWebStub.scan() ? "(phone) scanned the QR code" : "(phone) no QR code to scan");
        } else if (word.equals("confirm")) {
            out(WxWebStub.confirm() ? "(phone) confirmed the login" : "(phone) nothing to confirm (scan first, confirm within "
                    + WxWebStub.confirmTimeout / 1000 + " s)");
        } else if (word.equals("send")) {
            int sp = rest.indexOf(' ');
            if (sp < 0) {
                out("(device) send <from> <text>");
            } else {
                boolean ok = WxWebStub.queueMessage(rest.substring(0, sp), rest.substring(sp + 1));
                out(ok ? "(friend) message queued" : "(friend) not queued: no login yet, or no such member");
            }
        } else if (word.equals("sent")) {
            for (Map<String, Object> m : WxWebStub.sent()) {
                out("  (sent to " + m.get("ToNickName") + ") " + m.get("Content"));
            }
        } else if (word.equals("status")) {
            AppServerStub.setStatus(rest.equals("-") ? null : rest);
            out("(server) /check answers " + (rest.equals("-") || rest.isEmpty() ? "nothing" : rest));
        } else if (word.equals("wait")) {
            busyUntil = StubHttp.now() + (long) (Double.parseDouble(rest.isEmpty() ? "1" : rest) * 1000);
        } else if (word.equals("screen")) {
            fullScreenDue = true;
        } else {
            out(HELP);
        }
        if (word.equals("tap") || word.equals("type") || word.equals("menu") || word.equals("back")) {
            fullScreenDue = true;
        }
    }

    /** What drawing does for animated scrolls: computeScroll on each shown view, where DrawerLayout moves its drawer. */
    private void computeScroll(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                computeScroll(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private void collectEdits(View v, List<EditText> edits) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof EditText) {
            edits.add((EditText) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectEdits(((ViewGroup) v).getChildAt(i), edits);
            }
        }
    }

    /** The left[0]-th view (in screen order) whose text, description or id name is the label. */
    private View find(View v, String label, boolean exact, int[] left) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        if (v instanceof TextView && ((TextView) v).getText() != null) {
            names.add(((TextView) v).getText().toString());
        }
        if (v.getContentDescription() != null) {
            names.add(v.getContentDescription().toString());
        }
        names.add(idName(v));
        for (String n : names) {
            if (!n.isEmpty() && (exact ? n.equals(label) : n.contains(label))) {
                if (--left[0] == 0) {
                    return v;
                }
                break;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label, exact, left);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Clicks the view or its nearest clickable parent; a row of a list view is an item click. */
    private void click(View v) {
        View t = v;
        while (t != null) {
            if (t.getParent() instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) t.getParent();
                int pos = av.getPositionForView(t);
                av.performItemClick(t, pos, av.getItemIdAtPosition(pos));
                return;
            }
            if (t.isClickable()) {
                t.performClick();
                return;
            }
            t = t.getParent() instanceof View ? (View) t.getParent() : null;
        }
        v.performClick();
    }
}

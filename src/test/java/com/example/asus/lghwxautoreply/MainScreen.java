/*
 * Wraps the main activity in one object: building it runs the full start-up at once, and its
 * helpers read the log list, wait for log lines or a dialog message, and close the screen. After
 * closing, awaitQuiet keeps the next test from starting while bot sync threads or network calls
 * from the last screen are still running. The waits poll through Waits.until with a time limit,
 * and awaitQuiet holds its own ten-second deadline.
 */
package com.example.asus.lghwxautoreply;

import android.app.Dialog;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.Activity.MainActivity;
import com.example.asus.lghwxautoreply.bean.LogBean;
import com.example.lghdialog.views.BaseRecyclerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** MainActivity started as the launcher's next screen, what it shows, and its end. */
final class MainScreen {
    /**
     * setup() runs create, start and resume, so a MainScreen is live, and its server check has
     * begun, as soon as it is constructed.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();

    /** The lines of the log list. */
    @SuppressWarnings("unchecked")
    List<String> log() {
        // Reads the adapter's data list directly instead of the bound rows, so lines that have
        // scrolled out of view are counted as well.
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> lines = new ArrayList<String>();
        for (LogBean bean : ((BaseRecyclerAdapter<LogBean>) list.getAdapter()).dataList) {
            lines.add(bean.getContent());
        }
        return lines;
    }

    /**
     * Passes when any line contains part as a substring, and checks again on each poll until
     * timeoutMs runs out.
     */
    void awaitLog(final String part, long timeoutMs) throws Exception {
        Waits.until("log line " + part, timeoutMs, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String line : log()) {
                    if (line.contains(part)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The message of the dialog shown last, once it contains part. */
    static Dialog awaitDialog(final String part) throws Exception {
        Waits.until("dialog " + part, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the dialog and its message view are checked for null, because no dialog may
                // exist yet and a list dialog has no message view.
                Dialog d = ShadowDialog.getLatestDialog();
                TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
                return d != null && d.isShowing() && message != null && message.getText().toString().contains(part);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Closes the screen (its bot stops syncing) and waits until the app's network work is over. */
    void close() throws InterruptedException {
        // Destroying the activity comes first, so the bot is told to stop before the thread scan
        // begins.
        controller.pause().stop().destroy();
        awaitQuiet();
    }

    /**
     * Waits, without running the main looper (so no answer starts new work), until no bot's sync loop polls and
     * no request is under way: a stopped bot polls once more and would take a message queued for the next login,
     * and a request that ends while the next test's App starts logs into the logger App is adding adapters to.
     */
    static void awaitQuiet() throws InterruptedException {
        // After ten seconds it returns even with work still running, and does not fail.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            // A thread is busy when any frame of its stack belongs to a class nested in
            // unnamed.WechatBot or is an OkHttp async call; the scanning thread itself is skipped.
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                Thread t = e.getKey();
                for (StackTraceElement frame : e.getValue()) {
                    boolean bot = frame.getClassName().startsWith("unnamed.WechatBot$");
                    if (t != Thread.currentThread() && (bot || frame.getClassName().equals("com.squareup.okhttp.Call$AsyncCall"))) {
                        // Threads whose names start with OkHttp are only waited for and never
                        // interrupted; other bot threads are woken from their sleep so their loop
                        // can see that it should stop.
                        if (bot && !t.getName().startsWith("OkHttp")) {
                            t.interrupt();      // the sync loop's pause between polls
                        }
                        busy = true;
                        break;
                    }
                }
            }
            if (!busy) {
                return;
            }
            // Waits 50 ms between scans and does not idle the main looper.
            Thread.sleep(50);
        }
    }
}

package com.example.asus.lghwxautoreply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.Activity.MainActivity;
import com.example.asus.lghwxautoreply.Activity.WelcomeActivity;
import com.example.lghdialog.webview.LghWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import stubs.AppServerStub;
import unnamed.WxConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the first launch through WelcomeActivity, the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws InterruptedException {
        MainScreen.awaitQuiet();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("sp_lgh", Context.MODE_PRIVATE);
    }

    private ActivityController<WelcomeActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
    }

    @Test
    public void firstLaunchRegistersAndAcceptingTheDeclarationOpensMain() throws Exception {
        ActivityController<WelcomeActivity> controller = launch();
        WelcomeActivity welcome = controller.get();

        String name = app.getString(R.string.app_name);
        TextView text = welcome.findViewById(R.id.welcome_txt);
        Spanned shown = (Spanned) text.getText();
        ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(name, shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());

        Waits.until("registration stored", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs().getString("i_love_you", null) != null;
            }
        });
        String id = prefs().getString("i_love_you", null);
        assertTrue(id.startsWith("lgh_"));
        assertTrue(AppServerStub.users().contains(id));

        welcome.findViewById(R.id.btn_protocol).performClick();
        ShadowActivity shadow = shadowOf(welcome);
        ShadowActivity.IntentForResult declaration = shadow.getNextStartedActivityForResult();
        assertEquals(LghWebViewActivity.class.getName(), declaration.intent.getComponent().getClassName());
        assertEquals(WxConfig.pageServer + "/file/mark_0.html", declaration.intent.getStringExtra("url"));
        assertEquals("声明", declaration.intent.getStringExtra("title"));
        assertTrue(declaration.intent.getBooleanExtra("showBtn", false));
        shadow.clearNextStartedActivities();

        shadow.receiveResult(declaration.intent, LghWebViewActivity.RESULT_CONFIRM, null);
        assertTrue(prefs().getBoolean("protocol", false));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        controller.pause().stop().destroy();

        // a later launch goes straight on to the main screen
        ActivityController<WelcomeActivity> later = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(later.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.get().isFinishing());
        later.pause().stop().destroy();
    }

    @Test
    public void storedIdIsReusedAndLeavingTheDeclarationUnconfirmedKeepsTheWelcome() {
        prefs().edit().putString("i_love_you", "lgh_42").commit();
        ActivityController<WelcomeActivity> controller = launch();
        Activity welcome = controller.get();
        assertEquals("lgh_42", WxConfig.userKey);
        welcome.findViewById(R.id.btn_protocol).performClick();
        ShadowActivity shadow = shadowOf(welcome);
        ShadowActivity.IntentForResult declaration = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();

        shadow.receiveResult(declaration.intent, Activity.RESULT_CANCELED, null);
        assertFalse(prefs().getBoolean("protocol", false));
        assertNull(shadow.getNextStartedActivity());
        assertFalse(welcome.isFinishing());

        welcome.findViewById(R.id.welcome_back).performClick();
        assertTrue(welcome.isFinishing());
        controller.pause().stop().destroy();
    }
}

package com.example.asus.lghwxautoreply;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.asus.lghwxautoreply.Activity.MainActivity;
import com.example.asus.lghwxautoreply.KeepLive.AppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.AppServerStub;
import unnamed.AutoReplyUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the keep-alive service the main screen starts, and the exit confirmation on back. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveJobTest {
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // "no" keeps the screen from fetching a QR code; its closing notice is awaited below.
        AppServerStub.setStatus("no");
        AutoReplyUi.serverAvailable = false;
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        AppServerStub.setStatus("ok");
    }

    @Test
    public void mainScreenStartsKeepAliveServiceAndBackAsksBeforeExit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Waits.until("the server's answer", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the main screen starts AppService", started);
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("cmd", -1));

        Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
        assertFalse(shadowOf(app).hasReceiverForIntent(screenOff));
        ServiceController<AppService> service = Robolectric.buildService(AppService.class, started).create().startCommand(0, 1);
        assertTrue("screen on/off listened for while the service runs", shadowOf(app).hasReceiverForIntent(screenOff));
        app.sendBroadcast(screenOff);
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        assertFalse("listener unregistered on destroy", shadowOf(app).hasReceiverForIntent(screenOff));

        // Back does not close the screen: it asks first (confirming would end the process).
        main.get().onBackPressed();
        assertFalse(main.get().isFinishing());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("确定要退出自动回复吗?",
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
    }
}

/*
 * Checks what the main screen does with each /check answer from the app server. "no" shows the
 * closing notice and refuses to fetch a code, "die" finishes the screen, and no answer offers a
 * retry that checks again. An unknown word gives a toast. An error status such as 404 is treated
 * as no answer, whatever its body. Each case starts a fresh MainScreen and closes it before the
 * next.
 */
package com.example.asus.lghwxautoreply;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.AppServerStub;
import unnamed.AutoReplyUi;
import unnamed.WxConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: the app server's /check answer decides what the main screen does (ok: see QrLoginJobTest). */
@RunWith(RobolectricTestRunner.class)
public class ServerCheckJobTest {

    @Before
    public void setUp() {
        AutoReplyUi.serverAvailable = false;
    }

    @After
    public void tearDown() {
        // Puts the status back to "ok" for the following tests, even after a failure.
        AppServerStub.setStatus("ok");
    }

    @Test
    public void noShowsTheClosingNoticeAndRecreateIsRefused_dieClosesTheScreen() throws Exception {
        AppServerStub.setStatus("no");
        MainScreen main = new MainScreen();
        MainScreen.awaitDialog("本APP即将关停");
        // While the server says "no", asking for a new code shows the server fault toast instead.
        main.activity.findViewById(R.id.recreate).performClick();
        assertEquals("服务器故障，无法获取二维码", ShadowToast.getTextOfLatestToast());
        main.close();

        AppServerStub.setStatus("die");
        // Final so the wait's callable can read it; closing still follows, to destroy the activity
        // and wait for its network work.
        final MainScreen dying = new MainScreen();
        Waits.until("screen closed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dying.activity.isFinishing();
            }
        });
        dying.close();
    }

    @Test
    public void noAnswerOffersARetryThatChecksAgain_anUnknownWordToasts() throws Exception {
        // A null status makes the server give no answer, which brings up the network retry dialog.
        AppServerStub.setStatus(null);
        MainScreen main = new MainScreen();
        Dialog retry = MainScreen.awaitDialog("请保证您的网络连接正常");

        // The status is changed before the retry, so the second check gets the unknown word.
        AppServerStub.setStatus("maybe");
        ((AlertDialog) retry).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(!retry.isShowing());
        // The request toast comes at once; the "unknow" toast follows when the answer arrives,
        // hence the wait.
        assertEquals("正在进行请求...", ShadowToast.getTextOfLatestToast());
        Waits.until("unknow toast", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "unknow".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        main.close();

        // an error status (here 404) is no answer either, whatever its body
        String server = WxConfig.appServer;
        // A path the server does not serve gives an error status; the finally block restores the
        // address so later tests reach the server again.
        WxConfig.appServer = server + "/gone";
        try {
            main = new MainScreen();
            MainScreen.awaitDialog("请保证您的网络连接正常");
            main.close();
        } finally {
            WxConfig.appServer = server;
        }
    }
}

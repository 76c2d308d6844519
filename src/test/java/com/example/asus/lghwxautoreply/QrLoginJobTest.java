/*
 * Runs the full QR login on the main screen. It waits for a 400 by 400 code image and the log
 * lines for each step, tells WxWebStub to scan and then confirm, and finally checks that known
 * contacts were written to the MEMBER_BEAN table. Each wait's time limit covers the step before
 * it.
 */
package com.example.asus.lghwxautoreply;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.AppServerStub;
import stubs.WxWebStub;
import unnamed.AutoReplyUi;
import unnamed.DbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4 (and job 3's ok): the QR login on the main screen against the WeChat web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginJobTest {
    private MainScreen main;

    @Before
    public void setUp() throws Exception {
        // Status "ok" lets the screen fetch a code, and awaitQuiet lets work left by earlier
        // screens finish before this one starts.
        AutoReplyUi.serverAvailable = false;
        AppServerStub.setStatus("ok");
        MainScreen.awaitQuiet();
    }

    @After
    public void tearDown() throws Exception {
        // main stays null when the constructor threw, so there is no screen to close.
        if (main != null) {
            main.close();
        }
    }

    @Test
    public void codeShownScanAndConfirmReportedContactsStored() throws Exception {
        main = new MainScreen();
        final ImageView qr = main.activity.findViewById(R.id.QrCodeImage);
        Waits.until("QR image", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Until a code arrives the image holds no bitmap drawable, and the 400 by 400 size
                // marks the code rather than some other picture.
                if (!(qr.getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
                Bitmap shown = ((BitmapDrawable) qr.getDrawable()).getBitmap();
                return shown.getWidth() == 400 && shown.getHeight() == 400;
            }
        });
        main.awaitLog("获取二维码成功，请进行扫描", 1000);
        // This wait allows WxWebStub.loginHold plus 3 seconds, since the waiting line can appear
        // only after that hold.
        main.awaitLog("正在等待您扫描二维码", WxWebStub.loginHold + 3000);

        assertTrue(WxWebStub.scan());
        main.awaitLog("扫描成功，请确认登录", 8000);
        assertTrue(WxWebStub.confirm());
        main.awaitLog("您已确认登录", 8000);
        // Only a part of the line is matched, so the check does not depend on how many contacts
        // were counted.
        main.awaitLog("个联系对象", 10000);

        // The IN list checks three named contacts with one query; the count has to be exactly 3.
        Cursor rows = DbHelper.getInstance().getOpenHelper().getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM MEMBER_BEAN WHERE NICK_NAME IN (?, ?, ?)", new String[]{"张三", "家人群", "腾讯新闻"});
        rows.moveToFirst();
        assertEquals(3, rows.getInt(0));
        rows.close();
    }
}

/*
 * Covers saving and sharing the QR code. With status "no" no code is fetched, so saving is
 * refused; with "ok" it waits for the 400-wide code and saves it. The saved file is checked
 * through the path in the toast, its first bytes and the media scanner records, and sharing is
 * checked to open a chooser around a send intent. Storage that cannot hold a file must give the
 * failure toast.
 */
package com.example.asus.lghwxautoreply;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import stubs.AppServerStub;
import unnamed.AutoReplyUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: save the QR image as a JPEG (refused before a code is loaded) and share it. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareQrJobTest {

    @Before
    public void setUp() {
        AutoReplyUi.serverAvailable = false;
    }

    @After
    public void tearDown() {
        // Resets the status even when the test fails after setting "no".
        AppServerStub.setStatus("ok");
    }

    @Test
    public void saveIsRefusedBeforeACodeThenSavesAJpegAndSharesTheImage() throws Exception {
        AppServerStub.setStatus("no");
        MainScreen closed = new MainScreen();
        // Waiting for the notice means the server check is over before saving is tried.
        MainScreen.awaitDialog("本APP即将关停");
        closed.activity.findViewById(R.id.saveQr).performClick();
        assertEquals("请先获取,再保存", ShadowToast.getTextOfLatestToast());
        // Closing waits for network work to end, so the first screen cannot reach into the second.
        closed.close();

        AppServerStub.setStatus("ok");
        MainScreen main = new MainScreen();
        final ImageView qr = main.activity.findViewById(R.id.QrCodeImage);
        Waits.until("QR image", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qr.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 400;
            }
        });

        main.activity.findViewById(R.id.saveQr).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片保存在: "));
        // The path is taken from the toast, after its fixed prefix.
        File file = new File(toast.substring("图片保存在: ".length()));
        FileInputStream in = new FileInputStream(file);
        // A JPEG file starts with the bytes FF D8, so the saved image is in that format.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
        // The saved path and its type must both reach the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/jpeg"));

        main.activity.findViewById(R.id.shareQr).performClick();
        // The chooser is looked up on the application, not on the activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The send intent has to carry the image as a stream.
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));

        // storage that takes no file (a file stands where its folder should be): the save says it failed
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", null).toPath());
        main.activity.findViewById(R.id.saveQr).performClick();
        assertEquals("图片保存失败，注意清理手机存储空间", ShadowToast.getTextOfLatestToast());
        // The screen is closed only at the end, so one code serves the save, the share and the
        // failed save.
        main.close();
    }
}

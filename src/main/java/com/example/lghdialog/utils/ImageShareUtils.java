/*
 * Writes a bitmap into the shared image store, then starts a send intent that carries the image's
 * uri, a subject and the text. The intent goes either straight to one package or through the
 * system chooser.
 */
package com.example.lghdialog.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.lghdialog.LghApp;

/**
 * Shares an image with a share intent.
 */
public class ImageShareUtils {

    /**
     * Package of the app to share to; null lets the user pick one.
     */
    public static String platform;

    /**
     * The image goes into the media store, and its uri goes out with the intent.
     */
    public static void shareImage(String title, String text, String platform, Bitmap bitmap) {
        // insertImage returns null if the write fails, and Uri.parse then throws, so a failed
        // write ends the share with an exception.
        String uri = MediaStore.Images.Media.insertImage(LghApp.appContext.getContentResolver(), bitmap, title, text);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Lets the receiving app read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent send;
        if (platform != null) {
            intent.setPackage(platform);
            send = intent;
        } else {
            // The chooser wraps the intent, so the new-task flag below must go on the chooser,
            // because the chooser is what gets started.
            send = Intent.createChooser(intent, title);
        }
        // Needed because the activity is started from the application context, not from an
        // activity.
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LghApp.appContext.startActivity(send);
    }
}

/*
 * Handles a download-complete broadcast. When the broadcast's download id equals the id saved in
 * shared preferences, it looks up that download's local file through DownloadManager and starts
 * the package installer on it. getDownloadedFile can also be called on its own; it returns null
 * when no id is saved, when the download has not succeeded, or when it has no local URI.
 */
package com.example.lghdialog.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.example.lghdialog.utils.LogUtils;

import java.io.File;

public class UpdataBroadcastReceiver extends BroadcastReceiver {
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.printFormatted("aaaaa", "收到下载完毕 广播");
        long downloadapkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // A missing extra and a missing preference both read as -1, so they match;
        // getDownloadedFile then returns null for id -1, and only the log line runs.
        if (getLongPref(context, "download_id_accr") == downloadapkId) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            File downloadfile = getDownloadedFile(context);

            if (downloadfile == null) {
                LogUtils.printFormatted("aaaaa", "安装文件是 null");

            } else {
                install.setDataAndType(Uri.fromFile(downloadfile), "application/vnd.android.package-archive");
                // Needed because a receiver's context is not an Activity, and starting an activity
                // from such a context requires a new task.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }
        }
    }


    private static long getLongPref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
        return prefs.getLong(key, -1);
    }




    /**
     * Finds the downloaded file, matching with the saved download ID, in the system
     * downloads collection.
     *
     * @param context The context.
     */
    public static File getDownloadedFile(Context context) {
        File file = null;
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long curentdownloadId = getLongPref(context, "download_id_accr");

        if (curentdownloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(curentdownloadId);
            // Only a successful download with this id matches, so a running or failed one yields
            // no row and a null file.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = dm.query(query);

            if (cur != null) {
                if (cur.moveToFirst()) {
                    String localFilename = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    if (!TextUtils.isEmpty(localFilename)) {
                        // COLUMN_LOCAL_URI holds a URI string; parsing it and taking its path
                        // gives a filesystem path for File.
                        file = new File(Uri.parse(localFilename).getPath());
                    }
                }

                cur.close();
            }
        }

        return file;
    }

}

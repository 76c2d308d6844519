/*
 * Android service that only logs. On create it builds a ScreenBroadcastListener and registers
 * callbacks that log screen on and screen off. Each start logs the cmd extra, and on destroy the
 * listener is unregistered and dropped. Because onStartCommand returns START_STICKY, the system
 * restarts the service after killing it, which runs onCreate again and registers a fresh listener.
 */
package com.example.asus.lghwxautoreply.KeepLive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.lghdialog.utils.LogUtils;

/**
 * Keep-alive service started by the main screens (extra "cmd"). While it runs it listens for the
 * screen going on and off; the listener is unregistered when the service is destroyed.
 */
public class AppService extends Service {
    private ScreenBroadcastListener screenListener;

    @Override
    public void onCreate() {
        super.onCreate();
        screenListener = new ScreenBroadcastListener(this);
        screenListener.registerListener(new ScreenBroadcastListener.ScreenListener() {
            @Override
            public void onScreenOn() {
                LogUtils.printMessage("AppService screen on");
            }

            @Override
            public void onScreenOff() {
                LogUtils.printMessage("AppService screen off");
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, so -1 stands both for no intent and for no
        // extra.
        int cmd = intent == null ? -1 : intent.getIntExtra("cmd", -1);
        LogUtils.printMessage("AppService cmd " + cmd);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // The null check and the reset below make a second onDestroy call do nothing.
        if (screenListener != null) {
            screenListener.unregisterListener();
            screenListener = null;
        }
        super.onDestroy();
    }
}

/*
 * Keeps the application context in a static field once the application is created, so other code
 * can reach it.
 */
package com.example.lghdialog;

import android.app.Application;
import android.content.Context;

public class LghApp extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}

/*
 * Application subclass that adds nothing to Application's behaviour.
 */
package com.example.lghdialog.utils;

import android.app.Application;

public class LghLibraryApp extends Application {
}

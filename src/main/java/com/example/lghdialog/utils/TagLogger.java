/*
 * Lazily creates one shared logger whose debug method logs at debug level under a fixed tag.
 */
package com.example.lghdialog.utils;

import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ClassName:TagLogger
 */

public class TagLogger {

	private String tag = "zzzzz";
	private static int level = Log.ERROR;
	private Lock lock = new ReentrantLock();
	private static TagLogger instance;

	private TagLogger() {
	}

	/**
	 * clazz is ignored, so every caller receives the same instance.
	 */
	public synchronized static TagLogger getInstance(Class<?> clazz) {
		if (null == instance) {
			instance = new TagLogger();
		}
		return instance;
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}

}

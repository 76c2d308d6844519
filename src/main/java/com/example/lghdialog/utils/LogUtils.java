/*
 * Thin static wrappers over Logger that log at debug level, using either the default tag or a tag
 * given per call through Logger.t.
 */
package com.example.lghdialog.utils;

import com.orhanobut.logger.Logger;

public class LogUtils {

	public static void print(String info) {
		Logger.d(info);
	}

	public static void printWithTag(String tag, String info) {
		Logger.t(tag).d(info);
	}

	/**
	 * An empty argument array is passed, so no values are supplied for placeholders in format.
	 */
	public static void printFormatted(String tag, String format) {
		Logger.t(tag).d(format, new Object[0]);
	}

	public static void printInt(int data) {
		// The int is turned into its decimal text before it is logged.
		Logger.d("" + data, new Object[0]);
	}

	public static void printMessage(String info) {
		Logger.d(info, new Object[0]);
	}


}

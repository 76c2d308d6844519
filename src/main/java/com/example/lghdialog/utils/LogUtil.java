package com.example.lghdialog.utils;

import unnamed.LogFacade;

public class LogUtil {

	public static void print(String info) {
		LogFacade.log((Object) info);
	}

	public static void printWithTag(String tag, String info) {
		LogFacade.tag(tag).log((Object) info);
	}

	/**
	 * An empty argument array is passed, so no values are supplied for placeholders in format.
	 */
	public static void printFormatted(String tag, String format) {
		LogFacade.tag(tag).log(format, new Object[0]);
	}

	public static void printInt(int data) {
		LogFacade.log("" + data, new Object[0]);
	}

	public static void printMessage(String info) {
		LogFacade.log(info, new Object[0]);
	}


}

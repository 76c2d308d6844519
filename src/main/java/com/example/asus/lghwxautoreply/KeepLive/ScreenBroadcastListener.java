/*
 * Relays the system screen-on and screen-off broadcasts to a single ScreenListener.
 * registerListener(listener) stores the callback, then registers an inner receiver on the
 * application context, and unregisterListener removes that receiver. The receiver calls the stored
 * listener, so registering with a listener must come before any broadcast arrives.
 */
package com.example.asus.lghwxautoreply.KeepLive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Keep;

import com.example.lghdialog.utils.LogUtils;

/**
 * 监听息屏/亮屏广播.
 */
@Keep
public class ScreenBroadcastListener {
	private Context mContext;
	private ScreenReceiver mScreenReceiver;
	private ScreenListener mListener;

	public ScreenBroadcastListener(Context context) {
		// The application context keeps the registration independent of the caller's own lifetime.
		mContext = context.getApplicationContext();
		mScreenReceiver = new ScreenReceiver();
	}

	public interface ScreenListener {
		void onScreenOn();
		void onScreenOff();
	}

	public void registerListener(ScreenListener listener) {
		mListener = listener;
		registerListener();
	}

	public void unregisterListener() {
		if (mContext != null && mScreenReceiver != null) {
			mContext.unregisterReceiver(mScreenReceiver);
		}
	}

	private void registerListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen on and off broadcasts reach only receivers registered at runtime like this one,
		// not receivers declared in the manifest.
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	private class ScreenReceiver extends BroadcastReceiver {
		private String action = null;
		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			LogUtils.printFormatted("lgh_destroy_log",action);
			if (Intent.ACTION_SCREEN_ON.equals(action)) { //开屏
				mListener.onScreenOn();
			}else if (Intent.ACTION_SCREEN_OFF.equals(action)) {  //锁屏
				mListener.onScreenOff();
			}
		}
	}

}

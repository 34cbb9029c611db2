// Stand-in for Umeng analytics' MobclickAgent: records nothing, only logs each call.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Analytics calls; each only writes a debug log line. */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	/** Would report uncaught errors of the app. */
	public static void onError(Context context) {
		Log.d(TAG, "onError " + name(context));
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + name(context) + " " + eventId);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + name(context));
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + name(context));
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}

package com.melralin.apps.common.util;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

/**
 * Logging and device-state helpers of the push client.
 */
public class AppLog
{
	/**
	 * Logs an informational message.
	 */
	public static void info(String tag, String msg)
	{
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.i(tag, String.valueOf(msg));
	}

	/**
	 * Logs an error message.
	 */
	public static void error(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Tells whether the device has a connected active network.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		// getSystemService can answer null, and then the network counts as unavailable.
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null)
			return false;
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// With no active network, as in airplane mode, info is null and the answer is false.
		return info != null && info.isConnected();
	}

	/**
	 * Tells whether a service with the given class name is running.
	 */
	public static boolean isServiceRunning(Context context, String className)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null)
			return false;
		// Integer.MAX_VALUE asks for every running service rather than a capped few.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null)
			return false;
		for (ActivityManager.RunningServiceInfo service : services)
		{
			// className must be the fully qualified class name, compared exactly.
			if (service.service != null && service.service.getClassName().equals(className))
				return true;
		}
		return false;
	}

	/**
	 * Logs the device facts (maker, model, Android version, package) with the given note.
	 */
	public static void collect(Context context, String note)
	{
		// This is always logged under the push service tag. A null or empty note adds nothing; any
		// other note is appended after ", ".
		info("AndroidPushService", "device: " + Build.MANUFACTURER + " " + Build.MODEL
				+ ", android " + Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")"
				+ ", package " + context.getPackageName()
				+ ((note == null || "".equals(note)) ? "" : ", " + note));
	}
}

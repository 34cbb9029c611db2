package com.melralin.apps.xmpp.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push client's settings, all in the one preferences file "android_push".
 */
public class AppPrefs
{
	/** The preferences file; null until {@link #init(Context)}. */
	public static SharedPreferences preferences;

	/**
	 * Opens the preferences file.
	 */
	public static void init(Context context)
	{
		// Every other method here reads preferences, so init must run first or they throw
		// NullPointerException.
		preferences = context.getSharedPreferences("android_push", Context.MODE_PRIVATE);
	}

	/**
	 * Stores a string value.
	 */
	public static void put(String key, String value)
	{
		// commit writes synchronously and blocks the calling thread until the file is saved.
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Stores an int value.
	 */
	public static void put(String key, int value)
	{
		// Also committed synchronously, like the string overload.
		preferences.edit().putInt(key, value).commit();
	}

	/**
	 * How many times the service was started other than by an alarm or receiver.
	 */
	public static int getLaunchNum()
	{
		return preferences.getInt("pref_launch_num", 0);
	}

	/**
	 * The notification title, "" when none was set.
	 */
	public static String getNotificationTitle()
	{
		return preferences.getString("pref_notification_title", "");
	}

	/**
	 * The notification icon resource, 0 when none was set.
	 */
	public static int getNotificationIcon()
	{
		return preferences.getInt("pref_notification_icon", 0);
	}

	/**
	 * Stores the notification icon resource.
	 */
	public static void setNotificationIcon(int icon)
	{
		put("pref_notification_icon", icon);
	}

	/**
	 * The notification title (same value as {@link #getNotificationTitle()}).
	 */
	public static String getNotifyTitle()
	{
		// This reads the same key as getNotificationTitle, so renaming that key changes both.
		return getNotificationTitle();
	}

	/**
	 * The notification icon (same value as {@link #getNotificationIcon()}).
	 */
	public static int getNotifyIcon()
	{
		// This reads the same key as getNotificationIcon.
		return getNotificationIcon();
	}

	/**
	 * The app key stored by AndroidPush.start, "" when none.
	 */
	public static String getAppKey()
	{
		return preferences.getString("pref_app_key", "");
	}

	/**
	 * The device's push identity, the XMPP user name, "" until AndroidPush made one.
	 */
	public static String getAndroidId()
	{
		return preferences.getString("pref_android_id", "");
	}

	/**
	 * The bot JID from the server config, "" when none.
	 */
	public static String getBot()
	{
		return preferences.getString("pref_push_bot", "");
	}

	/**
	 * The network type name saved when the service last started or saw a change.
	 */
	public static String getOldConnectionType()
	{
		return preferences.getString("pref_old_connection_type", "");
	}

	/**
	 * What LoginTask takes as its host: the XMPP host (and domain) from the server config.
	 */
	public static String getPushHost()
	{
		return preferences.getString("pref_push_host", "");
	}

	/**
	 * What LoginTask takes as its user name: the android id.
	 */
	public static String getUserName()
	{
		// The XMPP login uses the android id itself, so whatever AndroidPush.getClientId stores
		// becomes the user name.
		return getAndroidId();
	}
}

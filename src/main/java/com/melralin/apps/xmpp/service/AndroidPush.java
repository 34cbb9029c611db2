package com.melralin.apps.xmpp.service;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.melralin.apps.xmpp.config.AppPrefs;

/**
 * The app's entry points to the push client.
 */
public class AndroidPush
{
	/**
	 * Stores the app key, makes sure the device has an android id and starts the push service.
	 * The third value is not used.
	 */
	public static void start(Context context, String appId, boolean debug)
	{
		// Each entry point opens the preferences first, because AppPrefs holds null until init.
		AppPrefs.init(context);
		// A null app key is stored as "", so no null is written under this key.
		AppPrefs.put("pref_app_key", appId == null ? "" : appId);
		// The id is created and stored before the service starts, so the service finds it in
		// place.
		getClientId(context);
		context.startService(new Intent(context, AndroidPushService.class));
	}

	/**
	 * Stores the account alias.
	 */
	public static void setAccountAlias(Context context, String alias)
	{
		AppPrefs.init(context);
		AppPrefs.put("pref_account_alias", alias);
	}

	/**
	 * Stores the title of push notifications.
	 */
	public static void setNotificationTitle(Context context, String title)
	{
		AppPrefs.init(context);
		AppPrefs.put("pref_notification_title", title);
	}

	/**
	 * The device's push identity (the XMPP user name), made and stored on first use.
	 */
	public static String getClientId(Context context)
	{
		AppPrefs.init(context);
		String id = AppPrefs.getAndroidId();
		if (id == null || "".equals(id))
		{
			// ANDROID_ID can be null. It is lowercased so the pattern check below accepts hex ids
			// in either case.
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			id = (id == null) ? "" : id.toLowerCase();
			// Lowercase letters and digits only, and at least 6 of them (LoginTask logs the first 6)
			if (!id.matches("[a-z0-9]{6,}"))
				id = UUID.randomUUID().toString().replace("-", "");
			// The id is stored once, and later calls return it unchanged.
			AppPrefs.put("pref_android_id", id);
		}
		return id;
	}
}

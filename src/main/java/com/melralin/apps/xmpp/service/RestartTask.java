/*
 * A TimerTask that stops AndroidPushService and then starts it again with the extra from_receive
 * set to true, reusing one intent for both calls.
 */
package com.melralin.apps.xmpp.service;

import java.util.TimerTask;

import android.content.Context;
import android.content.Intent;

import com.melralin.apps.common.util.AppLog;

/**
 * Restarts the push service: stops it, then starts it again as a receiver would.
 */
final class RestartTask
	extends TimerTask
{
	final RestartPushReceiver receiver;
	private final Context context;

	RestartTask(RestartPushReceiver pReceiver, Context pContext)
	{
		receiver = pReceiver;
		context = pContext;
	}

	public final void run()
	{
		try
		{
			Intent intent = new Intent(context, AndroidPushService.class);
			intent.putExtra("from_receive", true);
			context.stopService(intent);
			context.startService(intent);
			AppLog.info("AndroidPushService", "restart-service");
		}
		catch (Exception e)
		{
			AppLog.error("AndroidPushService", "restart--" + e.getMessage());
		}
	}
}

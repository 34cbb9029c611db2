/*
 * Restarts the push service when network connectivity changes, comparing the active network type
 * against the one stored in pref_old_connection_type. onReceive ignores every action except the
 * connectivity broadcast and hands the work to a ReconnectTask thread. handleConnectivityChange
 * starts the service when it is not running, or stops and restarts it when the type name differs
 * from the stored one. Either way it then saves the new type for the next comparison.
 */
package com.melralin.apps.xmpp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.melralin.apps.common.util.AppLog;
import com.melralin.apps.xmpp.config.AppPrefs;

public class ConnectionChangedReceiver extends BroadcastReceiver
{
    /**
     * Holds the context from the latest onReceive call.
     */
    Context context;
    
    // Starts the push service if it is not running, or restarts it when the network type changed
    static void handleConnectivityChange(Context context)
    {
        try
        {
            AppPrefs.init(context);
            ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            String typeName;
            if (connMgr != null && connMgr.getActiveNetworkInfo() != null)
            {
                typeName = connMgr.getActiveNetworkInfo().getTypeName();
            }
            else
            {
                // No active network counts as the empty type, so going from "WIFI" to no network
                // also differs from the stored value and triggers a restart.
                typeName = "";
            }
            AppLog.info("AndroidPushService", "---------------" + typeName + ":" + Boolean.toString(AppLog.isNetworkAvailable(context)) + "-------------");
            if (!AppLog.isServiceRunning(context, "com.melralin.apps.xmpp.service.AndroidPushService"))
            {
                Intent intent = new Intent(context, AndroidPushService.class);
                intent.putExtra("from_receive", true);
                context.startService(intent);
                AppPrefs.put("pref_old_connection_type", typeName);
                AppLog.info("AndroidPushService", "service will be started");
            }
            else if ((typeName == null || !typeName.equals(AppPrefs.getOldConnectionType()))
                    && !typeName.equals(AppPrefs.getOldConnectionType()))
            {
                Intent intent = new Intent(context, AndroidPushService.class);
                intent.putExtra("from_receive", true);
                // Stop then start runs the service's onDestroy, which disconnects, and then a
                // fresh onStartCommand.
                context.stopService(intent);
                context.startService(intent);
                AppLog.info("AndroidPushService", "restart-service");
            }
            // Saved on every path without an exception, so the next broadcast compares against
            // this type.
            AppPrefs.put("pref_old_connection_type", typeName);
        }
        catch (Exception e)
        {
            Log.e("AndroidPushService", "onReceive--" + e.getMessage());
        }
    }
    
    public void onReceive(Context context, Intent intent)
	{   
		this.context = context;
		String intentAction = intent.getAction();
        // Work leaves the main thread through ReconnectTask; other actions do nothing.
        if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
        	(new Thread(new ReconnectTask(this, (byte)0))).start();
        }
	}
}

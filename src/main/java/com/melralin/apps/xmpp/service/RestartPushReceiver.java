/*
 * On any broadcast, waits ten seconds on a new Timer and then runs a RestartTask built from this
 * receiver and the context.
 */
package com.melralin.apps.xmpp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Timer;

public class RestartPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Wait 10 seconds before restarting us.
        (new Timer()).schedule(new RestartTask(this, context), 10 * 1000);
        // The log line runs immediately, before the delayed task has started.
        Log.d("AndroidPushService", "---Android push service started---");
    }
}

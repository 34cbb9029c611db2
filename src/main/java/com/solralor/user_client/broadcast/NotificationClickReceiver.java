/*
 * Handles a notification click by opening the StartupPicture activity, forwarding every extra of
 * the click intent and marking the launch as a push with its message.
 */
package com.solralor.user_client.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solralor.user_client.log.Log;

//通知点击监听
public class NotificationClickReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NotificationClickReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent it = new Intent();
        it.setComponent(new ComponentName("com.solralor.user_client",
                "com.solralor.user_client.StartupPicture"));
        // A receiver's context is not an activity, so NEW_TASK is needed to start one; CLEAR_TOP
        // removes activities above an existing StartupPicture instance.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.getExtras() != null) {
            it.putExtras(intent.getExtras());
            String msg;
            if (intent.getExtras().containsKey("message_content")) {
                msg = intent.getStringExtra("message_content");
                Log.v(LOG_TAG, "notification clicked -- message: "+msg);
            }
        }
        it.putExtra("isPush", true);
        // Null when the click carried no message_content.
        it.putExtra("pushMessage", intent.getStringExtra("message_content"));
        context.startActivity(it);
    }

}

/*
 * Receives a broadcast and, when the intent carries a message_content extra, reads that extra as a
 * string.
 */
package com.solralor.user_client.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//消息接收
public class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("message_content")) {
            String msg = intent.getStringExtra("message_content");

        }

    }

}

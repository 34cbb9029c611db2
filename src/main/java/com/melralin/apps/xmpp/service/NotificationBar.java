/*
 * Builds and posts a status-bar notification whose icon, title, sound and text come from
 * preferences, optionally overridden by the message_content value in the bundle. Tapping the
 * notification sends a broadcast carrying the same bundle. A static counter gives each
 * notification its own id and its own pending-intent request code, so successive notifications
 * stack rather than replace one another.
 */
package com.melralin.apps.xmpp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melralin.apps.xmpp.config.AppPrefs;

public class NotificationBar {
    // id of the next notification, incremented after each one is posted
    private static int notificationId = 1;

    public NotificationBar() {
    }

    public void doNotify(Context context, Bundle param) {
        try {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Preferences are loaded on demand so this also works when nothing has initialised
            // them yet.
            if (AppPrefs.preferences==null) {
            	AppPrefs.init(context);
            }
            int statusBarIconId = AppPrefs.getNotifyIcon();
            String tickerText = 
            	AppPrefs.getNotifyTitle();
            CharSequence contentTitle = tickerText;
            CharSequence contentText = AppPrefs.preferences.getString(
                    "pref_notify_content", "");
            // When custom content is off, which is the default, the bundle's message_content
            // replaces the stored text. When it is on, the stored pref_notify_content text is
            // always shown.
            if (!AppPrefs.preferences.getBoolean(
                    "pref_notify_custom_content", false)) {
                if (param != null && param.containsKey("message_content")) {
                    contentText = param.getString("message_content");
                    Log.d("AndroidPushService", "notifiy content: "
                            + contentText);
                }
            }
            long when = System.currentTimeMillis();
            Notification n = new Notification(statusBarIconId, tickerText, when);
            // With auto cancel set, the notification is removed once it is tapped.
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            // Sound defaults to on. Lights are added in both branches.
            if (AppPrefs.preferences.getBoolean("pref_notify_sound",
                    true)) {
                n.defaults |= Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_LIGHTS;
            } else {
                n.defaults |= Notification.DEFAULT_LIGHTS;
            }
            // intent to be fired when the notification is clicked
            Intent intent = new Intent(context.getPackageName()
                    + ".notification_click");
            if (param != null) {
                intent.putExtras(param);
            }
            // Using notificationId as the request code keeps each notification's PendingIntent
            // distinct. FLAG_UPDATE_CURRENT refreshes the extras if a request code is ever reused.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                    notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(context, contentTitle, contentText,
                    contentIntent);
            // use a unique id for this notification,
            // so when a new msg comes with the same id, it overwrites the
            // existing one
            manager.notify(notificationId, n);
            // The counter advances only after a successful post. For example, the first
            // notification uses id 1 and the next uses id 2.
            notificationId++;
        } catch (Exception e) {
            // On any exception nothing is posted and the id is not advanced.
            Log.e("AndroidPushService", "" + e.getMessage());
        }
    }

    /**
     * Delegates to doNotify with the same arguments.
     */
    public void notifi(Context context, Bundle bundle) {
        doNotify(context, bundle);
    }
}

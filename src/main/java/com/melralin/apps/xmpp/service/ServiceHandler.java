/*
 * Runs on the thread that created the handler and turns messages into background LoginTask
 * threads. The what value selects the mode: 0 registers only and 1 logs in. Host and user name are
 * read from preferences when the message is handled.
 */
package com.melralin.apps.xmpp.service;

import android.os.Handler;
import android.os.Message;

import com.melralin.apps.xmpp.config.AppPrefs;
import com.melralin.apps.common.util.AppLog;

final class ServiceHandler
  extends Handler
{
  final AndroidPushService service;

  ServiceHandler(AndroidPushService pservice)
  {
	super();
	service = pservice;
  }

  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    try
    {
        // Each task runs on a new Thread so that network work stays off the handler's thread. Any
        // other what value is ignored.
        switch (message.what)
        {
        case 0:
          new Thread(new LoginTask(service, AppPrefs.getPushHost(), 
        		  AppPrefs.getUserName(), "YOUR_APP_KEY", true)).start();
          break;
        case 1:
            new Thread(new LoginTask(service, AppPrefs.getPushHost(), 
            		AppPrefs.getUserName(), "YOUR_APP_KEY", false)).start();
          break;
        default:
            break;
        }
    }
    catch (Exception e)
    {
      AppLog.error("AndroidPushService", "mHandler--" + e.getMessage());
      return;
    }
  }
}

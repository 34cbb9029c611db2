/*
 * Asks the service for its server settings on a worker thread, saves the returned host, port and
 * bot name to preferences, and then decides what comes next from the result code. Codes 0 and 1
 * are posted to the service handler, which starts a register-only or a login task. Code -10 and
 * any other code stop the service.
 */
package com.melralin.apps.xmpp.service;

import android.os.Message;

import com.melralin.apps.common.util.AppLog;
import com.melralin.apps.xmpp.config.AppPrefs;

final class AppKeyTask
  implements Runnable
{
  final AndroidPushService service;
  
  private AppKeyTask(AndroidPushService pservice)
  {
	service = pservice;
  }

  AppKeyTask(AndroidPushService pservice, byte ignored)
  {
	this(pservice);
  }

  public final void run()
  {
    try
    {
      AppLog.info("AndroidPushService", "AppKeyThread--checking app...");
      ConnectionConfig config = service.checkServerConfig();
      AppLog.info("AndroidPushService", "AppKeyThread--checking app msg: " + 
          config.message);
      // The settings are saved before the result code is checked, so they are written even when
      // the check fails.
      AppPrefs.put("pref_push_host", config.host);
      AppPrefs.put("pref_push_port", config.port);
      AppPrefs.put("pref_push_bot", config.bot);
      // The message's what value equals the result code, and ServiceHandler branches on it. For
      // example, resultCode 1 gives what 1, which starts a LoginTask with registerOnly false.
      if (config.resultCode == 0)
      {
        Message message = new Message();
        message.what = 0;
        message.obj = config;
        service.handler.sendMessage(message);
      } else if (config.resultCode == 1) {
        Message message = new Message();
        message.what = 1;
        message.obj = config;
        service.handler.sendMessage(message);
      } else if (config.resultCode == -10) {
          AppLog.error("AndroidPushService","error when checking app key, please contact admin");
          service.stopSelf();
      } else {
        AppLog.error("AndroidPushService", config.message);
        service.stopSelf();
      }
    } catch (Exception e) {
      // A thrown exception is only logged. Unlike the failure codes, it does not stop the service.
      AppLog.error("AndroidPushService", "AppKeyThread--" + e.getMessage());
      return;
    }
  }
}

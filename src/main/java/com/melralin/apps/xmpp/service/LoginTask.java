/*
 * Runs the connect step and then either logs in or registers, depending on registerOnly. If
 * connect returns null or anything throws, it schedules an alarm five minutes ahead and stops the
 * service.
 */
package com.melralin.apps.xmpp.service;

import com.melralin.apps.common.util.AppLog;

/**
 * Connects to the server, then logs in or registers the account.
 */
final class LoginTask
  implements Runnable
{
  final AndroidPushService service;
  
  private String username = "";
  private String appKey = "";
  private boolean registerOnly = false;
  private String host = "";
  /**
   * Passed to login unchanged; nothing in this class modifies it.
   */
  private int retryCount = 0;

  public LoginTask(
      AndroidPushService pservice, String host, String username, String key, boolean regOnly )
  {
	service = pservice;
    this.host = host;
    this.username = username;
    appKey = key;
    registerOnly = regOnly;
  }

  public final void run()
  {
    try
    {
      // A non-null result from connect means success. ServiceHandler sets registerOnly to true for
      // what 0 and to false for what 1.
      if ((service.connect(host) != null))
        if (!registerOnly)
        {
          // Logs at most the first 6 characters of the user name
          AppLog.info("AndroidPushService", "login as " + username.substring(0, Math.min(6, username.length())));
          AndroidPushService.login(service, host, username, appKey, retryCount);
        } else {
          service.register(host);
        }
      else
      {
        // 5 * 60000 ms is 300000 ms, which is five minutes from now. The alarm is scheduled before
        // stopSelf so that a retry is still pending after the service ends.
        AndroidPushService.scheduleAlarm(service.context, 5 * 60000L + System.currentTimeMillis());
        AppLog.error("AndroidPushService", "LoginThread--connection is null");
        service.stopSelf();
      }
    }
    catch (Exception e) {
      AndroidPushService.scheduleAlarm(service.context, 5 * 60000L + System.currentTimeMillis());
      AppLog.error("AndroidPushService", "LoginThread--" + e.getMessage());
      service.stopSelf();
    }
  }
}

package com.melralin.apps.xmpp.service;

import com.melralin.apps.common.util.AppLog;

/**
 * Connects to the server, then logs in or registers the account.
 */
final class LoginTask
  implements Runnable
{
  final AndroidPushService service;
  
  private String password = "";
  private String appKey = "";
  private boolean registerOnly = false;
  private String account = "";
  private int retryCount = 0;

  public LoginTask(
      AndroidPushService pservice, String acc, String pass, String key, boolean regOnly )
  {
	service = pservice;
    account = acc;
    password = pass;
    appKey = key;
    registerOnly = regOnly;
  }

  public final void run()
  {
    try
    {
      // A null connection means connecting failed; both that and any exception retry in 5 minutes
      // (300,000 ms) by alarm, then stop the service.
      if ((service.connect(account) != null))
        if (!registerOnly)
        {
          // Logs at most the first 6 characters of the user name (login's username is this password)
          AppLog.info("AndroidPushService", "login as " + password.substring(0, Math.min(6, password.length())));
          AndroidPushService.login(service, account, password, appKey, retryCount);
        } else {
          service.register(account);
        }
      else
      {
        long l = (5 * 60000L + System.currentTimeMillis());
        AndroidPushService.scheduleAlarm(service.context, l);
        AppLog.error("AndroidPushService", "LoginThread--connection is null");
        service.stopSelf();
      }
    }
    catch (Exception e) {
      long l = (5 * 60000L + System.currentTimeMillis());
      AndroidPushService.scheduleAlarm(service.context, l);
      AppLog.error("AndroidPushService", "LoginThread--" + e.getMessage());
      service.stopSelf();
    }
  }
}

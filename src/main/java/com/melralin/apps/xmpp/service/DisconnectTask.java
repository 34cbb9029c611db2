/*
 * Closes the service's XMPP connection if one exists and is connected.
 */
package com.melralin.apps.xmpp.service;

import com.melralin.apps.common.util.AppLog;

final class DisconnectTask
  implements Runnable
{
  final AndroidPushService service;
  
  DisconnectTask(AndroidPushService pservice)
  {
	service = pservice;
  }

  public final void run()
  {
    try
    {
      // Both checks make the task do nothing before a connection is made or after it drops.
      // Exceptions are logged and swallowed.
      if ((service.connection != null) && (service.connection.isConnected()))
        service.connection.disconnect();
    }
    catch (Exception e)
    {
      AppLog.error("AndroidPushService", "disconnect--" + e.getMessage());
      return;
    }
  }
}

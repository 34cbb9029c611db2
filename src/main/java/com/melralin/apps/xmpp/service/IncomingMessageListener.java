/*
 * Forwards the body of each incoming chat message to the service for broadcasting. Messages that
 * carry legacy delay information are skipped.
 */
package com.melralin.apps.xmpp.service;

import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

import com.melralin.apps.common.util.AppLog;

final class IncomingMessageListener
  implements MessageListener
{
  final AndroidPushService service;
  
  private IncomingMessageListener(AndroidPushService pservice)
  {
	service = pservice;
  }

  IncomingMessageListener(AndroidPushService pservice, byte ignored)
  {
	this(pservice);
  }

  public final void processMessage(Chat chat, Message message)
  {
    DelayInformation extension = null;
    try {
      // The lookup uses the element name and namespace of the legacy delay extension. If the
      // lookup throws, the exception is logged and extension stays null, so the message is still
      // broadcast.
      extension = (DelayInformation)message.getExtension("x", "jabber:x:delay");
    }
    catch (Exception e)
    {
        AppLog.error("AndroidPushService", "" + e.getMessage());
    }
    // only messages without delay information are broadcast
    if ((extension == null) )
    {
      service.broadcastMessage(message.getBody());
    }
  }
}

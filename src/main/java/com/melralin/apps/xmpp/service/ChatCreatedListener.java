/*
 * Attaches a new message listener to each chat that the chat manager reports.
 */
package com.melralin.apps.xmpp.service;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;

final class ChatCreatedListener
  implements ChatManagerListener
{
  final AndroidPushService service;

  private ChatCreatedListener(AndroidPushService pservice)
  {
	service = pservice;
  }

  ChatCreatedListener(AndroidPushService pservice, byte ignored)
  {
	this(pservice);
  }

  public final void chatCreated(Chat chat, boolean result)
  {
    // Each chat gets its own listener bound to the same service. The boolean argument is not read.
    chat.addMessageListener(new IncomingMessageListener(service, (byte) 0));
  }
}

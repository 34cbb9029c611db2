package com.melralin.apps.xmpp.service;

/**
 * Checks the account and reconnects to the server.
 */
final class ReconnectTask
  implements Runnable
{
  final ConnectionChangedReceiver receiver;

  private ReconnectTask(ConnectionChangedReceiver pReceiver) {
    receiver = pReceiver;
  }

  ReconnectTask(ConnectionChangedReceiver pReceiver, byte ignored) {
    this(pReceiver);
  }

  /**
   * Runs the static account check and reconnect with the receiver's context, off the caller's
   * thread.
   */
  public final void run()
  {
    ConnectionChangedReceiver.checkAccountAndReconnect(receiver.context);
  }
}

package com.melralin.apps.xmpp.service;

/**
 * Handles a connectivity change: starts or restarts the push service.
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
   * Runs the static connectivity-change handling with the receiver's context, off the caller's
   * thread.
   */
  public final void run()
  {
    ConnectionChangedReceiver.handleConnectivityChange(receiver.context);
  }
}

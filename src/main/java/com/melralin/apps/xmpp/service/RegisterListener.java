/*
 * Handles the server's reply to an account registration IQ. A successful result, or an error whose
 * text contains 409, is treated as a usable account. In that case the listener fills in the shared
 * ConnectionConfig and posts what 1 to the service handler, which starts a login. Other errors are
 * only logged.
 */
package com.melralin.apps.xmpp.service;

import android.os.Message;
import android.util.Log;

import com.melralin.apps.common.util.AppLog;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Listener that receive results from the registration to XMPP server.
 * 
 * 
 */
final class RegisterListener
  implements PacketListener
{
  final AndroidPushService service;
  
  private final String host;
  private final ConnectionConfig registration;
  private final String username;

  RegisterListener(AndroidPushService pservice, ConnectionConfig registration,
	  String host, String username)
  {
	service = pservice;
	this.registration = registration;
	this.host = host;
	this.username = username;
  }

  public final void processPacket(Packet packet)
  {
    Log.d("RegisterTask.PacketListener", "processPacket().....");
    Log.d("RegisterTask.PacketListener", "packet=" + packet.toXML());
    // Packets that are not IQs are ignored.
    if ((packet instanceof IQ))
    {
      IQ iq = (IQ)packet;
      if (iq.getType() == IQ.Type.ERROR)
      {
        // Only the error text is checked. Any error whose text contains "409" follows the same
        // path as success, except that addContact is not called.
        if (!iq.getError().toString().contains("409"))
          AppLog.error("AndroidPushService","Unknown error while registering XMPP account! "
        		  	+ iq.getError().getCondition());
        else
        {
          registration.resultCode = 0;
          registration.host = host;
          registration.username = username;
          Message message = new Message();
          message.what = 1;
          message.obj = registration;
          service.handler.sendMessage(message);
          AppLog.info("AndroidPushService","Account registered yet");
        }
      }
      else if (iq.getType() == IQ.Type.RESULT)
      {
        // After the login message is queued, addContact runs on this listener's thread.
        registration.resultCode = 0;
        registration.host = host;
        registration.username = username;
        Message message = new Message();
        message.what = 1;
        message.obj = registration;
        service.handler.sendMessage(message);
        service.addContact();
        AppLog.info("AndroidPushService","Account registered successfully");
      }
    }
  }
}

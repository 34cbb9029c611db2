/*
 * Reacts to new roster entries by sending a subscribe presence to the first one. The other roster
 * callbacks do nothing.
 */
package com.melralin.apps.xmpp.service;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

final class RosterPresenceListener
  implements RosterListener
{
  final AndroidPushService service;

  RosterPresenceListener(AndroidPushService pservice)
  {
	service = pservice;
  }

  public final void entriesAdded(Collection entries)
  {
    Iterator iterator = entries.iterator();
    String user = "";
    // Only the first added entry is used. If the collection is empty, user keeps its initial value
    // and a presence is still sent.
    if (iterator.hasNext()) {
      user = (String)iterator.next();
    }
    Presence presence = new Presence(Presence.Type.subscribe);
    presence.setTo(user);
    // This reads service.connection directly, with no null check.
    service.connection.sendPacket(presence);
  }

  public final void entriesDeleted(Collection entries) {
  }
  
  public final void entriesUpdated(Collection entries) {
  }
  
  public final void presenceChanged(Presence presence) {
  }
}

/*
 * Listens for XMPP stanzas and filters none out, logging delay information and handling message
 * types. For messages whose isExecuted property is not TRUE, it maps the message type through a
 * lazily built table to a fixed case number. Only the chat case logs the message body; the other
 * known types are ignored, and unmapped ones are logged as unsupported.
 */
package com.melralin.apps.xmpp.service;

import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import com.melralin.apps.common.util.AppLog;

/**********
 * 处理XMPP服务器向手机客户端发送的消息
**********/

public class JabberPacketListener implements PacketListener, PacketFilter
{    
    
    private AndroidPushService service;
    /**
     * Lazily built table from Message.Type ordinal to case number; it stays null until the first
     * message is handled.
     */
    private static int[] messageTypeOrdinals = null; 

    public JabberPacketListener (AndroidPushService service){
        this.service = service;
    }
    /**
     * Accepts every packet, so processPacket sees all traffic the listener is registered for.
     */
    public boolean accept(Packet packet)
    {
        return true;
    }
       
    public void processPacket(Packet packet)
    {
	    AppLog.info(AndroidPushService.LOG_TAG, "JabberPacketListener.processPacket()");
		DelayInformation packetExt = null;
		try
		{
			// A failed cast or lookup of the delay extension is logged and leaves packetExt null.
			packetExt = (DelayInformation) packet.getExtension("x", "jabber:x:delay");
		}
		catch (Exception e)
		{
			AppLog.error(AndroidPushService.LOG_TAG, "" + e.getMessage());
		}
		
		if( packetExt != null)
		{
			packetExt.getStamp();
			AppLog.info(AndroidPushService.LOG_TAG, "" + packetExt.getFrom());
		}
        try
        {
			if (packet instanceof Message)
            {
                Message msg = (Message)packet;
				// Messages whose isExecuted property is Boolean TRUE are skipped; a missing
				// property is null and still handled.
				Boolean isExecuted = (Boolean)msg.getProperty("isExecuted");                
				if (!Boolean.TRUE.equals(isExecuted))
				{
					AppLog.info(AndroidPushService.LOG_TAG, msg.getType().toString());
					// The table turns the ordinal into a fixed case number: normal 1, chat 2,
					// groupchat 3, headline 4 and error 5. A type with no entry reads 0 and falls
					// to default.
					switch (buildMessageTypeOrdinals()[msg.getType().ordinal()]) {
				    
				    case 1:
						break;
				    case 2:
				    	AppLog.info(AndroidPushService.LOG_TAG, "Msg arrived: " + msg.getBody());
				    	if (!"".equals(msg.getBody()))
				    	{
				    	    msg.getBody();
				    	}
				    	break;
				    case 5:
						break;
					case 3:
					case 4:
						break;
					default:
						AppLog.info(AndroidPushService.LOG_TAG, "JabberPacketListener.processPacket(): Unsupported message  type: " + msg.getType());
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			AppLog.error(AndroidPushService.LOG_TAG, "" + e.getMessage());
		}
    }
    
	/**
	 * Each type is set in its own try, so a constant missing from the loaded library only leaves
	 * its slot at 0 instead of failing the build. Two threads building at once produce identical
	 * tables, and the cache keeps whichever is stored last.
	 */
	private static int[] buildMessageTypeOrdinals() 
	{
		int[] messageTypeOrdinals = JabberPacketListener.messageTypeOrdinals;
		if (messageTypeOrdinals != null)
			return messageTypeOrdinals;
        // Sized from the runtime enum, so every ordinal the library returns has a slot.
        messageTypeOrdinals = new int[Message.Type.values().length];
		try
		{
			messageTypeOrdinals[Message.Type.chat.ordinal()] = 2;
		}
		catch (NoSuchFieldError nsfe) {}
		try 
		{
			messageTypeOrdinals[Message.Type.error.ordinal()] = 5;
		}
		catch (NoSuchFieldError nsfe) {}
		try 
		{
			messageTypeOrdinals[Message.Type.groupchat.ordinal()] = 3;
		}
		catch (NoSuchFieldError nsfe) {}
		try
		{
			messageTypeOrdinals[Message.Type.headline.ordinal()] = 4;
		}
		catch (NoSuchFieldError nsfe) { }
		try {
			messageTypeOrdinals[Message.Type.normal.ordinal()] = 1;
		} catch (NoSuchFieldError nsfe) {
		}
		JabberPacketListener.messageTypeOrdinals = messageTypeOrdinals;
		return messageTypeOrdinals;
	}
}

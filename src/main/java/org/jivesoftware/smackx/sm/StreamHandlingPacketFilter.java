package org.jivesoftware.smackx.sm;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Session;

public class StreamHandlingPacketFilter implements PacketFilter
{
	/**
	 * Tests whether or not a packet should be accepted.
	 * 
	 * @param packet the packet to test.
	 * @return true if and only if <tt>packet</tt> should be accepted.
	 */
	@Override
	public boolean accept(Packet packet)
	{
		boolean dontAccept = false;
		boolean defaultVal = true;
		
		if(packet instanceof StreamHandlingPacket)
		{
			StreamHandlingPacket shPacket = (StreamHandlingPacket)packet;
			
			String name = shPacket.getElementName();
			
			if("enable".equals(name) || "enabled".equals(name) || "r".equals(name) || "a".equals(name)) 
			{ // packets of these elements ARENT to be direct down to the user.
				return dontAccept;
			}
		}
		
		if(packet instanceof Session)	
		{ // packets of Session ARENT to be direct down to the user.
			return dontAccept;
		}

		return defaultVal;
	}
}

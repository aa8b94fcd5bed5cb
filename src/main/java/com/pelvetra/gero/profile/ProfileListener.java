/*
 * Passes each ProfileIQ the connection delivers to the owning ProfileManager's callback through
 * saveProfile; the instanceof check drops other packets.
 */
package com.pelvetra.gero.profile;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public final class ProfileListener
  implements PacketListener
{
	ProfileManager manager;
  
  public ProfileListener(ProfileManager m)
  {
    super();
    
    manager = m;
  }
  
  public final void processPacket(Packet packet)
  {
    if ((packet instanceof ProfileIQ))
    {
      ProfileIQ profileIQ = (ProfileIQ)packet;
      manager.handler.saveProfile(profileIQ);
    }
  }
}

/*
 * IQ that turns delivery receipts on or off. Its child is an empty enable or disable element in
 * the urn:xmpp:receipts namespace, chosen by the constructor flag.
 */
package com.pelvetra.gero.xmpp.receipts;

import org.jivesoftware.smack.packet.IQ;

public class DeliveryReceiptsIQ extends IQ
{
    private boolean enable;
    
    public DeliveryReceiptsIQ(boolean enable)
    {
        this.enable = enable;
        
    }
    
    @Override
    public String getChildElementXML()
    {
        String packetXML = "<" + (enable ? "enable" : "disable") + " xmlns=\"" + "urn:xmpp:receipts" + "\"" + "/>";
        return packetXML;
    }
}

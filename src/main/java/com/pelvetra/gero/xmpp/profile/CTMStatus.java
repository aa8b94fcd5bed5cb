/*
 * Builds the outgoing XML for a profile-status IQ. getChildElementXML writes a query element with
 * a ver attribute, then appends each item's own XML in list order. Items come from setItems or
 * addItem, and addItem creates the list on first use.
 */
package com.pelvetra.gero.xmpp.profile;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ whose child is a query in the pelvetra:iq:profile:1 namespace. It carries a version and zero or
 * more status items.
 */
public class CTMStatus extends IQ
{
    public static final String  XMLNS = "pelvetra:iq:profile:1";
    private String              version;
    private List<CTMStatusItem> items;
    
    public CTMStatus()
    {
        
    }
    
    @Override
    public String getChildElementXML()
    {
        // A null version is written as an empty attribute, ver="", so the attribute is always
        // present.
        String packetXML = "<query xmlns=\"" +
                CTMStatus.XMLNS + "\"" +
                (getVersion() == null ? " ver=\"\"" : " ver=\"" + getVersion() + "\"") +
                ">";
        
        // A null list yields an empty query element rather than failing.
        if(items != null)
        {
            for(CTMStatusItem item : items)
                packetXML += item.toXML();
        }
        
        packetXML += "</query>";
        
        return packetXML;
    }
    
    public String getVersion()
    {
        return version;
    }
    
    public void setVersion(String version)
    {
        this.version = version;
    }
    
    public List<CTMStatusItem> getItems()
    {
        return items;
    }
    
    public void setItems(List<CTMStatusItem> items)
    {
        this.items = items;
    }
    
    public void addItem(CTMStatusItem item)
    {
        if(items == null)
            items = new ArrayList<CTMStatusItem>();
        
        items.add(item);
    }
}

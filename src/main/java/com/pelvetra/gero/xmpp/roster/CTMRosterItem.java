/*
 * Holds one roster contact (name, number, jid, favorite flag, photo URL and subscription) and
 * renders it as an item element for CTMRoster. The string setter maps "remove" and "add" to their
 * enum values and anything else, including null, to None.
 */
package com.pelvetra.gero.xmpp.roster;

import java.net.URLEncoder;

public class CTMRosterItem
{
    public static enum SubscriptionType
    {
        Add, 
        Remove,
        None
    }
    
    String          number;
    String          jid;
    String          name;
    boolean         isFavorite;
    String          photoUrl;
    /**
     * Starts as None, so a new item is serialized without a subscription attribute.
     */
    SubscriptionType subscriptionType = SubscriptionType.None;
    
    public CTMRosterItem()
    {
        
    }
    
    public CTMRosterItem(String name, String number, String jid)
    {
        this.name = name;
        this.number = number;
        this.jid = jid;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String nameIn)
    {
        name = nameIn;
    }
    
    public String getNumber()
    {
        return number;
    }
    
    public void setNumber(String numberIn)
    {
        number = numberIn;
    }
    
    public String getJid()
    {
        return jid;
    }
    
    public void setJid(String id)
    {
        jid = id;
    }
    
    /**
     * Null fields are omitted, the name is URL-encoded, and the favorite flag adds a Favorites
     * group. For example, a favorite item with only the name New Contact gives <item
     * name="New+Contact" ><group>Favorites</group></item>.
     */
    protected String toXML()
    {
        String rosterXML = "<item " +
                (getJid() == null ? "" : "jid=\"" + getJid() + "\" ") +
                (getName() == null ? "" : "name=\"" + URLEncoder.encode(getName()) + "\" ") +
                (getSubscriptionType() == SubscriptionType.Remove ? "subscription=\"remove\"" : "") +
                (getNumber() == null ? "" : "number=\"" + getNumber() + "\"") +
                ">" +
                (isFavorite() ? "<group>Favorites</group>" :"") +
                "</item>";
        
        return rosterXML;
    }
    
    public boolean isFavorite()
    {
        return isFavorite;
    }
    
    public void setFavorite(boolean isFavoriteIn)
    {
        isFavorite = isFavoriteIn;
    }
    
    public String getPhotoUrl()
    {
        return photoUrl;
    }
    
    public void setPhotoUrl(String url)
    {
        photoUrl = url;
    }
    
    public SubscriptionType getSubscriptionType()
    {
        return subscriptionType;
    }
    
    /**
     * Returns "remove" only for Remove, while Add and None both give null.
     */
    public String getSubscriptionTypeString()
    {
        String subTypeString = null;
        
        switch(subscriptionType)
        {
            case Remove:
                subTypeString = "remove";
                break;
            default:
                break;
        }
        
        return subTypeString;
    }
    
    public void setSubscriptionType(SubscriptionType subType)
    {
        subscriptionType = subType;
    }
    
    /**
     * Matching is case-sensitive, so "Remove" maps to None.
     */
    public void setSubscriptionType(String subType)
    {
        if("remove".equals(subType))
            setSubscriptionType(SubscriptionType.Remove);
        else if("add".equals(subType))
            setSubscriptionType(SubscriptionType.Add);
        else
            setSubscriptionType(SubscriptionType.None);
    }
    
}

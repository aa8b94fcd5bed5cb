/*
 * Builds the outgoing XML for a roster IQ and holds results parsed from incoming ones.
 * getChildElementXML always writes old_ver and ver attributes, then adds items only for SET and
 * RESULT; GET and other types produce an empty query. For SET, the cursor constructor switches
 * output to one item per cursor row, while the no-argument constructor uses the items list. The
 * allowed and not-allowed lists are only stored here: the roster provider sets them, and the
 * packet listener reads them to tell a set result from a query result.
 */
package com.pelvetra.gero.xmpp.roster;

import android.database.Cursor;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Roster IQ in the pelvetra:iq:roster:1 namespace. Its items come either from the items list or, for
 * SET in cursor mode, from a cursor of contacts plus a domain.
 */
public class CTMRoster extends IQ
{
    public static final String  XMLNS = "pelvetra:iq:roster:1";
    private String              version;
    private String              oldVersion;
    List<CTMRosterItem>         items;
    List<CTMRosterItem>         allowedItems;
    List<CTMRosterItem>         notAllowedItems;
    /**
     * Selects the cursor path in getChildElementXML, and only the two-argument constructor sets it
     * true.
     */
    boolean usesCursor;

    /**
     * Joined after @ to each row's number to form the jid written for removals.
     */
    String domain;
    Cursor c;
    
    public CTMRoster()
    {
        usesCursor = false;
    }

    public CTMRoster(Cursor cursor, String d)
    {
        c = cursor;
        domain = d;

        usesCursor = true;
    }
    
    @Override
    public String getChildElementXML()
    {
        String packetXML = "<query xmlns=\"" +
                CTMRoster.XMLNS + "\"" +
                (getOldVersion() == null ? " old_ver=\"\"" : " old_ver=\"" + getOldVersion() + "\"") +
                (getVersion() == null ? " ver=\"\"" : " ver=\"" + getVersion() + "\"") +
                " >";
        
        if(getType() == IQ.Type.SET) {
            if(usesCursor) {
                // The do-while reads the first row without checking moveToFirst's result. The
                // cursor must therefore hold at least one row and have number, name, is_favorite
                // and type columns.
                c.moveToFirst();
                do {
                    String jid = c.getString(c.getColumnIndex("number")) + "@" + domain;
                    String number = c.getString(c.getColumnIndex("number"));
                    String name = c.getString(c.getColumnIndex("name"));

                    boolean isFavorite = c.getInt(c.getColumnIndex("is_favorite")) == 1 ? true: false;
                    // a type of 1 marks an entry to add, anything else is sent as a removal
                    boolean forAdding = c.getInt(c.getColumnIndex("type")) == 1 ? true: false;

                    // Rows to add get name (URL-encoded), number and a Favorites group when
                    // is_favorite is 1; other rows get only jid and subscription="remove". For
                    // example, a row with number 555 and type 0 yields an item with jid 555@ plus
                    // the domain and subscription remove.
                    packetXML += "<item " +
                            (forAdding ? name != null && name.length() > 0 ? " name=\"" + URLEncoder.encode(name) + "\"" : "" : "") +
                            (forAdding ? "" : (jid != null && jid.length() > 0 ? " jid=\"" + jid + "\"": "")) +
                            (forAdding ? number != null && number.length() > 0 ? " number=\"" + number + "\"" : "" : "") +
                            (forAdding ? "" : " subscription=\"remove\"") +
                            ">" +
                            (forAdding ? isFavorite ? "<group>Favorites</group>" : "" : "") +
                            "</item>";
                } while(c.moveToNext());
            } else {
                // Items must have been added before a list-mode SET is serialized, because the
                // loop reads the list directly.
                for(CTMRosterItem item : items)
                    packetXML += item.toXML();
            }
        }
        else if(getType() == IQ.Type.RESULT)
        {
            // A RESULT is written from the items list as well, so the list must be set before
            // serializing.
            for(CTMRosterItem item : items)
                packetXML += item.toXML();
        }
        
        packetXML += "</query>";
        
        return packetXML;
    }
    
    /**
     * Creates the list on first use and appends a new item with the favorite flag applied.
     */
    public void addItem(String name, String number, String jid, boolean isFavorite)
    {
        if(items == null)
            items = new ArrayList<CTMRosterItem>();
        
        CTMRosterItem item = new CTMRosterItem(name, number, jid);
        item.setFavorite(isFavorite);
        
        items.add(item);
    }
    
    public void addItem(CTMRosterItem item)
    {
        if(items == null)
            items = new ArrayList<CTMRosterItem>();
        
        items.add(item);
    }
    
    public String getVersion()
    {
        return version;
    }
    
    public void setVersion(String version)
    {
        this.version = version;
    }
    
    public String getOldVersion()
    {
        return oldVersion;
    }
    
    public void setOldVersion(String ver)
    {
        oldVersion = ver;
    }
    
    public List<CTMRosterItem> getItems()
    {
        return items;
    }
    
    public void setItems(List<CTMRosterItem> items)
    {
        this.items = items;
    }
    
    public List<CTMRosterItem> getAllowedItems()
    {
        return allowedItems;
    }
    
    public void setAllowedItems(List<CTMRosterItem> items)
    {
        allowedItems = items;
    }
    
    public List<CTMRosterItem> getNotAllowedItems()
    {
        return notAllowedItems;
    }
    
    public void setNotAllowedItems(List<CTMRosterItem> items)
    {
        notAllowedItems = items;
    }
    
    /**
     * Tests presence, not emptiness. An allowed element with no items still counts, which routes
     * the packet to the set-result callback.
     */
    public boolean hasAllowedItems()
    {
        return allowedItems != null;
    }
    
    public boolean hasNotAllowedItems()
    {
        return notAllowedItems != null;
    }
}

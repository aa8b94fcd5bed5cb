/*
 * Serializes roster queries in the pelvetra:iq:roster:1 namespace and holds the lists that
 * RosterIQProvider fills when parsing. A SET built with the cursor constructor writes one item per
 * cursor row. Any other SET, and every RESULT, writes the RosterItem objects in items through
 * their toXml. Other IQ types produce an empty query, and each version string becomes an attribute
 * only when it is non-null.
 */
package com.pelvetra.gero.roster;

import android.database.Cursor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class RosterIQ
  extends IQ
{
  boolean fromCursor = false;
  /**
   * Read in full and then closed by the first build of the child XML.
   */
  Cursor cursor;
  String localDomain;
  public List items;
  public List rejectedItems;
  public List deniedItems;
  public String oldVersion;
  public String version;
  
  public RosterIQ() {}
  
  public RosterIQ(Cursor cursor, String localDomain)
  {
    this.cursor = cursor;
    this.localDomain = localDomain;
    fromCursor = true;
  }
  
  private String buildChildElementXML() {
    StringBuilder sb = new StringBuilder();
    sb.append("<query xmlns=\"pelvetra:iq:roster:1\"").append(oldVersion == null ? "" : new StringBuilder(" old_ver=\"").append(StringUtils.escapeForXML(oldVersion)).append("\"").toString()).append(version == null ? "" : new StringBuilder(" ver=\"").append(StringUtils.escapeForXML(version)).append("\"").toString()).append(" >");
    
    if (getType() == Type.SET)
    {
      if (fromCursor)
      {
        try {
        if (cursor.moveToFirst()) do {
          String jid = cursor.getString(cursor.getColumnIndex("number")) + "@" + localDomain;
          String number = cursor.getString(cursor.getColumnIndex("number"));
          String name = cursor.getString(cursor.getColumnIndex("name"));
          boolean favorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1;
          int type = cursor.getInt(cursor.getColumnIndex("type"));
          
          try
          {
            // Names are URL-encoded with + turned into %20, so Ann Lee becomes Ann%20Lee. A null
            // or empty value adds no attribute, and is_favorite 1 adds a Favorites group.
            boolean isGroup = type == 1;
            // type 1 rows are sent with name and number; all others are removed by jid
            sb.append("<item ").append(isGroup ? name != null ? (name.length() <= 0 ? "" : new StringBuilder(" name=\"").append(URLEncoder.encode(name, "UTF-8").replaceAll("\\+", "%20")).append("\"").toString()) : "" : "").append(isGroup ? "" : jid != null ? (jid.length() <= 0 ? "" : new StringBuilder(" jid=\"").append(StringUtils.escapeForXML(jid)).append("\"").toString()) : "").append(!isGroup ? "" : number != null ? (number.length() <= 0 ? "" : new StringBuilder(" number=\"").append(StringUtils.escapeForXML(number)).append("\"").toString()) : "").append(isGroup ? "" : " subscription=\"remove\"").append(">").append(isGroup ? favorite ? "<group>Favorites</group>" : "" : "").append("</item>");
          }
          catch (UnsupportedEncodingException e)
          {}
        }
        while (cursor.moveToNext());
        } finally {
          // Closing in finally releases the cursor even if reading a row throws.
          cursor.close();
        }

      }
      else
      {
        // items is iterated without a null check, here and in the RESULT branch, so it must be
        // set.
        Iterator i$ = items.iterator();
        
        while (i$.hasNext())
        {
          RosterItem item = (RosterItem)i$.next();
          sb.append(item.toXml());
        }
      }
      
    }
    else if (getType() == Type.RESULT)
    {
      Iterator i$ = items.iterator();
      
      while (i$.hasNext())
      {
        RosterItem item = (RosterItem)i$.next();
        sb.append(item.toXml());
      }
    }
    sb.append("</query>");
    
    return sb.toString();
  }
  
  public final boolean hasRejectedItems()
  {
    // True as soon as the list exists, even if it is empty.
    return (rejectedItems != null);
  }
  
  public java.lang.CharSequence getChildElementXML()
  {
    return buildChildElementXML();
  }
}

/*
 * Serializes a profile query into the payload of an IQ stanza: a query element in the
 * pelvetra:iq:profile:1 namespace, with a version attribute and one empty item element for each
 * ProfileItem in items. Both public fields are set before getChildElementXML runs, either by the
 * caller or by ProfileIQProvider when parsing.
 */
package com.pelvetra.gero.profile;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class ProfileIQ
  extends IQ
{
  public String version;
  public List items;
  
  public java.lang.CharSequence getChildElementXML()
  {
    StringBuilder sb = new StringBuilder();
    // The ver attribute is always written. A null version gives ver="", and a version of 1&2
    // becomes ver="1&amp;2".
    sb.append("<query xmlns=\"pelvetra:iq:profile:1\"").append(version == null ? " ver=\"\"" : new StringBuilder(" ver=\"").append(StringUtils.escapeForXML(version)).append("\"").toString()).append(">");
    if (items != null)
    {
      Iterator i$ = items.iterator();
      
      while (i$.hasNext())
      {
    	  ProfileItem item = (ProfileItem)i$.next();
        // Optional attributes whose field is null are left out, and each value that is written is
        // XML-escaped.
        sb.append("<item status=\"").append(item.status != null ? StringUtils.escapeForXML(item.status) : item.status).append("\" ").append(item.name != null ? new StringBuilder("name=\"").append(StringUtils.escapeForXML(item.name)).append("\" ").toString() : "").append(item.number != null ? new StringBuilder("number=\"").append(StringUtils.escapeForXML(item.number)).append("\" ").toString() : "").append(item.jid != null ? new StringBuilder("jid=\"").append(StringUtils.escapeForXML(item.jid)).append("\" ").toString() : "").append(item.photoUri != null ? new StringBuilder("photo_uri=\"").append(StringUtils.escapeForXML(item.photoUri)).append("\" ").toString() : "").append("/>");
      }
    }
    sb.append("</query>");
    
    return sb.toString();
  }
}

/*
 * Holds one roster entry and writes it back as an item element for RosterIQ.
 */
package com.pelvetra.gero.roster;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jivesoftware.smack.util.StringUtils;

public final class RosterItem
{
  public String jid;
  
  public String name;
  
  public String photoUrl;
  
  public String number;
  
  public boolean favorite = false;
  
  /**
   * Stays NONE unless it is set; only REMOVE changes the XML, by adding subscription="remove".
   */
  public int subscription = RosterItemType.NONE;
  
  protected final String toXml()
  {
    String xml = "";
    
    try
    {
      // Attributes come in the order jid, name, subscription, number, and each is left out when
      // null. The name is URL-encoded with + written as %20, the others are XML-escaped, and
      // favorite adds <group>Favorites</group>.
      xml = new StringBuilder("<item ").append(jid == null ? "" : new StringBuilder("jid=\"").append(StringUtils.escapeForXML(jid)).append("\" ").toString()).append(name == null ? "" : new StringBuilder("name=\"").append(URLEncoder.encode(name, "UTF-8").replaceAll("\\+", "%20")).append("\" ").toString()).append(subscription == RosterItemType.REMOVE ? "subscription=\"remove\"" : "").append(number == null ? "" : new StringBuilder("number=\"").append(StringUtils.escapeForXML(number)).append("\"").toString()).append(">").append(favorite ? "<group>Favorites</group>" : "").append("</item>").toString();

    }
    catch (UnsupportedEncodingException e)
    {}
    
    return xml;
  }
}

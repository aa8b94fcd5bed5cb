/*
 * Parses a roster query into a RosterIQ: it reads old_ver and ver from the element the parser is
 * on, then pulls events until the closing query tag. Every item, wherever it sits, is appended to
 * one shared list. The surrounding elements decide which field gets that list: not-allowed sends
 * it to deniedItems, allowed to rejectedItems, and anything else to items. Group children mark the
 * current item as a favorite.
 */
package com.pelvetra.gero.roster;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RosterIQProvider
  implements IQProvider
{
  public final IQ parseIQ(XmlPullParser parser)
    throws IOException, XmlPullParserException
  {
    List rosterItems = new ArrayList();
    RosterIQ RosterIQ = new RosterIQ();
    RosterIQ.oldVersion = parser.getAttributeValue("", "old_ver");
    RosterIQ.version = parser.getAttributeValue("", "ver");
    boolean done = false;
    // A not-allowed start tag sets denied and an allowed start tag sets rejected; each flag is
    // cleared again at its own end tag.
    boolean denied = false;
    boolean rejected = false;
    RosterItem item = null;
    while (!done)
    {
      int eventType = parser.next();
      if (eventType == 2)
      {
        if (!parser.getName().equals("query"))
        {
          if (parser.getName().equals("not-allowed")) {
            denied = true;
          } else if (parser.getName().equals("allowed")) {
            rejected = true;
          } else {
            if (parser.getName().equals("item"))
            {
              item = new RosterItem();
              
              String jid = parser.getAttributeValue("", "jid");
              String name = parser.getAttributeValue("", "name");
              
              if (name != null)
              {
                try
                {
                  name = name.replaceAll("%20", "+");
                  
                  // Each %20 becomes + before decoding, and URLDecoder then turns + into a space,
                  // so Ann%20Lee becomes Ann Lee. A malformed escape keeps the text as it was
                  // after the %20 swap.
                  name = URLDecoder.decode(name.replaceAll("%20", "+"), "UTF-8");
                }
                catch (IllegalArgumentException e)
                {}
              }
              
              String number = parser.getAttributeValue("", "number");
              String subscription = parser.getAttributeValue("", "subscription");
              String photoUrl = parser.getAttributeValue("", "photo_url");
              
              if (jid != null) {
                item.jid = jid;
              }
              
              if (name != null) {
                item.name = name;
              }
              
              if (number != null) {
                item.number = number;
              }
              
              if (subscription != null)
              {
                // Unknown subscription values map to NONE, and an absent attribute keeps the
                // default from RosterItem.
                if ("remove".equals(subscription)) {
                  item.subscription = RosterItemType.REMOVE;
                } else if ("add".equals(subscription)) {
                  item.subscription = RosterItemType.ADD;
                } else {
                  item.subscription = RosterItemType.NONE;
                }
              }
              if (photoUrl != null) {
                item.photoUrl = photoUrl;
              }
            }
            else if (parser.getName().equals("group"))
            {
              // Steps to the text inside group. The match ignores case, so the Favorites written
              // by RosterItem.toXml counts, and it flags the item started most recently.
              parser.next();
              String group = parser.getText();
              
              if ("FAVORITES".equalsIgnoreCase(group)) {
                item.favorite = true;
              }
            } else if (parser.getName().equals("not-allowed")) {
              denied = true;
            }
          }
        }
      } else if (eventType == 3) {
        if (parser.getName().equals("query"))
        {
          if (denied) {
            RosterIQ.deniedItems = rosterItems;
          } else if (rejected) {
            RosterIQ.rejectedItems = rosterItems;
          } else {
            RosterIQ.items = rosterItems;
          }
          done = true;
        }
        
        // The list stays attached even after the flag is cleared. For
        // <query><not-allowed><item/></not-allowed></query>, deniedItems gets the list at the
        // not-allowed end tag, and items is set to the same list at the query end.
        if (parser.getName().equals("not-allowed"))
        {
          RosterIQ.deniedItems = rosterItems;
          denied = false;
        }
        if (rejected && parser.getName().equals("allowed"))
        {
          RosterIQ.rejectedItems = rosterItems;
          rejected = false;
        }
        
        if (parser.getName().equals("item")) {
          rosterItems.add(item);
        }
      }
    }
    
    if ((!rejected) && (!denied)) {
      RosterIQ.items = rosterItems;
    }
    return RosterIQ;
  }
}

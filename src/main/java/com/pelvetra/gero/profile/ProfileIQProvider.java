/*
 * Parses an incoming profile query into a ProfileIQ, the reverse of what ProfileIQ writes. parseIQ
 * reads ver from the element the parser is on when it is called. It then pulls events until the
 * closing query tag, builds one ProfileItem for each item element, and attaches the list only at
 * that closing tag.
 */
package com.pelvetra.gero.profile;

import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ProfileIQProvider
  implements IQProvider
{
  public final IQ parseIQ(XmlPullParser parser)
    throws IOException, XmlPullParserException
  {
    List profileItems = new ArrayList();
    ProfileIQ profileIQ = new ProfileIQ();
    profileIQ.version = parser.getAttributeValue("", "ver");
    boolean done = false;
    ProfileItem item = null;
    while (!done)
    {
      // Event type 2 is XmlPullParser.START_TAG and 3 is END_TAG; text and other events are
      // skipped.
      int eventType = parser.next();
      if (eventType == 2)
      {
        if ((!parser.getName().equals("query")) && (parser.getName().equals("item")))
        {
          item = new ProfileItem();
          
          String name = parser.getAttributeValue("", "name");
          String jid = parser.getAttributeValue("", "jid");
          String number = parser.getAttributeValue("", "number");
          String status = parser.getAttributeValue("", "status");
          String photoUri = parser.getAttributeValue("", "photo_uri");
          
          if (jid != null) {
            item.jid = jid;
          }
          
          // name and status are URI-decoded, so %20 becomes a space, while jid, number and
          // photo_uri are stored as sent; an absent attribute leaves its field null.
          if (name != null) {
            item.name = Uri.decode(name);
          }
          
          if (status != null) {
            item.status = Uri.decode(status);
          }
          
          if (number != null) {
            item.number = number;
          }
          if (photoUri != null) {
            item.photoUri = photoUri;
          }
        }
      }
      else if (eventType == 3)
      {
        if (parser.getName().equals("query"))
        {
          profileIQ.items = profileItems;
          done = true;
        }
        
        if (parser.getName().equals("item")) {
          // An item joins the list only when its end tag arrives.
          profileItems.add(item);
        }
      }
    }
    return profileIQ;
  }
}

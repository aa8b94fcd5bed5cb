/*
 * Parses a roster query into a CTMRoster by pulling parser events until the query's end tag. The
 * old_ver and ver attributes are read first, so the parser must sit on the query start tag. Each
 * item start tag builds a CTMRosterItem, a following group whose text is Favorites marks it, and
 * the item end tag appends it to one shared list. Allowed and not-allowed wrappers set flags, and
 * their end tags attach that same list to the matching field, which the packet listener later uses
 * to classify the result.
 */
package com.pelvetra.gero.xmpp.roster;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CTMRosterProvider implements IQProvider
{
    public CTMRosterProvider()
    {
        super();
    }
    
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception
    {
        List<CTMRosterItem>    rosterList = new ArrayList<CTMRosterItem>();
        CTMRoster              roster = new CTMRoster();
        CTMRosterItem          rosterListItem = null;
        boolean                done = false;
        // Set while inside a not-allowed element, and together with allowed it decides which field
        // receives the list if the query ends first.
        boolean                notAllowed = false;
        boolean                allowed = false;
        
        roster.setOldVersion(parser.getAttributeValue("", "old_ver"));
        roster.setVersion(parser.getAttributeValue("", "ver"));
        
        while(!done)
        {
            int eventType = parser.next();
            
            if(eventType == XmlPullParser.START_TAG)
            {
                if(!parser.getName().equals("query"))
                {
                
                    if(parser.getName().equals("not-allowed"))
                    {
                        notAllowed = true;
                    }
                    else if (parser.getName().equals("allowed"))
                    {
                        allowed = true;
                    }
                    else if(parser.getName().equals("item"))
                    {
                        rosterListItem = new CTMRosterItem();
                        
                        String jid = parser.getAttributeValue("", "jid");
                        String name = parser.getAttributeValue("", "name");
                        
                        // Reverses URLEncoder output, so New+Contact becomes New Contact.
                        if(name != null)
                            name = URLDecoder.decode(name);
                        
                        String number = parser.getAttributeValue("", "number");
                        String subscription = parser.getAttributeValue("", "subscription");
                        String photoUrl = parser.getAttributeValue("", "photo_url");
                        
                        if(jid != null)
                            rosterListItem.setJid(jid);
                        
                        if(name != null)
                            rosterListItem.setName(name);
                        
                        if(number != null)
                            rosterListItem.setNumber(number);
                        
                        // The text goes through the string setter, so only "remove" and "add" are
                        // recognised.
                        if(subscription != null)
                            rosterListItem.setSubscriptionType(subscription);
                        
                        if(photoUrl != null)
                            rosterListItem.setPhotoUrl(photoUrl);
                    }
                    else if(parser.getName().equals("group"))
                    {
                        // Advances to the group's text, and the comparison ignores case. The
                        // current item must already exist, so a group must follow an item start
                        // tag.
                        parser.next();
                        String favorites = parser.getText();
                        
                        if("FAVORITES".equalsIgnoreCase(favorites))
                        {
                            rosterListItem.setFavorite(true);
                        }
                    }
                    else if(parser.getName().equals("not-allowed"))
                        notAllowed = true;
                }
            }
            else if(eventType == XmlPullParser.END_TAG)
            {
                if(parser.getName().equals("query"))
                {
                    // If the query closes while a flag is still set, the list goes to that field,
                    // with not-allowed taking precedence over allowed.
                    if(notAllowed)  roster.setNotAllowedItems(rosterList);
                    else if(allowed)  roster.setAllowedItems(rosterList);
                    else roster.setItems(rosterList);
                    done = true;
                }
                
                // Closing a wrapper clears its flag and attaches the list gathered so far. Because
                // all items share one list, both fields refer to the same list when both wrappers
                // appear.
                if(parser.getName().equals("not-allowed"))
                {
                    notAllowed = false;
                    roster.setNotAllowedItems(rosterList);
                }
                if(parser.getName().equals("allowed"))
                {
                    allowed = false;
                    roster.setAllowedItems(rosterList);
                }
                
                // Items are appended on their end tag, after any group has set the favorite flag.
                if(parser.getName().equals("item"))
                    rosterList.add(rosterListItem);
               
                
            }
        }
        
        // When no wrapper is still open at the end, the list also becomes the plain items. A
        // response with closed allowed or not-allowed wrappers therefore carries the same list in
        // items as well.
        if(!allowed && !notAllowed)
        {
            roster.setItems(rosterList);
        }
        
        return roster;
        
    }
}

/*
 * Parses a profile query into a CTMStatus by pulling parser events until the query's end tag. The
 * ver attribute is read before the loop, so the parser must already sit on the query start tag
 * when parseIQ is called. Each item start tag builds a CTMStatusItem from its attributes, and the
 * matching end tag appends it to a list. That list is attached to the status when the query
 * closes.
 */
package com.pelvetra.gero.xmpp.profile;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CTMStatusProvider implements IQProvider
{
    public CTMStatusProvider()
    {
        super();
    }
    
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception
    {
        List<CTMStatusItem>    statusList = new ArrayList<CTMStatusItem>();
        CTMStatus              status = new CTMStatus();
        CTMStatusItem          statusItem = null;
        boolean                done = false;
        
        // Read before the first next(), while the parser is still on the query element.
        status.setVersion(parser.getAttributeValue("", "ver"));
        
        while(!done)
        {
            int eventType = parser.next();
            
            if(eventType == XmlPullParser.START_TAG)
            {
                // Start tags other than query and item are skipped.
                if(!parser.getName().equals("query"))
                {
                
                    if(parser.getName().equals("item"))
                    {
                        statusItem = new CTMStatusItem();
                        
                        String jid = parser.getAttributeValue("", "jid");
                        String number = parser.getAttributeValue("", "number");
                        String statusMsg = parser.getAttributeValue("", "status");
                        String photoUri = parser.getAttributeValue("", "photo_uri");
                        
                        if(jid != null)
                            statusItem.setJid(jid);
                        
                        if(statusMsg != null)
                            statusItem.setStatus(Uri.decode(statusMsg));
                        
                        if(number != null)
                            statusItem.setNumber(number);
                        
                        if(photoUri != null)
                            statusItem.setPhotoUri(photoUri);
                        
                       
                    }
                }
            }
            else if(eventType == XmlPullParser.END_TAG)
            {
                // Reaching the query end tag stops the loop, and the list is attached even when no
                // items were seen.
                if(parser.getName().equals("query"))
                {
                    status.setItems(statusList);
                    done = true;
                }
                
                // The item is appended only on its end tag, after its attributes were set on the
                // start tag.
                if(parser.getName().equals("item"))
                    statusList.add(statusItem);
               
                
            }
        }
        
        return status;
        
    }
}

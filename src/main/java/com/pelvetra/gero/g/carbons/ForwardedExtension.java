/*
 * Packet extension that wraps one Smack Message in a forwarded element of the urn:xmpp:forward:0
 * namespace. toXML returns buildXML, which is the message serialized between the open and close
 * tags.
 */
package com.pelvetra.gero.g.carbons;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

public final class ForwardedExtension implements PacketExtension {
  public static String namespace = "urn:xmpp:forward:0";
  public Message message;

  public final String buildXML() {
    String str = "<forwarded xmlns=\""+namespace+"\">";
    // message must be set before serializing, because toXML is called on it; ForwardedProvider
    // fills it while parsing.
    str += this.message.toXML();
    str += "</forwarded>";
    return str;
  }
  
  public final String getElementName() {
    return "forwarded";
  }

  public final String getNamespace() {
    return ForwardedExtension.namespace;
  }

  public final CharSequence toXML() {
    return buildXML();
  }
}

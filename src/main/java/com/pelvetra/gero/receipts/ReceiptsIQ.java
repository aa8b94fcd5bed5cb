/*
 * Builds the receipts IQ payload. enabled starts true and nothing here changes it, so the element
 * is always <enable xmlns="urn:xmpp:receipts"/>.
 */
package com.pelvetra.gero.receipts;

import org.jivesoftware.smack.packet.IQ;

public final class ReceiptsIQ
  extends IQ
{
  private boolean enabled = true;
  
  @Override
public final java.lang.CharSequence getChildElementXML()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("<").append(enabled ? "enable" : "disable").append(" xmlns=\"urn:xmpp:receipts\"/>");
    
    return builder.toString();
  }
}

/*
 * IQ whose child is an empty enable element in the urn:xmpp:carbons:2 namespace, requesting
 * message carbons.
 */
package com.pelvetra.gero.g.carbons;

import org.jivesoftware.smack.packet.IQ;

public final class EnableCarbonsIQ extends IQ {
  public static String namespace = "urn:xmpp:carbons:2";

  public final CharSequence getChildElementXML() {
  	return "<enable xmlns=\""+namespace+"\"/>";
  }
}

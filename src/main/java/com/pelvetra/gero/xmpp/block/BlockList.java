/*
 * IQ packet whose child element is blocklist; it both requests and carries the whole block list.
 */
package com.pelvetra.gero.xmpp.block;

public class BlockList extends BlockingPacket{

	@Override
	protected String getElementName() {
		return "blocklist";
	}
}

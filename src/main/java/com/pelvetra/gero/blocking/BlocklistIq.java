/*
 * Blocklist IQ. It has only the no-argument constructor, so it never takes the cursor form.
 */
package com.pelvetra.gero.blocking;

public class BlocklistIq extends BlockingIq {

	@Override
	protected final String getTagName() {
		return "blocklist";
	}

}

/*
 * Block request IQ with the element name block. Its cursor form builds items from a cursor of
 * numbers and a domain.
 */
package com.pelvetra.gero.blocking;

import android.database.Cursor;

public class BlockIq extends BlockingIq {

	public BlockIq() {}
	
	public BlockIq(Cursor c, String domain) {
		super(c, domain);
	}

	@Override
	protected final String getTagName() {
		return "block";
	}

}

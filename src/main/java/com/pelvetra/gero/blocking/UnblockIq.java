/*
 * Unblock request IQ with the element name unblock. Like BlockIq, it can be built from a cursor of
 * numbers and a domain.
 */
package com.pelvetra.gero.blocking;

import android.database.Cursor;

public class UnblockIq extends BlockingIq {

	public UnblockIq() {}
	
	public UnblockIq(Cursor c, String domain) {
		super(c, domain);
	}

	@Override
	protected final String getTagName() {
		return "unblock";
	}

}

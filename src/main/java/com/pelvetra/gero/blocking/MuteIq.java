package com.pelvetra.gero.blocking;

import android.database.Cursor;

/**
 * A mute or unmute request for the numbers in the cursor, as BlockIq's items.
 */
public class MuteIq extends BlockingIq {
	private final boolean mute;

	public MuteIq(Cursor c, String domain, boolean mute) {
		super(c, domain);
		this.mute = mute;
	}

	@Override
	protected final String getTagName() {
		return mute ? "mute" : "unmute";
	}

}

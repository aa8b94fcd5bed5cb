/*
 * Holds one media message's text, sender, label and timestamp, serialised to JSON by toString.
 */
package com.pelvetra.gero.model;

import com.pelvetra.gero.util.JsonUtil;

public final class MessageRecord {
	
	public String text;
	public long timestamp;
	public String sender;
	public String label;

	@Override
	public String toString() {
		return JsonUtil.mediaToJson(text, sender, label, timestamp);
	}
	
}

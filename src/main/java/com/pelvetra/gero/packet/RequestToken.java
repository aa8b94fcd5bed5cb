/*
 * An IQ packet that only holds the token list passed to its constructor; it writes no child XML,
 * because getChildElementXML returns null.
 */
package com.pelvetra.gero.packet;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class RequestToken extends IQ {

	private List<String> tokens;
	public RequestToken(List<String> tokens) {
		this.tokens = tokens;
	}
	@Override
	public String getChildElementXML() {
		return null;
	}
	
	public List<String> getTokens() {
		return tokens;
	}

}

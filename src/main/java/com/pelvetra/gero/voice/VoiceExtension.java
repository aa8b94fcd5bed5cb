/*
 * Builds the voice packet extension XML carrying an mp3 URL and a forward URL, escaping the five
 * XML special characters in each.
 */
package com.pelvetra.gero.voice;

import org.jivesoftware.smack.packet.PacketExtension;

public final class VoiceExtension implements PacketExtension {

	public String url;
	public String forwardUrl;
	public long duration;

	@Override
	public String getElementName() {
		return "voice";
	}

	@Override
	public String getNamespace() {
		return "urn:pelvetra:voice:1";
	}

	@Override
	public CharSequence toXML() {
		String xml = "";
		xml += "<voice xmlns=\"urn:pelvetra:voice:1\">";
		xml += "<urls>";
		xml += "<url type=\"mp3\">" + escape(url) + "</url>";
		xml += "</urls>";
		xml += "<forward_url>" + escape(forwardUrl) + "</forward_url>";
		xml += "</voice>";
		return xml;
	}

	private static String escape(String s) {
		if (s == null) {
			return null;
		}
		// Ampersand is replaced first so the & in the later entities is not escaped again, for
		// example "a<b" becomes "a&lt;b" rather than "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}

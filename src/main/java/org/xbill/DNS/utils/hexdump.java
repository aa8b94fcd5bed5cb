/*
 * Renders bytes as a labelled hex listing, with each byte shown as two uppercase digits and a
 * space, wrapped to an 80-column, tab-aligned layout.
 */
package org.xbill.DNS.utils;

public class hexdump {

    private static final char [] hex = "0123456789ABCDEF".toCharArray();

    public static String dump(String s, byte [] b) {
	return dump(s, b, 0, b.length);
    }

    public static String dump(String s, byte [] b, int offset, int length) {
	StringBuffer sb = new StringBuffer();
	sb.append(length + "b");
	if (s != null)
	    sb.append(" (" + s + ")");
	sb.append(':');
	int lineStart = sb.toString().length();
	// Rounds up to the next tab stop after the header; for example, "16b:" is 4 characters, giving
	// 8 and 24 bytes per line.
	lineStart = (lineStart + 8) & ~ 7;
	sb.append('\t');
	int perLine = (80 - lineStart) / 3;
	for (int i = 0; i < length; i++) {
	    if (i != 0 && (i % perLine) == 0) {
		sb.append('\n');
		for (int j = 0; j < (lineStart / 8); j++)
		    sb.append('\t');
	    }
	    int value = (int) b[i + offset] & 0xFF;
	    sb.append(hex[value >> 4]);
	    sb.append(hex[value & 0xF]);
	    sb.append(' ');
	}
	sb.append('\n');
	return sb.toString();
    }
}

/*
 * Part of the replacement server (see ReplacementServer): a small XML element tree for the XMPP
 * side. It reads one element with its subtree from an XmlPullParser and writes elements back out,
 * declaring a namespace only where it differs from the parent's.
 */
package replacement.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class Xml {

	final String name;
	final String ns;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	final List<Xml> children = new ArrayList<Xml>();
	String text = "";

	Xml(String name, String ns) {
		this.name = name;
		this.ns = ns == null ? "" : ns;
	}

	/** Reads the element whose START_TAG the parser is on, up to and including its END_TAG. */
	static Xml read(XmlPullParser parser) throws XmlPullParserException, IOException {
		Xml element = new Xml(parser.getName(), parser.getNamespace());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String prefix = parser.getAttributePrefix(i);
			String attrName = parser.getAttributeName(i);
			element.attrs.put(prefix == null || prefix.length() == 0 ? attrName : prefix + ":" + attrName, parser.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				element.children.add(read(parser));
			} else if (event == XmlPullParser.TEXT || event == XmlPullParser.ENTITY_REF) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				element.text = text.toString();
				return element;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream ended inside <" + element.name + ">");
			}
		}
	}

	static Xml el(String name, String ns) {
		return new Xml(name, ns);
	}

	/** Sets an attribute; a null value leaves it out. */
	Xml a(String key, Object value) {
		if (value != null) {
			attrs.put(key, String.valueOf(value));
		}
		return this;
	}

	Xml add(Xml child) {
		if (child != null) {
			children.add(child);
		}
		return this;
	}

	/** Adds a child in this element's namespace holding the given text. */
	Xml add(String childName, Object childText) {
		Xml child = new Xml(childName, ns);
		child.text = String.valueOf(childText);
		return add(child);
	}

	/** Adds and returns a new child in this element's namespace. */
	Xml sub(String childName) {
		Xml child = new Xml(childName, ns);
		children.add(child);
		return child;
	}

	Xml t(String value) {
		text = value == null ? "" : value;
		return this;
	}

	String attr(String key) {
		return attrs.get(key);
	}

	Xml child(String childName) {
		for (Xml child : children) {
			if (child.name.equals(childName)) {
				return child;
			}
		}
		return null;
	}

	Xml child(String childName, String childNs) {
		for (Xml child : children) {
			if (child.name.equals(childName) && child.ns.equals(childNs)) {
				return child;
			}
		}
		return null;
	}

	/** The first child element, or null. */
	Xml first() {
		return children.isEmpty() ? null : children.get(0);
	}

	List<Xml> all(String childName) {
		List<Xml> found = new ArrayList<Xml>();
		for (Xml child : children) {
			if (child.name.equals(childName)) {
				found.add(child);
			}
		}
		return found;
	}

	/** Serialises as a top-level stanza of the jabber:client stream. */
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		write(out, "jabber:client");
		return out.toString();
	}

	private void write(StringBuilder out, String parentNs) {
		out.append('<').append(name);
		if (!ns.equals(parentNs)) {
			out.append(" xmlns=\"").append(esc(ns)).append('"');
		}
		for (Map.Entry<String, String> attr : attrs.entrySet()) {
			out.append(' ').append(attr.getKey()).append("=\"").append(esc(attr.getValue())).append('"');
		}
		if (children.isEmpty() && text.length() == 0) {
			out.append("/>");
			return;
		}
		out.append('>').append(esc(text));
		for (Xml child : children) {
			child.write(out, ns);
		}
		out.append("</").append(name).append('>');
	}

	static String esc(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}

/*
 * Part of the replacement server (see ReplacementServer): the XMPP server on loopback. It serves
 * what Smack 4.0.7 and the app use: stream open and features, SASL PLAIN (account id and REST
 * token), resource bind, session, ping, disco#info, presence, the receipts and carbons enable IQs,
 * message routing with the server ack the app expects (same id, <received> and <archived>), sent
 * carbons to the account's other resources, offline delivery, and the pelvetra:iq:roster:1,
 * pelvetra:iq:profile:1, urn:pelvetra:archive:1, urn:pelvetra:blocking and
 * urn:pelvetra:groupchat:1 IQs (each result echoing its child element, but an empty one for the
 * blocking namespace's mute and unmute) with their pushes.
 * Every stanza is handled under the State lock; each session writes from its own thread.
 */
package replacement.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import replacement.server.State.Account;
import replacement.server.State.Contact;
import replacement.server.State.Group;

final class XmppServer {

	static final String STREAM_NS = "http://etherx.jabber.org/streams";
	static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
	static final String BIND_NS = "urn:ietf:params:xml:ns:xmpp-bind";
	static final String SESSION_NS = "urn:ietf:params:xml:ns:xmpp-session";
	static final String STANZAS_NS = "urn:ietf:params:xml:ns:xmpp-stanzas";
	static final String STREAMS_NS = "urn:ietf:params:xml:ns:xmpp-streams";
	static final String DISCO_INFO_NS = "http://jabber.org/protocol/disco#info";
	static final String DISCO_ITEMS_NS = "http://jabber.org/protocol/disco#items";
	static final String PING_NS = "urn:xmpp:ping";
	static final String RECEIPTS_NS = "urn:xmpp:receipts";
	static final String CARBONS_NS = "urn:xmpp:carbons:2";
	static final String FORWARD_NS = "urn:xmpp:forward:0";
	static final String NICK_NS = "http://jabber.org/protocol/nick";
	static final String ROSTER_NS = "pelvetra:iq:roster:1";
	static final String PROFILE_NS = "pelvetra:iq:profile:1";
	static final String ARCHIVE_NS = "urn:pelvetra:archive:1";
	static final String BLOCKING_NS = "urn:pelvetra:blocking";
	static final String GROUP_NS = "urn:pelvetra:groupchat:1";
	static final String VOICE_NS = "urn:pelvetra:voice:1";
	static final String ERRORS_NS = "pelvetra:stanza:errors";

	/** One message to route: a chat text typed in the app, or a voice message posted over REST. */
	static final class Outgoing {
		Account from;
		Session origin;
		String resourceHint;
		String id;
		String to;
		boolean group;
		String type = "chat";
		String body;
		JsonObject payload;
		String reuseArchiveId;
	}

	private final ReplacementServer owner;
	private final State state;
	final String domain;
	private ServerSocket serverSocket;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final Map<String, List<Xml>> offline = new HashMap<String, List<Xml>>();
	private int pushCount;

	XmppServer(ReplacementServer owner, State state, String domain) {
		this.owner = owner;
		this.state = state;
		this.domain = domain;
	}

	int start(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Session session = new Session(serverSocket.accept());
						sessions.add(session);
						Thread reader = new Thread(session, "replacement-xmpp-session");
						reader.setDaemon(true);
						reader.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "replacement-xmpp-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		return serverSocket.getLocalPort();
	}

	void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (state) {
			for (Session session : sessions) {
				session.close(null);
			}
		}
	}

	// ----------------------------------------------------------------------------------------
	// Sessions

	final class Session implements Runnable {
		final Socket socket;
		final Writer writer;
		final ExecutorService out = Executors.newSingleThreadExecutor(r -> {
			Thread thread = new Thread(r, "replacement-xmpp-writer");
			thread.setDaemon(true);
			return thread;
		});
		String ctmId;
		String resource;
		String jid;
		boolean carbons;
		boolean available;
		/** Set when nothing more may be written; ended once the session is wound up. */
		volatile boolean closed;
		boolean ended;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		Account account() {
			return ctmId == null ? null : state.accounts.get(ctmId);
		}

		void send(Object stanza) {
			final String xml = stanza.toString();
			if (closed) {
				return;
			}
			out.execute(() -> {
				try {
					writer.write(xml);
					writer.flush();
				} catch (IOException e) {
					closed = true;
				}
			});
		}

		/** Ends the session, after sending the given stream error (or stream end) if any. */
		void close(String streamError) {
			if (ended) {
				return;
			}
			ended = true;
			if (streamError != null) {
				send(streamError + "</stream:stream>");
			}
			closed = true;
			sessions.remove(this);
			out.execute(() -> {
				try {
					socket.close();
				} catch (IOException e) {
					// nothing left to do
				}
			});
			out.shutdown();
		}

		@Override
		public void run() {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				while (!closed) {
					int event = parser.next();
					if (event == XmlPullParser.START_TAG) {
						if ("stream".equals(parser.getName()) && STREAM_NS.equals(parser.getNamespace())) {
							synchronized (state) {
								openStream();
							}
						} else {
							Xml stanza = Xml.read(parser);
							synchronized (state) {
								handle(this, stanza);
							}
						}
					} else if ((event == XmlPullParser.END_TAG && "stream".equals(parser.getName()))
							|| event == XmlPullParser.END_DOCUMENT) {
						break;
					}
				}
			} catch (Exception e) {
				if (!closed) {
					ReplacementServer.log("XMPP session ended: " + e);
				}
			} finally {
				synchronized (state) {
					close("");
				}
			}
		}

		private void openStream() {
			String features = ctmId == null
					? "<mechanisms xmlns='" + SASL_NS + "'><mechanism>PLAIN</mechanism></mechanisms>"
					: "<bind xmlns='" + BIND_NS + "'/><session xmlns='" + SESSION_NS + "'/>";
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='" + STREAM_NS
					+ "' id='" + state.newId("s") + "' from='" + domain + "' version='1.0' xml:lang='en'><stream:features>"
					+ features + "</stream:features>");
		}
	}

	private List<Session> online(Account account) {
		List<Session> found = new ArrayList<Session>();
		for (Session session : sessions) {
			if (session.jid != null && !session.closed && account.ctmId.equals(session.ctmId)) {
				found.add(session);
			}
		}
		return found;
	}

	String bare(Account account) {
		return account.ctmId + "@" + domain;
	}

	static String node(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.indexOf('@');
		int slash = jid.indexOf('/');
		return at >= 0 ? jid.substring(0, at) : slash >= 0 ? jid.substring(0, slash) : jid;
	}

	static String encode(String value) {
		try {
			return value == null ? null : URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			return value;
		}
	}

	static String decode(String value) {
		try {
			return value == null ? null : URLDecoder.decode(value, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return value;
		}
	}

	/** Sends a stanza to every bound session of the account, or keeps it until the account is back. */
	private void deliver(Account account, Xml stanza) {
		List<Session> targets = online(account);
		if (targets.isEmpty()) {
			offline.computeIfAbsent(account.ctmId, k -> new ArrayList<Xml>()).add(stanza);
		}
		for (Session session : targets) {
			session.send(stanza.a("to", session.jid));
		}
	}

	/** Pushes an IQ set to the account's sessions, except the one that caused it. */
	private void push(Account account, Session except, Xml child) {
		for (Session session : online(account)) {
			if (session != except) {
				session.send(Xml.el("iq", "jabber:client").a("type", "set").a("id", "push" + (++pushCount))
						.a("to", session.jid).add(child));
			}
		}
	}

	void kick(Account account, String text) {
		for (Session session : online(account)) {
			session.close("<stream:error><conflict xmlns='" + STREAMS_NS + "'/><text xmlns='" + STREAMS_NS + "'>"
					+ Xml.esc(text) + "</text></stream:error>");
		}
		offline.remove(account.ctmId);
	}

	// ----------------------------------------------------------------------------------------
	// Stanzas

	private void handle(Session session, Xml stanza) {
		if ("auth".equals(stanza.name) && SASL_NS.equals(stanza.ns)) {
			authenticate(session, stanza);
		} else if (session.ctmId == null || session.account() == null) {
			return;
		} else if ("iq".equals(stanza.name)) {
			iq(session, stanza);
		} else if (session.jid == null) {
			return;
		} else if ("message".equals(stanza.name)) {
			message(session, stanza);
		} else if ("presence".equals(stanza.name)) {
			presence(session, stanza);
		}
	}

	private void authenticate(Session session, Xml auth) {
		String[] parts = new String[0];
		try {
			parts = new String(Base64.getDecoder().decode(auth.text.trim()), StandardCharsets.UTF_8).split("\u0000", -1);
		} catch (IllegalArgumentException e) {
			// reported as a failure below
		}
		Account account = parts.length == 3 ? state.byToken(parts[2]) : null;
		if ("PLAIN".equals(auth.attr("mechanism")) && account != null && account.ctmId.equals(parts[1])) {
			session.ctmId = account.ctmId;
			session.send("<success xmlns='" + SASL_NS + "'/>");
		} else {
			ReplacementServer.log("SASL login refused for " + (parts.length == 3 ? parts[1] : "?"));
			session.send("<failure xmlns='" + SASL_NS + "'><not-authorized/></failure>");
		}
	}

	private void presence(Session session, Xml presence) {
		if (presence.attr("to") != null) {
			return;
		}
		session.available = !"unavailable".equals(presence.attr("type"));
		List<Xml> waiting = session.available ? offline.remove(session.ctmId) : null;
		if (waiting != null) {
			for (Xml stanza : waiting) {
				session.send(stanza.a("to", session.jid));
			}
		}
	}

	private void result(Session session, Xml iq, Xml child) {
		session.send(Xml.el("iq", "jabber:client").a("type", "result").a("id", iq.attr("id")).a("from", iq.attr("to"))
				.a("to", session.jid).add(child));
	}

	private void iqError(Session session, Xml iq, Xml child, String condition) {
		Xml error = Xml.el("error", "jabber:client").a("type", "cancel").add(Xml.el(condition, STANZAS_NS));
		session.send(Xml.el("iq", "jabber:client").a("type", "error").a("id", iq.attr("id")).a("from", iq.attr("to"))
				.a("to", session.jid).add(child).add(error));
	}

	private void iq(Session session, Xml iq) {
		String type = iq.attr("type");
		String to = iq.attr("to");
		Xml child = iq.first();
		if (!"get".equals(type) && !"set".equals(type)) {
			routeToResource(iq, session);
			return;
		}
		if (child != null && "bind".equals(child.name) && BIND_NS.equals(child.ns)) {
			bind(session, iq, child);
			return;
		}
		if (session.jid == null) {
			iqError(session, iq, child, "not-authorized");
			return;
		}
		if (to != null && !to.equals(domain) && !to.startsWith(bare(session.account()))) {
			if (!routeToResource(iq, session)) {
				iqError(session, iq, child, "service-unavailable");
			}
			return;
		}
		String key = child == null ? "" : child.name + " " + child.ns;
		Account account = session.account();
		if (key.equals("session " + SESSION_NS) || key.equals("enable " + RECEIPTS_NS)) {
			result(session, iq, child);
		} else if (key.equals("ping " + PING_NS)) {
			result(session, iq, null);
		} else if (key.equals("query " + DISCO_INFO_NS)) {
			Xml info = Xml.el("query", DISCO_INFO_NS);
			info.sub("identity").a("category", "server").a("type", "im").a("name", "replacement server");
			for (String feature : new String[] { DISCO_INFO_NS, PING_NS, RECEIPTS_NS, CARBONS_NS, ROSTER_NS, PROFILE_NS,
					ARCHIVE_NS, BLOCKING_NS, GROUP_NS }) {
				info.sub("feature").a("var", feature);
			}
			result(session, iq, info);
		} else if (key.equals("query " + DISCO_ITEMS_NS)) {
			result(session, iq, Xml.el("query", DISCO_ITEMS_NS));
		} else if (key.equals("enable " + CARBONS_NS) || key.equals("disable " + CARBONS_NS)) {
			session.carbons = "enable".equals(child.name);
			result(session, iq, child);
		} else if (key.equals("query " + ROSTER_NS)) {
			roster(session, account, iq, child);
		} else if (key.equals("query " + PROFILE_NS)) {
			result(session, iq, profiles(account));
		} else if (key.equals("query " + ARCHIVE_NS)) {
			archive(session, account, iq, child);
		} else if (child != null && BLOCKING_NS.equals(child.ns)) {
			blocking(session, account, iq, child);
		} else if (key.equals("query " + GROUP_NS) && child.first() != null) {
			group(session, account, iq, child, child.first());
		} else {
			iqError(session, iq, child, "service-unavailable");
		}
	}

	/** Passes an IQ addressed to a full JID on to that session. */
	private boolean routeToResource(Xml iq, Session from) {
		String to = iq.attr("to");
		for (Session session : sessions) {
			if (session.jid != null && session.jid.equals(to)) {
				session.send(iq.a("from", from.jid));
				return true;
			}
		}
		return false;
	}

	private void bind(Session session, Xml iq, Xml bind) {
		Xml resource = bind.child("resource");
		session.resource = resource != null && resource.text.trim().length() > 0 ? resource.text.trim() : state.newId("r");
		String jid = bare(session.account()) + "/" + session.resource;
		for (Session other : sessions) {
			if (other != session && jid.equals(other.jid)) {
				other.close("<stream:error><conflict xmlns='" + STREAMS_NS + "'/></stream:error>");
			}
		}
		session.jid = jid;
		Xml reply = Xml.el("bind", BIND_NS);
		reply.add("jid", jid);
		result(session, iq, reply);
	}

	// ----------------------------------------------------------------------------------------
	// Messages

	private void message(Session session, Xml message) {
		String to = message.attr("to");
		if (to == null || "error".equals(message.attr("type"))) {
			return;
		}
		Account account = session.account();
		Xml body = message.child("body");
		Xml group = message.child("groupchat", GROUP_NS);
		if (body == null && group == null) {
			// receipts and chat states go on to the addressee as they are
			Account addressee = state.resolve(node(to));
			if (addressee != null) {
				for (Session target : online(addressee)) {
					target.send(message.a("from", account.address() + "@" + domain + "/" + session.resource).a("to", target.jid));
				}
			}
			return;
		}
		Outgoing outgoing = new Outgoing();
		outgoing.from = account;
		outgoing.origin = session;
		outgoing.id = message.attr("id");
		outgoing.group = group != null;
		outgoing.to = group != null && group.attr("group_id") != null ? group.attr("group_id") : node(to);
		outgoing.body = body != null ? body.text : group.child("body") != null ? group.child("body").text : "";
		Xml archived = message.child("archived", ARCHIVE_NS);
		if (archived != null && account.find(archived.attr("id")) != null) {
			outgoing.reuseArchiveId = archived.attr("id");
		}
		submit(outgoing);
	}

	/** Archives, acknowledges, copies and delivers one message; errors go back to the sender. */
	void submit(Outgoing message) {
		Account sender = message.from;
		if (message.reuseArchiveId != null) {
			sender.archive.remove(sender.find(message.reuseArchiveId));
		}
		String archiveId = message.reuseArchiveId != null ? message.reuseArchiveId : state.newId("m");
		if (message.group) {
			Group group = state.groups.get(message.to);
			if (group == null || !group.members.contains(sender.ctmId)) {
				fail(message, "item-not-found", null, true, null);
				return;
			}
			long timestamp = state.now();
			for (String member : group.members) {
				Account account = state.accounts.get(member);
				if (account != null) {
					state.record(account, archiveId, group.id, "group", account == sender ? "outgoing" : "incoming",
							message.type, message.body, sender.address(), timestamp, message.payload, message.id);
				}
			}
			acknowledge(message, archiveId, timestamp);
			for (String member : group.members) {
				Account account = state.accounts.get(member);
				if (account != null && account != sender) {
					deliver(account, routed(message, archiveId, timestamp));
				}
			}
			return;
		}
		Account addressee = state.resolve(message.to);
		if (sender.blocked.contains(message.to)) {
			fail(message, "not-allowed", Xml.el("manually-blocked", ERRORS_NS), false, null);
			return;
		}
		if (addressee == sender || (addressee == null && !State.isNumber(message.to))) {
			fail(message, "jid-malformed", null, true, null);
			return;
		}
		long timestamp = state.now();
		State.Record record = state.record(sender, archiveId, message.to, "p2p", "outgoing", message.type, message.body,
				sender.address(), timestamp, message.payload, message.id);
		if (addressee == null) {
			// Not an app user: the message goes out as an SMS, paid from the sender's group credits.
			long credits = sender.credits.get("group");
			if (credits < 1) {
				record.status = "failed";
				fail(message, "not-allowed", Xml.el("insufficient-credit", ERRORS_NS), false,
						Xml.el("archived", ARCHIVE_NS).a("id", archiveId).a("timestamp", timestamp));
				return;
			}
			sender.credits.put("group", credits - 1);
			record.status = "sent_via_sms";
			acknowledge(message, archiveId, timestamp);
			State.Event event = state.event(sender, archiveId, "event_sent_via_sms", message.to, "sent_via_sms");
			Xml item = Xml.el("query", ARCHIVE_NS).sub("item").a("archive_id", archiveId).a("action", "sent_via_sms");
			item.sub("address").a("contact", message.to);
			push(sender, null, archiveQuery(item));
			String text = "voice".equals(message.type) ? "Voice message: " + message.payload.getAsJsonObject("playback_urls")
					.get("mp3").getAsString() : unescapeHtml(message.body);
			owner.sms(ReplacementServer.RELAY_PREFIX + sender.address(), message.to, text);
			ReplacementServer.log("relayed " + archiveId + " by SMS at " + event.timestamp);
			return;
		}
		acknowledge(message, archiveId, timestamp);
		if (!addressee.blocked.contains(sender.address())) {
			state.record(addressee, archiveId, sender.address(), "p2p", "incoming", message.type, message.body,
					sender.address(), timestamp, message.payload, message.id);
			deliver(addressee, routed(message, archiveId, timestamp));
		}
	}

	private static Xml archiveQuery(Xml item) {
		Xml query = Xml.el("query", ARCHIVE_NS);
		query.add(item);
		return query;
	}

	private List<Session> origins(Outgoing message) {
		List<Session> found = new ArrayList<Session>();
		if (message.origin != null) {
			found.add(message.origin);
			return found;
		}
		for (Session session : online(message.from)) {
			if (session.resource.equals(message.resourceHint)) {
				found.add(session);
			}
		}
		return found.isEmpty() ? online(message.from) : found;
	}

	private String originResource(Outgoing message) {
		List<Session> found = origins(message);
		return found.isEmpty() ? (message.resourceHint != null ? message.resourceHint : "server") : found.get(0).resource;
	}

	/** The message body elements as an addressee (or a carbon) gets them. */
	private Xml content(Xml message, Outgoing outgoing, String archiveId, long timestamp) {
		if ("voice".equals(outgoing.type)) {
			message.add(voice(outgoing.payload, true));
		} else {
			message.add("body", outgoing.body);
		}
		if (outgoing.group) {
			Xml groupchat = Xml.el("groupchat", GROUP_NS).a("group_id", outgoing.to);
			if (!"voice".equals(outgoing.type)) {
				groupchat.add("body", outgoing.body);
			}
			message.add(groupchat);
		}
		if (outgoing.from.msisdn != null) {
			message.add(Xml.el("nick", NICK_NS).t(outgoing.from.msisdn));
		}
		return message.add(Xml.el("archived", ARCHIVE_NS).a("id", archiveId).a("timestamp", timestamp));
	}

	private Xml routed(Outgoing outgoing, String archiveId, long timestamp) {
		Xml message = Xml.el("message", "jabber:client").a("type", "chat").a("id", outgoing.id)
				.a("from", outgoing.from.address() + "@" + domain + "/" + originResource(outgoing));
		return content(message, outgoing, archiveId, timestamp);
	}

	/** The voice element; the app's parser stops at the first of duration and forward_url. */
	static Xml voice(JsonObject payload, boolean durationFirst) {
		Xml voice = Xml.el("voice", VOICE_NS);
		voice.sub("urls").sub("url").a("type", "mp3").t(payload.getAsJsonObject("playback_urls").get("mp3").getAsString());
		if (durationFirst) {
			voice.add("duration", payload.get("duration").getAsString());
		}
		voice.add("forward_url", payload.get("forward_url").getAsString());
		return voice;
	}

	/** The server ack to the sending resource, then sent carbons to the sender's other resources. */
	private void acknowledge(Outgoing message, String archiveId, long timestamp) {
		List<Session> origins = origins(message);
		for (Session session : origins) {
			Xml ack = Xml.el("message", "jabber:client").a("id", message.id).a("from", message.to + "@" + domain)
					.a("to", session.jid);
			ack.add(Xml.el("received", RECEIPTS_NS).a("id", message.id));
			ack.add(Xml.el("archived", ARCHIVE_NS).a("id", archiveId).a("timestamp", timestamp));
			if ("voice".equals(message.type)) {
				ack.add(voice(message.payload, false));
			}
			session.send(ack);
		}
		for (Session session : online(message.from)) {
			if (session.carbons && !origins.contains(session)) {
				Xml inner = Xml.el("message", "jabber:client").a("type", "chat").a("id", message.id)
						.a("from", bare(message.from) + "/" + originResource(message)).a("to", message.to + "@" + domain);
				Xml forwarded = Xml.el("forwarded", FORWARD_NS).add(content(inner, message, archiveId, timestamp));
				session.send(Xml.el("message", "jabber:client").a("type", "chat").a("from", bare(message.from))
						.a("to", session.jid).add(Xml.el("sent", CARBONS_NS).add(forwarded)));
			}
		}
	}

	/**
	 * Sends an error for the message back to its sender. With withText the condition is also given
	 * as the error text, which is how the app recognises invalid and unknown recipients.
	 */
	private void fail(Outgoing message, String condition, Xml appCondition, boolean withText, Xml extra) {
		Xml error = Xml.el("error", "jabber:client").a("type", "cancel").add(Xml.el(condition, STANZAS_NS));
		if (withText) {
			error.add(Xml.el("text", STANZAS_NS).t(condition));
		}
		error.add(appCondition);
		Xml stanza = Xml.el("message", "jabber:client").a("type", "error").a("id", message.id)
				.a("from", message.to + "@" + domain).add(error).add(extra);
		for (Session session : origins(message)) {
			session.send(stanza.a("to", session.jid));
		}
	}

	// ----------------------------------------------------------------------------------------
	// Roster, profiles, archive, blocking

	private Xml rosterItem(Contact contact, String subscription) {
		Xml item = Xml.el("item", ROSTER_NS).a("jid", contact.number + "@" + domain).a("name", encode(contact.name))
				.a("number", contact.number).a("subscription", subscription);
		Account account = state.resolve(contact.number);
		item.a("photo_url", account == null ? null : owner.photoUrl(account, "thumb"));
		if (contact.favorite) {
			item.add("group", "Favorites");
		}
		return item;
	}

	private void roster(Session session, Account account, Xml iq, Xml query) {
		String current = String.valueOf(account.rosterVersion);
		Xml reply = Xml.el("query", ROSTER_NS);
		if ("get".equals(iq.attr("type"))) {
			boolean upToDate = current.equals(query.attr("ver"));
			reply.a("old_ver", upToDate ? current : "").a("ver", current);
			if (!upToDate) {
				for (Contact contact : account.roster.values()) {
					reply.add(rosterItem(contact, null));
				}
			}
			result(session, iq, reply);
			return;
		}
		List<Xml> applied = new ArrayList<Xml>();
		Xml rejected = Xml.el("not-allowed", ROSTER_NS);
		for (Xml item : query.all("item")) {
			String number = item.attr("number") != null ? item.attr("number") : node(item.attr("jid"));
			if ("remove".equals(item.attr("subscription"))) {
				Contact removed = account.roster.remove(number);
				if (removed == null) {
					removed = new Contact();
					removed.number = number;
				}
				applied.add(rosterItem(removed, "remove"));
			} else if (!State.isNumber(number) || number.equals(account.msisdn)) {
				rejected.add(item.a("jid", number + "@" + domain));
			} else {
				Contact contact = account.roster.computeIfAbsent(number, k -> new Contact());
				contact.number = number;
				if (item.attr("name") != null) {
					contact.name = decode(item.attr("name"));
				}
				Xml group = item.child("group");
				contact.favorite = group != null && "favorites".equalsIgnoreCase(group.text.trim());
				applied.add(rosterItem(contact, "add"));
			}
		}
		if (!applied.isEmpty()) {
			account.rosterVersion++;
		}
		String version = String.valueOf(account.rosterVersion);
		reply.a("old_ver", current).a("ver", version);
		reply.children.addAll(applied);
		// The app tells the result of its own change from that of a GET by this element, so it is
		// always there, empty when nothing was refused.
		reply.add(rejected);
		result(session, iq, reply);
		if (!applied.isEmpty()) {
			Xml pushed = Xml.el("query", ROSTER_NS).a("old_ver", current).a("ver", version);
			pushed.children.addAll(applied);
			push(account, session, pushed);
		}
	}

	private Xml profileItem(Account account, String jid, String number, String photoKind) {
		return Xml.el("item", PROFILE_NS).a("jid", jid).a("number", number).a("name", encode(account.name))
				.a("status", encode(account.status)).a("photo_uri", owner.photoUrl(account, photoKind));
	}

	/** The profiles of the account itself and of the app users in its roster. */
	private Xml profiles(Account account) {
		long version = account.profileVersion;
		List<Xml> items = new ArrayList<Xml>();
		items.add(profileItem(account, bare(account), account.msisdn, "cover"));
		for (Contact contact : account.roster.values()) {
			Account other = state.resolve(contact.number);
			if (other != null) {
				items.add(profileItem(other, contact.number + "@" + domain, contact.number, "thumb"));
				version = Math.max(version, other.profileVersion);
			}
		}
		Xml query = Xml.el("query", PROFILE_NS).a("ver", version);
		query.children.addAll(items);
		return query;
	}

	/** Pushes a changed profile to the account's sessions and to those who have it in their roster. */
	void profileChanged(Account changed) {
		changed.profileVersion = state.now();
		push(changed, null, Xml.el("query", PROFILE_NS).a("ver", changed.profileVersion)
				.add(profileItem(changed, bare(changed), changed.msisdn, "cover")));
		for (Account account : state.accounts.values()) {
			for (Contact contact : account.roster.values()) {
				if (account != changed && state.resolve(contact.number) == changed) {
					push(account, null, Xml.el("query", PROFILE_NS).a("ver", changed.profileVersion)
							.add(profileItem(changed, contact.number + "@" + domain, contact.number, "thumb")));
				}
			}
		}
	}

	private void archive(Session session, Account account, Xml iq, Xml query) {
		if ("set".equals(iq.attr("type"))) {
			for (Xml item : query.all("item")) {
				List<Xml> addresses = item.all("address");
				if (addresses.isEmpty()) {
					state.applyArchiveAction(account, item.attr("archive_id"), item.attr("action"), null);
				}
				for (Xml address : addresses) {
					state.applyArchiveAction(account, item.attr("archive_id"), item.attr("action"), address.attr("contact"));
				}
			}
			push(account, session, query);
		}
		result(session, iq, query);
	}

	private void blocking(Session session, Account account, Xml iq, Xml child) {
		if ("blocklist".equals(child.name)) {
			Xml list = Xml.el("blocklist", BLOCKING_NS);
			for (String address : account.blocked) {
				list.sub("item").a("jid", address + "@" + domain);
			}
			result(session, iq, list);
			return;
		}
		List<Xml> items = child.all("item");
		boolean muting = "mute".equals(child.name) || "unmute".equals(child.name);
		Set<String> numbers = muting ? account.muted : account.blocked;
		if ("unblock".equals(child.name) && items.isEmpty()) {
			numbers.clear();
		}
		for (Xml item : items) {
			if ("block".equals(child.name) || "mute".equals(child.name)) {
				numbers.add(node(item.attr("jid")));
			} else {
				numbers.remove(node(item.attr("jid")));
			}
		}
		if (muting) {
			result(session, iq, null);
			return;
		}
		result(session, iq, child);
		push(account, session, child);
	}

	// ----------------------------------------------------------------------------------------
	// Groups

	private Xml groupAction(String action, Group group, String tempId, String archiveId, List<String> members) {
		Xml element = Xml.el(action, GROUP_NS).a("group_id", group.id).a("temp_id", tempId).a("archive_id", archiveId)
				.a("group_name", group.name);
		if (members != null && !members.isEmpty()) {
			Xml list = element.sub("members");
			for (String member : members) {
				list.add("member", member);
			}
		}
		return Xml.el("query", GROUP_NS).add(element);
	}

	private List<String> addresses(Iterable<String> ctmIds) {
		List<String> found = new ArrayList<String>();
		for (String ctmId : ctmIds) {
			Account account = state.accounts.get(ctmId);
			if (account != null) {
				found.add(account.address());
			}
		}
		return found;
	}

	/** Archives a group event ("joined" or "left") for the given accounts. */
	private String groupEvent(Group group, Iterable<String> ctmIds, String action, Account actor, List<String> members) {
		String archiveId = state.newId("m");
		long timestamp = state.now();
		JsonObject payload = new JsonObject();
		payload.addProperty("action", action);
		payload.addProperty("user", actor.address());
		JsonArray list = new JsonArray();
		for (String member : members) {
			list.add(new com.google.gson.JsonPrimitive(member));
		}
		payload.add("members", list);
		for (String ctmId : ctmIds) {
			Account account = state.accounts.get(ctmId);
			if (account != null) {
				State.Record record = state.record(account, archiveId, group.id, "group", "incoming", "group_event", "",
						actor.address(), timestamp, payload, archiveId);
				record.status = "read";
			}
		}
		return archiveId;
	}

	private void group(Session session, Account account, Xml iq, Xml query, Xml action) {
		Group group = state.groups.get(action.attr("group_id"));
		String name = action.attr("group_name") != null ? action.attr("group_name")
				: action.child("name") != null ? action.child("name").text : null;
		List<Account> valid = new ArrayList<Account>();
		List<String> refused = new ArrayList<String>();
		Xml members = action.child("members");
		for (Xml member : members == null ? new ArrayList<Xml>() : members.all("member")) {
			String value = node(member.attr("msisdn") != null ? member.attr("msisdn") : member.text.trim());
			Account other = state.resolve(value);
			other = other != null ? other : state.resolve(value.replaceAll("[^\\d]", ""));
			if (other == null) {
				refused.add(value);
			} else if (other != account && !valid.contains(other) && (group == null || !group.members.contains(other.ctmId))) {
				valid.add(other);
			}
		}
		boolean member = group != null && group.members.contains(account.ctmId);
		if ("create".equals(action.name)) {
			if (valid.isEmpty()) {
				iqError(session, iq, query, "not-acceptable");
				return;
			}
			String tempId = action.attr("temp_id") != null ? action.attr("temp_id") : action.attr("group_id");
			group = new Group(state.newId("g"));
			group.name = name != null && name.length() > 0 ? name : "Group";
			group.members.add(account.ctmId);
			for (Account other : valid) {
				group.members.add(other.ctmId);
			}
			state.groups.put(group.id, group);
			Xml reply = groupAction("create", group, tempId, null, null);
			notAllowed(reply, refused);
			result(session, iq, reply);
			List<String> all = addresses(group.members);
			String archiveId = groupEvent(group, group.members, "joined", account, all);
			for (String ctmId : group.members) {
				Account other = state.accounts.get(ctmId);
				if (other != null) {
					push(other, null, groupAction("created", group, other == account ? tempId : null, archiveId, all));
				}
			}
		} else if (!member) {
			iqError(session, iq, query, "item-not-found");
		} else if ("group".equals(action.name)) {
			Xml element = Xml.el("group", GROUP_NS).a("group_id", group.id);
			element.add("name", group.name);
			Xml list = element.sub("members");
			for (String address : addresses(group.members)) {
				list.sub("member").a("msisdn", address);
			}
			result(session, iq, Xml.el("query", GROUP_NS).add(element));
		} else if ("add-members".equals(action.name)) {
			Xml reply = groupAction("add-members", group, null, null, null);
			notAllowed(reply, refused);
			result(session, iq, reply);
			if (!valid.isEmpty()) {
				List<String> added = new ArrayList<String>();
				List<String> earlier = new ArrayList<String>(group.members);
				for (Account other : valid) {
					group.members.add(other.ctmId);
					added.add(other.address());
				}
				String archiveId = groupEvent(group, group.members, "joined", account, added);
				for (String ctmId : group.members) {
					Account other = state.accounts.get(ctmId);
					if (other != null) {
						push(other, null, earlier.contains(ctmId) ? groupAction("joined", group, null, archiveId, added)
								: groupAction("created", group, null, archiveId, addresses(group.members)));
					}
				}
			}
		} else if ("leave".equals(action.name)) {
			List<String> left = new ArrayList<String>();
			left.add(account.address());
			String archiveId = groupEvent(group, group.members, "left", account, left);
			group.members.remove(account.ctmId);
			result(session, iq, query);
			push(account, session, groupAction("left", group, null, archiveId, left));
			for (String ctmId : group.members) {
				Account other = state.accounts.get(ctmId);
				if (other != null) {
					push(other, null, groupAction("left", group, null, archiveId, left));
				}
			}
		} else if ("edit-view".equals(action.name)) {
			group.name = name != null ? name : group.name;
			result(session, iq, query);
			for (String ctmId : group.members) {
				Account other = state.accounts.get(ctmId);
				if (other != null) {
					push(other, session, groupAction("edited-view", group, null, null, null));
				}
			}
		} else {
			iqError(session, iq, query, "feature-not-implemented");
		}
	}

	private static void notAllowed(Xml reply, List<String> refused) {
		if (!refused.isEmpty()) {
			Xml list = reply.first().sub("not-allowed").sub("members");
			for (String member : refused) {
				list.add("member", member);
			}
		}
	}

	/** Undoes the app's HTML escaping of message bodies (for the SMS text). */
	static String unescapeHtml(String body) {
		return body.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}

/*
 * Part of the replacement server (see ReplacementServer): everything the server holds, in memory.
 * Accounts (by number, by social identity, by token), their profiles, rosters, blocklists, muted numbers, credits
 * and archives (message records and the read/delete/status events that later reach get_deltas),
 * groups, pending PINs, uploaded files and the updater's releases. Callers lock on this object.
 */
package replacement.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;

final class State {

	static final String[] NETWORKS = { "facebook", "twitter", "linkedin", "googleplus" };

	static final class Account {
		final String ctmId;
		String msisdn;
		String name;
		String status = "Available";
		String photoId;
		long profileVersion;
		final Map<String, Social> links = new LinkedHashMap<String, Social>();
		final Map<String, Contact> roster = new LinkedHashMap<String, Contact>();
		int rosterVersion;
		final Set<String> blocked = new LinkedHashSet<String>();
		final Set<String> muted = new LinkedHashSet<String>();
		final List<Record> archive = new ArrayList<Record>();
		final List<Event> events = new ArrayList<Event>();
		/** Telco balances in hundredths; "group" counts the messages it may still relay by SMS. */
		final Map<String, Long> credits = new LinkedHashMap<String, Long>();

		Account(String ctmId) {
			this.ctmId = ctmId;
			credits.put("ph_globe", 0L);
			credits.put("ph_smart", 0L);
			credits.put("ph_sun", 0L);
			credits.put("group", 50L);
		}

		/** How others address this account: its number once it has one, else its id. */
		String address() {
			return msisdn != null ? msisdn : ctmId;
		}

		Record find(String archiveId) {
			for (Record record : archive) {
				if (record.archiveId.equals(archiveId)) {
					return record;
				}
			}
			return null;
		}
	}

	static final class Social {
		String owner;
		String display;
		String email;
	}

	static final class Contact {
		String number;
		String name;
		boolean favorite;
	}

	/** One message in one owner's archive. The body stays HTML-escaped, as it goes on the wire. */
	static final class Record {
		String archiveId;
		String thread;
		String threadType;
		String direction;
		String type;
		String body;
		String sender;
		String status;
		String uuid;
		long timestamp;
		JsonObject payload;
		boolean deleted;
	}

	/** A change to records already archived; get_deltas reports it as an action item. */
	static final class Event {
		long timestamp;
		String archiveId;
		String action;
		String thread;
		String status;
	}

	static final class Group {
		final String id;
		String name;
		final Set<String> members = new LinkedHashSet<String>();

		Group(String id) {
			this.id = id;
		}
	}

	static final class Pin {
		String code;
		long expiresAt;
		int failures;
		final List<Long> requests = new ArrayList<Long>();
	}

	/** A request token of the Twitter or LinkedIn sign-in stand-in (OAuth 1.0a), until it is exchanged. */
	static final class Grant {
		String network;
		String secret;
		String callback;
		String user;
		String verifier;
	}

	static final class Release {
		String packageName;
		String name;
		String description;
		int versionCode;
		boolean mandatory;
		byte[] apk;
	}

	/** A song of the song search (the app's songSearchUrl); its preview is a tone the server makes. */
	static final class Song {
		final String id;
		final String title;
		final String artist;
		final String genre;

		Song(String id, String title, String artist, String genre) {
			this.id = id;
			this.title = title;
			this.artist = artist;
			this.genre = genre;
		}
	}

	/** The song search's list: a few made-up songs. */
	final List<Song> songs = new ArrayList<Song>(java.util.Arrays.asList(
			new Song("s1", "Harbor Lights", "The Tidewater Band", "Folk"),
			new Song("s2", "Paper Boats", "Lena Vale", "Pop"),
			new Song("s3", "Night Harbor", "Marco Reyes", "Jazz"),
			new Song("s4", "Salt and Cedar", "The Tidewater Band", "Folk"),
			new Song("s5", "Harborside", "Lena Vale", "Pop"),
			new Song("s6", "Blue Jeepney", "Kalye Sound", "Rock"),
			new Song("s7", "Harbor Rain", "Kalye Sound", "Rock")));

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, Pin> pins = new HashMap<String, Pin>();
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, JsonObject> voices = new HashMap<String, JsonObject>();
	final Map<String, Release> releases = new LinkedHashMap<String, Release>();
	/** The updates list goes out cut short, as from a broken deployment. */
	boolean updatesListCut;
	/** The archive service is down: its calls fail (503) until it is back. */
	boolean archiveDown;
	final Map<String, String> locations = new HashMap<String, String>();
	/** The old service's users (user id to password) and the accounts they have moved to. */
	final Map<String, String> legacyUsers = new HashMap<String, String>();
	final Map<String, Account> migrated = new HashMap<String, Account>();
	/** The OAuth sign-in stand-in's request tokens. */
	final Map<String, Grant> grants = new HashMap<String, Grant>();
	int minimumVersion = 1;
	/** The location reports' interval that the location config gives. */
	long locationInterval = 3600000L;

	private final SecureRandom random = new SecureRandom();
	private int nextId = 10001;
	private long lastMicros;

	/** Server time in microseconds, strictly increasing. */
	long now() {
		lastMicros = Math.max(System.currentTimeMillis() * 1000L, lastMicros + 1);
		return lastMicros;
	}

	String newId(String prefix) {
		return prefix + (nextId++);
	}

	String randomDigits(int count) {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < count; i++) {
			digits.append(random.nextInt(10));
		}
		return digits.toString();
	}

	String newToken(Account account) {
		String token = randomHex();
		tokens.put(token, account.ctmId);
		return token;
	}

	String randomHex() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b & 0xff));
		}
		return token.toString();
	}

	Account create(String msisdn, String name) {
		Account account = new Account(newId("u"));
		account.msisdn = msisdn;
		account.name = name;
		accounts.put(account.ctmId, account);
		return account;
	}

	Account byToken(String token) {
		String ctmId = token == null ? null : tokens.get(token.trim());
		return ctmId == null ? null : accounts.get(ctmId);
	}

	Account byMsisdn(String msisdn) {
		for (Account account : accounts.values()) {
			if (msisdn != null && msisdn.equals(account.msisdn)) {
				return account;
			}
		}
		return null;
	}

	Account bySocial(String network, String owner) {
		for (Account account : accounts.values()) {
			Social social = account.links.get(network);
			if (social != null && social.owner.equals(owner)) {
				return account;
			}
		}
		return null;
	}

	/** The account a contact address (number or account id) names, or null. */
	Account resolve(String address) {
		Account account = byMsisdn(address);
		return account != null ? account : accounts.get(address);
	}

	void delete(Account account) {
		accounts.remove(account.ctmId);
		tokens.values().removeIf(ctmId -> ctmId.equals(account.ctmId));
		for (Group group : groups.values()) {
			group.members.remove(account.ctmId);
		}
	}

	static boolean isNumber(String value) {
		return value != null && value.matches("\\d{7,15}");
	}

	Record record(Account owner, String archiveId, String thread, String threadType, String direction, String type,
			String body, String sender, long timestamp, JsonObject payload, String uuid) {
		Record record = new Record();
		record.archiveId = archiveId;
		record.thread = thread;
		record.threadType = threadType;
		record.direction = direction;
		record.type = type;
		record.body = body == null ? "" : body;
		record.sender = sender;
		record.timestamp = timestamp;
		record.payload = payload;
		record.uuid = uuid;
		record.status = "incoming".equals(direction) ? "unread" : "sent";
		owner.archive.add(record);
		return record;
	}

	Event event(Account owner, String archiveId, String action, String thread, String status) {
		Event event = new Event();
		event.timestamp = now();
		event.archiveId = archiveId;
		event.action = action;
		event.thread = thread;
		event.status = status;
		owner.events.add(event);
		return event;
	}

	/**
	 * Applies one archive action of the owner: "read" marks the incoming records of the thread up to
	 * the given one as read, "delete" removes one record and "delete_thread" the thread's records up
	 * to the given one (all of them when it is unknown). Returns the event, or null for an unknown
	 * action.
	 */
	Event applyArchiveAction(Account owner, String archiveId, String action, String thread) {
		Record target = archiveId == null ? null : owner.find(archiveId);
		if (thread == null && target != null) {
			thread = target.thread;
		}
		long upTo = target != null ? target.timestamp : Long.MAX_VALUE;
		if ("read".equals(action)) {
			for (Record record : owner.archive) {
				if (record.thread.equals(thread) && "incoming".equals(record.direction) && record.timestamp <= upTo) {
					record.status = "read";
				}
			}
			return event(owner, archiveId, "event_read", thread, "read");
		} else if ("delete".equals(action)) {
			if (target != null) {
				target.deleted = true;
			}
			return event(owner, archiveId, "event_delete", thread, "deleted");
		} else if ("delete_thread".equals(action)) {
			for (Record record : owner.archive) {
				if (record.thread.equals(thread) && record.timestamp <= upTo) {
					record.deleted = true;
				}
			}
			return event(owner, archiveId, "event_delete_thread", thread, "deleted");
		}
		return null;
	}
}

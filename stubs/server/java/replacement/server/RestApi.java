/*
 * Part of the replacement server (see ReplacementServer): the REST API on loopback, with the paths
 * and JSON shapes the app's callers use (api/*, http/CTMRestClient, the login handlers, CTMService's
 * helpers, the updater). Tokens go in a raw "Authorization: <token>" header. Parameters are read from the query
 * string and from a form, multipart or JSON body alike. Every answer is computed from State.
 */
package replacement.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import replacement.server.State.Account;
import replacement.server.State.Event;
import replacement.server.State.Pin;
import replacement.server.State.Record;
import replacement.server.State.Release;
import replacement.server.State.Social;

final class RestApi implements HttpHandler {

	/** Where the migration page sends the app with its new account (MigrationWebViewClient). */
	private static final String MIGRATION_REDIRECT = "gero-migration://done";
	private static final long PIN_LIFETIME_MS = 10 * 60 * 1000L;
	private static final int PIN_REQUESTS_PER_HOUR = 5;
	private static final String[] COUNTRY_CODES = { "1", "7", "20", "27", "30", "31", "33", "34", "39", "44", "49",
			"60", "61", "62", "63", "64", "65", "66", "81", "82", "84", "86", "91", "852", "971" };

	private final ReplacementServer owner;
	private final State state;
	private final XmppServer xmpp;

	RestApi(ReplacementServer owner, State state, XmppServer xmpp) {
		this.owner = owner;
		this.state = state;
		this.xmpp = xmpp;
	}

	/** One request: method, path, the merged parameters and uploaded files, and the token's account. */
	static final class Request {
		String method;
		String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		String token;
		Account account;

		String p(String key) {
			return params.get(key);
		}
	}

	/** How long the upload of a voice message takes to process before it is delivered. */
	private static final long VOICE_PROCESSING_MS = 300;

	static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;
		/** Where a redirect goes. */
		String location;
		/** Work done once the reply has reached the app. */
		Runnable after;

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = read(exchange);
			synchronized (state) {
				request.account = state.byToken(request.token);
				reply = route(request);
			}
			ReplacementServer.log(request.method + " " + request.path + " -> " + reply.status);
		} catch (Exception e) {
			e.printStackTrace();
			reply = error(500, "server_error", String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		if (reply.location != null) {
			exchange.getResponseHeaders().set("Location", reply.location);
		}
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
		if (reply.after != null) {
			reply.after.run();
		}
	}

	// ----------------------------------------------------------------------------------------
	// Routing

	private Reply route(Request r) throws Exception {
		String path = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
		boolean get = "GET".equals(r.method);
		boolean delete = "DELETE".equals(r.method);
		Matcher m;
		if (path.equals("/me")) {
			return delete ? deleteAccount(r) : lookup(r);
		} else if (path.equals("/pin/request")) {
			return requestPin(r, null);
		} else if (path.equals("/pin/verify")) {
			return verifyPin(r);
		} else if ((m = match("/register/(\\w+)", path)) != null) {
			return register(r, m.group(1));
		} else if ((m = match("/me/([^/]+)/profile", path)) != null) {
			return get ? profile(r, m.group(1)) : updateProfile(r, m.group(1));
		} else if ((m = match("/me/([^/]+)/profile/photo", path)) != null) {
			return removePhoto(r, m.group(1));
		} else if ((m = match("/me/([^/]+)/credits", path)) != null) {
			return credits(r, m.group(1));
		} else if (path.equals("/sn_link")) {
			return delete ? unlinkSocial(r) : linkSocial(r);
		} else if (path.equals("/msisdn_link")) {
			return delete ? unlinkMsisdn(r) : requestPin(r, r.account);
		} else if (path.equals("/message/share/sms")) {
			return shareBySms(r);
		} else if (path.equals("/message/voice_upload")) {
			return sendVoice(r, null);
		} else if ((m = match("/message/voice_forward/(\\w+)", path)) != null) {
			return sendVoice(r, m.group(1));
		} else if ((m = match("/media/voice/(\\w+)", path)) != null) {
			return r.account == null ? unauthorized() : file(m.group(1));
		} else if ((m = match("/media/photo/(\\w+)/(thumb|cover)", path)) != null) {
			return file(m.group(1));
		} else if (state.archiveDown && path.startsWith("/ctm/v6/get_")) {
			return error(503, "unavailable", "the archive is down");
		} else if (path.equals("/ctm/v6/get_threads")) {
			return threads(r);
		} else if ((m = match("/ctm/v6/get_messages(/v3)?", path)) != null) {
			return messages(r);
		} else if ((m = match("/ctm/v6/get_deltas(/v3)?", path)) != null) {
			return deltas(r);
		} else if (path.equals("/version/android")) {
			return version();
		} else if (path.equals("/location/config")) {
			return locationConfig();
		} else if (path.equals("/location/report")) {
			return reportLocation(r);
		} else if (path.equals("/migration/login")) {
			return get ? migrationPage(null) : migrate(r);
		} else if ((m = match("/pages/(terms|privacy|home)", path)) != null) {
			return page(m.group(1), null);
		} else if ((m = match("/sn/(\\w+)/(\\w+)", path)) != null) {
			return page(m.group(1), m.group(2));
		} else if ((m = match("/oauth/(twitter|linkedin)/(request_token|authorize|access_token)", path)) != null) {
			return oauth(r, m.group(1), m.group(2));
		} else if (path.equals("/updater/v1/updates.json")) {
			return updates(r);
		} else if ((m = match("/updater/apk/(.+)-(\\d+)\\.apk", path)) != null) {
			Release release = state.releases.get(m.group(1));
			return release == null ? error(404, "not_found", "no such release")
					: new Reply(200, "application/vnd.android.package-archive", release.apk);
		} else if (path.equals("/updater/icon.png")) {
			return new Reply(200, "image/png", ReplacementServer.icon());
		} else if ((m = match("/music/search(/(title|artist|genre))?", path)) != null) {
			return searchSongs(r, m.group(2));
		} else if ((m = match("/music/(preview|art|store)/(\\w+?)(\\.wav|\\.png)?", path)) != null) {
			return song(m.group(1), m.group(2));
		}
		return error(404, "not_found", "no such path: " + r.path);
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	// ----------------------------------------------------------------------------------------
	// Sign-in: lookup, PIN, social registration, links, account removal

	private Reply lookup(Request r) {
		String type = r.p("type");
		JsonObject reply = new JsonObject();
		JsonObject mechs = new JsonObject();
		reply.addProperty("user_type", type);
		if ("msisdn".equals(type)) {
			// the number itself is checked by the PIN request, whose 400 the app shows as an invalid number
			reply.addProperty("user", r.p("user"));
			reply.addProperty("registered", state.byMsisdn(r.p("user")) != null);
			JsonObject pin = new JsonObject();
			pin.addProperty("pin_request_uri", owner.baseUrl() + "/pin/request");
			pin.addProperty("pin_verification_uri", owner.baseUrl() + "/pin/verify");
			mechs.add("sms_pin_verification", pin);
		} else if (isNetwork(type)) {
			mechs.addProperty("registration_uri", owner.baseUrl() + "/register/" + type);
		} else {
			return error(400, "invalid_type", "unknown user type: " + type);
		}
		reply.add("token_mechs", mechs);
		return json(200, reply);
	}

	/** Makes a PIN for the number and texts it; with a linking account the number must be free. */
	private Reply requestPin(Request r, Account linking) {
		String msisdn = r.p("msisdn");
		if (r.path.startsWith("/msisdn_link") && (linking == null || !linking.ctmId.equals(r.p("ctm_id")))) {
			return unauthorized();
		}
		if (!State.isNumber(msisdn)) {
			return error(400, "invalid_msisdn", "not a mobile number: " + msisdn);
		}
		Account holder = state.byMsisdn(msisdn);
		if (linking != null && holder != null && holder != linking) {
			return error(409, "msisdn_taken", "the number belongs to another account");
		}
		long now = System.currentTimeMillis();
		Pin pin = state.pins.computeIfAbsent(msisdn, k -> new Pin());
		pin.requests.removeIf(time -> time < now - 3600 * 1000L);
		if (pin.requests.size() >= PIN_REQUESTS_PER_HOUR) {
			return error(403, "pin_limit", "too many PIN requests for this number; try again later");
		}
		pin.requests.add(now);
		pin.code = state.randomDigits(4);
		pin.expiresAt = now + PIN_LIFETIME_MS;
		pin.failures = 0;
		ReplacementServer.log("PIN for " + msisdn + ": " + pin.code);
		owner.sms(ReplacementServer.ACTIVATION_SENDER, msisdn, ReplacementServer.ACTIVATION_TEXT + pin.code);
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		reply.addProperty("pin_verification_uri", owner.baseUrl() + "/pin/verify");
		return json(200, reply);
	}

	/** Checks the PIN; signs in (making the account if new), or links the number to the token's account. */
	private Reply verifyPin(Request r) {
		String msisdn = r.p("msisdn");
		Pin pin = msisdn == null ? null : state.pins.get(msisdn);
		if (pin == null || pin.code == null || pin.expiresAt < System.currentTimeMillis() || !pin.code.equals(r.p("pin"))) {
			if (pin != null && ++pin.failures >= 5) {
				pin.code = null;
			}
			return error(400, "invalid_pin", "the activation code is wrong or has expired");
		}
		pin.code = null;
		Account account = r.account;
		String token;
		if (account != null) {
			Account holder = state.byMsisdn(msisdn);
			if (holder != null && holder != account) {
				return error(409, "msisdn_taken", "the number belongs to another account");
			}
			account.msisdn = msisdn;
			token = r.token;
			xmpp.profileChanged(account);
		} else {
			account = state.byMsisdn(msisdn);
			if (account == null) {
				account = state.create(msisdn, "+" + msisdn);
				ReplacementServer.log("new account " + account.ctmId + " for " + msisdn);
			}
			token = state.newToken(account);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		reply.addProperty("ctm_id", account.ctmId);
		reply.addProperty("token", token);
		return json(200, reply);
	}

	private static boolean isNetwork(String type) {
		for (String network : State.NETWORKS) {
			if (network.equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whom a sign-in stand-in's token is for. Tokens of the form "standin." + Base64("account|scope")
	 * name their account; any other token stands for its own owner.
	 */
	private static Social social(String network, String accessToken) {
		Social social = new Social();
		social.owner = accessToken;
		if (accessToken.startsWith("standin.")) {
			try {
				String decoded = new String(java.util.Base64.getUrlDecoder().decode(accessToken.substring(8)), StandardCharsets.UTF_8);
				social.owner = decoded.split("\\|")[0];
			} catch (IllegalArgumentException e) {
				// not one of the encoded tokens
			}
		}
		social.email = social.owner.contains("@") ? social.owner : null;
		social.display = social.email != null ? social.owner.substring(0, social.owner.indexOf('@'))
				: Character.toUpperCase(network.charAt(0)) + network.substring(1) + " user " + sha1(social.owner).substring(0, 6);
		return social;
	}

	private Reply register(Request r, String network) {
		String accessToken = r.p("access_token");
		if (!isNetwork(network) || accessToken == null || accessToken.length() == 0) {
			return error(400, "invalid_request", "a network and its access_token are needed");
		}
		Social social = social(network, accessToken);
		Account account = state.bySocial(network, social.owner);
		if (account == null) {
			account = state.create(null, social.display);
			account.links.put(network, social);
			ReplacementServer.log("new account " + account.ctmId + " for " + network + " user " + social.owner);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("success", "success");
		reply.addProperty("ctm_id", account.ctmId);
		reply.addProperty("token", state.newToken(account));
		if (account.msisdn == null) {
			reply.addProperty("msisdn_link_url", owner.baseUrl() + "/msisdn_link");
		}
		return json(200, reply);
	}

	private Reply linkSocial(Request r) {
		Account account = authorized(r, r.p("ctm_id"));
		String network = r.p("type");
		if (account == null) {
			return unauthorized();
		}
		if (!isNetwork(network) || r.p("access_token") == null) {
			return error(400, "invalid_request", "a network and its access_token are needed");
		}
		Social social = social(network, r.p("access_token"));
		Account holder = state.bySocial(network, social.owner);
		if (holder != null && holder != account) {
			return error(409, "already_linked", "this " + network + " account belongs to another account");
		}
		account.links.put(network, social);
		xmpp.profileChanged(account);
		return success();
	}

	private Reply unlinkSocial(Request r) {
		Account account = authorized(r, r.p("ctm_id"));
		if (account == null) {
			return unauthorized();
		}
		String network = r.p("type");
		if (!account.links.containsKey(network)) {
			return error(400, "not_linked", network + " is not linked");
		}
		if (account.msisdn == null && account.links.size() == 1) {
			return error(400, "last_link", "an account keeps at least one link");
		}
		account.links.remove(network);
		xmpp.profileChanged(account);
		return success();
	}

	private Reply unlinkMsisdn(Request r) {
		Account account = authorized(r, r.p("ctm_id"));
		if (account == null) {
			return unauthorized();
		}
		if (account.msisdn == null || account.links.isEmpty()) {
			return error(400, "last_link", "an account keeps at least one link");
		}
		account.msisdn = null;
		xmpp.profileChanged(account);
		return success();
	}

	private Reply deleteAccount(Request r) {
		Account account = authorized(r, r.p("ctm_id"));
		if (account == null) {
			return unauthorized();
		}
		xmpp.kick(account, "User removed");
		state.delete(account);
		ReplacementServer.log("account " + account.ctmId + " removed");
		return success();
	}

	// ----------------------------------------------------------------------------------------
	// Profile and credits

	private JsonObject profileJson(Account account) {
		JsonObject profile = new JsonObject();
		profile.addProperty("ctm_id", account.ctmId);
		profile.addProperty("display_name", account.name);
		for (int length = 3; account.msisdn != null && length > 0 && !profile.has("country_code"); length--) {
			String prefix = account.msisdn.substring(0, Math.min(length, account.msisdn.length()));
			if (java.util.Arrays.asList(COUNTRY_CODES).contains(prefix)) {
				profile.addProperty("country_code", prefix);
			}
		}
		profile.addProperty("status", account.status);
		JsonObject photos = new JsonObject();
		photos.addProperty("thumb", account.photoId == null ? "" : owner.photoUrl(account, "thumb"));
		photos.addProperty("cover", account.photoId == null ? "" : owner.photoUrl(account, "cover"));
		profile.add("display_photo_uris", photos);
		JsonObject links = new JsonObject();
		if (account.msisdn != null) {
			links.addProperty("msisdn", account.msisdn);
		}
		for (Map.Entry<String, Social> link : account.links.entrySet()) {
			JsonObject social = new JsonObject();
			social.addProperty("display", link.getValue().display);
			social.addProperty("display_url", owner.baseUrl() + "/sn/" + link.getKey() + "/" + sha1(link.getValue().owner).substring(0, 12));
			if ("facebook".equals(link.getKey()) && link.getValue().email != null) {
				social.addProperty("email", link.getValue().email);
			}
			if ("twitter".equals(link.getKey())) {
				social.addProperty("username", "@" + link.getValue().display.replaceAll("\\W", ""));
			}
			links.add(link.getKey(), social);
		}
		profile.add("links", links);
		return profile;
	}

	private Reply profile(Request r, String ctmId) {
		Account account = authorized(r, ctmId);
		return account == null ? unauthorized() : json(200, profileJson(account));
	}

	/** Name (sent URI-encoded), status, and a photo when the form is multipart. */
	private Reply updateProfile(Request r, String ctmId) {
		Account account = authorized(r, ctmId);
		if (account == null) {
			return unauthorized();
		}
		if (r.p("name") != null && XmppServer.decode(r.p("name")).trim().length() == 0) {
			return error(400, "invalid_name", "a name is needed");
		}
		if (r.p("name") != null) {
			account.name = XmppServer.decode(r.p("name"));
		}
		if (r.p("status") != null) {
			account.status = r.p("status");
		}
		byte[] photo = r.files.get("photo");
		if (photo != null && photo.length > 0) {
			account.photoId = state.newId("p");
			state.files.put(account.photoId, photo);
		}
		xmpp.profileChanged(account);
		return json(200, profileJson(account));
	}

	private Reply removePhoto(Request r, String ctmId) {
		Account account = authorized(r, ctmId);
		if (account == null) {
			return unauthorized();
		}
		account.photoId = null;
		xmpp.profileChanged(account);
		return json(200, profileJson(account));
	}

	private Reply credits(Request r, String ctmId) {
		Account account = authorized(r, ctmId);
		if (account == null) {
			return unauthorized();
		}
		JsonObject reply = new JsonObject();
		for (Map.Entry<String, Long> credit : account.credits.entrySet()) {
			JsonObject balance = new JsonObject();
			long value = credit.getValue();
			balance.addProperty("balance", "group".equals(credit.getKey()) ? String.valueOf(value)
					: String.format("%d.%02d", value / 100, value % 100));
			reply.add(credit.getKey(), balance);
		}
		return json(200, reply);
	}

	// ----------------------------------------------------------------------------------------
	// Messages over REST: share by SMS, voice upload and forward

	private Reply shareBySms(Request r) {
		Account account = authorized(r, r.p("ctm_id"));
		if (account == null) {
			return unauthorized();
		}
		int sent = 0;
		for (String recipient : String.valueOf(r.p("recipient")).split(",")) {
			String number = recipient.replaceAll("[^\\d]", "");
			if (State.isNumber(number)) {
				owner.sms(ReplacementServer.RELAY_PREFIX + account.address(), number,
						account.name + " invites you to chat on Gero: " + owner.baseUrl() + "/pages/home");
				sent++;
			}
		}
		if (sent == 0) {
			return error(400, "invalid_recipient", "no valid number in " + r.p("recipient"));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		reply.addProperty("sent", sent);
		return json(200, reply);
	}

	/**
	 * Stores an uploaded voice file (or takes a stored one to forward) and sends it to each listed
	 * recipient as a voice message: the acks, carbons and deliveries go over XMPP.
	 */
	private Reply sendVoice(Request r, String voiceId) {
		Account account = r.account;
		if (account == null || (r.p("user") != null && !r.p("user").equals(account.ctmId))) {
			return unauthorized();
		}
		JsonObject payload;
		if (voiceId == null) {
			byte[] file = r.files.get("voice_file");
			if (file == null || file.length == 0) {
				return error(400, "invalid_request", "voice_file is missing");
			}
			voiceId = state.newId("v");
			state.files.put(voiceId, file);
			payload = new JsonObject();
			payload.addProperty("forward_url", owner.baseUrl() + "/message/voice_forward/" + voiceId);
			payload.addProperty("duration", String.format(java.util.Locale.ROOT, "%.1f", duration(file)));
			JsonObject urls = new JsonObject();
			urls.addProperty("mp3", owner.baseUrl() + "/media/voice/" + voiceId);
			payload.add("playback_urls", urls);
			state.voices.put(voiceId, payload);
		} else if ((payload = state.voices.get(voiceId)) == null) {
			return error(404, "not_found", "no such voice message");
		}
		JsonArray recipients;
		try {
			recipients = new JsonParser().parse(String.valueOf(r.p("recipients"))).getAsJsonArray();
		} catch (RuntimeException e) {
			return error(400, "invalid_request", "recipients must be a JSON array");
		}
		final List<XmppServer.Outgoing> deliveries = new ArrayList<XmppServer.Outgoing>();
		for (JsonElement element : recipients) {
			JsonObject entry = element.getAsJsonObject();
			for (String recipient : entry.get("recipient").getAsString().split(",")) {
				XmppServer.Outgoing outgoing = new XmppServer.Outgoing();
				outgoing.from = account;
				outgoing.resourceHint = r.p("resource");
				outgoing.id = entry.has("msg_id") ? entry.get("msg_id").getAsString() : state.newId("x");
				outgoing.to = recipient.trim();
				outgoing.group = state.groups.containsKey(outgoing.to);
				outgoing.type = "voice";
				outgoing.body = "";
				outgoing.payload = payload;
				deliveries.add(outgoing);
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		reply.addProperty("voice_id", voiceId);
		reply.add("payload", payload);
		Reply uploaded = json(200, reply);
		// The app waits for the upload's reply before it looks for the voice message's ack, so the
		// deliveries (and the ack) go out after the reply, as a backend that stores the file first.
		uploaded.after = () -> {
			try {
				Thread.sleep(VOICE_PROCESSING_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			synchronized (state) {
				for (XmppServer.Outgoing outgoing : deliveries) {
					xmpp.submit(outgoing);
				}
			}
		};
		return uploaded;
	}

	/**
	 * Seconds of audio: from the MP4 movie header when there is one, else by counting AMR frames,
	 * else estimated from the size at AMR-NB's 12.2 kbit/s.
	 */
	static double duration(byte[] file) {
		for (int i = 4; i + 32 < file.length; i++) {
			if (file[i] == 'm' && file[i + 1] == 'v' && file[i + 2] == 'h' && file[i + 3] == 'd') {
				boolean wide = file[i + 4] == 1;
				long scale = number(file, i + (wide ? 24 : 16), 4);
				long length = number(file, i + (wide ? 28 : 20), wide ? 8 : 4);
				if (scale > 0) {
					return Math.max(0.1, (double) length / scale);
				}
			}
		}
		if (file.length > 6 && new String(file, 0, 6, StandardCharsets.ISO_8859_1).equals("#!AMR\n")) {
			int[] sizes = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
			int frames = 0;
			for (int at = 6; at < file.length; at += sizes[(file[at] >> 3) & 0x0f] + 1) {
				frames++;
			}
			return Math.max(0.1, frames * 0.02);
		}
		return Math.max(0.1, file.length / 1525.0);
	}

	private static long number(byte[] bytes, int at, int count) {
		long value = 0;
		for (int i = 0; i < count && at + i < bytes.length; i++) {
			value = (value << 8) | (bytes[at + i] & 0xff);
		}
		return value;
	}

	private Reply file(String id) {
		byte[] bytes = state.files.get(id);
		if (bytes == null) {
			return error(404, "not_found", "no such file");
		}
		String type = "application/octet-stream";
		if (bytes.length > 8 && bytes[4] == 'f' && bytes[5] == 't' && bytes[6] == 'y' && bytes[7] == 'p') {
			type = "audio/mp4";
		} else if (bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
			type = "image/jpeg";
		} else if (bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
			type = "image/png";
		}
		return new Reply(200, type, bytes);
	}

	// ----------------------------------------------------------------------------------------
	// Archive API

	private JsonObject recordJson(Account owner, Record record) {
		JsonObject json = new JsonObject();
		json.addProperty("archive_id", record.archiveId);
		json.addProperty("direction", record.direction);
		json.addProperty("type", record.type);
		json.addProperty("thread_type", record.threadType);
		json.addProperty("contacts", record.thread);
		json.addProperty("thread_id", record.thread);
		json.addProperty("timestamp", String.valueOf(record.timestamp));
		json.addProperty("msg_body", record.body);
		json.addProperty("sender", record.sender);
		json.addProperty("status", record.status);
		json.addProperty("uuid", record.uuid);
		json.addProperty("owner", owner.ctmId);
		if (record.payload != null) {
			json.add("payload", record.payload);
		}
		return json;
	}

	private Account archiveOwner(Request r) {
		return authorized(r, r.p("owner"));
	}

	private Reply threads(Request r) {
		Account account = archiveOwner(r);
		if (account == null) {
			return unauthorized();
		}
		Map<String, Record> last = new LinkedHashMap<String, Record>();
		Map<String, Integer> unread = new HashMap<String, Integer>();
		for (Record record : account.archive) {
			if (!record.deleted) {
				Record seen = last.get(record.thread);
				if (seen == null || seen.timestamp <= record.timestamp) {
					last.put(record.thread, record);
				}
				if ("unread".equals(record.status)) {
					unread.merge(record.thread, 1, Integer::sum);
				}
			}
		}
		List<Record> latest = new ArrayList<Record>(last.values());
		latest.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
		JsonArray reply = new JsonArray();
		for (Record record : latest) {
			long serverTime = record.timestamp;
			for (Event event : account.events) {
				if (record.thread.equals(event.thread)) {
					serverTime = Math.max(serverTime, event.timestamp);
				}
			}
			JsonObject thread = new JsonObject();
			thread.addProperty("archive_id", record.archiveId);
			thread.addProperty("contacts", record.thread);
			thread.addProperty("thread_id", record.thread);
			thread.addProperty("thread_type", record.threadType);
			thread.addProperty("unread_msgs", String.valueOf(unread.containsKey(record.thread) ? unread.get(record.thread) : 0));
			State.Group group = state.groups.get(record.thread);
			if ("group".equals(record.threadType) && group != null) {
				JsonObject payload = new JsonObject();
				payload.addProperty("group_name", group.name);
				StringBuilder members = new StringBuilder();
				for (String ctmId : group.members) {
					Account member = state.accounts.get(ctmId);
					if (member != null) {
						members.append(members.length() > 0 ? "," : "").append(member.address());
					}
				}
				payload.addProperty("group_members", members.toString());
				thread.add("payload", payload);
			}
			JsonObject message = recordJson(account, record);
			message.addProperty("event", String.valueOf(serverTime));
			thread.add("last_msg", message);
			reply.add(thread);
		}
		return json(200, reply);
	}

	/** A page of a thread's messages at or before "timestamp", newest first when reversed. */
	private Reply messages(Request r) {
		Account account = archiveOwner(r);
		if (account == null) {
			return unauthorized();
		}
		String thread = r.p("contacts") != null ? r.p("contacts") : r.p("thread_id");
		long before = r.p("timestamp") != null ? Long.parseLong(r.p("timestamp")) : Long.MAX_VALUE;
		int limit = r.p("limit") != null ? Integer.parseInt(r.p("limit")) : Integer.MAX_VALUE;
		List<Record> page = new ArrayList<Record>();
		for (int i = account.archive.size() - 1; i >= 0 && page.size() < limit; i--) {
			Record record = account.archive.get(i);
			if (!record.deleted && record.thread.equals(thread) && record.timestamp <= before) {
				page.add(record);
			}
		}
		if (!"true".equals(r.p("reversed"))) {
			Collections.reverse(page);
		}
		JsonArray reply = new JsonArray();
		for (Record record : page) {
			reply.add(recordJson(account, record));
		}
		return json(200, reply);
	}

	/** What changed in a thread after "timestamp": new records and action items, newest first. */
	private Reply deltas(Request r) {
		Account account = archiveOwner(r);
		if (account == null) {
			return unauthorized();
		}
		String thread = r.p("thread_id") != null ? r.p("thread_id") : r.p("contacts");
		long after = r.p("timestamp") != null ? Long.parseLong(r.p("timestamp")) : 0L;
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Record record : account.archive) {
			if (!record.deleted && record.thread.equals(thread) && record.timestamp > after) {
				items.add(recordJson(account, record));
			}
		}
		for (Event event : account.events) {
			if (thread != null && thread.equals(event.thread) && event.timestamp > after) {
				JsonObject item = new JsonObject();
				item.addProperty("archive_id", event.archiveId);
				item.addProperty("action", event.action);
				item.addProperty("contacts", event.thread);
				item.addProperty("status", event.status);
				item.addProperty("timestamp", String.valueOf(event.timestamp));
				items.add(item);
			}
		}
		items.sort((a, b) -> Long.compare(Long.parseLong(b.get("timestamp").getAsString()),
				Long.parseLong(a.get("timestamp").getAsString())));
		JsonArray reply = new JsonArray();
		for (JsonObject item : items) {
			reply.add(item);
		}
		return json(200, reply);
	}

	// ----------------------------------------------------------------------------------------
	// Version check, location, pages, updater

	private Reply version() {
		JsonObject reply = new JsonObject();
		reply.addProperty("minimum_version", state.minimumVersion);
		Release release = state.releases.get(ReplacementServer.APP_PACKAGE);
		reply.addProperty("latest_version", release == null ? state.minimumVersion : release.versionCode);
		reply.addProperty("checked_at", System.currentTimeMillis());
		return json(200, reply);
	}

	private Reply locationConfig() {
		JsonObject reply = new JsonObject();
		reply.addProperty("interval", state.locationInterval);
		reply.addProperty("auth_method", 1);
		reply.addProperty("url", owner.baseUrl() + "/location/report");
		return json(200, reply);
	}

	private Reply reportLocation(Request r) {
		String where = r.params.toString();
		state.locations.put(r.account != null ? r.account.ctmId : "anonymous", where);
		JsonObject reply = new JsonObject();
		reply.addProperty("response", "success");
		reply.addProperty("msg", "Location received");
		return json(200, reply);
	}

	/** The About links' pages, and the profile pages that the social links' display_url names. */
	// ----------------------------------------------------------------------------------------
	// Song search (the app's songSearchUrl, CTMRestClient.SmartMusic): pages of the songs whose
	// title, artist or genre (any of them for the path without a field) contains the query

	private static final int SONGS_PER_PAGE = 3;

	private Reply searchSongs(Request r, String field) {
		String query = r.p("query") == null ? "" : r.p("query").trim().toLowerCase(java.util.Locale.ROOT);
		int page = r.p("page") == null ? 1 : r.p("page").matches("\\d{1,6}") ? Integer.parseInt(r.p("page")) : 0;
		if (query.length() == 0 || page < 1) {
			return error(400, "invalid_request", "a query and a page from 1 are needed");
		}
		List<State.Song> found = new ArrayList<State.Song>();
		for (State.Song song : state.songs) {
			String text = field == null ? song.title + "\n" + song.artist + "\n" + song.genre
					: field.equals("title") ? song.title : field.equals("artist") ? song.artist : song.genre;
			if (text.toLowerCase(java.util.Locale.ROOT).contains(query)) {
				found.add(song);
			}
		}
		JsonArray results = new JsonArray();
		for (int i = (page - 1) * SONGS_PER_PAGE; i < Math.min(found.size(), page * SONGS_PER_PAGE); i++) {
			State.Song song = found.get(i);
			JsonObject json = new JsonObject();
			json.addProperty("genre", song.genre);
			json.addProperty("title", song.title);
			json.addProperty("thumbnail", owner.baseUrl() + "/music/art/" + song.id + ".png");
			json.addProperty("artist", song.artist);
			json.addProperty("music_url", owner.baseUrl() + "/music/preview/" + song.id + ".wav");
			json.addProperty("src", owner.baseUrl() + "/music/store/" + song.id);
			results.add(json);
		}
		JsonObject reply = new JsonObject();
		reply.add("results", results);
		reply.addProperty("page", page);
		reply.addProperty("total_pages", (found.size() + SONGS_PER_PAGE - 1) / SONGS_PER_PAGE);
		return json(200, reply);
	}

	/** A song's preview (a short tone of its own pitch), album art (the server's one picture) or store page. */
	private Reply song(String part, String id) throws IOException {
		for (int index = 0; index < state.songs.size(); index++) {
			State.Song song = state.songs.get(index);
			if (!song.id.equals(id)) {
				continue;
			} else if (part.equals("art")) {
				return new Reply(200, "image/png", ReplacementServer.icon());
			} else if (part.equals("store")) {
				String html = "<html><head><title>" + song.title + "</title></head><body><h1>" + song.title + "</h1><p>"
						+ song.artist + " (" + song.genre + ")</p></body></html>";
				return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
			// half a second of an 8 kHz, 8-bit mono sine wave, as a WAV file
			int samples = 4000;
			java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
					.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
					.putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
			for (int i = 0; i < samples; i++) {
				wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * (262 + 40 * index) * i / 8000.0)));
			}
			return new Reply(200, "audio/wav", wav.array());
		}
		return error(404, "not_found", "no such song");
	}

	private Reply page(String name, String socialId) {
		String title = socialId != null ? name + " profile " + socialId : name.equals("terms") ? "Terms of Service"
				: name.equals("privacy") ? "Privacy Policy" : "Gero";
		String text = name.equals("home") ? "Free messages, voice and groups between friends."
				: "This page is served by the replacement server of the Gero app.";
		String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
				+ "</p></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ----------------------------------------------------------------------------------------
	// Twitter and LinkedIn sign-in stand-in (OAuth 1.0a, signpost's three endpoints)

	/**
	 * request_token gives a request token to the app's consumer key (settings' twitterConsumerKey,
	 * linkedinConsumerKey); the authorize page asks the user to allow the app and redirects to the
	 * app's callback with a verifier; access_token exchanges token and verifier for an access token
	 * that names its user, as the other stand-ins' tokens do, for the registration.
	 */
	private Reply oauth(Request r, String network, String step) throws Exception {
		Map<String, String> header = new HashMap<String, String>();
		if (r.token != null && r.token.startsWith("OAuth ")) {
			for (String pair : r.token.substring(6).split(",")) {
				String[] kv = pair.trim().split("=", 2);
				header.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
			}
		}
		header.putAll(r.params);
		if (step.equals("request_token")) {
			if (!String.valueOf(header.get("oauth_consumer_key")).equals(ReplacementServer.loadSettings().getProperty(network + "ConsumerKey"))
					|| header.get("oauth_callback") == null) {
				return form(401, "error=unknown_consumer");
			}
			State.Grant grant = new State.Grant();
			grant.network = network;
			grant.secret = state.randomHex();
			grant.callback = header.get("oauth_callback");
			String token = state.randomHex();
			state.grants.put(token, grant);
			return form(200, "oauth_token=" + token + "&oauth_token_secret=" + grant.secret + "&oauth_callback_confirmed=true");
		}
		String token = header.get("oauth_token");
		State.Grant grant = token == null ? null : state.grants.get(token);
		if (grant == null || !grant.network.equals(network)) {
			return form(401, "error=unknown_token");
		}
		if (step.equals("authorize") && "GET".equals(r.method)) {
			String html = "<html><head><title>Authorize Gero</title></head><body><h1>Let Gero use your " + network
					+ " account?</h1><form method='post' action='/oauth/" + network + "/authorize'>"
					+ "<input type='hidden' name='oauth_token' value='" + token + "'/>"
					+ "<input type='text' name='user'/><input type='submit' value='Authorize app'/></form></body></html>";
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else if (step.equals("authorize")) {
			grant.user = r.p("user") == null || r.p("user").length() == 0 ? network + "-user" : r.p("user");
			grant.verifier = state.randomDigits(8);
			Reply reply = new Reply(302, "text/html; charset=utf-8", new byte[0]);
			reply.location = grant.callback + (grant.callback.contains("?") ? "&" : "?") + "oauth_token=" + token
					+ "&oauth_verifier=" + grant.verifier;
			return reply;
		}
		if (grant.verifier == null || !grant.verifier.equals(header.get("oauth_verifier"))) {
			return form(401, "error=not_authorized");
		}
		state.grants.remove(token);
		String access = "standin." + java.util.Base64.getUrlEncoder().withoutPadding()
				.encodeToString((grant.user + "|" + network).getBytes(StandardCharsets.UTF_8));
		return form(200, "oauth_token=" + access + "&oauth_token_secret=" + state.randomHex());
	}

	private static Reply form(int status, String body) {
		return new Reply(status, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
	}

	/** The old service's sign-in form; its answer moves the user to a new account. */
	private static Reply migrationPage(String error) {
		String html = "<html><head><title>Migration</title></head><body><h1>Sign in with your old account</h1>"
				+ (error == null ? "" : "<p>" + error + "</p>") + "<form method='post' action='/migration/login'>"
				+ "<input type='text' name='user_id'/><input type='password' name='password'/>"
				+ "<input type='submit' value='Sign in'/></form></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Checks the old user and password, and redirects the app to its new id and a token. */
	private Reply migrate(Request r) throws Exception {
		String userId = r.p("user_id");
		String password = state.legacyUsers.get(userId);
		if (password == null || !password.equals(r.p("password"))) {
			return migrationPage("Wrong user id or password.");
		}
		Account account = state.migrated.get(userId);
		if (account == null) {
			account = state.create(null, userId);
			state.migrated.put(userId, account);
			ReplacementServer.log("old user " + userId + " moved to account " + account.ctmId);
		}
		Reply reply = new Reply(302, "text/html; charset=utf-8", new byte[0]);
		reply.location = MIGRATION_REDIRECT + "?userId=" + URLEncoder.encode(account.ctmId, "UTF-8") + "&token="
				+ URLEncoder.encode(state.newToken(account), "UTF-8");
		return reply;
	}

	private JsonObject releaseJson(Release release) {
		JsonObject json = new JsonObject();
		json.addProperty("application_name", release.name);
		json.addProperty("url", owner.baseUrl() + "/updater/apk/" + release.packageName + "-" + release.versionCode + ".apk");
		json.addProperty("img_url", owner.baseUrl() + "/updater/icon.png");
		json.addProperty("filesize", release.apk.length);
		json.addProperty("checksum", sha1(release.apk));
		json.addProperty("version_code", release.versionCode);
		json.addProperty("package_name", release.packageName);
		json.addProperty("description", release.description);
		json.addProperty("is_mandatory", release.mandatory ? 1 : 0);
		json.addProperty("is_whitelisted", 1);
		json.addProperty("baseline_version", state.minimumVersion);
		return json;
	}

	private Reply updates(Request r) {
		Release main = state.releases.get(r.p("package_name"));
		if (main == null) {
			return error(404, "not_found", "no release of " + r.p("package_name"));
		}
		JsonObject reply = new JsonObject();
		reply.add("main", releaseJson(main));
		JsonArray related = new JsonArray();
		if ("1".equals(r.p("related"))) {
			for (Release release : state.releases.values()) {
				if (release != main) {
					related.add(releaseJson(release));
				}
			}
		}
		reply.add("related", related);
		if (state.updatesListCut) {
			String whole = reply.toString();
			return new Reply(200, "application/json; charset=utf-8", whole.substring(0, whole.length() / 2).getBytes(StandardCharsets.UTF_8));
		}
		return json(200, reply);
	}

	// ----------------------------------------------------------------------------------------
	// Helpers

	/** The token's account when it is the one named (a null name accepts any signed-in account). */
	private static Account authorized(Request r, String ctmId) {
		return r.account != null && (ctmId == null || ctmId.equals(r.account.ctmId)) ? r.account : null;
	}

	private static Reply json(int status, JsonElement body) {
		return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply success() {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", "success");
		return json(200, reply);
	}

	private static Reply error(int status, String code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("error", code);
		reply.addProperty("error_message", message);
		return json(status, reply);
	}

	private static Reply unauthorized() {
		return error(401, "unauthorized", "a valid token for this account is needed");
	}

	static String sha1(String text) {
		return sha1(text.getBytes(StandardCharsets.UTF_8));
	}

	static String sha1(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads method, path, query, and a form, multipart or JSON body into one parameter map. */
	private static Request read(HttpExchange exchange) throws IOException {
		Request r = new Request();
		r.method = exchange.getRequestMethod().toUpperCase();
		r.path = exchange.getRequestURI().getPath();
		parseForm(exchange.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim(), r);
		} else {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
					JsonElement value = entry.getValue();
					r.params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
				}
			} else {
				parseForm(text, r.params);
			}
		}
		String token = exchange.getRequestHeaders().getFirst("Authorization");
		r.token = token == null ? null : token.trim();
		return r;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request r) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> starts = new ArrayList<Integer>();
		for (int i = 0; i + delimiter.length <= body.length; i++) {
			int j = 0;
			while (j < delimiter.length && body[i + j] == delimiter[j]) {
				j++;
			}
			if (j == delimiter.length) {
				starts.add(i);
				i += delimiter.length - 1;
			}
		}
		for (int k = 0; k + 1 < starts.size(); k++) {
			int start = starts.get(k) + delimiter.length + 2;
			int end = starts.get(k + 1) - 2;
			String part = new String(body, start, Math.max(0, end - start), StandardCharsets.ISO_8859_1);
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			byte[] content = java.util.Arrays.copyOfRange(body, start + split + 4, Math.max(start + split + 4, end));
			if (headers.contains("filename=")) {
				r.files.put(name.group(1), content);
			} else {
				r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
	}
}

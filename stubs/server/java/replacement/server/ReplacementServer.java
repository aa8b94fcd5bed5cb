/*
 * Replacement server for the app maker's backend, which cannot be had. It is a small working server
 * on loopback that plays both of its parts, from the contract in the app's own callers:
 * - REST (RestApi): account lookup, PIN request and verification, social registration, profile,
 *   credits, social and number links, the Twitter and LinkedIn sign-in pages (an OAuth 1.0a
 *   stand-in), share by SMS, voice upload and download, the archive API
 *   (get_threads, get_messages, get_deltas), the version check, location config, the About pages,
 *   the updater's JSON and a song search over a few made-up songs (with their preview tones);
 * - XMPP (XmppServer): SASL login with the account id and REST token, message routing with the
 *   server ack, receipts, carbons, and the roster, profile, archive, blocking and groupchat IQs.
 * All state is in memory (State) and every answer is computed from it. The PIN it would text is
 * printed to its log and handed, as the activation SMS the app reads, to the SmsListener.
 * Ports and the XMPP domain come from the app's settings file, app_config.properties.
 * Tests start it in-process; the README's command runs it alone (main).
 */
package replacement.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import replacement.server.State.Account;
import replacement.server.State.Release;

public final class ReplacementServer {

	/** Receives each SMS the server would send: activation codes, relayed messages, invitations. */
	public interface SmsListener {
		void onSms(String from, String to, String text);
	}

	/** Sender and text of the activation SMS, as the app's SMS receiver reads them. */
	public static final String ACTIVATION_SENDER = "15550100199";
	public static final String ACTIVATION_TEXT = "Your Example activation code is: ";
	/** Prefix of the sender of SMS relayed from an app user ("5550" + the user's number). */
	public static final String RELAY_PREFIX = "5550";
	public static final String APP_PACKAGE = "com.pelvetra.gero";
	public static final String SETTINGS = "app_config.properties";

	private static byte[] icon;

	private final Properties settings;
	private final int wantedRestPort;
	private final int wantedXmppPort;
	private final String domain;
	private final String restHost;
	private final String xmppHost;
	private final State state = new State();
	private HttpServer http;
	private java.util.concurrent.ExecutorService restWorkers;
	private XmppServer xmpp;
	private int restPort;
	private int xmppPort;
	private volatile SmsListener smsListener;

	/** A server on the ports of the settings file. */
	public ReplacementServer() {
		this(-1, -1);
	}

	/** A server on the given ports (0 picks free ones, a negative port takes the settings'). */
	public ReplacementServer(int restPort, int xmppPort) {
		settings = loadSettings();
		wantedRestPort = restPort >= 0 ? restPort : Integer.parseInt(settings.getProperty("restPort", "18080"));
		wantedXmppPort = xmppPort >= 0 ? xmppPort : Integer.parseInt(settings.getProperty("xmppPort", "15222"));
		domain = settings.getProperty("xmppDomain", "localhost");
		restHost = java.net.URI.create(settings.getProperty("primaryServerUrl", "http://localhost")).getHost();
		xmppHost = settings.getProperty("xmppHost", "localhost");
		publishRelease(APP_PACKAGE, "Gero", 1, false, "The release you have.");
	}

	/** The settings file from the class path, else from the source tree. */
	public static Properties loadSettings() {
		Properties properties = new Properties();
		try (InputStream in = ReplacementServer.class.getClassLoader().getResourceAsStream(SETTINGS)) {
			if (in != null) {
				properties.load(in);
				return properties;
			}
		} catch (IOException e) {
			// try the source tree
		}
		File file = new File("src/main/resources/" + SETTINGS);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				log("cannot read " + file + ": " + e);
			}
		}
		return properties;
	}

	public synchronized void start() throws IOException {
		if (http != null) {
			return;
		}
		xmpp = new XmppServer(this, state, domain);
		xmppPort = xmpp.start(wantedXmppPort);
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedRestPort), 0);
		} catch (IOException e) {
			xmpp.stop();
			throw e;
		}
		http.createContext("/", new RestApi(this, state, xmpp));
		restWorkers = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "replacement-rest");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(restWorkers);
		http.start();
		restPort = http.getAddress().getPort();
		log("REST on " + baseUrl() + ", XMPP on " + xmppHost + ":" + xmppPort + " (domain " + domain + ")");
	}

	public synchronized void stop() {
		if (http == null) {
			return;
		}
		http.stop(0);
		restWorkers.shutdownNow();
		xmpp.stop();
		http = null;
		log("stopped");
	}

	public int getRestPort() {
		return restPort;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public String getDomain() {
		return domain;
	}

	public String baseUrl() {
		return "http://" + restHost + ":" + restPort;
	}

	public void setSmsListener(SmsListener listener) {
		smsListener = listener;
	}

	/** Publishes a release of a package for the updater (the app itself starts at version 1). */
	public void publishRelease(String packageName, String name, int versionCode, boolean mandatory, String description) {
		Release release = new Release();
		release.packageName = packageName;
		release.name = name;
		release.versionCode = versionCode;
		release.mandatory = mandatory;
		release.description = description;
		release.apk = apk(packageName, versionCode);
		synchronized (state) {
			state.releases.put(packageName, release);
		}
	}

	/** Serves the updater's list cut short (a broken deployment) or whole again. */
	public void cutUpdatesList(boolean cut) {
		synchronized (state) {
			state.updatesListCut = cut;
		}
	}

	/** Takes the archive service (get_threads, get_messages, get_deltas) down, or brings it back. */
	public void archiveDown(boolean down) {
		synchronized (state) {
			state.archiveDown = down;
		}
	}

	/** How often the location config asks the app to report where it is. */
	public void setLocationInterval(long millis) {
		synchronized (state) {
			state.locationInterval = millis;
		}
	}

	/** The last location report of an account (its parameters), or null. */
	public String lastLocation(String ctmId) {
		synchronized (state) {
			return state.locations.get(ctmId);
		}
	}

	/**
	 * The account's user signs out everywhere (as from the web): its tokens stop working and its
	 * XMPP sessions end with the conflict that tells the app its session was removed.
	 */
	public void signOut(String ctmId) {
		synchronized (state) {
			state.tokens.values().removeIf(ctmId::equals);
			Account account = state.accounts.get(ctmId);
			if (account != null) {
				xmpp.kick(account, "User removed");
			}
		}
	}

	/** The lowest app version the version check accepts. */
	public void setMinimumVersion(int versionCode) {
		synchronized (state) {
			state.minimumVersion = versionCode;
		}
	}

	/**
	 * Signs in by number as the PIN flow would (making the account if new) and returns its ctm_id and
	 * a new token, for tests that need a second account to talk to.
	 */
	public String[] signInByNumber(String msisdn) {
		synchronized (state) {
			Account account = state.byMsisdn(msisdn);
			if (account == null) {
				account = state.create(msisdn, "+" + msisdn);
			}
			return new String[] { account.ctmId, state.newToken(account) };
		}
	}

	/** The texts in an account's archive, each as "direction thread: body" (for tests to read). */
	public java.util.List<String> archiveOf(String msisdn) {
		synchronized (state) {
			java.util.List<String> texts = new java.util.ArrayList<String>();
			for (State.Record record : state.byMsisdn(msisdn).archive) {
				texts.add(record.direction + " " + record.thread + ": " + record.body);
			}
			return texts;
		}
	}

	/** An account's roster on the server: number to name, a favourite's name marked with a star. */
	public java.util.Map<String, String> rosterOf(String msisdn) {
		synchronized (state) {
			java.util.Map<String, String> roster = new java.util.LinkedHashMap<String, String>();
			for (State.Contact contact : state.byMsisdn(msisdn).roster.values()) {
				roster.put(contact.number, contact.favorite ? "*" + contact.name : contact.name);
			}
			return roster;
		}
	}

	/** A contact that an account added elsewhere (another device): it is in the roster that the app loads. */
	public void addToRoster(String msisdn, String number, String name) {
		synchronized (state) {
			Account account = state.byMsisdn(msisdn);
			State.Contact contact = account.roster.computeIfAbsent(number, k -> new State.Contact());
			contact.number = number;
			contact.name = name;
			account.rosterVersion++;
		}
	}

	/** The numbers an account has blocked. */
	public java.util.Set<String> blockedBy(String msisdn) {
		synchronized (state) {
			return new java.util.LinkedHashSet<String>(state.byMsisdn(msisdn).blocked);
		}
	}

	/** The groups an account is in: each group's name to its members' numbers. */
	public java.util.Map<String, java.util.Set<String>> groupsOf(String msisdn) {
		synchronized (state) {
			Account account = state.byMsisdn(msisdn);
			java.util.Map<String, java.util.Set<String>> groups = new java.util.LinkedHashMap<String, java.util.Set<String>>();
			for (State.Group group : state.groups.values()) {
				if (group.members.contains(account.ctmId)) {
					java.util.Set<String> members = new java.util.LinkedHashSet<String>();
					for (String member : group.members) {
						members.add(state.accounts.get(member).address());
					}
					groups.put(group.name, members);
				}
			}
			return groups;
		}
	}

	/** A user of the old service, who can move to a new account through the migration page. */
	public void addLegacyUser(String userId, String password) {
		synchronized (state) {
			state.legacyUsers.put(userId, password);
		}
	}

	void sms(String from, String to, String text) {
		log("SMS from " + from + " to " + to + ": " + text);
		SmsListener listener = smsListener;
		if (listener != null) {
			listener.onSms(from, to, text);
		}
	}

	String photoUrl(Account account, String kind) {
		return account.photoId == null ? null : baseUrl() + "/media/photo/" + account.photoId + "/" + kind;
	}

	static void log(String line) {
		System.out.println("[replacement-server] " + line);
	}

	/** A stand-in package file: a zip that names the package and version. */
	private static byte[] apk(String packageName, int versionCode) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("release.txt"));
			zip.write(("package=" + packageName + "\nversionCode=" + versionCode + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/** The updater's application icon: a 48-pixel green square. */
	static synchronized byte[] icon() throws IOException {
		if (icon == null) {
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(new Color(0x2e, 0x9e, 0x4f));
			graphics.fillRect(0, 0, 48, 48);
			graphics.dispose();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, "png", bytes);
			icon = bytes.toByteArray();
		}
		return icon;
	}

	/** Runs the server alone, on the settings' ports, until the process is killed. */
	public static void main(String[] args) throws Exception {
		final ReplacementServer server = new ReplacementServer();
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		new CountDownLatch(1).await();
	}
}

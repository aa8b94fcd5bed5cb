/*
 * Runs a long-lived Android foreground service that holds one XMPP session for the app's user and
 * carries out commands delivered as start intents. onStart reads an "action" extra and dispatches
 * it to a method. Network sends run on short-lived threads, and results go back to activities as
 * package broadcasts such as ONLINE, OFFLINE, ANNOUNCE and UPDATE_THREAD. establishConnection
 * tries a direct XMPP socket, falls back to BOSH, logs in and restores the saved presence. It then
 * installs listeners that write incoming messages and roster changes into the UserDbAdapter store
 * and raise notifications. Profile, credit and password calls go over HTTP through TokenManager,
 * which receives the live connection after connect and has its tokens cleared whenever the service
 * goes offline.
 */
package com.pelvetra.gero;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.pelvetra.gero.activity.LoginActivity;
import com.pelvetra.gero.activity.MessageListActivity;
import com.pelvetra.gero.activity.MessageThreadActivity;
import com.pelvetra.gero.packet.RequestTokenProvider;
import com.pelvetra.gero.util.TokenManager;
import com.pelvetra.gero.util.TokenRequest;
import com.pelvetra.gero.util.TokenRequestHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XMPPService extends Service {
	/**
	 * Action value handled in onStart that only re-broadcasts the current ONLINE or OFFLINE state
	 * without touching the connection.
	 */
	public static final String CHECK_STATUS = "1";
	/**
	 * Action value handled in onStart that dismisses the new-message notification (NOTIFY_ID).
	 */
	public static final String NOTIFY_CANCEL = "0";

	private SharedPreferences prefs;

	/**
	 * The single live connection, either XMPPConnection or BOSHConnection. It is replaced on each
	 * successful connect and shared by every sender thread and listener.
	 */
	private Connection mConnection;
	private String userid;
	private String firstName = "";
	private String lastName = "";
	private String email = "";
	private String globe = "";
	private String smart = "";
	private String sun = "";
	/**
	 * True only while establishConnection is between starting a connect and finishing login.
	 * Together with online, it makes repeated login calls return early.
	 */
	private boolean connecting = false;
	/**
	 * Records that the current connection fell back to BOSH, so the connectivity receiver knows to
	 * force a fresh attempt that tries the direct socket again.
	 */
	private boolean bosh = false;
	private ConnectionConfiguration config;
	private BOSHConfiguration boshConfig;
	private UserDbAdapter mDbHelper;
	private NotificationManager mNotificationManager;
	/**
	 * Notification id for incoming-message alerts, cancelled and reposted by notifyPhone.
	 */
	private static final int NOTIFY_ID = 1;
	/**
	 * Notification id shared by the foreground notification from startService and every
	 * notifyStatus update, so a status change replaces the ongoing notification instead of adding
	 * one.
	 */
	private static final int STATUS_ID = 2;
	private int icon = R.drawable.ic_status_bar_new_message;
	private int icon_offline = R.drawable.ic_status_bar_offline;
	private int icon_online = R.drawable.ic_status_bar_online;
	private int icon_connecting = R.drawable.ic_status_bar_connecting;
	/**
	 * Fixed once per service instance, so every status notification keeps the same timestamp and
	 * does not reorder as the state changes.
	 */
	private long when = System.currentTimeMillis();

	/**
	 * Created on the thread that constructs the service. It is passed to registerReceiver so
	 * connectivity callbacks run on that thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Static so that isOnline can report the state without a service instance. Only setOnline and
	 * setOffline change it.
	 */
	private static boolean online = false;

	private TokenManager tokenManager;

	/**
	 * Set only after a successful login. The add, rename and roster-listener code reads it, so
	 * those calls rely on a prior connect.
	 */
	private Roster roster;

	/**
	 * Binding is not supported; every command reaches the service through startService intents
	 * handled in onStart.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The framework's default onStartCommand calls onStart, so the command dispatch runs first.
	 * Then startService promotes the service to the foreground, and START_STICKY asks the system
	 * to recreate it if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		startService();

		return START_STICKY;
	}

	/**
	 * Prepares long-lived collaborators before any command arrives: the token manager, the
	 * notification manager, the global packet providers, both connection configurations, the
	 * connectivity receiver, preferences and the database helper.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		tokenManager = new TokenManager(getString(R.string.domain));

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Register custom XMPP providers
		ProviderManager.getInstance().addIQProvider("vCard", "vcard-temp",
				new VCardProvider());

		// The provider registrations are global to Smack, so vCard and token IQ replies are parsed
		// into typed packets for every connection created afterwards.
		ProviderManager.getInstance().addIQProvider("tokens",
				"http://api.pelvetra.com/v1", new RequestTokenProvider());

		// Smack debugging
		XMPPConnection.DEBUG_ENABLED = true;

		// The direct socket configuration. The port comes from a string resource and goes through
		// Integer.parseInt, so a non-numeric resource value fails service creation.
		config = new ConnectionConfiguration(getString(R.string.domain),
				Integer.parseInt(getString(R.string.xmpp_port)));
		config.setReconnectionAllowed(true);
		// Automatic initial presence is turned off because setStatus sends the user's saved
		// presence right after login.
		config.setSendPresence(false);

		// Fallback configuration used when the direct XMPP connect throws XMPPException. It has
		// the same reconnection and presence settings as the direct one.
		boshConfig = new BOSHConfiguration(false,
				getString(R.string.domain), Integer.parseInt(getString(R.string.bosh_port)),
				getString(R.string.bosh_resource), getString(R.string.domain));
		boshConfig.setReconnectionAllowed(true);
		boshConfig.setSendPresence(false);

		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Delivers connectivity changes on mHandler's thread. onDestroy unregisters this receiver.
		registerReceiver(connectivityReceiver, intentToReceiveFilter, null,
				mHandler);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		mDbHelper = UserDbAdapter.getInstance(getApplicationContext());
	}

	/**
	 * Hides both notifications through setOffline(true) and leaves the foreground state. The
	 * disconnect runs on a new thread so network teardown stays off the main thread; any failure,
	 * including a null connection, is swallowed there.
	 */
	@Override
	public void onDestroy() {
		setOffline(true);
		stopForeground(true);
		unregisterReceiver(connectivityReceiver);
		new Thread(new Runnable() {
			public void run() {
				try {
					mConnection.disconnect();
				} catch (Exception ex) {
				}
			}
		}).start();

		super.onDestroy();
	}

	/**
	 * Called through super.onStartCommand. Any exception in the dispatch, such as missing extras
	 * or action, is printed and shown as a disconnected status.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// Runs for every command, so any intent also starts a login from the stored session
			// when offline. The online and connecting guard in establishConnection turns repeats
			// into no-ops.
			loginFromDb();
			Bundle extras = intent.getExtras();
			String action = extras.getString("action");
			if (action.equals(getString(R.string.login))) {
				String userid = extras.getString("userid");
				String password = extras.getString("password");
				boolean session = extras.getBoolean("session");
				// The same session flag is passed as both session and reconnect. A non-session
				// login that fails therefore reports CONNECT_FAILED and is treated as a logout.
				login(userid, password, session, session);
			} else if (action.equals(getString(R.string.status))) {
				String presence = extras.getString("presence");
				String status = extras.getString("status");
				setStatus(presence, status);
			} else if (action.equals(getString(R.string.add_buddy))) {
				String buddyid = extras.getString("buddyid");
				String screenname = extras.getString("screenname");
				addBuddy(buddyid, screenname);
			} else if (action.equals(getString(R.string.rename_buddy))) {
				String buddyid = extras.getString("buddyid");
				String screenname = extras.getString("screenname");
				renameBuddy(buddyid, screenname);
			} else if (action.equals(getString(R.string.send))) {
				String to = extras.getString("to");
				String message = extras.getString("message");
				sendMessage(to, message);
			} else if (action.equals(NOTIFY_CANCEL)) {
				mNotificationManager.cancel(NOTIFY_ID);
			} else if (action.equals(getString(R.string.block_buddy))) {
				String buddyid = extras.getString("buddyid");
				block(buddyid);
			} else if (action.equals(getString(R.string.delete_buddy))) {
				String buddyid = extras.getString("buddyid");
				delete(buddyid);
			} else if (action.equals(getString(R.string.credits))) {
				getCredits();
			} else if (action.equals(getString(R.string.profile))) {
				getProfile();
			} else if (action.equals(getString(R.string.change_name))) {
				String fn = extras.getString("first_name");
				String ln = extras.getString("last_name");
				changeName(fn, ln);
			} else if (action.equals(getString(R.string.change_email))) {
				String email = extras.getString("email");
				changeEmail(email);
			} else if (action.equals(getString(R.string.change_password))) {
				String oldPassword = extras.getString("old_password");
				String newPassword = extras.getString("new_password");
				changePassword(oldPassword, newPassword);
			} else if (action.equals(getString(R.string.add_favorites))) {
				String buddyid = extras.getString("buddyid");
				addFavorites(buddyid);
			} else if (action.equals(getString(R.string.remove_favorites))) {
				String buddyid = extras.getString("buddyid");
				removeFavorites(buddyid);
			} else if (action.equals(CHECK_STATUS)) {
				broadcastStatus();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure in a command is shown as disconnected without cancelling notifications,
			// because the argument is false.
			setOffline(false);
		}
	}

	/**
	 * Returns the cached id when it is non-empty. Otherwise it reads the stored session row and
	 * caches its user_id. A read error or an empty value gives null, which connectionClosed uses
	 * as the sign that no user is logged in.
	 */
	public String getUserId() {
		String value = null;
		if (userid != null && !userid.equals("")) {
			value = userid;
		} else {
			// check database
			Cursor c = null;
			try {
				// The column is read without moving the cursor, so this relies on getSession
				// returning it already positioned; any exception is ignored and yields null.
				c = mDbHelper.getSession();
				String useridFromDb = c.getString(c
						.getColumnIndex("user_id"));
				if (useridFromDb != null && !useridFromDb.equals("")) {
					userid = useridFromDb;
					value = userid;
				}
			} catch (Exception ex) {
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return value;
	}

	/**
	 * Re-logs in with the stored id and password. session and reconnect are both true, so a
	 * failure neither reports CONNECT_FAILED nor logs the user out. If no session row exists, the
	 * exception is ignored and nothing happens.
	 */
	public void loginFromDb() {
		Cursor c = null;
		try {
			c = mDbHelper.getSession();
			String userid = c.getString(c
					.getColumnIndex("user_id"));
			String password = c.getString(c
					.getColumnIndex("password"));
			login(userid, password, true, true);
		} catch (Exception ex) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Hands the work to a new thread because connecting and logging in block on the network and
	 * must not run on the main thread.
	 */
	public void login(final String userid, final String password,
			final boolean session, final boolean reconnect) {
		new Thread(new Runnable() {
			public void run() {
				establishConnection(userid, password, session, reconnect);
			}
		}).start();
	}

	// Establish a connection with the XMPP server
	public synchronized void establishConnection(String userid, String password,
			boolean session, boolean reconnect) {
		// Synchronized so that only one attempt runs at a time. Everything up to the first catch
		// must succeed or the attempt is rolled back; the roster and contact sync afterwards is
		// best-effort.
		final String chikkaid;
		try {
			// Skips the attempt when already online or mid-connect. This makes loginFromDb safe to
			// call on every command and every connectivity change.
			if (online || connecting) {
				return;
			}
			// Shows the disconnected status and clears HTTP tokens before reconnecting, so no
			// token from a previous connection is reused.
			setOffline(false);
			// Drops any earlier connection before creating a new one, so listeners from the old
			// session stop receiving packets.
			if (mConnection != null) {
				mConnection.disconnect();
				mConnection = null;
			}
			connecting = true;
			// Only an XMPPException from the direct connect falls back to BOSH; any other
			// exception goes straight to the outer failure handling.
			try {
				// try to connect via XMPP
				mConnection = new XMPPConnection(config);
				mConnection.connect();
				bosh = false;
			} catch (XMPPException ex) {
				// try to connect via bosh
				mConnection = new BOSHConnection(boshConfig);
				mConnection.connect();
				bosh = true;
			}
			// The token manager gets the new connection before login.
			tokenManager.setConnection(mConnection);

			notifyStatus(getString(R.string.connecting), icon_connecting,
					MessageListActivity.class);

			// Authentication happens after the transport is chosen. A SASL failure here is
			// recognised in the catch below by its exception message.
			mConnection.login(userid, password, getString(R.string.resource));

			setOnline();

			connecting = false;

			// Keeps only the local part of the bound JID, for example "alice@host/res" becomes
			// "alice". The listeners below capture it as the owner id for their database writes.
			chikkaid = StringUtils.parseName(mConnection
					.getUser());

			this.userid = chikkaid;

			// update database
			mDbHelper.createUser(chikkaid);
			// Stores the password that just worked, so loginFromDb and getUserId can restore this
			// account later.
			mDbHelper.setSession(chikkaid, password);

			// The broadcast is limited to this app's package because it carries the password
			// extra.
			Intent i = new Intent("com.pelvetra.gero.LOGIN_SUCCESS");
			i.setPackage(getPackageName());
			i.putExtra("userid", chikkaid);
			i.putExtra("password", password);
			i.putExtra("session", session);
			sendBroadcast(i);

			// Restores the presence last saved by setStatus. If no row exists or a column is
			// missing, the catch closes the cursor and falls back to code "0", which is available
			// with an empty status.
			Cursor presence = null;
			try {
				presence = mDbHelper.getStatus(chikkaid);
				presence.moveToFirst();
				String mode = presence.getString(presence
						.getColumnIndex("presence"));
				String status = presence.getString(presence
						.getColumnIndexOrThrow("status"));
				presence.close();
				setStatus(mode, status);
			} catch (Exception ex) {
				if (presence != null) {
					presence.close();
				}
				setStatus("0", "");
			}

			// Message packet listener for incoming messages
			mConnection.addPacketListener(new PacketListener() {
				// Handles chat messages only: it stores the body against the sender's local id,
				// marks the thread unread, tells open screens to refresh and then raises the
				// new-message notification.
				public void processPacket(Packet packet) {
					Message message = (Message) packet;
					String body = message.getBody();
					String buddyid = StringUtils.parseName(message.getFrom());
					mDbHelper.receiveMessage(chikkaid, buddyid, body);
					mDbHelper.setUnread(chikkaid, buddyid);
					updateThread();
					notifyPhone(buddyid, body);
				}
			}, new MessageTypeFilter(Message.Type.chat));

			// Message packet listener for incoming error messages
			mConnection.addPacketListener(new PacketListener() {
				// Maps error conditions to announcements: "not-supported" and "blacklisted" get
				// fixed texts. When the packet has no error object, getError() throws, and the
				// catch announces the message body instead. Any other failure inside the try gets
				// the general error text.
				public void processPacket(Packet packet) {
					Intent i = new Intent("com.pelvetra.gero.ANNOUNCE");
					try {
						String error = packet.getError().getMessage();
						if (error.equals("not-supported")) {
							i.putExtra("message",
									getString(R.string.recipient_not_supported));
						} else if (error.equals("blacklisted")) {
							i.putExtra("message",
									getString(R.string.recipient_blacklisted));
						}
					} catch (Exception ex) {
						if (packet.getError() == null) {
							i.putExtra("message", ((Message) packet).getBody());
						} else {
							i.putExtra("message",
									getString(R.string.general_error));
						}
					}
					sendBroadcast(i);
				}
			}, new MessageTypeFilter(Message.Type.error));

			// Presence packet listener for incoming error presence
			mConnection.addPacketListener(new PacketListener() {
				// Receives every presence packet, but a presence without an error makes getError()
				// throw and is silently dropped. Only error presences with "blacklisted",
				// "blocked" or "not-supported" conditions produce an announcement.
				public void processPacket(Packet packet) {
					try {
						String error = packet.getError().getMessage();
						Intent i = new Intent("com.pelvetra.gero.ANNOUNCE");
						if (error.equals("blacklisted")) {
							i.putExtra("message",
									getString(R.string.add_blacklisted));
						} else if (error.equals("blocked")) {
							i.putExtra("message", getString(R.string.add_blocked));
						} else if (error.equals("not-supported")) {
							i.putExtra("message", getString(R.string.add_invalid));
						}
						sendBroadcast(i);
					} catch (Exception ex) {
					}
				}
			}, new PacketTypeFilter(Presence.class));

			// Keeps the notification and broadcasts in step with Smack's automatic reconnection: a
			// failed reconnect or an error close goes offline, and a successful reconnect goes
			// online again.
			mConnection.addConnectionListener(new ConnectionListener() {
				public void reconnectingIn(int seconds) {
				}

				public void reconnectionFailed(Exception e) {
					setOffline(false);
				}

				public void reconnectionSuccessful() {
					setOnline();
				}

				// A normal close only shows offline when no user id can be found, so a close while
				// a user is known leaves the state unchanged.
				public void connectionClosed() {
					if (getUserId() == null) {
						setOffline(false);
					}
				}

				public void connectionClosedOnError(Exception e) {
					setOffline(false);
				}
			});
		} catch (Exception ex) {
			// Rolls back a failed attempt. A SASL DIGEST-MD5 failure means bad credentials, so it
			// reports LOGIN_FAILED and logs out. Other errors report CONNECT_FAILED unless this
			// was a background reconnect.
			boolean logout = false;
			String error = ex.getMessage();
			if (error != null
					&& error.equals("SASL authentication failed using mechanism DIGEST-MD5")) {
				sendBroadcast(new Intent("com.pelvetra.gero.LOGIN_FAILED"));
				logout = true;
			} else {
				if (!reconnect) {
					sendBroadcast(new Intent("com.pelvetra.gero.CONNECT_FAILED"));
				}
			}
			// A login that was not meant to keep a session always logs out on failure, which
			// cancels both notifications instead of showing disconnected.
			if (!session) {
				logout = true;
			}
			// Disconnects whatever connection was half-built; errors are ignored because the
			// attempt is already being abandoned.
			if (mConnection != null) {
				try {
					mConnection.disconnect();
				} catch (Exception e) {
				}
			}
			// Resets the connecting flag so the next login call is not blocked by the guard.
			setOffline(logout);
			return;
		}

		// Everything above this line will throw an exception if unable to
		// connect
		try {
			// Syncronize phone contacts
			try {
				// A contact sync failure, such as missing permission or a null number, is printed
				// and does not stop the roster import.
				syncPhoneContacts();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// add buddies to list
			roster = mConnection.getRoster();
			// Buddies are collected into a list first, possibly with a blocking vCard load each,
			// and then written to the database in one pass.
			try {
				Collection<RosterEntry> rosterEntries = roster.getEntries();
				List<String[]> buddies = new ArrayList<String[]>();
				for (RosterEntry r : rosterEntries) {
					String buddy = r.getUser();
					String screenname = r.getName();
					// Only mutual subscriptions (type both) become buddies; one-way or pending
					// entries are skipped.
					if (r.getType() == RosterPacket.ItemType.both) {
						// With no roster name, the vCard FN field is used as the screen name. If
						// the vCard load fails, the buddy is stored with an empty name.
						if (screenname == null || screenname.equals("")) {
							try {
								VCard v = new VCard();
								v.load(mConnection, buddy);
								buddies.add(new String[] {
										StringUtils.parseName(buddy),
										v.getField("FN") });
							} catch (Exception ex) {
								buddies.add(new String[] {
										StringUtils.parseName(buddy), "" });
							}
						} else {
							buddies.add(new String[] {
									StringUtils.parseName(buddy), screenname });
						}
					}
				}
				for (String[] n : buddies) {
					mDbHelper.setBuddy(chikkaid, n[0], n[1], true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Keeps the database in step with later roster pushes. Adds and updates of mutual
			// entries go through processAdd, while deletions remove the buddy for any entry type.
			roster.addRosterListener(new RosterListener() {
				public void entriesAdded(Collection<String> addresses) {
					for (String s : addresses) {
						RosterEntry r = roster.getEntry(s);
						// getEntry may not find the address, in which case r is null and the
						// exception ends the loop; updateThread is then skipped for this batch.
						if (r.getType() == RosterPacket.ItemType.both) {
							processAdd(r);
						}
					}
					updateThread();
				}

				public void entriesUpdated(Collection<String> addresses) {
					for (String s : addresses) {
						RosterEntry r = roster.getEntry(s);
						if (r.getType() == RosterPacket.ItemType.both) {
							processAdd(r);
						}
					}
					updateThread();
				}

				public void entriesDeleted(Collection<String> addresses) {
					for (String s : addresses) {
						mDbHelper.deleteBuddy(chikkaid,
								StringUtils.parseName(s));
					}
					updateThread();
				}

				// Presence changes of buddies are not tracked.
				public void presenceChanged(Presence presence) {
				}
			});

		} catch (Exception ex) {
		}
	}

	/**
	 * Maps the numeric presence code to a Smack presence: 1 is dnd, 2 is away, 3 is an invisible
	 * type with no status text, and any other number is available. A non-numeric code throws
	 * NumberFormatException before anything is sent or saved.
	 */
	public void setStatus(String presence, String status) {
		final Presence p = new Presence(Presence.Type.available);
		// The fixed priority applies to every code.
		p.setPriority(5);
		switch (Integer.parseInt(presence)) {
		case 1:
			p.setMode(Presence.Mode.dnd);
			p.setStatus(status);
			break;
		case 2:
			p.setMode(Presence.Mode.away);
			p.setStatus(status);
			break;
		case 3:
			p.setType(Presence.Type.invisible);
			break;
		default:
			p.setMode(Presence.Mode.available);
			p.setStatus(status);
			break;
		}
		try {
			// The packet goes out on its own thread while the database update below runs right
			// away, so the saved status changes even if the send later fails.
			new Thread(new Runnable() {
				public void run() {
					try {
						mConnection.sendPacket(p);
					} catch (Exception ex) {
						setOffline(false);
					}
				}
			}).start();
			// Saves the code and text that establishConnection reads back on the next login.
			String userid = getUserId();
			mDbHelper.updateUser(userid, "presence", presence);
			mDbHelper.updateUser(userid, "status", status);
		} catch (Exception ex) {
		}
	}

	/**
	 * Stores or refreshes a mutual roster entry. It announces "added" only when the buddy was not
	 * already in the database, so updates to known buddies stay silent.
	 */
	public void processAdd(RosterEntry r) {
		final String userid = getUserId();
		final String buddyid = StringUtils.parseName(r.getUser());
		boolean buddies = true;
		// The existing-buddy check must run before setBuddy, which would otherwise make every
		// entry look known.
		if (!mDbHelper.isBuddy(userid, buddyid)) {
			buddies = false;
		}
		String screenName;
		// Falls back to the vCard FN field, or to the bare id if the vCard load fails with
		// XMPPException; an FN that is missing or empty is stored as is.
		if (r.getName() != null) {
			screenName = r.getName();
		} else {
			try {
				VCard v = new VCard();
				v.load(mConnection, r.getUser());
				screenName = v.getField("FN");
			} catch (XMPPException e) {
				screenName = buddyid;
			}
		}
		mDbHelper.setBuddy(userid, buddyid, screenName, true);
		// A null or empty stored name is replaced by the id only for the announcement text.
		if (screenName == null || screenName.equals("")) {
			screenName = buddyid;
		}
		if (!buddies) {
			sendBroadcast(new Intent("com.pelvetra.gero.ANNOUNCE").putExtra(
					"message", screenName + " " + getString(R.string.add_ok)));
		}
	}

	/**
	 * Rejects adding yourself or an existing buddy with an announcement. Otherwise it sends the
	 * request on a new thread.
	 */
	public void addBuddy(final String buddyid, final String screenName) {
		final String userid = getUserId();
		if (buddyid.equals(userid)) {
			sendBroadcast(new Intent("com.pelvetra.gero.ANNOUNCE").putExtra(
					"message", getString(R.string.add_self)));
		} else if (mDbHelper.isBuddy(userid, buddyid)) {
			sendBroadcast(new Intent("com.pelvetra.gero.ANNOUNCE").putExtra(
					"message",
					mDbHelper.getScreenName(getUserId(), buddyid) + " "
							+ getString(R.string.add_exist)));
		} else {
			new Thread(new Runnable() {
				public void run() {
					try {
						// The id's form picks the path: a value that parses as a long, such as
						// "12345", becomes a roster entry at the configured domain. Anything else,
						// such as an email address, goes through the custom roster IQ below.
						Long.parseLong(buddyid);
					} catch (NumberFormatException ex) {
						// Non-numeric ids are added by email
						IQ iq = new IQ() {
							@Override
							public String getChildElementXML() {
								// Both attributes pass through escapeForXML so quotes or angle
								// brackets in user input cannot break the hand-built XML.
								return "<query xmlns='pelvetra:iq:roster'><item "
										+ "email='" + StringUtils.escapeForXML(buddyid) + "' "
										+ "name='" + StringUtils.escapeForXML(screenName)
										+ "'/></query>";
							}
						};
						iq.setType(IQ.Type.SET);
						try {
							mConnection.sendPacket(iq);
						} catch (Exception e) {
							setOffline(false);
						}
						// Returns so the email path never falls through to createEntry.
						return;
					}
					try {
						// A failure here is announced as a general error and does not change the
						// online state.
						roster.createEntry(buddyid + "@"
								+ getString(R.string.domain), screenName, null);
					} catch (Exception ex) {
						sendBroadcast(new Intent("com.pelvetra.gero.ANNOUNCE")
								.putExtra("message", getString(R.string.general_error)));
					}
				}
			}).start();
		}
	}

	/**
	 * Renames by calling createEntry again with the new screen name for the same JID. Failures are
	 * treated as a lost connection.
	 */
	public void renameBuddy(final String buddyid, final String screenName) {
		new Thread(new Runnable() {
			public void run() {
				try {
					roster.createEntry(buddyid + "@"
							+ getString(R.string.domain), screenName, null);
				} catch (Exception ex) {
					setOffline(false);
				}
			}
		}).start();
	}

	// Send messages, split long text into multiple parts
	public void sendMessage(String to, final String message) {
		// Each comma-separated recipient receives every part. For example, to "a,b" with a
		// 200-character message gives parts of 160 and 40 characters, so four packets.
		final String[] buddies = to.split(",");
		final List<Message> outgoing = new ArrayList<Message>();
		for (int i = 0; i < buddies.length; i++) {
			// The split result is the same for every recipient.
			List<String> messages = stringSplit(message);
			for (String messagePart : messages) {
				final Message m = new Message();
				m.setType(Message.Type.chat);
				m.setTo(buddies[i] + "@" + getString(R.string.domain));
				m.setBody(messagePart);
				outgoing.add(m);
			}
		}
		// Packets are built before the thread starts, so the thread only sends; a failed send
		// marks the service offline and moves on to the next packet.
		new Thread(new Runnable() {
			public void run() {
				for (Message m : outgoing) {
					try {
						mConnection.sendPacket(m);
					} catch (Exception ex) {
						setOffline(false);
					}
				}
			}
		}).start();
		// The database stores the whole unsplit text once, with the original comma-joined
		// recipient string, before the sends finish.
		String userid = getUserId();
		mDbHelper.sendMessage(userid, to, message);
		Intent i = new Intent("com.pelvetra.gero.UPDATE_THREAD");
		sendBroadcast(i);
	}

	/**
	 * Makes the service a foreground service under STATUS_ID with a "disconnected" notification
	 * that opens LoginActivity. Later notifyStatus calls replace it with the current state.
	 */
	@SuppressWarnings("deprecation")
	public void startService() {
		Notification notification = new Notification(icon, null, when);
		// FLAG_ONGOING_EVENT keeps the status notification from being swiped away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		Context context = getApplicationContext();
		Intent i = new Intent(this, LoginActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("userid", getUserId());
		// The elapsed-time data URI makes each intent differ for PendingIntent matching. Without
		// it, the system would reuse the earlier PendingIntent with its old extras.
		i.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);
		notification.setLatestEventInfo(context, getString(R.string.app_name),
				getString(R.string.disconnected), contentIntent);
		// Called on every start command, which re-posts the notification in its disconnected form
		// until the next status update.
		startForeground(STATUS_ID, notification);
	}

	/**
	 * Replaces the ongoing status notification with the given text and icon, opening the given
	 * activity class. Exceptions are swallowed so a status update never breaks a connection path.
	 */
	@SuppressWarnings("deprecation")
	public void notifyStatus(String status, int icon, Class c) {
		try {
			Notification notification = new Notification(icon, null, when);
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			Context context = getApplicationContext();
			Intent i = new Intent(this, c);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("userid", getUserId());
			i.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()));
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,
					0);
			notification.setLatestEventInfo(context,
					getString(R.string.app_name), status, contentIntent);
			mNotificationManager.notify(STATUS_ID, notification);
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds the new-message alert from the unread rows. If every unread row scanned before a
	 * different sender appears is from this buddy, it opens that thread. Otherwise it shows a
	 * total count and opens the message list.
	 */
	@SuppressWarnings("deprecation")
	public void notifyPhone(String buddyid, String message) {
		final String userid = getUserId();
		final String name = mDbHelper.getScreenName(userid, buddyid);
		Notification notification = new Notification(icon, name + ": "
				+ message, System.currentTimeMillis());
		// The alert disappears when tapped, unlike the ongoing status notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Context context = getApplicationContext();
		int count;
		boolean unique = true;
		// Scanning starts wherever the returned cursor is positioned, because no moveToFirst is
		// called.
		Cursor mCursorUnread = mDbHelper.getAllUnread(userid);
		count = 0;
		// Count unread messages while they all come from this buddy
		for (; !mCursorUnread.isAfterLast(); mCursorUnread.moveToNext()) {
			// For example, with unread rows from A, A, B and buddyid A, the loop counts 2 and then
			// stops at B. unique becomes false, so count becomes the cursor total of 3.
			if (!mCursorUnread.getString(
					mCursorUnread.getColumnIndex("buddy_id"))
					.equals(buddyid)) {
				unique = false;
				break;
			} else {
				count++;
			}
		}
		if (!unique) {
			// With mixed senders, the total row count replaces the partial count from the loop.
			count = mCursorUnread.getCount();
			Intent i = new Intent(this, MessageListActivity.class);
			i.putExtra("userid", userid);
			i.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()));
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent
					.getActivity(this, 0, i, 0);
			notification.setLatestEventInfo(context, "New messages", count
					+ " unread messages", contentIntent);
		} else {
			// Several unread messages from one buddy show a count, while a single one shows the
			// message text itself. Both open the same thread.
			if (count > 1) {
				Intent i = new Intent(this, MessageThreadActivity.class);
				i.putExtra("userid", userid);
				i.putExtra("buddyid", buddyid);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()));
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						0, i, 0);
				notification.setLatestEventInfo(context, name, count
						+ " unread messages", contentIntent);
			} else {
				Intent i = new Intent(this, MessageThreadActivity.class);
				i.putExtra("userid", userid);
				i.putExtra("buddyid", buddyid);
				i.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()));
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						0, i, 0);
				notification.setLatestEventInfo(context, name, message,
						contentIntent);
			}
		}
		// The number badge uses the same count shown in the text.
		notification.number = count;
		// When no ringtone is set, the sound falls back to parsing an empty string.
		notification.sound = Uri.parse(prefs.getString("ringtone", ""));
		if (prefs.getBoolean("vibrate", false)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Cancelling before notify reposts the alert, so the ticker and sound play again for each
		// new message.
		mNotificationManager.cancel(NOTIFY_ID);
		mNotificationManager.notify(NOTIFY_ID, notification);
		mCursorUnread.close();
	}

	/**
	 * Tells open message screens to reload from the database.
	 */
	public void updateThread() {
		Intent i = new Intent("com.pelvetra.gero.UPDATE_THREAD");
		sendBroadcast(i);
	}

	/**
	 * Sends a blocking request for the buddy's JID to the server domain. The send runs off the
	 * main thread and treats any failure as a lost connection.
	 */
	public void block(final String buddyid) {
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<block xmlns='urn:xmpp:blocking'>" + "<item jid='"
						+ StringUtils.escapeForXML(buddyid) + "@" + getString(R.string.domain) + "'/>"
						+ "</block>";
			}
		};
		// The blocking IQ goes to the domain, while the roster-remove IQ in delete has no explicit
		// recipient.
		iq.setTo(getString(R.string.domain));
		iq.setType(IQ.Type.SET);
		new Thread(new Runnable() {
			public void run() {
				try {
					mConnection.sendPacket(iq);
				} catch (Exception ex) {
					setOffline(false);
				}
			}
		}).start();
	}

	/**
	 * Blocks the buddy and asks the server to remove the roster item. The local buddy is then
	 * deleted and screens refresh right away, without waiting for either send to finish.
	 */
	public void delete(final String buddyid) {
		// block starts its own thread, so the two IQs go out on separate threads with no fixed
		// order between them.
		block(buddyid);
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns='jabber:iq:roster'>"
						+ "<item subscription='remove' jid='" + StringUtils.escapeForXML(buddyid) + "@"
						+ getString(R.string.domain) + "'/>" + "</query>";
			}
		};
		iq.setType(IQ.Type.SET);
		new Thread(new Runnable() {
			public void run() {
				try {
					mConnection.sendPacket(iq);
				} catch (Exception ex) {
					setOffline(false);
				}
			}
		}).start();
		// The local delete does not depend on the server replies; a failed send only changes the
		// online state.
		String userid = getUserId();
		mDbHelper.deleteBuddy(userid, buddyid);
		Intent i = new Intent("com.pelvetra.gero.UPDATE_THREAD");
		sendBroadcast(i);
	}

	/**
	 * Favorites are kept only in the local database; nothing is sent to the server.
	 */
	public void addFavorites(final String buddyid) {
		String userid = getUserId();
		mDbHelper.setFavorite(userid, buddyid);
		Intent i = new Intent("com.pelvetra.gero.UPDATE_THREAD");
		sendBroadcast(i);
	}

	public void removeFavorites(final String buddyid) {
		String userid = getUserId();
		mDbHelper.unsetFavorite(userid, buddyid);
		Intent i = new Intent("com.pelvetra.gero.UPDATE_THREAD");
		sendBroadcast(i);
	}

	/**
	 * Broadcasts the cached balances at once, so screens show them immediately. It then fetches
	 * fresh values over HTTP and broadcasts again on success.
	 */
	public void getCredits() {
		// Before the first successful fetch, the cached fields are empty strings.
		sendCredits();

		HttpGet get = new HttpGet(getString(R.string.cag_url) + "/credit/users/" + getUserId() + "/balance");

		// The request goes through TokenManager, which handles authorisation for the call. A
		// failure is only printed, so screens keep the values from the first broadcast.
		tokenManager.executeRequest(new TokenRequest(get, new TokenRequestHandler() {
			public void onSuccess(String body) {
				try {
	            	// The body must be a JSON object with ph_globe, ph_smart and ph_sun objects,
	            	// each holding a balance. Any missing key abandons the update without changing
	            	// the remaining fields.
	            	JSONObject json = (JSONObject) new JSONTokener(body).nextValue();
	            	globe = json.getJSONObject("ph_globe").getString("balance");
	            	smart = json.getJSONObject("ph_smart").getString("balance");
	            	sun = json.getJSONObject("ph_sun").getString("balance");
	            	sendCredits();
				} catch (Exception e) { }
			}
			public void onFail(Exception ex) {
				ex.printStackTrace();
			}
		}));
	}

	public void sendCredits() {
		Intent i = new Intent("com.pelvetra.gero.CREDIT");
		i.putExtra("ph_globe", globe);
		i.putExtra("ph_smart", smart);
		i.putExtra("ph_sun", sun);
		sendBroadcast(i);
	}

	/**
	 * Follows the same pattern as getCredits: broadcast the cached name and email, fetch fresh
	 * values, then broadcast again. Parse errors and HTTP failures are ignored.
	 */
	public void getProfile() {
		sendProfile();

		HttpGet get = new HttpGet(getString(R.string.cag_url) + "/profile/users/" + getUserId() + "/profile");
		tokenManager.executeRequest(new TokenRequest(get, new TokenRequestHandler() {
			public void onSuccess(String body) {
				try {
	            	JSONObject json = (JSONObject) new JSONTokener(body).nextValue();
	            	firstName = json.getString("first_name");
	            	lastName = json.getString("last_name");
	            	email = json.getString("email");
	            	sendProfile();
				} catch (Exception ex) {}
			}
			public void onFail(Exception ex) {}
		}));
	}

	public void sendProfile() {
		Intent i = new Intent("com.pelvetra.gero.PROFILE");
		i.putExtra("first_name", firstName);
		i.putExtra("last_name", lastName);
		i.putExtra("email", email);
		sendBroadcast(i);
	}

	/**
	 * Sends the new names as a form-encoded PUT. On success it broadcasts only the names; the
	 * cached firstName and lastName fields are not updated.
	 */
	public void changeName(final String firstName, final String lastName) {
		HttpPut put = new HttpPut(getString(R.string.cag_url) + "/profile/users/" + getUserId() + "/profile");
		put.setHeader("Content-Type", "application/x-www-form-urlencoded");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("first_name", firstName));
        nvps.add(new BasicNameValuePair("last_name", lastName));
        try {
			put.setEntity(new UrlEncodedFormEntity(nvps));
		} catch (UnsupportedEncodingException e) { e.printStackTrace(); }

		// The broadcast uses the parameters, not the response body, so it echoes what was sent.
		tokenManager.executeRequest(new TokenRequest(put, new TokenRequestHandler() {
			public void onSuccess(String body) {
				Intent i = new Intent("com.pelvetra.gero.PROFILE");
				i.putExtra("first_name", firstName);
				i.putExtra("last_name", lastName);
				sendBroadcast(i);
			}
			public void onFail(Exception ex) {}
		}));
	}

	/**
	 * Sends the new email as a form-encoded PUT and, on success, announces it and broadcasts a
	 * PROFILE intent that carries only the email.
	 */
	public void changeEmail(final String email) {
		HttpPut put = new HttpPut(getString(R.string.cag_url) + "/profile/users/" + getUserId() + "/profile");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("email", email));
        try {
			put.setEntity(new UrlEncodedFormEntity(nvps));
		} catch (UnsupportedEncodingException e) { }

		tokenManager.executeRequest(new TokenRequest(put, new TokenRequestHandler() {
			public void onSuccess(String body) {
				sendBroadcast(new Intent("com.pelvetra.gero.ANNOUNCE").putExtra(
						"message", getString(R.string.change_email_ok)));
				Intent i = new Intent("com.pelvetra.gero.PROFILE");
				i.putExtra("email", email);
				sendBroadcast(i);
			}
			// Every failure is reported with the "email in use" text, whatever the cause.
			public void onFail(Exception ex) {
				sendBroadcast(new Intent("com.pelvetra.gero.ANNOUNCE").putExtra(
						"message", getString(R.string.change_email_used)));
			}
		}));
	}

	/**
	 * Sends the old and new passwords as a form-encoded PUT. On success, the new password replaces
	 * the stored session password.
	 */
	public void changePassword(final String oldPassword, final String newPassword) {
		HttpPut put = new HttpPut(getString(R.string.cag_url) + "/auth/users/" + getUserId() + "/password");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("old_password", oldPassword));
        nvps.add(new BasicNameValuePair("new_password", newPassword));
        try {
			put.setEntity(new UrlEncodedFormEntity(nvps));
		} catch (UnsupportedEncodingException e) { }

		tokenManager.executeRequest(new TokenRequest(put, new TokenRequestHandler() {
			public void onSuccess(String body) {
				String userid = getUserId();
				// Without this update, the next loginFromDb would reuse the old password and fail
				// authentication.
				mDbHelper.setSession(userid, newPassword);
				sendBroadcast(new Intent("com.pelvetra.gero.ANNOUNCE")
						.putExtra("message", getString(R.string.change_password_ok)));
			}
			public void onFail(Exception ex) {
				sendBroadcast(new Intent("com.pelvetra.gero.ANNOUNCE").putExtra(
						"message", getString(R.string.change_password_failed)));
			}
		}));
	}

	/**
	 * Takes a boxed Boolean, which is unboxed in the test.
	 */
	public void setOffline(Boolean logout) {
		// Logging out removes both notifications. Otherwise the ongoing notification switches to
		// the disconnected icon and text.
		if (logout) {
			mNotificationManager.cancel(NOTIFY_ID);
			mNotificationManager.cancel(STATUS_ID);
		} else {
			notifyStatus(getString(R.string.disconnected), icon_offline,
					MessageListActivity.class);
		}
		// Clearing both flags reopens the guard in establishConnection, so the next login call can
		// start a new attempt.
		connecting = false;
		online = false;
		broadcastStatus();
		// Any offline transition invalidates the HTTP tokens, so later HTTP calls wait for a new
		// connection.
		tokenManager.clearTokens();
	}

	/**
	 * Does not clear connecting; establishConnection does that right after calling this.
	 */
	public void setOnline() {
		notifyStatus(getString(R.string.online), icon_online,
				MessageListActivity.class);
		online = true;
		broadcastStatus();
	}

	/**
	 * Reports the static online flag as one of two actions, which screens use to refresh their
	 * state.
	 */
	public void broadcastStatus() {
		if (online) {
			sendBroadcast(new Intent("com.pelvetra.gero.ONLINE"));
		} else {
			sendBroadcast(new Intent("com.pelvetra.gero.OFFLINE"));
		}
	}

	// Monitor network connectivity changes
	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		// Reacts to every connectivity change. When on BOSH, it first forces offline so the online
		// guard lets a fresh attempt through, and that attempt tries the direct socket first. Then
		// it logs in from the stored session.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (bosh) {
					setOffline(false);
					bosh = false;
				}
				// When already online over a direct socket, this call returns at once because of
				// the guard.
				loginFromDb();
			}
		}
	};

	/**
	 * Cuts text into 160-character parts with no regard for word boundaries. For example, 350
	 * characters gives 160, 160 and 30. Exactly 160 gives one part, an empty string gives one
	 * empty part, and null gives an empty list, so nothing is sent.
	 */
	public List<String> stringSplit(String message) {
		List<String> result = new ArrayList<String>();
		if (message != null) {
			String tmpMessage = message;
			// Strictly greater than 160, so the last part holds between 0 and 160 characters.
			while (tmpMessage.length() > 160) {
				String messagePart = tmpMessage.substring(0, 160);
				result.add(messagePart);
				tmpMessage = tmpMessage.substring(160);
			}
			result.add(tmpMessage);
		}
		return result;
	}

    /**
     * Rebuilds the phone-contact entries from scratch each time, so contacts deleted from the
     * phone disappear. Entries are stored with the buddy flag false to tell them apart from roster
     * buddies.
     */
    public void syncPhoneContacts() {
    	// Syncs phone contacts
    	mDbHelper.clearContacts(getUserId());

    	// Reads the id, number and display name from every phone number in the device contacts;
    	// this requires contacts read permission.
    	Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
    			"_id", "data1", "display_name"}, null, null, null);

        // Each row is a phone number, so a contact with two numbers is stored twice.
        c.moveToFirst();
        while (!c.isAfterLast()) {
        	String number = c.getString(c.getColumnIndex("data1"));
        	// Strips punctuation, plus signs and spaces. For example, "+63 (917) 123-4567" becomes
        	// "639171234567". A leading 09 is rewritten, so "0917-123-4567" also becomes
        	// "639171234567".
        	number = number.replace("(", "").replace(")", "");
        	number = number.replace("+", "");
        	number = number.replace(" ", "");
        	number = number.replace("-", "");
        	number = number.replaceFirst("^09", "639");

        	String name = c.getString(c.getColumnIndex("display_name"));

        	// Insert Philippine numbers only
        	if (number.startsWith("63")) {
        		// Numbers that do not start with 63 after normalisation are skipped.
        		mDbHelper.setBuddy(getUserId(), number, name, false);
        	}

        	c.moveToNext();
        }
    	c.close();
	}

	/**
	 * Reads the static flag, so callers can check the state without a service reference. It
	 * reflects the last setOnline or setOffline call.
	 */
	public static boolean isOnline() {
		return online;
	}
}

/*
 * Runs one Smack XMPP session for the app and reports its results through the IXMPPListener given
 * to the constructor. login queues a ConnectionThread on a single-thread executor; that thread
 * registers packet providers and the login-phase listeners, then connects and logs in. The
 * server's bind reply then triggers BindPacketListener, which installs the chat, error and
 * connection listeners, creates the roster, blocking, status and archive managers, probes server
 * features and sends presence. Outgoing chat messages go out on a pool of 20 threads and wait in a
 * shared MessageQueue, keyed by packet ID, until a delivery receipt, a message error, a
 * five-minute expiry or cleanup settles them with a status callback. destroy and cleanup tear the
 * session down so that login can be called again.
 */
package com.pelvetra.gero.xmpp;

import android.content.Context;
import android.database.Cursor;

import com.pelvetra.gero.constants.Config;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.xmpp.IXMPPListener.ConnectionError;
import com.pelvetra.gero.xmpp.IXMPPListener.ConnectionState;
import com.pelvetra.gero.xmpp.IXMPPListener.LoginResult;
import com.pelvetra.gero.xmpp.IXMPPListener.MessageStatus;
import com.pelvetra.gero.xmpp.IXMPPListener.MessagingError;
import com.pelvetra.gero.xmpp.archive.Archive;
import com.pelvetra.gero.xmpp.archive.ArchiveManager;
import com.pelvetra.gero.xmpp.archive.ArchiveProvider;
import com.pelvetra.gero.xmpp.archive.Archived;
import com.pelvetra.gero.xmpp.archive.ArchivedProvider;
import com.pelvetra.gero.xmpp.block.BlockedItems;
import com.pelvetra.gero.xmpp.block.BlockingManager;
import com.pelvetra.gero.xmpp.block.BlockingPacket;
import com.pelvetra.gero.xmpp.block.BlockingProvider;
import com.pelvetra.gero.xmpp.block.UnblockedItems;
import com.pelvetra.gero.xmpp.carbons.EnableCarbonPacket;
import com.pelvetra.gero.xmpp.carbons.Forwarded;
import com.pelvetra.gero.xmpp.carbons.Received;
import com.pelvetra.gero.xmpp.carbons.ReceivedProvider;
import com.pelvetra.gero.xmpp.carbons.Sent;
import com.pelvetra.gero.xmpp.carbons.SentProvider;
import com.pelvetra.gero.xmpp.profile.CTMStatusManager;
import com.pelvetra.gero.xmpp.profile.CTMStatusProvider;
import com.pelvetra.gero.xmpp.roster.CTMRoster;
import com.pelvetra.gero.xmpp.roster.CTMRosterManager;
import com.pelvetra.gero.xmpp.roster.CTMRosterProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Session;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLMechanism.Failure;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DeliveryReceipt;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.Nick;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DeliveryReceiptProvider;
import org.jivesoftware.smackx.sm.StreamHandlingProvider;

/**
 * Main XMPP model for Jabber connection
 * 
 */
public class XMPPModel {

	private static final String TAG = "XMPPModel";

	/**
	 * Receives all callbacks, which are made from the executor threads and Smack's listener
	 * threads rather than from the caller's thread.
	 */
	private IXMPPListener mListener;
	private ConnectionConfiguration mConfig = null;
	/**
	 * ConnectionThread replaces this on each attempt and cleanup sets it back to null, so public
	 * methods check it for null and isConnected before sending.
	 */
	private XMPPConnection mXMPPConnection = null;

	/**
	 * A single thread that is created once and never replaced, so connection attempts and destroy
	 * tasks run one at a time, in the order they were submitted.
	 */
	private  ExecutorService mConnectionExecutor;
	/**
	 * Created on the first connection attempt and reused for later sessions; cleanup does not shut
	 * it down.
	 */
	private ExecutorService mMessagingExecutor;
	private ConnectionThread mConnectionThread;
	/**
	 * cleanup cancels this with interruption, which stops a connection attempt that is still
	 * running.
	 */
	private Future<?> mConnectionFuture;
	/**
	 * These managers are created in BindPacketListener, so they stay null until the first
	 * successful bind.
	 */
	private CTMRosterManager mRosterManager;
	private BlockingManager mBlockingManager;
	private CTMStatusManager mStatusManager;
	private ArchiveManager mArchiveManager;

	private String mDomain;
	private String mHost;
	private int mPort;
	/**
	 * The local part of the JID the server bound, reported back through onLoginSuccess.
	 */
	private String mUuid;
	private String mLoginUsername;
	private String mPassword;
	private String mResource;
	/**
	 * Written from the caller's thread, the connection executor and the listener threads;
	 * sendMessage sends only while it is Connected.
	 */
	private IXMPPListener.ConnectionState mConnectionState;

	private BindPacketListener mBindPacketListener;
	private OistConnectionListener mVokkaConnectionListener;
	private FailedAuthPacketListener mFailedAuthPacketListener;
	private ChatPacketListener mChatPacketListener;
	private MsgErrorPacketListener mMsgErrorPacketListener;
	private SessionEstablishmentListener mSessionEstablishmentListener;
	private DeliveryReceiptPacketListener mDeliveryReceiptPacketListener;
	private MessagePacketSendingListener mMessagePacketSendingListener;

	/**
	 * Set from the server's disco#info reply at bind time. It decides whether messages carry a
	 * receipt request and whether CheckingTask is scheduled.
	 */
	private boolean mIsMsgDeliveryReceiptsEnabled;
	private boolean mIsBlockingSupported;
	private boolean mIsCreditsSupported;
	private boolean mIsCarbonsSupported;
	/**
	 * Messages that were sent and not yet settled, keyed by packet ID; a new queue is created at
	 * each bind.
	 */
	private MessageQueue mUnacknowledgedMessages;
	/**
	 * Scheduled only when the server advertises delivery receipts.
	 */
	private Future<?> mCheckingFuture;
	/**
	 * cleanup shuts this down with shutdownNow, so login creates a fresh one when it finds it shut
	 * down.
	 */
	private ScheduledExecutorService mScheduledExecutor;

	/**
	 * Constructor for XMPPModel
	 * 
	 * @param value 
	 * 		reference to the main thread
	 * @param context
	 * 		context for android smack configuration
	 * @param domain
	 * 		domain name of the XMPP account host
	 * @param host
	 * 		server.ip address of the server
	 * @param port
	 * 		port to be used for the connection
	 */
	public XMPPModel(IXMPPListener value, Context context, String domain, String host, int port) {
		this.mDomain = domain;
		this.mHost = host;
		this.mPort = port;
		this.mListener = value;
		this.mConnectionState = ConnectionState.Disconnected;
		// Prepares Smack for Android with the given context; this runs once for each model that is
		// constructed.
		SmackAndroid.init(context);
		ServiceDiscoveryManager.setIdentityName("android");
	}
	
	/**
	 * Initiate the connection to the server
	 * 
	 * @param username
	 * 		XMPP username
	 * @param password
	 * 		XMPP password
	 * @param resource
	 * 		device token
	 */
	public void login(String username, String password, String resource) {
		// Only a live connection is refused. While an attempt is still connecting, a second login
		// queues a second ConnectionThread, which returns early if the first one has connected by
		// then.
		if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
			throw new IllegalStateException("");
		}
		Connection.DEBUG_ENABLED = false;
		mLoginUsername = username;
		mPassword = password;
		mResource = resource;
		// Set on the caller's thread so that getConnectionState shows the attempt before the
		// queued thread starts.
		mConnectionState = ConnectionState.Connecting;
		
		mConnectionThread = new ConnectionThread();
		
		if (this.mConnectionExecutor == null) {
			mConnectionExecutor = Executors.newSingleThreadExecutor();
		}
		if (mScheduledExecutor == null || mScheduledExecutor.isShutdown()) {
			mScheduledExecutor = Executors.newScheduledThreadPool(1);
		}
		// The attempt runs asynchronously, and its outcome arrives later through onLoginSuccess or
		// onLoginFailed.
		mConnectionFuture = mConnectionExecutor.submit(mConnectionThread);
		// This reply timeout applies to Smack as a whole, including the blocking discoverInfo call
		// made in BindPacketListener.
		SmackConfiguration.setPacketReplyTimeout(30000);
	}


	/**
	 * sending messages
	 * <br/>
	 * message content with <> symbols are encoded using StringEscapeUtils 
	 * from apache commons lang3 package
	 * 
	 * @param ID
	 * 		ID of the message
	 * @param recipient
	 * 		contact number of the recipient
	 * @param body
	 * 		message string to be sent
	 * @param name
	 * 		nickname attached to the message (if available)
	 */
	public void sendMessage( final String ID, final String recipient, final String body, final String name) {
		// When there is no usable session, the failure is reported at once on the caller's thread,
		// with status data built from the arguments.
		if (mXMPPConnection == null || !mXMPPConnection.isConnected() || mConnectionState != ConnectionState.Connected) {
			notifyListenerOfMessageStatus(MessageStatus.Error, ID, recipient, body);
			return;
		}

		// The pool has 20 threads, so two messages submitted one after the other may go out in
		// either order.
		Runnable sendMessageTask = new Runnable() {
			public void run() {

				Message message = new Message();

				// The caller's ID becomes the packet ID, because receipts and error replies carry
				// that ID and are matched against mUnacknowledgedMessages with it.
				message.setPacketID(ID);

				message.setType(Message.Type.chat);
				message.setTo(recipient + "@" + mDomain);
				// HTML-escapes the body, so "a<b" is sent as "a&lt;b"; ChatPacketListener reverses
				// this on arrival.
				message.setBody(StringEscapeUtils.escapeHtml4(body));

				// With receipts, Sent is reported before the packet goes out, and the final status
				// comes later from the receipt listener, the error listener or expiry.
				if (mIsMsgDeliveryReceiptsEnabled) {
					PacketExtension requestReceipt = new PacketExtension() {
						public String toXML() {
							return "<request xmlns=\"urn:xmpp:receipts\" />";
						}
						public String getNamespace() {
							return "urn:xmpp:receipts";
						}
						public String getElementName() {
							return "request";
						}

					};
					message.addExtension(requestReceipt);
					notifyListenerOfMessageStatus(MessageStatus.Sent, message, null);
				}

				if(name!=null){
					Nick nick = new Nick(name);
					message.addExtension(nick);
				}
				mXMPPConnection.sendPacket(message);
				// The entry is added only after the send and is removed by a receipt, an error, a
				// purge or cleanup.
				mUnacknowledgedMessages.put(message.getPacketID(), new TimedMessage(message));
				// Without receipt support there is nothing to wait for, so ReceivedByServer is
				// reported right after the send.
				if (!mIsMsgDeliveryReceiptsEnabled) {
					notifyListenerOfMessageStatus(MessageStatus.ReceivedByServer, message, null);
				}
			}
		};

		mMessagingExecutor.submit(sendMessageTask);
	}

	/**
	 * Builds the status map from a packet. The second put of key_from replaces the packet's
	 * sender, so that key ends up as mLoginUsername, and the timestamp is the time of
	 * notification, not of sending.
	 */
	private void notifyListenerOfMessageStatus(MessageStatus status, Message packet, String archiveID) {
		HashMap<String,Object> msgData = new HashMap<String,Object>();
		msgData.put("key_from", packet.getFrom());
		msgData.put("key_to", packet.getTo());
		msgData.put("key_body", packet.getBody());
		msgData.put("key_id", packet.getPacketID());
		msgData.put("key_from", mLoginUsername);
		msgData.put("key_timestamp", new Date(System.currentTimeMillis()));

		mListener.onMessageStatusChanged(status, msgData);
	}
	
	/**
	 * Used for messages that never reached the connection, so the map comes from the call's
	 * arguments instead of a packet.
	 */
	private void notifyListenerOfMessageStatus(MessageStatus status, String messageID, String recipient, String message) {
		HashMap<String,Object> msgData = new HashMap<String,Object>();
		msgData.put("key_from", mLoginUsername);
		msgData.put("key_to", recipient);
		msgData.put("key_id", messageID);
		msgData.put("key_body", message);
		msgData.put("key_from", mLoginUsername);
		msgData.put("key_timestamp", new Date(System.currentTimeMillis()));
		mListener.onMessageStatusChanged(status, msgData);
	}
	
	/**
	 * Passes the message ID, the archive or thread ID and the server timestamp straight through,
	 * without a message map.
	 */
	private void notifyListenerOfMessageStatus(MessageStatus status, String messageID, String threadID, long timestamp) {
		mListener.onMessageStatusChanged(status, messageID, threadID, timestamp);
	}

	/**
	 * get the current connection state of the XMPP model
	 * 
	 * @return
	 * the current connection state
	 */
	public ConnectionState getConnectionState() {
		return mConnectionState;
	}

	/**
	 * termination of connection
	 */
	public void destroy() {

		// With no executor, login was never called and there is nothing to tear down.
		if (mConnectionExecutor != null) {

			// Queued behind any running ConnectionThread. When called from inside that thread, it
			// therefore runs only after the attempt returns.
			mConnectionExecutor.submit(new Runnable() {

				@Override
				public void run() {

					mConnectionState = ConnectionState.Disconnected;
					// A live connection is closed with disconnect; otherwise cleanup runs here
					// directly.
					if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
						mXMPPConnection.disconnect();
					} else {
						cleanup();
					}
				}
			});
		}
	}

	/**
	 * Does nothing once mXMPPConnection is null, so repeated calls after the first have no effect.
	 */
	private void cleanup() {

		if (mXMPPConnection != null) {
			// Interrupts the connection thread if an attempt is still in progress.
			mConnectionFuture.cancel(true);
			mIsMsgDeliveryReceiptsEnabled = false;
			mIsBlockingSupported = false;
			mIsCreditsSupported = false;
			
			try {
				// Each pending message is reported as Error before the queue is emptied, so no
				// caller is left waiting on a status.
				if (mUnacknowledgedMessages != null) {
					Iterator<Entry<String, TimedMessage>> iterator = mUnacknowledgedMessages.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry<String, TimedMessage> pairs = iterator.next();
						notifyListenerOfMessageStatus(MessageStatus.Error, pairs.getValue().getPacket(), null);
					}
					mUnacknowledgedMessages.clear();
				}
				// Failures in this block are swallowed so that the listener removals below still
				// run.
				mCheckingFuture.cancel(true);
				mScheduledExecutor.shutdownNow();
			} catch (Exception e) {}

			// Separate try blocks keep one failed removal from skipping the ones after it.
			try {
				mXMPPConnection.removePacketListener(mBindPacketListener);
				mXMPPConnection.removePacketListener(mFailedAuthPacketListener);
			} catch (Exception e) { }

			try {			
				mXMPPConnection.removePacketListener(mChatPacketListener);
				mXMPPConnection.removePacketListener(mMsgErrorPacketListener);
				mXMPPConnection.removePacketListener(mSessionEstablishmentListener);
			} catch (Exception e) { }

			try {			
				mXMPPConnection.removeConnectionListener(mVokkaConnectionListener);
			} catch (Exception e) { }

			mXMPPConnection = null;
			mConnectionState = ConnectionState.Disconnected;
		}
	}

	/**
	 * Registers a StreamHandlingProvider for the element and namespace in the process-wide
	 * ProviderManager.
	 */
	private void addSimplePacketExtension(String elementName, String namespace) {
		ProviderManager.getInstance().addExtensionProvider(elementName, namespace, new StreamHandlingProvider(elementName, namespace));
	}

	/**
	 * setting the host server for the XMPP connection
	 * 
	 * @param value
	 * 		host server to be set
	 */
	public void setHost(String value) {
		// ConnectionThread reads mHost only when it builds the configuration, so the change takes
		// effect on the next login.
		this.mHost = value;
	}
	

	/**
	 * request for the roster
	 * 
	 * @param version
	 * 		version of the roster
	 */
	public void requestRoster(String version) {
		// mRosterManager exists only after a bind, so call this only once login has succeeded.
		mRosterManager.requestRoster(version);
	}

	/**
	 * adding contact to the roster
	 * 
	 * @param number
	 * 		contact number of the contact
	 * @param name
	 * 		display name of the contact (if available)
	 */
	public void addContact(String number, String name) {
		// A new contact is passed by number with a null JID; the manager decides how to address
		// it.
		mRosterManager.setContact(number, name, null, false);
	}

	/**
	 * deleting contact from the roster
	 * 
	 * @param number
	 * 		contact number of the contact
	 */
	public void deleteContact(String number) {
		// Builds the JID as number@domain, so "123" with domain "d" becomes "123@d".
		mRosterManager.deleteContact(number + "@" + mDomain);
	}
	
	/**
	 * editing contact name from the roster
	 * 
	 * @param contact
	 * 		contact to be edited
	 */
	public void editContactName(Contact contact) {
		// Passes the full JID along with the contact's favorite flag; setAsFavorite makes the same
		// call, so the flag already stored on the Contact decides the result.
		mRosterManager.setContact(null, contact.getName(), contact.getNumber() + "@" + mDomain, contact.isFavorite());
	}

	/**
	 * sets the contact as a favorite contact
	 * 
	 * @param contact
	 * 		contact to be set as favorite
	 */
	public void setAsFavorite(Contact contact) {
		mRosterManager.setContact(null, contact.getName(), contact.getNumber() + "@" + mDomain, contact.isFavorite());
	}

	/**
	 * replaces a contact in the roster with a new one
	 * 
	 * @param oldContact
	 * 		contact to be removed
	 * @param newContact
	 * 		contact to be added
	 */
	public void editContact(Contact oldContact, Contact newContact) {
		// Done as two separate requests, a delete of the old JID and then an add of the new
		// number, with nothing tying them together.
		mRosterManager.deleteContact(oldContact.getNumber() + "@" + mDomain);
		mRosterManager.setContact(newContact.getNumber(), newContact.getName(), null, newContact.isFavorite());
	}
	
	/**
	 * sets the sync state of the contacts and blocked items
	 * 
	 * @param cursor
	 * 		cursor containing the sync state of the the contacts and blocked items
	 */
	public void setContacts(Cursor cursor) {
		// The roster IQ is built from the cursor even when offline, but it is sent only on a live
		// connection; nothing is queued for later.
		CTMRoster roster = new CTMRoster(cursor, mDomain);
		roster.setType(Type.SET);
		if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
			mXMPPConnection.sendPacket(roster);
		}
	}
	
	/**
	 * sets the sync state of the blocked items to unblocked
	 * 
	 * @param cursor
	 * 		cursor containing the sync state of the blocked items
	 */
	public void unblockContacts(Cursor cursor) {
		// Sends the cursor's items as one SET request, and only on a live connection;
		// blockContacts below does the same with BlockedItems.
		if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
			UnblockedItems items = new UnblockedItems(cursor, mDomain);
			items.setType(Type.SET);
			mXMPPConnection.sendPacket(items);
		}
	}
	
	/**
	 * sets the sync state of the unblocked items to blocked
	 * 
	 * @param cursor
	 * 		cursor containing the sync state of the unblocked items
	 */
	public void blockContacts(Cursor cursor) {
		if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
			BlockedItems items = new BlockedItems(cursor, mDomain);
			items.setType(Type.SET);
			mXMPPConnection.sendPacket(items);
		}
	}

	/**
	 * add contact to the blocked list
	 * 
	 * @param number
	 * 		contact number of the contact
	 */
	public void testBlockContact(String number) {
		// Builds a one-item block request for number@domain; testUnblockContact below does the
		// same for unblocking.
		if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
			BlockedItems items = new BlockedItems();
			items.addItem(number + "@" + mDomain);
			items.setType(Type.SET);
			mXMPPConnection.sendPacket(items);
		}
	}

	/**
	 * removes the contact from the blocked list
	 * 
	 * @param number
	 * 		contact number
	 */
	public void testUnblockContact(String number) {
		if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
			UnblockedItems items = new UnblockedItems();
			items.addItem(number + "@" + mDomain);
			items.setType(Type.SET);
			mXMPPConnection.sendPacket(items);
		}
	}


	/**
	 * requesting profiles 
	 * 
	 * @param version
	 * 		version of the status profile
	 */
	public void requestStatus(String version) {
		// mStatusManager is created at bind time, like the roster manager.
		mStatusManager.requestStatus(version);
	}
	
	/**
	 * for marking a threadID as read
	 * 
	 * @param threadID
	 * 		threadID to be marked as read
	 * @param recipient
	 * 		recipient of the thread
	 */
	public void markAsRead(String threadID, String recipient) {
		if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
			mArchiveManager.markThreadAsRead(threadID, recipient);
		}
	}
	
	/**
	 * for archiving the messages
	 * 
	 * @param cursor
	 * 		containing the messages to be archived
	 */
	public void archiveItems(Cursor cursor) {
		// Offline calls are dropped silently, and the cursor is not read in that case.
		if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
			Archive items = new Archive(cursor);
			items.setType(Type.SET);
			mXMPPConnection.sendPacket(items);
		}
	}
	
	/**
	 * send invite SMS to the provided list of contacts
	 * 
	 * @param contactList
	 * 		contact list of contacts to be invited via SMS
	 */
	public void sendInviteBySMS(final List<String> contactList) {
		if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
			// getChildElementXML builds the XML from contactList each time the packet is
			// serialized. For ["123","456"] and domain "d" it yields a query element holding item
			// jid="123@d" and item jid="456@d".
			IQ iq = new IQ() {
				String XML_NS = "urn:pelvetra:invite:1";
				
				@Override
				public String getChildElementXML() {
					String iq = "<query xmlns=\"" + XML_NS + "\">";
					for (String contact: contactList) {
						iq += "<item jid=\"" + contact + "@" + mDomain + "\"/>";
					}
					iq += "</query>";
					return iq;
				}
			};
			iq.setType(Type.SET);
			mXMPPConnection.sendPacket(iq);
		}
	}

	/**
	 * Runs on the connection executor. It builds a fresh configuration and connection, registers
	 * the providers and the listeners that must see login-phase packets, then connects and logs in
	 * synchronously.
	 */
	private class ConnectionThread implements Runnable {

		@Override
		public void run() {
			// Covers a second queued attempt that finds the first one already connected.
			if(mXMPPConnection != null && mXMPPConnection.isConnected()) {
				return;
			}
			if (mMessagingExecutor == null) {
				mMessagingExecutor = Executors.newFixedThreadPool(20);
			}
			mConfig = new ConnectionConfiguration(mHost, mPort, mDomain);
			// Automatic reconnection is off, and Smack's own roster load is skipped because the
			// roster is exchanged through the custom roster IQ.
			mConfig.setReconnectionAllowed(false);
			mConfig.setRosterLoadedAtLogin(false);

			if (Config.SSL) {
				mConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
				// Config.SSL switches on TLS with the platform's default SSL socket factory.
				mConfig.setSocketFactory(SSLSocketFactory.getDefault());
			}

			mXMPPConnection = new XMPPConnection(mConfig);

			// Providers live in the process-wide ProviderManager, so each attempt registers the
			// same entries again.
			ProviderManager pm = ProviderManager.getInstance();
			pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
			pm.addIQProvider("session", "urn:ietf:params:xml:ns:xmpp-session", Session.class);
			pm.addIQProvider("query", "pelvetra:iq:roster:1", new CTMRosterProvider());
			pm.addIQProvider("query", "pelvetra:iq:profile:1", new CTMStatusProvider());
			pm.addIQProvider("query", "urn:pelvetra:archive:1", new ArchiveProvider());
			pm.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceiptProvider());

			pm.addIQProvider("block", BlockingPacket.XMLNS, new BlockingProvider());
			pm.addIQProvider("unblock", BlockingPacket.XMLNS, new BlockingProvider());
			pm.addIQProvider("blocklist", BlockingPacket.XMLNS, new BlockingProvider());

			pm.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceiptProvider());
			pm.addExtensionProvider("received", "urn:xmpp:carbons:2", new ReceivedProvider());
			pm.addExtensionProvider("sent", "urn:xmpp:carbons:2", new SentProvider());
			pm.addIQProvider("query", "urn:pelvetra:archive:1", new ArchiveProvider());
			pm.addExtensionProvider("archived", "urn:pelvetra:archive:1", new ArchivedProvider());

			// The bind, SASL failure and session listeners are added before connect because their
			// packets arrive during login.
			mBindPacketListener = new BindPacketListener();
			mXMPPConnection.addPacketListener(mBindPacketListener, new PacketTypeFilter(Bind.class));

			mFailedAuthPacketListener = new FailedAuthPacketListener();
			mXMPPConnection.addPacketListener(mFailedAuthPacketListener, new PacketTypeFilter(Failure.class));

			mSessionEstablishmentListener = new SessionEstablishmentListener();
			mXMPPConnection.addPacketListener(mSessionEstablishmentListener, new PacketTypeFilter(Session.class));

			mDeliveryReceiptPacketListener = new DeliveryReceiptPacketListener();
			mXMPPConnection.addPacketListener(mDeliveryReceiptPacketListener, new PacketExtensionFilter("received", "urn:xmpp:receipts"));

			// Watches outgoing Message stanzas, not incoming ones.
			mMessagePacketSendingListener = new MessagePacketSendingListener();
			mXMPPConnection.addPacketSendingListener(mMessagePacketSendingListener, new PacketTypeFilter(Message.class));

			try {
				mListener.onConnecting();
				mXMPPConnection.connect();
				// A successful login does not finish here; the session continues when the bind
				// packet reaches BindPacketListener.
				mXMPPConnection.login(mLoginUsername, mPassword, mResource);

			} catch (XMPPException ex) {
				XMPPError error = ex.getXMPPError();
				StreamError streamError = ex.getStreamError();
				if( error != null) {
					// Picks the result from the error code: 500, 501, 502 and 504 map to
					// NoInternet, while any other code, such as 401, maps to GenericError.
					switch (error.getCode()) {
					case 500:
					case 501:
					case 502:
					case 504:
						mListener.onLoginFailed(LoginResult.NoInternet);
						break;
					default:
						mListener.onLoginFailed(LoginResult.GenericError);
						break;
					}
				} else {
					mListener.onLoginFailed(LoginResult.GenericError);
				}
				// destroy queues its teardown on this same executor, so it runs only after this
				// method returns.
				destroy();
			} catch (Exception e) {
				mListener.onLoginFailed(LoginResult.GenericError);
				destroy();
			}
		}
	}

	/**
	 * Runs when the server binds the resource. It finishes the session setup that ConnectionThread
	 * started and then reports onLoginSuccess.
	 */
	private class BindPacketListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			Bind bindPacket = (Bind)packet;

			// parseName keeps the local part, so "u1@d/res" yields "u1".
			mUuid = StringUtils.parseName(bindPacket.getJid());

			// The chat, error and connection listeners are added only once a session is bound.
			mVokkaConnectionListener = new OistConnectionListener();
			mXMPPConnection.addConnectionListener(mVokkaConnectionListener);

			mChatPacketListener = new ChatPacketListener();
			mXMPPConnection.addPacketListener(mChatPacketListener, new MessageTypeFilter(Message.Type.chat));

			mMsgErrorPacketListener = new MsgErrorPacketListener();
			mXMPPConnection.addPacketListener(mMsgErrorPacketListener, new MessageTypeFilter(Message.Type.error));

			mConnectionState = ConnectionState.Connected;

			mRosterManager = new CTMRosterManager(mListener, mXMPPConnection);
			mBlockingManager = new BlockingManager(true, mListener, mXMPPConnection);
			mStatusManager = new CTMStatusManager(mListener, mXMPPConnection);
			mArchiveManager = new ArchiveManager(true, mListener, mXMPPConnection);
			// Replacing the queue means entries from an earlier session are no longer tracked.
			mUnacknowledgedMessages = new MessageQueue();

			// discoverInfo blocks this listener thread until the server replies or the packet
			// reply timeout set in login expires.
			ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(mXMPPConnection);
			DiscoverInfo di = null;
			try {
				di = sdm.discoverInfo(mDomain);
			}
			catch (XMPPException ex) {
				// discovery failed; receipts, block list and carbons are skipped
			}
			if (di != null) {
				mIsMsgDeliveryReceiptsEnabled = di.containsFeature("urn:xmpp:receipts");
				if (mIsMsgDeliveryReceiptsEnabled) {
					// The first check runs after 5 s and then every 10 s. A message sent as the
					// schedule starts is 295 s old at the 295 s check, under the 300000 ms limit,
					// and expires at the 305 s check.
					mCheckingFuture = mScheduledExecutor.scheduleAtFixedRate(new CheckingTask(), 5000, 10000L, TimeUnit.MILLISECONDS);
				}
				// The block-list request and the carbons enable request are sent whenever
				// discovery succeeded, without checking for those features.
				mBlockingManager.requestBlockList();
				EnableCarbonPacket enableCarbonPacket = new EnableCarbonPacket();
				enableCarbonPacket.setType(Type.SET);
				mXMPPConnection.sendPacket(enableCarbonPacket);
			}
			// Announces the user as available, with priority 5.
			mXMPPConnection.sendPacket(new Presence(Presence.Type.available, null, 5, Presence.Mode.available));
			mListener.onLoginSuccess(mUuid, mPassword);

		}	
	}

	/**
	 * Reacts to the session IQ by sending a disco#info request and asking for the roster, passing
	 * the version the device already holds.
	 */
	private class SessionEstablishmentListener implements PacketListener {
		@Override
		public void processPacket(Packet p) {
			if( ! (p instanceof Session) ) {
				return;
			}

			beginServiceDiscovery();
			requestRoster(mListener.getDeviceRosterVersion());
		}

		/**
		 * Fire-and-forget: the reply to this request is not read here.
		 */
		private void beginServiceDiscovery() {
			DiscoverInfo di = new DiscoverInfo();
			di.setType(IQ.Type.GET);
			di.setTo(mDomain);
			mXMPPConnection.sendPacket(di);
		}
	}

	/**
	 * Maps the SASL failure condition to a login result: "unverified-email" and "locked-account"
	 * get their own results, and any other condition is reported as InvalidPassword. destroy then
	 * queues the teardown.
	 */
	private class FailedAuthPacketListener implements PacketListener {

		@Override
		public void processPacket(Packet packet) {

			mConnectionState = ConnectionState.Disconnected;
			if (((Failure)packet).getCondition().equals("unverified-email")) {
				mListener.onLoginFailed(LoginResult.UnverifiedEmail);
			} else if (((Failure)packet).getCondition().equals("locked-account")) {
				mListener.onLoginFailed(LoginResult.LockedAccount);
			} else {
				mListener.onLoginFailed(LoginResult.InvalidPassword);
			}
			destroy();
		}
	}

	/**
	 * Keeps mConnectionState in step with Smack's connection events and turns closures into
	 * onDisconnected callbacks.
	 */
	private class OistConnectionListener implements ConnectionListener {

		public OistConnectionListener() {

		}

		public void reconnectionFailed(Exception arg0) {
			mConnectionState = ConnectionState.Disconnected;
		}

		public void reconnectionSuccessful() {
			mConnectionState = ConnectionState.Connected;
		}

		public void reconnectingIn(int arg0) {}	

		/**
		 * destroy is queued first; by the time its task runs the connection is no longer
		 * connected, so it calls cleanup. Stream error codes other than the three listed, and
		 * XMPPExceptions that carry no stream error, produce no onDisconnected callback, while any
		 * other exception reports Other.
		 */
		public void connectionClosedOnError(Exception ex) {
			mConnectionState = ConnectionState.Disconnected;
			destroy();
			if (ex instanceof XMPPException) {
				XMPPException xe = (XMPPException) ex;
				StreamError er =  xe.getStreamError();
				if (er != null) {
					String reason = er.getCode();
					if ("text".equals(reason)) {
						mListener.onDisconnected(ConnectionError.Kickout);
					} else if ("system-shutdown".equals(reason)) {
						mListener.onDisconnected(ConnectionError.SystemShutdown);
					} else if ("connection-timeout".equals(reason)) {
						mListener.onDisconnected(ConnectionError.Other);
					}
				}
			} else {
				mListener.onDisconnected(ConnectionError.Other);
			}
		}

		/**
		 * cleanup runs first, so pending messages are reported as Error before ConnectionClosed
		 * is.
		 */
		public void connectionClosed() {
			cleanup();
			mConnectionState = ConnectionState.Disconnected;
			mListener.onDisconnected(ConnectionError.ConnectionClosed);
		}
	}

	/**
	 * receipt.getId() is the ID of the original message, set in sendMessage. Only the first
	 * receipt for an ID finds a queue entry; later duplicates are ignored.
	 */
	private class DeliveryReceiptPacketListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			if (packet instanceof Message) {
				Message receiptMsg = (Message)packet;
				DeliveryReceipt receipt = (DeliveryReceipt)receiptMsg.getExtension("received", "urn:xmpp:receipts");
				Archived  archive = (Archived)receiptMsg.getExtension("archived", "urn:pelvetra:archive:1");
				TimedMessage sentMsg = mUnacknowledgedMessages.get(receipt.getId());
				if (sentMsg != null) {
					mUnacknowledgedMessages.remove(receipt.getId());
					// Reports the archive ID and timestamp when the receipt carries an archived
					// extension, and null and 0 otherwise.
					notifyListenerOfMessageStatus(MessageStatus.ReceivedByServer, packet.getPacketID(),
							archive != null ? archive.getId() : null, archive != null ? archive.getTimestamp() : 0l);
				}
			}
		}
	}

	/**
	 * Handles error-type messages in two ways: by the error's message text, or, when that text is
	 * null, by the condition extensions inside the error. Either way, the matching pending message
	 * is then settled.
	 */
	private class MsgErrorPacketListener implements PacketListener {

		@Override
		public void processPacket(Packet packet) {
			try {
				// The sender's local part is what the recipient-related callbacks below receive.
				String from = StringUtils.parseName(packet.getFrom());

				String error = packet.getError().getMessage();
				String errorCondition = packet.getError().getCondition();

				if (error != null) {
					if (error.equals("not-supported")) {
						mListener.onMessageError(MessagingError.NotSupported, packet.getPacketID());
					} else if (error.equals("blacklisted")) {
						mListener.onMessageError(MessagingError.Blacklisted, packet.getPacketID());
					} else if ("resource-constraint".equals(errorCondition)) {
						// resource-constraint errors are not reported to the listener
					} else if (error.equals("jid-malformed")) {
						mListener.onMessageError(MessagingError.NotSupported, packet.getPacketID());
					} else if (error.equals("item-not-found")) {
						mListener.onMessageError(MessagingError.ItemNotFound, packet.getPacketID());
					} else if (error.equals("service-unavailable")) {
						mListener.onMessageError(MessagingError.GenericError, packet.getPacketID());
					}
					
					// Whichever text matched, including none of them, the message is settled as
					// Error, from the queue entry if one exists and otherwise by packet ID alone.
					TimedMessage sentMsg = mUnacknowledgedMessages.get(packet.getPacketID());
					if (sentMsg != null) {
						mUnacknowledgedMessages.remove(packet.getPacketID());
						notifyListenerOfMessageStatus(MessageStatus.Error, sentMsg.getPacket(), null);
					} else {
						notifyListenerOfMessageStatus(MessageStatus.Error, packet.getPacketID(), null, 0l);
					}
				}
				else {

					/**
					 * insufficient credit
					 */
					DefaultPacketExtension insufficientCredits = (DefaultPacketExtension) packet.getError().getExtension("insufficient-credit", "pelvetra:stanza:errors");
					// Each lookup returns null when the error does not carry that condition.
					DefaultPacketExtension invalidRecipients = (DefaultPacketExtension) packet.getError().getExtension("item-not-found", "urn:ietf:params:xml:ns:xmpp-stanzas");

					/**
					 * trial-constraint
					 */
					DefaultPacketExtension trialConstraint = (DefaultPacketExtension) packet.getError().getExtension("trial-constraint", "urn:vokka:errors");
					DefaultPacketExtension jidMalformed = (DefaultPacketExtension) packet.getError().getExtension("jid-malformed", "urn:ietf:params:xml:ns:xmpp-stanzas");
					DefaultPacketExtension tempBlock = (DefaultPacketExtension) packet.getError().getExtension("temporarily-blocked", "pelvetra:stanza:errors");
					DefaultPacketExtension autoBlock = (DefaultPacketExtension) packet.getError().getExtension("automatically-blocked", "pelvetra:stanza:errors");
					DefaultPacketExtension manualBlock = (DefaultPacketExtension)packet.getError().getExtension("manually-blocked", "pelvetra:stanza:errors");

					// The first match in this order wins. For example, an error that carries both
					// insufficient-credit and manually-blocked reports InsufficientCredit here but
					// still gets the Sent status below.
					if(invalidRecipients!= null){
						mListener.onMessageError(MessagingError.ItemNotFound, from);
					}
					else if(insufficientCredits != null){
						Archived archivedExt = (Archived)packet.getExtension("archived", "urn:pelvetra:archive:1");
						// When present, the archive ID is reported in place of the packet ID.
						mListener.onMessageError(MessagingError.InsufficientCredit, (archivedExt != null)? archivedExt.getId() : packet.getPacketID());
					}
					else if (trialConstraint != null) {
						mListener.onMessageError(MessagingError.TrialConstraint , packet.getPacketID());
					}
					else if(jidMalformed != null){
						mListener.onMessageError(MessagingError.NotSupported, packet.getPacketID());
					}
					else if(tempBlock != null){
						mListener.onMessageBlocked(MessagingError.TemporaryBlock, from);
					}
					else if(autoBlock != null){
						mListener.onMessageBlocked(MessagingError.AutomaticBlock, from);

					}
					else if(manualBlock != null){
						mListener.onMessageBlocked(MessagingError.ManualBlock, from);
					}

					TimedMessage sentMsg = mUnacknowledgedMessages.get(packet.getPacketID());
					if (sentMsg != null) {
						mUnacknowledgedMessages.remove(packet.getPacketID());
						// A manual block settles the message as Sent rather than Error.
						if (manualBlock != null) {
							notifyListenerOfMessageStatus(MessageStatus.Sent, sentMsg.getPacket(), null);
						} else {
							notifyListenerOfMessageStatus(MessageStatus.Error, sentMsg.getPacket(), null);
						}
					} else {
						
						if (manualBlock != null) {
							notifyListenerOfMessageStatus(MessageStatus.Sent, packet.getPacketID(), null, 0l);
						} else {
							notifyListenerOfMessageStatus(MessageStatus.Error, packet.getPacketID(), null, 0l);
						}
					}
				}
			}
			catch (Exception e) {
				// Any exception while handling the error is swallowed, so the listener thread
				// carries on.
				packet.getError();
			}
		}
	}
	
	/**
	 * A ConcurrentHashMap lets the messaging threads add entries while the checking task and the
	 * listeners iterate and remove them, without ConcurrentModificationException.
	 */
	private class MessageQueue extends ConcurrentHashMap<String, TimedMessage> {
		private static final long serialVersionUID = 1L;

		/**
		 * Reports each entry whose age has reached expirationMs as Error and drops it. With 300000
		 * ms, a message sent 299 s ago stays and one sent 300 s ago goes.
		 */
		public boolean purgeExpiredPackets(int expirationMs) {
			boolean hasPacketsLeft = false;
			Iterator<Entry<String, TimedMessage>> iterator = entrySet().iterator();
			while (iterator.hasNext()) {
				TimedMessage msg = iterator.next().getValue();
				if (System.currentTimeMillis() - msg.getTimeSent().getTime() >= expirationMs) {
					notifyListenerOfMessageStatus(MessageStatus.Error, msg.getPacket(), null);
					// remove through the iterator so the iteration can continue
					iterator.remove();
				}
			}
			return hasPacketsLeft;
		}
	}
	
	/**
	 * The send time is taken when the entry is built, which in sendMessage is right after
	 * sendPacket, so expiry counts from that moment.
	 */
	private class TimedMessage {
		private Message packet;
		private Date timeSent;
		
		public TimedMessage(Message packet) {
			this.packet = packet;
			this.timeSent = new Date();
		}

		public Message getPacket() {
			return packet;
		}

		public Date getTimeSent() {
			return timeSent;
		}
	}
	
	private class CheckingTask implements Runnable {
		public void run() {
			// Called only from the scheduled executor, and only while receipts are enabled.
			if (mUnacknowledgedMessages.purgeExpiredPackets(300000)) {
				mXMPPConnection.requestAcknowledgment();
			}
		}
	}
	
	/**
	 * After each outgoing Message stanza it calls requestAcknowledgment on the connection, and
	 * ignores any exception that call throws.
	 */
	private class MessagePacketSendingListener implements PacketListener {

		@Override
		public void processPacket(Packet packet) {
			try {
				mXMPPConnection.requestAcknowledgment();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Handles chat-type messages, whether ordinary incoming ones or carbons that wrap a message
	 * sent or received by another of the user's resources.
	 */
	private class ChatPacketListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			Sent sent = null;
			Received received;
			Forwarded forwarded = null;
			// Delivery receipts are chat messages too; the receipt listener handles them and they
			// are skipped here.
			DeliveryReceipt receipt = (DeliveryReceipt)packet.getExtension("received", "urn:xmpp:receipts");
			if (receipt == null) {
				try {
					// a carbon is either a received or a sent extension in the same namespace
					try {
						// The lookup by namespace returns whichever carbon element is present. If
						// it is a sent carbon, the cast to Received throws ClassCastException and
						// the catch retries the cast as Sent.
						received = (Received) packet.getExtension("urn:xmpp:carbons:2");
						if (received != null) {
							forwarded = received.getForwarded();
						}
					} catch (ClassCastException e) {
						sent = (Sent) packet.getExtension("urn:xmpp:carbons:2");
						if (sent != null) {
							forwarded = sent.getForwarded();
						}
					}
					if (forwarded != null) {
						// A carbon is accepted only when the outer packet comes from the user's
						// own bare JID; others are dropped.
						if (!isFromOwnAccount(packet)) {
							return;
						}
						// From here on the forwarded inner message stands in for the outer packet.
						message = forwarded.getMessage();
						if ( message != null) {
							String body = StringEscapeUtils.unescapeHtml4(message.getBody());
							String id = message.getPacketID();
							String from_id = StringUtils.parseName(message.getFrom());
							String to_id = StringUtils.parseName(message.getTo());
						} else {
							return;
						}
					}
				} catch (Exception e) {}
				// Unescapes the HTML that sendMessage added, so "a&lt;b" becomes "a<b".
				String body = StringEscapeUtils.unescapeHtml4(message.getBody());
				String id = message.getPacketID();
				String from_id = StringUtils.parseName(message.getFrom());
				String to_id = StringUtils.parseName(message.getTo());

				Nick nickExtension = (Nick) message.getExtension("nick", "http://jabber.org/protocol/nick");
				Archived archiveExtension = (Archived)message.getExtension("archived", "urn:pelvetra:archive:1");
				String threadID = archiveExtension != null ? archiveExtension.getId() : null;
				String name = null;
				if (nickExtension != null) {
					name = nickExtension.getName();
				}
				// sent is null both for ordinary incoming messages and for received carbons, so
				// both are reported as received.
				if (sent == null) {
					HashMap<String, Object> msgHashMap = new HashMap<String, Object>();
					msgHashMap.put("key_id", threadID != null? threadID : id);
					// A nickname from the message takes priority over the sender's local part.
					msgHashMap.put("key_from", name != null? name : from_id);
					msgHashMap.put("key_body", body);
					msgHashMap.put("key_timestamp", new Date());
					if (archiveExtension != null) {
						msgHashMap.put("key_archive_timestamp", archiveExtension.getTimestamp());
					}
					mListener.onMessageReceived(msgHashMap);
				} else {
					// With no archive timestamp, the current time in milliseconds is multiplied by
					// 1000 and 999 is added, so a reading of 2,000 ms gives 2,000,999.
					mListener.onMessageSentCarbon(to_id, body, threadID != null? threadID : id,
							archiveExtension != null ? archiveExtension.getTimestamp() : new Date().getTime() * 1000 + 999);
				}
			}
		}

		/**
		 * Compares bare JIDs without regard to case, so the user "u1@d/phone" and the sender
		 * "U1@d/tablet" match; a null on either side gives false.
		 */
		private boolean isFromOwnAccount(Packet packet) {
			String user = mXMPPConnection.getUser();
			String from = packet.getFrom();
			if (user == null || from == null) {
				return false;
			}
			return StringUtils.parseBareAddress(user).equalsIgnoreCase(StringUtils.parseBareAddress(from));
		}
	}

	
}

/*
 * Holds the state of one XMPP session and the entry points the app calls on it. The constructor
 * stores the server settings and starts in DISCONNECTED. The listeners and tasks in this package
 * fill and clear the shared fields (connection, managers, pending maps, futures and flags) as the
 * session binds and ends. Sending methods either go through the managers built at binding or queue
 * work on sendExecutor and eventExecutor. Outcomes return to the app through the XmppCallback.
 */
package com.pelvetra.gero.connection;

import android.content.Context;
import android.database.Cursor;

import com.pelvetra.gero.archive.ArchiveManager;
import com.pelvetra.gero.blocking.BlockingManager;
import com.pelvetra.gero.g.groupchat.GroupActionIQ;
import com.pelvetra.gero.g.groupchat.GroupManager;
import com.pelvetra.gero.profile.ProfileManager;
import com.pelvetra.gero.roster.RosterIQ;
import com.pelvetra.gero.roster.RosterManager;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public final class XmppModel {

	public XmppModel(XmppCallback caller, Context applicationContext, String domain, String password, int port){
		
		// initialize fields
		this.domain = domain;
		this.password = password;
		this.port = port;
		this.callback = caller;
		this.state = ConnectionState.DISCONNECTED;
		SmackAndroid.init(applicationContext);
	}

	XmppCallback callback;
	/**
	 * Holds ConnectionState constants; it is written by the bind, close, disconnect, reconnect and
	 * send-failure paths.
	 */
	public int state;
	ConnectionConfiguration connectionConfig = null;
	public XMPPConnection connection = null;
	public String domain;
	public String username;
	public String resource;
	/**
	 * The local part of the bound JID, set by BindListener.
	 */
	String localName;
	String password;
	public String statusMessage;
	int port;
	/**
	 * Both flags are cleared by each teardown path.
	 */
	boolean ready, active;
	public ExecutorService eventExecutor;
	SendingListener sessionState;
	RosterManager iqSender;
	ArchiveManager archiveSender;
	public BlockingManager presenceSender;
	public ProfileManager pubsubSender;
	public GroupManager groupIqSender;
	public ScheduledExecutorService scheduler;
	public ConnectTask connectionHandler;
	/**
	 * The schedule of the periodic QueueFlushTask; it is cancelled on teardown.
	 */
	Future keepAliveFuture;
	public Future pollFuture;
	/**
	 * Keyed by packet id; entries still here at teardown are reported FAILED.
	 */
	PendingPacketMap pendingSent;
	/**
	 * Keyed by packet id; it is filled by trackMessage and its entries are also reported FAILED at
	 * teardown.
	 */
	public PendingPacketMap pendingIncoming;
	MessageListener pingHandler;
	
	ErrorListener errorListener;
	IncomingMessageListener messageListener;
	ConnectionStateListener connectionListener;
	DiscoInfoListener receiptListener;
	BindListener bindListener;
	SaslFailureListener packetHandler;
	ExecutorService sendExecutor;

	// xmpp handlers 
	final void reportMessage(int messageType, Message argMessage) {

		// key_from is put twice, and the second put replaces the first, so the map holds username;
		// key_to holds only the recipient's local part.
		HashMap data = new HashMap();

		data.put("key_from", argMessage.getFrom());
		data.put("key_to", StringUtils.parseName(argMessage.getTo()));
		data.put("key_body", argMessage.getBody());
		data.put("key_id", argMessage.getPacketID());
		data.put("key_from", username);
		data.put("key_timestamp", new java.util.Date(System.currentTimeMillis()));

		callback.saveMessage(messageType, data);
	}
	
	/**
	 * Does nothing when eventExecutor is null.
	 */
	public final void disconnectAsync() {
		
		if (eventExecutor != null)
			eventExecutor.submit(new DisconnectTask(this));
	}
	
	public final void submitTask(Runnable arg0) {
		
		// A DisconnectTask is queued before the given task; with no eventExecutor, neither is
		// queued.
		if (eventExecutor != null) {
			disconnectAsync();
			eventExecutor.submit(arg0);
		}
	}

	public final void requestSettings(String version) {

		// iqSender is only set by BindListener, so this call requires a completed bind; a null
		// version leaves the request's version unset.
		RosterManager manager = iqSender;
		RosterIQ request = new RosterIQ();
		request.setType(IQ.Type.GET);
		if (version != null) {
			request.version = version;
		}
		try {

			manager.connection.sendPacket(request);
		} catch (SmackException.NotConnectedException e) {

			e.printStackTrace();
		}
    }
	
	public final void sendEditView(String groupId, String newName) {
		
		try {
			
			// groupIqSender also comes from binding; only NotConnectedException is caught here.
			GroupManager manager = groupIqSender;
			GroupActionIQ iq = new GroupActionIQ();
			iq.setType(IQ.Type.SET);
			iq.action = "edit-view";
			iq.groupId = groupId;
			iq.groupName = newName;
			manager.connection.sendPacket(iq);
			
		} catch (SmackException.NotConnectedException e) {
			
			e.printStackTrace();
		}
	}

	public final void sendChatMessage(String chatId, String destination, String message, String screenName, boolean archive, long timeMillis, boolean group) {

		// When not connected, the message is reported FAILED at once instead of being queued, with
		// key_from holding username.
		if (connection == null || connection.isConnected() != true || state != ConnectionState.CONNECTED) {

			int messageType = MessageType.FAILED;

			HashMap data = new HashMap();

			data.put("key_from", username);
			data.put("key_to", destination);
			data.put("key_id", chatId);
			data.put("key_body", message);
			data.put("key_from", username);
			data.put("key_timestamp", new java.util.Date(System.currentTimeMillis()));

			callback.saveMessage(messageType, data);
			return;
		}
		
		// The task's constructor takes group before archive, unlike this method's parameter order.
		SendChatTask task = new SendChatTask(this, chatId, destination, message, screenName, group, archive, timeMillis);
		sendExecutor.submit(task);
	}
	
	public final boolean sendFromCursor(Cursor arg0) {
		
		// Returns true only when a connection exists, reports itself connected, and sendPacket
		// returned without NotConnectedException.
		boolean result = false;		
		RosterIQ busRequest = new RosterIQ(arg0, domain);
		busRequest.setType(IQ.Type.SET);		
		 
        if (connection != null && connection.isConnected()) {
        	
        	try {
        		
				connection.sendPacket(busRequest);
				result = true;
			} catch (SmackException.NotConnectedException e) {
				
				e.printStackTrace();
			}
        }
        
        return result;
	}
	
	public final void trackMessage(String packetId) {
		
		// The placeholder message carries only the packet id; before the first bind
		// pendingIncoming is null and nothing is tracked.
		Message message = new Message();
		message.setPacketID(packetId);
		if (pendingIncoming != null)
			pendingIncoming.put(packetId, new PendingMessage(this, message));
	}
	
	public final void requestGroup(String groupId) {
		
		try {
			
			GroupManager manager = groupIqSender;
			GroupActionIQ iq = new GroupActionIQ();
			// A GET for the group named by groupId, sent through the group manager's connection.
			iq.setType(IQ.Type.GET);
			iq.action = "group";
			iq.groupId = groupId;
			manager.connection.sendPacket(iq);
			
		} catch (SmackException.NotConnectedException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Reports the outcome of a sent text message: MessageListener passes DELIVERED with the archive
	 * id and timestamp of the server's ack, ErrorListener passes FAILED or BLOCKED for an error
	 * whose packet id is no longer pending.
	 */
	static void notifyMessageIssue(XmppModel model, int messageType, String packetId, String archiveId, long timestamp, String user) {

		// The long timestamp is boxed to Long for the callback.
		model.callback.notifyIncoming(messageType, packetId, archiveId, timestamp, user);
	}

	/**
	 * The disconnect notice for a connection that was never opened or is already closed, where no
	 * connectionClosed event will send it.
	 */
	static void notifyDisconnected(XmppModel model) {

		model.callback.notifyCode(ErrorCode.DISCONNECTED);
	}
}

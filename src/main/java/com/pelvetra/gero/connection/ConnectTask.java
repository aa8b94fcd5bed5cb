/*
 * Builds a fresh XMPP TCP connection for the model, registers the parsers for the server's custom
 * stanzas and the listeners for binding, SASL failure, session and archived-message packets, then
 * connects and logs in. The configuration, connection and listeners are stored on the shared
 * XmppModel so the other tasks and listeners reach them through it. Failures are not mapped
 * inline: an XMPPException goes to ConnectErrorTask and any other exception to
 * ConnectFailureDisconnectTask, both through the model's submitTask. Nothing happens when the
 * model already holds a connected connection.
 */
package com.pelvetra.gero.connection;

import com.pelvetra.gero.archive.ArchiveIQProvider;
import com.pelvetra.gero.archive.ArchivedExtensionProvider;
import com.pelvetra.gero.blocking.BlockingIQProvider;
import com.pelvetra.gero.blocking.BlockingIq;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.g.carbons.ReceivedProvider;
import com.pelvetra.gero.g.carbons.SentProvider;
import com.pelvetra.gero.g.groupchat.GroupActionProvider;
import com.pelvetra.gero.g.groupchat.GroupMessageProvider;
import com.pelvetra.gero.profile.ProfileIQProvider;
import com.pelvetra.gero.roster.RosterIQProvider;
import com.pelvetra.gero.voice.VoiceExtensionProvider;

import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Session;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLMechanism.SASLFailure;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.provider.DelayInformationProvider;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public final class ConnectTask implements Runnable {

    final XmppModel model;

    public ConnectTask(final XmppModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        // When the model is already connected, rerunning the task neither rebuilds the
        // configuration nor adds a second set of listeners.
        if (model.connection == null || !model.connection.isConnected()) {
            // The pool of 20 send threads is created only when absent, so later runs of this task
            // reuse the same executor.
            if (model.sendExecutor == null) {
                model.sendExecutor = Executors.newFixedThreadPool(20);
            }

            model.connectionConfig = new ConnectionConfiguration(model.password, model.port, model.domain);
            // With Smack's own reconnection turned off, restoring a dropped link depends on this
            // task being run again.
            model.connectionConfig.setReconnectionAllowed(false);
            model.connectionConfig.setRosterLoadedAtLogin(false);
            model.connectionConfig.setCompressionEnabled(true);
            // In the sandbox configuration the socket comes from the default SSL socket factory,
            // so it is TLS from the start, and the security mode is set to enabled.
            if (AppConfig.useSandbox) {
                model.connectionConfig.setSecurityMode(SecurityMode.enabled);
                model.connectionConfig.setSocketFactory(SSLSocketFactory.getDefault());
            }
            model.connection = new XMPPTCPConnection(model.connectionConfig);

            // Get the ServiceDiscoveryManager for XMPPConnection so that we can set device parameters
            final ServiceDiscoveryManager disco = ServiceDiscoveryManager.getInstanceFor(model.connection);
            disco.setIdentityName("android");

            // Providers go into the static ProviderManager, keyed by element name and namespace,
            // so they apply to every connection rather than only to this one.
            ProviderManager.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());

            // Session request
            ProviderManager.addIQProvider("session", "urn:ietf:params:xml:ns:xmpp-session", Session.class);
            // Roster Sync
            ProviderManager.addIQProvider("query", "pelvetra:iq:roster:1", new RosterIQProvider());
            // Profile Sync IQ response
            ProviderManager.addIQProvider("query", "pelvetra:iq:profile:1", new ProfileIQProvider());
            // Message Sync Response
            ProviderManager.addIQProvider("query", "urn:pelvetra:archive:1", new ArchiveIQProvider());
            // Delivery receipts
            ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
            ProviderManager.addExtensionProvider("request", new DeliveryReceiptRequest().getNamespace(), new DeliveryReceiptRequest.Provider());

            ProviderManager.addExtensionProvider("voice", "urn:pelvetra:voice:1", new VoiceExtensionProvider());

            // Blocking extensions
            ProviderManager.addIQProvider("block", BlockingIq.namespace, new BlockingIQProvider());
            ProviderManager.addIQProvider("unblock", BlockingIq.namespace, new BlockingIQProvider());
            ProviderManager.addIQProvider("blocklist", BlockingIq.namespace, new BlockingIQProvider());

            // Message carbons
            ProviderManager.addExtensionProvider("received", "urn:xmpp:carbons:2", new ReceivedProvider());
            ProviderManager.addExtensionProvider("sent", "urn:xmpp:carbons:2", new SentProvider());
            // Archive response
            ProviderManager.addIQProvider("query", "urn:pelvetra:archive:1", new ArchiveIQProvider());
            ProviderManager.addExtensionProvider("archived", "urn:pelvetra:archive:1", new ArchivedExtensionProvider());

            // Group chat
            ProviderManager.addIQProvider("query", "urn:pelvetra:groupchat:1", new GroupActionProvider());
            ProviderManager.addExtensionProvider("groupchat", "urn:pelvetra:groupchat:1", new GroupMessageProvider());

            // Listeners are chosen by packet type. Bind results go to BindListener, SASL failure
            // stanzas go to SaslFailureListener, and Session results go to DiscoInfoListener,
            // which then queries the domain.
            model.bindListener = new BindListener(model);
            model.connection.addPacketListener(model.bindListener, new PacketTypeFilter(Bind.class));
            model.packetHandler = new SaslFailureListener(model);
            model.connection.addPacketListener(model.packetHandler, new PacketTypeFilter(SASLFailure.class));
            model.receiptListener = new DiscoInfoListener(model);
            model.connection.addPacketListener(model.receiptListener, new PacketTypeFilter(Session.class));

            // archive messaging
            model.pingHandler = new MessageListener(model);
            // MessageListener sees only packets that carry the archived extension in the archive
            // namespace, so a delivery receipt without that extension never reaches it.
            model.connection.addPacketListener(model.pingHandler, new PacketExtensionFilter("archived", "urn:pelvetra:archive:1"));
            // The receipt manager's listener is given this task rather than the model.
            DeliveryReceiptManager.getInstanceFor(model.connection).addReceiptReceivedListener(new ReceiptListener(this));
            // Listener for outgoing messages
            model.sessionState = new SendingListener(model);
            model.connection.addPacketSendingListener(model.sessionState,
                    new PacketTypeFilter(Message.class));

            try {
                // onConnecting is reported before the network connect, so the callback hears of
                // the attempt before any error callback from the failure paths below.
                model.callback.onConnecting();
                model.connection.connect();
                model.connection.login(model.username, model.resource, model.statusMessage);

            } catch (final XMPPException e) {
                // The exception is handed to submitTask inside ConnectErrorTask instead of being
                // mapped here.
                model.submitTask(new ConnectErrorTask(this, e));
            } catch (final Exception e) {
                // Other failures, such as I/O or Smack exceptions, report CONNECTION_FAILED right
                // away, while the state reset and the disconnect happen in the submitted task.
                model.submitTask(new ConnectFailureDisconnectTask(this));
                model.callback.onConnectionError(ConnectionErrorCode.CONNECTION_FAILED);
            }
        }
    }
}

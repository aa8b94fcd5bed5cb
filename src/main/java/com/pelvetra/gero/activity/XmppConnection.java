package com.pelvetra.gero.activity;

import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.service.DisconnectTask;

/**
 * The sign-in screen's handle on the chat connection, which it resets when it opens. The one XMPP
 * connection belongs to the running CTMService (connection/XmppModel), which the sign-in screen
 * does not bind (usesCtmService is false).
 */
final class XmppConnection
{
	private static final XmppConnection instance = new XmppConnection();

	private XmppConnection()
	{
	}

	static XmppConnection getInstance()
	{
		return instance;
	}

	// Drops the service's connection when one is open.
	void disconnect(boolean flag)
	{
		if (CTMService.current != null)
		{
			new DisconnectTask(CTMService.current).run();
		}
	}

	// Has the service sign in again when credentials are stored; with none, nothing happens.
	void connect()
	{
		if (CTMService.current != null && CTMService.current.isLoggedIn())
		{
			CTMService.current.reconnect();
		}
	}
}

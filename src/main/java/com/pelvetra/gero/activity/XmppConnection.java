package com.pelvetra.gero.activity;

/**
 * The sign-in screen's handle on the chat connection, which it resets when it opens. In this build
 * the one XMPP connection belongs to CTMService (connection/XmppModel), which the sign-in screen
 * does not bind (usesCtmService is false) and which connects only with stored credentials, so a
 * signed-out reset has no live connection to act on: both calls do nothing.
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

	void disconnect(boolean flag)
	{
	}

	void connect()
	{
	}
}

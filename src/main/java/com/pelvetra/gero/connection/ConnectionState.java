package com.pelvetra.gero.connection;

/**
 * Values of XmppModel.state. IDLE and DISCONNECTED are the same value: the model starts
 * DISCONNECTED, and ConnectionStartTask only connects a model whose state is IDLE.
 */
public final class ConnectionState {
	public static final int DISCONNECTED = 0;
	public static final int IDLE = DISCONNECTED;
	public static final int CONNECTING = 1;
	public static final int CONNECTED = 2;
}

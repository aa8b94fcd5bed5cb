package com.pelvetra.gero.constants;

/**
 * The service's connection state as the screens show it: the status bar colour and text.
 */
public enum ConnectionState {
	Connected,
	Connecting,
	Disconnected
}

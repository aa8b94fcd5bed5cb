package com.pelvetra.gero.constants;

/**
 * Broadcast actions that turn location reporting on and off.
 */
public final class LocationBroadcasts {
	public static final String startLocationAction = "com.pelvetra.gero.broadcast.startLocation";
	public static final String stopLocationAction = "com.pelvetra.gero.broadcast.stopLocation";
}

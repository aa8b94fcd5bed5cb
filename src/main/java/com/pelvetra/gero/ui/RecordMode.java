package com.pelvetra.gero.ui;

/**
 * Interaction modes
 */
enum RecordMode {
	/**
	 * Unknown makes playback completion stop and submit rather than start recording.
	 */
	Hold, Comfy, Unknown
}

/*
 * Declares a single callback method, onResult, taking no arguments and returning nothing.
 */
package com.pelvetra.gero.util;

public interface Callback {
	public void onResult();
}

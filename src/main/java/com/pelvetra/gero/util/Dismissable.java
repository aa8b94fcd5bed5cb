/*
 * Declares a single no-argument dismiss method for implementers to provide.
 */
package com.pelvetra.gero.util;

public interface Dismissable {
	public void dismiss();
}

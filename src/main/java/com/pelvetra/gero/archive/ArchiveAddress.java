/*
 * Holds one contact value, read from or written to the contact attribute of an address element.
 */
package com.pelvetra.gero.archive;

public final class ArchiveAddress {
	public String contact;
	
	public ArchiveAddress(String contact) {
		this.contact = contact;
	}
}

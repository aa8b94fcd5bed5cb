package com.pelvetra.gero.roster;

/**
 * Values of RosterItem.subscription: the item's subscription attribute, "add", "remove" or none.
 */
public final class RosterItemType {
	public static final int NONE = 0;
	public static final int ADD = 1;
	public static final int REMOVE = 2;
}

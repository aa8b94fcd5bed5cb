package com.pelvetra.gero.ui;

/**
 * Callback for a chosen group name, given the entered name first and the group id second.
 */
public abstract interface GroupNameListener {
	public abstract void onGroupNameSet(String paramString1, String paramString2);
}

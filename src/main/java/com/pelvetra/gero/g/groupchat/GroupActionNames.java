/*
 * Element names that GroupActionProvider accepts as the action element of a group query.
 */
package com.pelvetra.gero.g.groupchat;

public interface GroupActionNames {
	String[] actionNames = {
		"create",
		"created",
		"add-members",
		"not-added",
		"joined", 
		"left", 
		"leave", 
		"edit-view", 
		"edited-view", 
		"group"
	};
}

/*
 * Holds one conversation entry: either a direct message with name, text and number, or a group
 * with id, name and member list. The constructor used sets the group flag.
 */
package com.pelvetra.gero.model;

import com.pelvetra.gero.util.JsonUtil;

public final class Conversation {

    public boolean group = false;
    public String name;
    public String message;
    public String number;
    public String groupId;
    public String groupName;
    public String[] members;

    public Conversation() {
       group = false;
    }
    
    public Conversation(String name, String message, String number) {
        this.message = message;
        this.number = number;
        this.name = name;
        this.group = false;
    }
    
    public Conversation(String name, String groupId, String groupName, String[] members) {
    	group = true;
    	this.name = name;
    	this.groupId = groupId;
    	this.groupName = groupName;
    	this.members = members;
    }
    
    /**
     * Group entries serialise the whole object through messageToJson; direct ones pass only name,
     * message and number.
     */
    @Override
    public String toString() {
    	return group ? JsonUtil.messageToJson(this) : JsonUtil.messageFieldsToJson(name, message, number); 
    }
    
}

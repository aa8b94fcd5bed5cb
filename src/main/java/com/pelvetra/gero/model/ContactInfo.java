package com.pelvetra.gero.model;

import com.pelvetra.gero.util.JsonHelper;

/**
 * POJO Class used for encapsulating contact message information
 * 
 */
public final class ContactInfo {
	
	/**
	 * Name of the contact
	 */
	public String name;
	
	/**
	 * Phone number of the contact
	 */
	public String number;

    /**
     * Text message of the contact
     */
    public String message;
    
    @Override
    public final String toString() {
    	return JsonHelper.buildMessageJson(name, number, message);
    }
}

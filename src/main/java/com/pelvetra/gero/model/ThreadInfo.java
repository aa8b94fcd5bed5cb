package com.pelvetra.gero.model;

import com.pelvetra.gero.util.JsonHelper;

/**
 * POJO Class used for encapsulating thread information
 * 
 */
public final class ThreadInfo {
	
	/**
	 * Address of the thread
	 */
	public String address;
	
	/**
	 * Name of the thread
	 */
	public String name;

    /**
     * Timestamp of the thread
     */
    public long timestamp;

    /**
     * Label of the thread
     */
    public String label;

    @Override
    public final String toString() {
    	return JsonHelper.buildMediaJson(label, address, name, timestamp);
    }
}

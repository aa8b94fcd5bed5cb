/*
 * Stand-in for the Facebook Android SDK 3.x, which no registry serves as a jar (only as an AAR).
 */
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();
}

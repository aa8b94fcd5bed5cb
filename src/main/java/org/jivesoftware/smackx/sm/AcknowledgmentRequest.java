/*
 * Pairs a count with a send time; both are fixed by the constructor and only read afterwards.
 */
package org.jivesoftware.smackx.sm;

import java.util.Date;

public class AcknowledgmentRequest {
	private int mCount;
	
	private Date mTimeSent;
	
	public AcknowledgmentRequest(int count, Date timeSent){
		mCount = count;
		mTimeSent = timeSent;
	}
	
	public int getCount(){
		return mCount;
	}
	
	public Date getTimeSent(){
		return mTimeSent;
	}
}

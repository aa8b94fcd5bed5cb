/*
 * Keeps acknowledgment requests in insertion order and records the wall-clock time at which the
 * latest one was offered.
 */
package org.jivesoftware.smackx.sm;

import java.util.Date;
import java.util.LinkedList;

public class AcknowledgmentRequestQueue extends LinkedList<AcknowledgmentRequest>{
	
	private static final long serialVersionUID = 1L;

	private Date mLatestAcknowledgmentTime;
	
	public AcknowledgmentRequestQueue(){
	}
	
	@Override
	public boolean offer(AcknowledgmentRequest ar) {
		mLatestAcknowledgmentTime = new Date(System.currentTimeMillis());		
		return super.offer(ar);
	}

	public Date getLatestAcknowledgmentTime(){
		// Reports null while the queue is empty, even though the last stored time is kept.
		return size() == 0 ? null : mLatestAcknowledgmentTime;
	}
}

/*
 * Keeps DeleteConversationsActivity in step with archive loading broadcasts. A contact-photo
 * toggle only redraws the thread list. The archiveBegin, archiveError and archiveEnd actions
 * update the activity flags emptyStateShown, archiveInProgress and loadingInProgress, and post
 * delayed runnables on threadsList. Those runnables run on the UI thread and reach the activity
 * through this receiver's activity field.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ConversationArchiveReceiver extends BroadcastReceiver{

	final DeleteConversationsActivity activity;
	
	ConversationArchiveReceiver(DeleteConversationsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		
		if("com.pelvetra.gero.broadcast.toogleContactPhoto".equals(arg1.getAction())){
			activity.threadsAdapter.notifyDataSetChanged();
		}
		
    	if("com.pelvetra.gero.broadcast.archiveBegin".equals(arg1.getAction())){
        	
    		// The refresh spinner is started, 100 ms later, only while the empty state is shown.
    		if(activity.emptyStateShown){
        		activity.threadsList.postDelayed(new ShowArchiveRefreshRunnable(ConversationArchiveReceiver.this), 100); 
    		}

    		if(!activity.archiveInProgress){
    			activity.loadingInProgress = true;
    		}
        	
	    }
	    else if("com.pelvetra.gero.broadcast.archiveError".equals(arg1.getAction()))
	    {
	        Log.d(".activity.DeleteConversationsActivity", "Error!!");
	    	
	    	activity.threadsList.postDelayed(new ArchiveErrorRunnable(ConversationArchiveReceiver.this), 1000);
	        
	    	activity.emptyStateShown = false;
	    	activity.archiveInProgress = true;
	    	
	        Log.d(".activity.DeleteConversationsActivity", "archive loading error");       
	    }
	    else if("com.pelvetra.gero.broadcast.archiveEnd".equals(arg1.getAction()))
	    {
	    	activity.threadsList.postDelayed(new ArchiveEndRunnable(ConversationArchiveReceiver.this), 1000);
	    	
	        activity.emptyStateShown = false;
	        
	        // Error and end both set archiveInProgress to true. After the first one, a later begin
	        // no longer sets loadingInProgress and a later end skips this block.
	        if(!activity.archiveInProgress){
	        	activity.loadingInProgress = false;
	        	activity.archiveInProgress = true;
	        	
	        	Log.d(".activity.DeleteConversationsActivity", "archive loading end");		
	        }	        
	    }
	}
}

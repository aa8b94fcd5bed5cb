/*
 * Applies background broadcasts to DeleteMessagesActivity. It redraws the list on a contact-photo
 * toggle and adds a downloaded voice message for the current recipient. It alerts on a save
 * failure. When a group created under a temporary id receives its real id, it switches recipientId
 * and the title. The loadOlder* and refresh* events act only while their pending flag is set:
 * begin posts a 100 ms UI step, while end and error post a 1000 ms step and clear the flag, so a
 * repeated event is ignored.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.CTMDialog;

final class MessagesReceiver extends BroadcastReceiver{
    
	final DeleteMessagesActivity activity;
	
	MessagesReceiver(DeleteMessagesActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        if("com.pelvetra.gero.broadcast.toogleContactPhoto".equals(intent.getAction())){
        	activity.adapter.notifyDataSetChanged();
        }else if("key_download_complete".equals(intent.getAction())){
        	String recipient_id = intent.getStringExtra("key_recipient"); 
        	// Downloads for other recipients are ignored, and a null recipient extra also fails
        	// this check.
        	if(recipient_id != null  && recipient_id.equals(activity.recipientId)){
        	    String msgId = intent.getStringExtra("key_message");
        		String filename = intent.getStringExtra("key_file_url");
        		activity.adapter.addVoiceMessage(msgId, filename);
        	}
        	
        }else if("key_saving_failed".equals(intent.getAction())){
        	CTMDialog.showAlertDialog(activity, activity.getString(R.string.err_recording_sdcard));
        	
        }else if(intent.getAction().equals("com.pelvetra.gero.broadcast.groupCreated")){
        	String temp_id = intent.getStringExtra("key_temp_id");
        	String group_id = intent.getStringExtra("key_group_id");
        	Log.d(".activity.DeleteMessagesActivity", "temp id = " + temp_id + ", groupId = " + group_id);
			
			// Only a group created under this screen's temporary id is taken over. The thread is
			// then reloaded under the real group id.
			if(temp_id != null && temp_id.equals(activity.recipientId)){
				activity.recipientId = group_id;
				activity.thread = MessageThread.getThread(activity, activity.recipientId);
				// A group thread's title becomes its decoded payload when that is non-empty,
				// otherwise the default group name. Threads that are not groups keep their title.
				if(activity.thread != null && activity.thread.threadType.equalsIgnoreCase("group")){
					activity.setTitleAndSubtitle(activity.thread.getDecodedPayload().length() > 0? activity.thread.getDecodedPayload() : activity.getString(R.string.default_group_name),  null);
				}
				
			}
        	
        }else if("com.pelvetra.gero.broadcast.loadOlderBegin".equals(intent.getAction())){
        	Log.d(".activity.DeleteMessagesActivity", "loading begin");
        	// These loadOlder* branches check loadNewerPending and drive the views set through
        	// setLoadingVisible and setErrorVisible.
        	if(activity.loadNewerPending)
        		activity.listView.postDelayed(new LoadOlderBeginRunnable(MessagesReceiver.this), 100);					
		}
        else if("com.pelvetra.gero.broadcast.loadOlderEnd".equals(intent.getAction())){
        	Log.d(".activity.DeleteMessagesActivity", "loading end");
        	
        	// Clearing the flag right after posting means a second end or error for the same load
        	// posts nothing.
        	if(activity.loadNewerPending){
        		activity.listView.postDelayed(new LoadOlderEndRunnable(MessagesReceiver.this), 1000);
        		activity.loadNewerPending = false;       		
        	}
		}
        else if("com.pelvetra.gero.broadcast.loadOlderError".equals(intent.getAction())){
        	Log.d(".activity.DeleteMessagesActivity", "loading end");
        	
        	if(activity.loadNewerPending){
        		activity.listView.postDelayed(new LoadOlderErrorRunnable(MessagesReceiver.this), 1000);
        		activity.loadNewerPending = false;       		 
        	}
		}else if("com.pelvetra.gero.broadcast.refreshBegin".equals(intent.getAction())){
			// The refresh* branches check loadOlderPending and drive the footer loading and error
			// views instead.
			if(activity.loadOlderPending)
				activity.listView.postDelayed(new ShowFooterProgressRunnable(MessagesReceiver.this), 100);					
		}
        else if("com.pelvetra.gero.broadcast.refreshEnd".equals(intent.getAction())){
        	Log.d(".activity.DeleteMessagesActivity", "loading end");
        	if(activity.loadOlderPending) {
        		activity.listView.postDelayed(new HideFooterProgressRunnable(MessagesReceiver.this), 1000);
        		activity.loadOlderPending = false;     		
        	}
		}
        else if("com.pelvetra.gero.broadcast.refreshError".equals(intent.getAction())){
        	Log.d(".activity.DeleteMessagesActivity", "loading end");
        	if(activity.loadOlderPending) {
        		activity.listView.postDelayed(new FooterProgressErrorRunnable(MessagesReceiver.this), 1000);
        		activity.loadOlderPending = false;       		
        	}
		}
    }
}

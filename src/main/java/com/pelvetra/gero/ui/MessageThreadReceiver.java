/*
 * Reacts to app broadcasts for an open message thread. Connection broadcasts set the input length
 * limit, and download, receipt and SMS broadcasts update the adapter's playback and id sets.
 * Load-older and refresh broadcasts schedule runnables that update the list's header or footer.
 * The fragment's loadingOlder and refreshing flags gate those loading broadcasts, so only a load
 * the fragment started shows up.
 */
package com.pelvetra.gero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvetra.gero.util.USSDUtil;

import java.util.ArrayList;

final class MessageThreadReceiver extends BroadcastReceiver {
    MessageThreadReceiver(MessageThreadFragment fragment){
        super();
        this.fragment = fragment;
    }
	
	@Override
	public final void onReceive(final Context context, final Intent intent){
		if ("com.pelvetra.gero.broadcast.xmppConnected".equals(intent.getAction())){
			// The limit is 450 when connected. It becomes 39 only while disconnected or
			// connecting, and only if USSD messaging is allowed and the thread is not a group;
			// otherwise the current limit stays.
			fragment.setMaxLength(450);
		}else if ("com.pelvetra.gero.broadcast.xmppDisconnected".equals(intent.getAction())
				|| "com.pelvetra.gero.broadcast.xmppConnecting".equals(intent.getAction())){
		    if (USSDUtil.isUssdMessagingAllowed(context) && !fragment.isGroup){
				fragment.setMaxLength(39);
			}
		}else if ("key_download_complete".equals(intent.getAction())){
			final String recipient = intent.getStringExtra("key_recipient");
			
			// Downloads for other threads are ignored, and a missing recipient extra also skips
			// the update.
			if (recipient != null && recipient.equals(fragment.recipient)){
				final String messageId = intent.getStringExtra("key_message");
				final String fileUrl = intent.getStringExtra("key_file_url");
				
				fragment.adapter.stopPlaybackFor(messageId, fileUrl);
			}
		}else if ("com.pelvetra.gero.broadcast.receiptReceived".equals(intent.getAction()) || "com.pelvetra.gero.broadcast.vmAcknowledged".equals(intent.getAction())){
			final String messageId = intent.getStringExtra("key_message_id");
			final String refId = intent.getStringExtra("key_ref_id");
			
			// The new id is recorded whether or not refId matches. player must be non-null here,
			// because its title is read without a check.
			fragment.adapter.pendingSentIds.add(messageId);
			
			// The playing message switches from its temporary id to the acknowledged one.
			if (fragment.adapter.player.title != null && fragment.adapter.player.title.equals(refId)){
				fragment.adapter.player.title = messageId;
			}
		}else if ("com.pelvetra.gero.broadcast.sentViaSms".equals(intent.getAction())){
			ArrayList<String> sentIds = intent.getStringArrayListExtra("key_message_id");
			
			// The extra must be present, because addAll throws on a null list. The adapter is
			// notified so the affected rows redraw.
			fragment.adapter.smsFallbackIds.addAll(sentIds);
			
			fragment.adapter.notifyDataSetChanged();
		}else if ("com.pelvetra.gero.broadcast.loadOlderBegin".equals(intent.getAction())){
			Log.d(".fragment.MessageThreadFragment", "loading begin");
			if (fragment.loadingOlder){
				// Begin leaves the flag set so that the matching end or error still applies. Its
				// runnable waits 100 ms, while end and error wait 1000 ms.
				fragment.threadList.postDelayed(new LoadOlderBeginRunnable(this), 100L);
			}
		}else if ("com.pelvetra.gero.broadcast.loadOlderEnd".equals(intent.getAction())){
			Log.d(".fragment.MessageThreadFragment", "loading end");
			if (fragment.loadingOlder){
				fragment.threadList.postDelayed(new LoadOlderEndRunnable(this), 1000L);
				// The flag is cleared here rather than in the runnable, so a second end or error
				// broadcast for the same load does nothing.
				fragment.loadingOlder = false;
			}
		}else if ("com.pelvetra.gero.broadcast.loadOlderError".equals(intent.getAction())){
			Log.d(".fragment.MessageThreadFragment", "loading end");
			if (fragment.loadingOlder){
				fragment.threadList.postDelayed(new LoadOlderErrorRunnable(this), 1000L);
				fragment.loadingOlder = false;
			}
		}else if ("com.pelvetra.gero.broadcast.refreshBegin".equals(intent.getAction())){
			if (fragment.refreshing){
				// Same gating as load-older, but the refresh runnables update the footer instead
				// of the header.
				fragment.threadList.postDelayed(new RefreshBeginRunnable(this), 100L);
			}
		}else if ("com.pelvetra.gero.broadcast.refreshEnd".equals(intent.getAction())){
			Log.d(".fragment.MessageThreadFragment", "loading end");
			if (fragment.refreshing){
				fragment.threadList.postDelayed(new RefreshEndRunnable(this), 1000L);
				fragment.refreshing = false;
			}
		}else if ("com.pelvetra.gero.broadcast.refreshError".equals(intent.getAction())){
			Log.d(".fragment.MessageThreadFragment", "loading end");
			if (fragment.refreshing){
				fragment.threadList.postDelayed(new RefreshErrorRunnable(this), 1000L);
				fragment.refreshing = false;
			}
		}
	}
	
	final MessageThreadFragment fragment;
}
